/*
 * Gives a JFace tree viewer the workspace containers to choose from. getElements turns a workspace
 * input into its open projects that pass isValidProject. getChildren lists only the folders of an
 * accessible container, so files never appear. getParent walks back up to the project, and
 * hasChildren reuses getChildren.
 */
package oracle.eclipse.tools.common.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree of workspace containers: the input is the IWorkspace, the roots are the open projects
 * accepted by {@link #isValidProject(IProject)} and the children are folders.
 */
public class ContainerContentProvider implements ITreeContentProvider {
    @Override
    public Object[] getElements(Object input) {
        List<IProject> projects = new ArrayList<>();
        if (input instanceof IWorkspace) {
            for (IProject project : ((IWorkspace) input).getRoot().getProjects()) {
                // Closed projects are dropped before isValidProject runs, so a subclass only ever
                // sees open projects.
                if (project.isOpen() && isValidProject(project)) {
                    projects.add(project);
                }
            }
        }
        return projects.toArray();
    }

    @Override
    public Object[] getChildren(Object parent) {
        List<IResource> folders = new ArrayList<>();
        // An inaccessible container, or an input that is not a container, gives an empty array and
        // no exception.
        if (parent instanceof IContainer && ((IContainer) parent).isAccessible()) {
            try {
                for (IResource member : ((IContainer) parent).members()) {
                    if (member.getType() == IResource.FOLDER) {
                        folders.add(member);
                    }
                }
            } catch (CoreException e) {
                // An unreadable container shows no children.
            }
        }
        return folders.toArray();
    }

    @Override
    public Object getParent(Object element) {
        // Projects are the roots of the tree, so they and non-resource elements have no parent.
        return element instanceof IResource && !(element instanceof IProject) ? ((IResource) element).getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Lists the members again on each call, so each expand check costs one members() read.
        return getChildren(element).length > 0;
    }

    /**
     * Accepts every open project; subclasses override it to narrow the roots.
     */
    protected boolean isValidProject(IProject project) {
        return true;
    }
}
