package oracle.eclipse.tools.adf.dtrt.vcommon.object;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.command.IContextCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;

import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.osgi.util.NLS;

/**
 * A property holding an enumeration value E of an EMF feature, shown as describables D. Values
 * may also be given as text, which is accepted when it names one of the describables.
 */
public abstract class LenientEnumerationProperty<T extends IObject, E, D> extends BaseObjectProperty<T> {
	public LenientEnumerationProperty(String label) {
		super(label);
	}

	protected abstract Class<D> getDescribableType();

	protected abstract EObject toEObject(T object, boolean saving);

	protected abstract EStructuralFeature getStructuralFeature();

	protected abstract D getDescribable(IOEPEContext context, T object, E value);

	/**
	 * @return the enumeration value of the describable, or null when unknown
	 */
	protected abstract E getEnumerationValue(D describable);

	/**
	 * @return the describable whose label is string, or null
	 */
	protected abstract D getDescribable(String string);

	/**
	 * @return the value used when none is set
	 */
	protected abstract E getDefaultEnumerationValue(IOEPEContext context, T object);

	@Override
	public Class<?> getType() {
		return getDescribableType();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doGetValue(IOEPEContext context, T object) {
		EObject eObject = object != null ? toEObject(object, false) : null;
		E value = eObject != null ? (E)eObject.eGet(getStructuralFeature()) : null;
		if (value == null) {
			value = getDefaultEnumerationValue(context, object);
		}
		return value != null ? getDescribable(context, object, value) : null;
	}

	@Override
	protected void doSetValue(IContextCommand command, T object, Object value) throws Exception {
		E enumerationValue = toEnumerationValue(value);
		DTRTUtil.assertTrue(value == null || enumerationValue != null, NLS.bind(Messages.invalidValue, value, getLabelforWidget()));
		if (enumerationValue != null) {
			DTRTUtil.setValue(toEObject(object, true), getStructuralFeature(), enumerationValue);
		} else {
			toEObject(object, true).eUnset(getStructuralFeature());
		}
	}

	@Override
	protected void validateValue(MultiStatus multiStatus, IOEPEContext context, IObject object, Object value)
		throws Exception {
		if (value != null && toEnumerationValue(value) == null) {
			multiStatus.add(DTRTUtil.createErrorStatus(NLS.bind(Messages.invalidValue, value, getLabelforWidget())));
		}
	}

	private E toEnumerationValue(Object value) {
		D describable = value instanceof String ? getDescribable((String)value) :
			getDescribableType().isInstance(value) ? getDescribableType().cast(value) : null;
		return describable != null ? getEnumerationValue(describable) : null;
	}
}
