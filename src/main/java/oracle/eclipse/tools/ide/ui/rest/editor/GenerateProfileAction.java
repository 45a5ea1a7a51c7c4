/*
 * Toolbar action that generates artifacts for a selected profile. setSelection takes the first
 * element of a structured selection and keeps it only if it is a ProfileNode. run asks that
 * profile's manager whether generation is possible, generating if so and showing an information
 * dialog if not. isHandled reports whether a profile is held.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.IDisposable;
import oracle.eclipse.tools.ide.rest.profile.ProfileNode;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

final class GenerateProfileAction extends Action implements IDisposable {
    private ProfileNode profile;
    private Shell shell;

    public GenerateProfileAction(Shell shell) {
        super(Messages.generate, DTRTUIUtil.getImageDescriptor(RESTBundleIcon.ACTION_ARTIFACT_GENERATION));
        this.shell = shell;

    }

    @Override
    public void dispose() {
        profile = null;
        shell = null;
    }

    @Override
    public void run() {
        // A missing profile and one the manager refuses both lead to the same information message.
        if (profile != null && profile.getManager().canGenerate(profile)) {
            // With a NullProgressMonitor, neither progress nor cancellation is reported.
            profile.getManager().generate(profile, new NullProgressMonitor());
        } else {
            MessageDialog.openInformation(shell, Messages.cannotGenerateTitle, Messages.cannotGenerateMessage);
        }
    }

    public void setSelection(ISelection currentSelection) {
        setProfile(getProfileNode(currentSelection));
    }

    private ProfileNode getProfileNode(ISelection currentSelection) {
        // A first element that is not a ProfileNode, or an empty selection, yields null, which
        // clears the held profile.
        return (((IStructuredSelection)currentSelection).getFirstElement() instanceof ProfileNode) ?
            (ProfileNode)((IStructuredSelection)currentSelection).getFirstElement() : null;
    }
    
    public boolean isHandled() {
        if (profile != null) {
            return true;
        }
        return false;
    }

    void setProfile(ProfileNode profileNode) {
        this.profile = profileNode;
    }
}
