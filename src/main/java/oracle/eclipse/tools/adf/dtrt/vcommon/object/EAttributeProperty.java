package oracle.eclipse.tools.adf.dtrt.vcommon.object;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IContextCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A property stored in one EAttribute of the EObject behind the object.
 */
public abstract class EAttributeProperty<T extends IObject> extends BaseObjectProperty<T> {
	public EAttributeProperty(String label) {
		super(label);
	}

	public abstract EAttribute getEAttribute();

	/**
	 * @param saving true when the value is about to be written
	 * @return the EObject holding the attribute
	 */
	protected abstract EObject toEObject(T object, boolean saving);

	/**
	 * @return the attribute's Java type, primitives as their wrapper class
	 */
	@Override
	public Class<?> getType() {
		Class<?> type = getEAttribute().getEAttributeType().getInstanceClass();
		return type != null && type.isPrimitive() ? EcoreUtil.wrapperClassFor(type) : type;
	}

	@Override
	public boolean isRequired(IOEPEContext context, IObject object) {
		return getEAttribute().isRequired();
	}

	@Override
	protected Object doGetValue(IOEPEContext context, T object) {
		EObject eObject = object != null ? toEObject(object, false) : null;
		return eObject != null ? eObject.eGet(getEAttribute()) : null;
	}

	@Override
	protected void doSetValue(IContextCommand command, T object, Object value) throws Exception {
		DTRTUtil.setValue(toEObject(object, true), getEAttribute(), value);
	}
}
