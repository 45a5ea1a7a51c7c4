/*
 * Builds the first wizard page, where the user picks a RAML file from the workspace or the file
 * system and sees its decoded text. Pressing browse opens a location dialog and reads the chosen
 * file's bytes. It then asks for a charset, defaulting to UTF-8, decodes the bytes with it and
 * stores the result in the shared manager under inputString. The wizard's performFinish reads that
 * property, and the page counts as complete only while it is non-null.
 */
package oracle.eclipse.tools.ide.ui.rest.raml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.util.LocationSelectionDialog;
import oracle.eclipse.tools.adf.dtrt.ui.util.LocationSelectionDialog.LocationType;
import oracle.eclipse.tools.ide.ui.rest.restimporter.RESTImportWizardManager;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;
import oracle.eclipse.tools.util.OEPEUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class RAMLFileSelectionPage extends WizardPage {

	/**
	 * Read-only view of the decoded RAML. It is created after the browse listener is attached, but
	 * before any click can reach that listener.
	 */
	private Text content;
	private RESTImportWizardManager manager;

	/**
	 * Constructor.
	 * @param pageName
	 */
	protected RAMLFileSelectionPage(String pageName, RESTImportWizardManager manager) {
		super(pageName);
		setTitle(Messages.RAMLFileSelectionPage_title);
		setDescription(Messages.RAMLFileSelectionPage_description);
		this.manager = manager;
	}

	@Override
	public void createControl(Composite parent) {

		// wrap the content inside a composite.
		Composite comp = new Composite(parent, SWT.NONE);

		// create the layout object.
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(comp);
		DTRTUIUtil.applyGrabAllGridData(comp);

		// File composite - contains the file label and the selected file location
		Composite fileComposite = new Composite(comp, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fileComposite);
		DTRTUIUtil.applyGrabHorizontallyGridData(fileComposite).verticalIndent = 10;

		Label fileLabel = new Label(fileComposite, SWT.WRAP);
		fileLabel.setText(Messages.RAMLFileSelectionPage_fileLabel);
		final Text fileLocationText = new Text(fileComposite, SWT.BORDER);
		DTRTUIUtil.applyGrabHorizontallyGridData(fileLocationText);
		// Disabled because it only displays the URI of the last file read; it is cleared on a read
		// failure or an empty file.
		fileLocationText.setEnabled(false);
		// Content composite - contains the content label and the browse button
		Composite contentComposite = new Composite(comp, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(contentComposite);
		DTRTUIUtil.applyGrabHorizontallyGridData(contentComposite).verticalIndent = 10;

		Label contentLabel = new Label(contentComposite, SWT.NONE);
		DTRTUIUtil.applyGrabHorizontallyGridData(contentLabel);
		contentLabel.setText(Messages.RAMLFileSelectionPage_contentLabel);

		final Button browseForContent = new Button(contentComposite, SWT.PUSH);
		browseForContent.setText(Messages.RAMLFileSelectionPage_browseButton);
		browseForContent.setToolTipText(Messages.RAMLFileSelectionPage_browseButtonTooltip);
		browseForContent.addSelectionListener(new SelectionAdapter() {

					// The listener remembers the last chosen file, external or workspace but never
					// both, so a later browse opens the dialog preselected on it.
					private Path externalFile;
					private IFile workspaceFile;

					@Override
					public void widgetSelected(SelectionEvent event) {
						LocationSelectionDialog.Options options = new LocationSelectionDialog.Options();
						options.setLocationTypes(new LocationType[] { LocationType.WORKSPACE_FILE,
								LocationType.EXTERNAL_FILE });
						options.setTitle(Messages.RAMLFileSelectionPage_dialogTitle);
						options.setMessage(Messages.RAMLFileSelectionPage_dialogDescription);
						if (this.externalFile != null) {
							options.setExternalFile(this.externalFile);
						} else if (this.workspaceFile != null) {
							options.setWorkspaceFile(this.workspaceFile);
						}
						LocationSelectionDialog dialog = new LocationSelectionDialog(getShell(), options);
						DTRTUIUtil.centerDialog(getShell(), dialog);
						if (dialog.open() == Window.OK) {
							URI uri = LocationSelectionDialog.toLocationURI(dialog,
									dialog.getSelectedLocationType());
							LocationType locationType = dialog.getSelectedLocationType();
							// Setting the other field to null keeps a single remembered file,
							// since the preselection above checks the external one first.
							if (locationType == LocationType.EXTERNAL_FILE) {
								this.externalFile = dialog.getExternalFile();
								this.workspaceFile = null;
							} else if (locationType == LocationType.WORKSPACE_FILE) {
								this.workspaceFile = dialog.getWorkspaceFile();
								this.externalFile = null;
							}
							byte[] fileContents = null;
							// The location text is set only after the stream opens, so an
							// unreachable file never shows its URI.
							try (InputStream is = uri.toURL().openStream()) {
								fileLocationText.setText(uri.toString());
								fileContents = OEPEUtil.read(is, 1024);
							} catch (IOException e) {
								// On a read failure the stored input is cleared too, so the page
								// cannot finish with an earlier file's text.
								DTRTUIUtil.handleError(getShell(), e);
								fileLocationText.setText("");
								setPageComplete(false);
								setInput(null);
								return;
							}
							// An empty file clears the view and marks the page incomplete, but the
							// stored inputString keeps its earlier value.
							if (fileContents.length == 0) {
								content.setText("");
								fileLocationText.setText("");
								setPageComplete(false);
								return;
							}
							IInputValidator validator = new IInputValidator() {
								
								@Override
								public String isValid(String newText) {
									// Empty text yields an empty but non-null message, so
									// InputDialog disables OK without showing any text. A name
									// that Charset.forName rejects, such as an unknown or
									// illegally formed one, yields the bound invalidCharacterSet
									// message. A null return accepts the name.
									if (!StringUtil.isEmpty(newText)) {
										Charset charset = null;
										try {
											charset = Charset.forName(newText);
										} catch (Exception ex) {
											// Do nothing
										}
										if (charset == null) {
											return NLS.bind(Messages.invalidCharacterSet, newText);
										}
									} else {
										return ""; //$NON-NLS-1$
									}
									return null;
								}
							};
							InputDialog charsetDialog = new InputDialog(getShell(), Messages.inputDialogTitle,
									Messages.inputDialogMessage, StandardCharsets.UTF_8.toString(), validator);
							// If the charset dialog is cancelled, neither the text nor the stored
							// input changes, and the page is complete only with an earlier input.
							if (charsetDialog.open() == Window.OK) {
								try {
									// Decodes the whole byte array with the charset name the
									// validator accepted, for example UTF-8 by default.
									String toSet = new String(fileContents, charsetDialog.getValue());
									content.setText(toSet);
									setInput(toSet);
								} catch (UnsupportedEncodingException ex) {
									//do nothing
								}
							}
							// Reads the shared property instead of a local flag, so this one check
							// covers both a fresh decode and a cancelled dialog.
							setPageComplete(manager.getProperty("inputString") != null);
						}
					}
				});

		content = new Text(comp, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
		DTRTUIUtil.applyGrabAllGridData(content);
		setControl(comp);
		// Starts incomplete, so Next and Finish stay disabled until a file has been decoded.
		setPageComplete(false);
	}

	/**
	 * Stores the text where the wizard reads it in performFinish; a null value makes the page's
	 * completion check fail.
	 */
	private void setInput(String input) {
		manager.setProperty("inputString", input);
	}
}
