package oracle.eclipse.tools.adf.dtrt.util;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.impl.BaseDTRTImplementation;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.util.OEPEUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.osgi.util.NLS;

/**
 * Utilities of the framework: statuses, contexts, workspace files and display texts.
 */
public final class DTRTUtil {
	public static final String PLUGIN_ID = "oracle.eclipse.tools.rest.ide"; //$NON-NLS-1$

	/**
	 * Orders objects by their display text ({@link #toString(Object)}: label of describables, full
	 * path of resources), following the rules of the user's language.
	 */
	public static final Comparator<Object> COMPARATOR = new Comparator<Object>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(Object o1, Object o2) {
			return collator.compare(DTRTUtil.toString(o1), DTRTUtil.toString(o2));
		}
	};

	private DTRTUtil() {
	}

	/**
	 * @return true when the status does not block an operation: no status, or a severity below error
	 */
	public static boolean canPerformOperation(IStatus status) {
		return OEPEUtil.canPerformOperation(status);
	}

	/**
	 * @return the innermost status carrying the highest severity
	 */
	public static IStatus getLeafStatus(IStatus status) {
		return OEPEUtil.getLeafStatus(status);
	}

	public static void addNotOKStatus(MultiStatus multiStatus, IStatus status) {
		if (status != null && !status.isOK()) {
			multiStatus.add(status);
		}
	}

	public static IStatus createStatus(int severity, String message) {
		return new Status(severity, PLUGIN_ID, message);
	}

	public static IStatus createErrorStatus(String message) {
		return createStatus(IStatus.ERROR, message);
	}

	/**
	 * @param message a message with {@link NLS} placeholders filled with the bindings
	 */
	public static IStatus createErrorStatus(String message, Object[] bindings) {
		return createErrorStatus(NLS.bind(message, bindings));
	}

	/**
	 * @throws IllegalStateException with the message when the condition is false
	 */
	public static void assertTrue(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}

	/**
	 * @return the messages of the status and its descendants, one a line indented by depth, at most
	 *         maxLines lines (the last one "..." when some are left out)
	 */
	public static String toMultiLineString(IStatus status, int maxLines) {
		List<String> lines = new ArrayList<>();
		addLines(lines, status, "", maxLines + 1); //$NON-NLS-1$
		if (lines.size() > maxLines) {
			lines.set(maxLines - 1, "..."); //$NON-NLS-1$
			lines = lines.subList(0, maxLines);
		}
		return String.join("\n", lines); //$NON-NLS-1$
	}

	private static void addLines(List<String> lines, IStatus status, String indentation, int max) {
		if (lines.size() < max) {
			lines.add(indentation + status.getMessage());
			for (IStatus child : status.getChildren()) {
				addLines(lines, child, indentation + "  ", max); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return e itself when it is a CoreException, otherwise a CoreException with e as cause
	 */
	public static CoreException toCoreException(Exception e) {
		return e instanceof CoreException ? (CoreException)e :
			new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, toString(e), e));
	}

	/**
	 * @return a new, not initialized context of the given type for the resource, made by the first
	 *         DTRT implementation able to; null when the resource cannot host such a context
	 */
	public static IOEPEContext createContext(IResource resource, Class<? extends IOEPEContext> type) {
		for (BaseDTRTImplementation implementation : BaseDTRTImplementation.getImplementations()) {
			IOEPEContext context = implementation.getContextFactory().createContext(resource, type);
			if (context != null) {
				return context;
			}
		}
		return null;
	}

	/**
	 * @return true when o is not null and, for a context or an object, not disposed
	 */
	public static boolean isNotDisposed(Object o) {
		return o instanceof IOEPEContext ? !((IOEPEContext)o).isDisposed() :
			o instanceof IObject ? !((IObject)o).isDisposed() : o != null;
	}

	/**
	 * @throws IllegalArgumentException when o is null or disposed
	 */
	public static <T> T requireNotDisposed(T o) {
		if (!isNotDisposed(o)) {
			throw new IllegalArgumentException(NLS.bind(Messages.disposed, toString(o)));
		}
		return o;
	}

	/**
	 * Disposes the disposable elements of the collection.
	 */
	public static void dispose(Collection<?> collection) {
		for (Object o : collection) {
			if (o instanceof IDisposable) {
				((IDisposable)o).dispose();
			}
		}
	}

	/**
	 * @return the workspace file of a <code>platform:/resource</code> URI, otherwise null
	 */
	public static IFile getFile(URI uri) {
		return uri != null && uri.isPlatformResource() ?
			ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true))) : null;
	}

	public static IFile getFile(Resource resource) {
		return resource != null ? getFile(resource.getURI()) : null;
	}

	public static IFile getFile(EObject eObject) {
		return eObject != null ? getFile(eObject.eResource()) : null;
	}

	/**
	 * Sets the feature of the object; the value of a many-valued feature is a list replacing its
	 * elements.
	 */
	@SuppressWarnings("unchecked")
	public static void setValue(EObject eObject, EStructuralFeature feature, Object value) {
		if (feature.isMany()) {
			ECollections.setEList((EList<Object>)eObject.eGet(feature),
				value != null ? (List<Object>)value : Collections.emptyList());
		} else {
			eObject.eSet(feature, value);
		}
	}

	/**
	 * Adds to rules the rules to change (modify, or create when absent) and/or delete the resources.
	 *
	 * @return the read-only files among the resources
	 */
	public static Set<IFile> addSchedulingRules(Set<ISchedulingRule> rules, IResourceRuleFactory factory,
		Collection<? extends IResource> resources, boolean modify, boolean delete) {
		Set<IFile> readOnlyFiles = new HashSet<>();
		for (IResource resource : resources) {
			if (modify) {
				rules.add(resource.exists() ? factory.modifyRule(resource) : factory.createRule(resource));
			}
			if (delete) {
				rules.add(factory.deleteRule(resource));
			}
			ResourceAttributes attributes = resource.getResourceAttributes();
			if (resource instanceof IFile && attributes != null && attributes.isReadOnly()) {
				readOnlyFiles.add((IFile)resource);
			}
		}
		return readOnlyFiles;
	}

	/**
	 * @return a rule combining the rules, or null when there are none
	 */
	public static ISchedulingRule toCombinedSchedulingRule(Set<ISchedulingRule> rules) {
		rules.remove(null);
		return rules.isEmpty() ? null : MultiRule.combine(rules.toArray(new ISchedulingRule[rules.size()]));
	}

	public static byte[] read(URL url) throws IOException {
		return OEPEUtil.read(url.openStream(), 8192);
	}

	public static boolean isEmpty(String string) {
		return string == null || string.isEmpty();
	}

	/**
	 * @return the string, or null when it is empty
	 */
	public static String toNotEmptyString(String string) {
		return isEmpty(string) ? null : string;
	}

	/**
	 * @return the label of a describable, otherwise {@link #toString(Object)}
	 */
	public static String getLabel(Object o) {
		if (o instanceof IDescribable) {
			IDescriptor descriptor = ((IDescribable)o).getDescriptor();
			return descriptor != null && descriptor.getLabel() != null ? descriptor.getLabel() : ""; //$NON-NLS-1$
		}
		return toString(o);
	}

	/**
	 * @return the label of the command setting the feature, e.g. "Set Name"
	 */
	public static String getSetCommandLabel(String featureLabel) {
		return NLS.bind(Messages.setCommandLabel, featureLabel);
	}

	/**
	 * @return the display text of o: "" for null, the label of a describable, the path of a resource,
	 *         the message of an exception, the elements of a collection
	 */
	public static String toString(Object o) {
		if (o == null) {
			return ""; //$NON-NLS-1$
		}
		if (o instanceof IDescribable) {
			return getLabel(o);
		}
		if (o instanceof IResource) {
			return DescribableResource.toString((IResource)o);
		}
		if (o instanceof Throwable) {
			Throwable t = (Throwable)o;
			return t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.getClass().getName();
		}
		if (o instanceof Collection) {
			return toString((Collection<?>)o, ", "); //$NON-NLS-1$
		}
		return String.valueOf(o);
	}

	public static String toString(Collection<?> collection, String separator) {
		return collection.stream().map(DTRTUtil::toString).collect(Collectors.joining(separator));
	}

	/**
	 * @return the text of a response entity: bytes decoded as UTF-8, other values by
	 *         {@link #toString(Object)}
	 */
	public static String toDisplayString(Object entity) {
		return entity instanceof byte[] ? new String((byte[])entity, StandardCharsets.UTF_8) : toString(entity);
	}

	/**
	 * @return the bytes as two-digit hexadecimal numbers, 16 a line
	 */
	public static String toHexadecimalString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(i % 16 == 0 ? '\n' : ' ');
			}
			sb.append(String.format("%02x", bytes[i])); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * @return the items as list entries, one a line, indented by the given number of levels
	 */
	public static String toLIs(int indentation, List<?> items) {
		String prefix = "    ".repeat(indentation) + "\u2022 "; //$NON-NLS-1$ //$NON-NLS-2$
		return items.stream().map(item -> prefix + toString(item)).collect(Collectors.joining("\n")); //$NON-NLS-1$
	}

	/**
	 * @return the index of the string in the array, or -1
	 */
	public static int indexOf(String[] array, String string) {
		return Arrays.asList(array).indexOf(string);
	}

	/**
	 * @return an unmodifiable copy of the list without spare capacity (the shared empty list when
	 *         it is empty)
	 */
	public static <T> List<T> toUnmodifiablePrunedList(List<T> list) {
		return list.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(list));
	}
}
