package oracle.eclipse.tools.adf.dtrt.util.emf;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectDecorator;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Shows the values of a feature of an EMF object as decorator children. The child list follows the feature: a
 * decorator is made for each new value and disposed when its value leaves the feature.
 */
public abstract class EObjectDecoratorContentHelper {
	/**
	 * Gives the content helper behind an object.
	 */
	public interface IEObjectDecoratorContentHelperProvider {
		EObjectDecoratorContentHelper getContentHelper();
	}

	private final AdapterImpl adapter = new AdapterImpl() {
		@Override
		public void notifyChanged(Notification msg) {
			if (msg.getFeature() == getContentFeature() && !msg.isTouch()) {
				current = null;
			}
		}
	};
	private EObject adapted;
	private List<Object> current;
	private List<Object> previous;
	private final List<Object> children = new AbstractList<Object>() {
		@Override
		public Object get(int index) {
			return update().get(index);
		}

		@Override
		public int size() {
			return update().size();
		}
	};

	/**
	 * @return the feature of {@link #getEObject()} that holds the children's values
	 */
	public abstract EStructuralFeature getContentFeature();

	/**
	 * @return the class of the children
	 */
	public abstract Class<?> getChildType();

	/**
	 * @return the object that owns the feature
	 */
	public abstract EObject getEObject();

	/**
	 * @return a new decorator of the value
	 */
	protected abstract Object toChild(Object eChild);

	/**
	 * @return the value a child decorates
	 */
	protected Object toEChild(Object child) {
		return BaseObjectDecorator.toDecoratedObject(child);
	}

	/**
	 * @return the live, unmodifiable list of the children
	 */
	@SuppressWarnings("rawtypes")
	public List getChildren() {
		return children;
	}

	private List<Object> update() {
		if (current == null) {
			EObject eObject = getEObject();
			if (adapted != eObject) {
				if (adapted != null) {
					adapted.eAdapters().remove(adapter);
				}
				adapted = eObject;
				if (eObject != null) {
					eObject.eAdapters().add(adapter);
				}
			}
			Map<Object, Object> old = new IdentityHashMap<>();
			if (previous != null) {
				for (Object child : previous) {
					old.put(toEChild(child), child);
				}
			}
			Object value = eObject != null ? eObject.eGet(getContentFeature()) : null;
			List<?> eChildren = value instanceof List ? (List<?>)value :
				value != null ? Collections.singletonList(value) : Collections.emptyList();
			List<Object> list = new ArrayList<>(eChildren.size());
			for (Object eChild : eChildren) {
				Object child = old.remove(eChild);
				list.add(child != null ? child : toChild(eChild));
			}
			DTRTUtil.dispose(old.values());
			current = previous = list;
		}
		return current;
	}

	public void dispose() {
		if (adapted != null) {
			adapted.eAdapters().remove(adapter);
			adapted = null;
		}
		if (previous != null) {
			DTRTUtil.dispose(previous);
		}
		current = previous = null;
	}
}
