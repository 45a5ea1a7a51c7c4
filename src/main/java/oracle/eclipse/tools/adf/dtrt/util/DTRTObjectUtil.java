package oracle.eclipse.tools.adf.dtrt.util;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.object.IStructuredTypeObject;
import oracle.eclipse.tools.adf.dtrt.vcommon.context.IContextValidator;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectDecorator;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Utilities of object trees.
 */
public final class DTRTObjectUtil {
	private DTRTObjectUtil() {
	}

	/**
	 * @return the object with the URI (see {@link BaseObjectDecorator#getURI()}) among the roots and
	 *         their descendants, or null
	 */
	public static IObject find(List<? extends IObject> roots, URI objectURI) {
		for (IObject root : roots) {
			for (IObject object : collect(root, true)) {
				if (object instanceof BaseObjectDecorator && objectURI.equals(((BaseObjectDecorator<?>)object).getURI())) {
					return object;
				}
			}
		}
		return null;
	}

	/**
	 * @return the top of the object's tree (the object itself when it has no parent)
	 */
	public static IObject getRootObject(IObject object) {
		while (object != null && object.getParent() != null) {
			object = object.getParent();
		}
		return object;
	}

	public static boolean isNotDisposed(IObject object) {
		return object != null && !object.isDisposed();
	}

	/**
	 * Validates the root, and when deep its descendants, with the context's validator.
	 *
	 * @return the status of each validated object, in tree order
	 */
	public static Map<IObject, IStatus> validate(IOEPEExecutableContext context, IObject root, boolean deep,
		IProgressMonitor monitor) {
		List<IObject> objects = collect(root, deep);
		Map<IObject, IStatus> map = new LinkedHashMap<>();
		IContextValidator validator = context.getValidator();
		ProgressMonitorUtil.beginTask(monitor, objects.size());
		for (IObject object : objects) {
			IStatus status;
			try {
				status = validator.validate(object, ProgressMonitorUtil.submon(monitor, 1));
			} catch (Exception e) {
				status = DTRTUtil.createErrorStatus(DTRTUtil.toString(e));
			}
			map.put(object, status);
		}
		ProgressMonitorUtil.done(monitor);
		return map;
	}

	/**
	 * @return the root followed by its descendants when deep, depth first; objects that may repeat
	 *         descendants are not descended into
	 */
	private static List<IObject> collect(IObject root, boolean deep) {
		List<IObject> objects = new ArrayList<>();
		objects.add(root);
		if (deep && root instanceof IStructuredTypeObject && !((IStructuredTypeObject<?>)root).mayHaveRepeatedDescendants()) {
			StructuredTypeChildIterator<?> iterator = new StructuredTypeChildIterator<>((IStructuredTypeObject<?>)root);
			while (iterator.hasNext()) {
				Object child = iterator.next();
				if (child instanceof IObject) {
					objects.add((IObject)child);
				}
				if (child instanceof IStructuredTypeObject && ((IStructuredTypeObject<?>)child).mayHaveRepeatedDescendants()) {
					iterator.prune();
				}
			}
		}
		return objects;
	}
}
