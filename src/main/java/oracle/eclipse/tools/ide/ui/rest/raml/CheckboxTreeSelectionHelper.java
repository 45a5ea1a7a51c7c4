package oracle.eclipse.tools.ide.ui.rest.raml;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Keeps the check states of a tree consistent: checking an element checks or unchecks all below it,
 * and each ancestor becomes checked when all its children are, unchecked when none is, and checked
 * and grayed otherwise.
 */
final class CheckboxTreeSelectionHelper {
	private CheckboxTreeSelectionHelper() {
	}

	/**
	 * Sets the content provider on the viewer and listens to its check changes.
	 */
	static void attach(CheckboxTreeViewer viewer, ITreeContentProvider contentProvider) {
		viewer.setContentProvider(contentProvider);
		viewer.addCheckStateListener(event -> {
			Object element = event.getElement();
			viewer.setSubtreeChecked(element, event.getChecked());
			ungray(viewer, contentProvider, element);
			List<Object> roots = Arrays.asList(contentProvider.getElements(viewer.getInput()));
			for (Object child = element; !roots.contains(child); child = contentProvider.getParent(child)) {
				Object parent = contentProvider.getParent(child);
				if (parent == null) {
					break;
				}
				boolean all = true, any = false;
				for (Object sibling : contentProvider.getChildren(parent)) {
					all &= viewer.getChecked(sibling) && !viewer.getGrayed(sibling);
					any |= viewer.getChecked(sibling);
				}
				viewer.setChecked(parent, any);
				viewer.setGrayed(parent, any && !all);
			}
		});
	}

	private static void ungray(CheckboxTreeViewer viewer, ITreeContentProvider contentProvider, Object element) {
		viewer.setGrayed(element, false);
		for (Object child : contentProvider.getChildren(element)) {
			ungray(viewer, contentProvider, child);
		}
	}
}
