/*
 * Dialog for picking one file, either a workspace file given by its full path or a file on the
 * local file system, with one radio button, text field and Browse button for each allowed location
 * type. Options supplies the allowed types, the title, the message and any preselected files.
 * Every radio change and text edit runs validate, and so does creating the button bar. validate
 * recomputes the selected file from the active type's text, shows an error for text that names no
 * file, and enables OK only when a file was found. After the dialog closes, the getters or
 * toLocationURI read the result.
 */
package oracle.eclipse.tools.adf.dtrt.ui.util;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Selects a file in the workspace or in the file system.
 */
public class LocationSelectionDialog extends BaseDialog {
	public enum LocationType {
		WORKSPACE_FILE, EXTERNAL_FILE
	}

	public static class Options {
		/**
		 * Defaults to every type in declaration order, which is also the row order. It must hold
		 * at least one type unless a file is preselected, because the constructor then reads
		 * element 0.
		 */
		private LocationType[] locationTypes = LocationType.values();
		private String title;
		private String message;
		private Path externalFile;
		private IFile workspaceFile;

		public void setLocationTypes(LocationType[] locationTypes) {
			this.locationTypes = locationTypes;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		/** Preselects the file system file. */
		public void setExternalFile(Path externalFile) {
			this.externalFile = externalFile;
		}

		/** Preselects the workspace file. */
		public void setWorkspaceFile(IFile workspaceFile) {
			this.workspaceFile = workspaceFile;
		}
	}

	/**
	 * @return the location of the selected file of the type
	 */
	public static URI toLocationURI(LocationSelectionDialog dialog, LocationType type) {
		// Call only when the getter for this type returns a file, that is, when validate last
		// accepted a file of that type.
		return type == LocationType.WORKSPACE_FILE ? dialog.getWorkspaceFile().getLocationURI() : dialog.getExternalFile().toUri();
	}

	private final Options options;
	/**
	 * Filled by addControls with one field per shown type; validate reads the field of the
	 * selected type.
	 */
	private final Map<LocationType, Text> texts = new EnumMap<>(LocationType.class);
	private LocationType selectedLocationType;
	/**
	 * Starts as the preselected file, then each validate replaces it with the file found for the
	 * selected type, or null.
	 */
	private Path externalFile;
	private IFile workspaceFile;

	public LocationSelectionDialog(Shell shell, Options options) {
		super(shell, options.title, options.message);
		this.options = options;
		externalFile = options.externalFile;
		workspaceFile = options.workspaceFile;
		// A workspace preselection wins over an external one; with neither set, the first allowed
		// type is chosen.
		selectedLocationType = workspaceFile != null ? LocationType.WORKSPACE_FILE :
			externalFile != null ? LocationType.EXTERNAL_FILE : options.locationTypes[0];
	}

	@Override
	protected void addControls(FormToolkit toolkit, Composite parent) {
		((GridLayout)parent.getLayout()).numColumns = 3;
		// Each type adds one row of three cells, radio, text and Browse, filling the three grid
		// columns.
		for (LocationType type : options.locationTypes) {
			Button radio = new Button(parent, SWT.RADIO);
			radio.setText(type == LocationType.WORKSPACE_FILE ? Messages.workspaceFile : Messages.externalFile);
			radio.setSelection(type == selectedLocationType);
			Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
			DTRTUIUtil.applyGrabHorizontallyGridData(text).widthHint = 300;
			// Workspace rows show the full workspace path, such as /project/dir/a.txt, which
			// validate resolves with findMember; external rows show the file system path.
			text.setText(type == LocationType.WORKSPACE_FILE ? workspaceFile != null ? workspaceFile.getFullPath().toString() : "" : //$NON-NLS-1$
				externalFile != null ? externalFile.toString() : ""); //$NON-NLS-1$
			texts.put(type, text);
			Button browse = new Button(parent, SWT.PUSH);
			browse.setText(Messages.browse);
			radio.addListener(SWT.Selection, e -> {
				// Radio Selection events also fire on the button being deselected, so only the
				// newly selected one changes the type.
				if (radio.getSelection()) {
					selectedLocationType = type;
					validate();
				}
			});
			text.addListener(SWT.Modify, e -> validate());
			browse.addListener(SWT.Selection, e -> {
				String path = type == LocationType.WORKSPACE_FILE ? browseWorkspace() : browseFileSystem();
				// A cancelled browse gives null and leaves the text as it was; setting the text
				// fires Modify, which runs validate.
				if (path != null) {
					text.setText(path);
				}
			});
		}
	}

	private String browseWorkspace() {
		FilteredResourcesSelectionDialog dialog = new FilteredResourcesSelectionDialog(getShell(), false,
			ResourcesPlugin.getWorkspace().getRoot(), IResource.FILE);
		dialog.setTitle(Messages.selectWorkspaceFile);
		dialog.setInitialPattern("**"); //$NON-NLS-1$
		return dialog.open() == Window.OK && dialog.getFirstResult() instanceof IFile ?
			((IFile)dialog.getFirstResult()).getFullPath().toString() : null;
	}

	private String browseFileSystem() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		if (externalFile != null) {
			// Starts the file dialog in the folder of the last accepted external file.
			dialog.setFilterPath(String.valueOf(externalFile.getParent()));
		}
		return dialog.open();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Runs once the OK button exists, so OK starts disabled when the initial text names no
		// file.
		validate();
	}

	private void validate() {
		String path = texts.get(selectedLocationType).getText().trim();
		// Both results are cleared first, so only the file of the selected type is kept and
		// switching types drops the other one.
		workspaceFile = null;
		externalFile = null;
		if (selectedLocationType == LocationType.WORKSPACE_FILE) {
			// Empty text is not looked up, and folders or projects found by the path are not
			// IFiles, so they give null.
			IResource resource = path.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().findMember(path);
			workspaceFile = resource instanceof IFile ? (IFile)resource : null;
		} else if (!path.isEmpty()) {
			try {
				// Only an existing regular file counts; directories, missing files and text that
				// is not a valid path all give null.
				externalFile = Files.isRegularFile(Paths.get(path)) ? Paths.get(path) : null;
			} catch (InvalidPathException e) {
				externalFile = null;
			}
		}
		boolean valid = workspaceFile != null || externalFile != null;
		// An empty field shows no error but still keeps OK disabled; non-empty text that names no
		// file shows noFileSelected.
		setErrorMessage(valid || path.isEmpty() ? null : Messages.noFileSelected);
		// The OK button may not exist yet when this runs, so it is updated only once it has been
		// created.
		if (getButton(IDialogConstants.OK_ID) != null) {
			getButton(IDialogConstants.OK_ID).setEnabled(valid);
		}
	}

	public LocationType getSelectedLocationType() {
		return selectedLocationType;
	}

	public Path getExternalFile() {
		return externalFile;
	}

	public IFile getWorkspaceFile() {
		return workspaceFile;
	}
}
