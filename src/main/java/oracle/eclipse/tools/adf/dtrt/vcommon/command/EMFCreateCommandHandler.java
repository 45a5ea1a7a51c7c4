package oracle.eclipse.tools.adf.dtrt.vcommon.command;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;

import org.eclipse.emf.ecore.EClass;

/**
 * The kinds of objects a create command makes.
 */
public final class EMFCreateCommandHandler {
	private EMFCreateCommandHandler() {
	}

	/**
	 * An object type backed by an EMF class.
	 */
	public interface ICreatableType extends ITypedDescribable {
		/**
		 * @return the class of the object made
		 */
		Class<? extends IObject> getType();

		/**
		 * @return the EMF class instantiated
		 */
		EClass getEType();
	}

	/**
	 * A creatable type whose objects are made by the type itself rather than by instantiating the EMF class.
	 */
	public interface ICreatableType2 extends ICreatableType {
	}
}
