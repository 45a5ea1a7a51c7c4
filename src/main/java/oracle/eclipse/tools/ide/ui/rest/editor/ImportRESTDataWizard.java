/*
 * Imports REST data into a REST service context through a JFace wizard that runs in one of two
 * modes. In one mode the user pastes or browses for content and names a default type. In the other
 * the wizard starts from an existing client request and its response. The wizard adds only one
 * first page; that page lazily builds the address and type pages on the same parent composite and
 * hands them out through getNextPage. The pages read and write shared wizard fields: content,
 * default type name, address and response object. performFinish turns the pages' choices into an
 * IImportClientDataCommand, sets it on the context and runs context.execute in the wizard
 * container.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.util.LocationSelectionDialog;
import oracle.eclipse.tools.adf.dtrt.ui.util.LocationSelectionDialog.LocationType;
import oracle.eclipse.tools.adf.dtrt.ui.util.LocationSelectionDialog.Options;
import oracle.eclipse.tools.adf.dtrt.ui.wizard.BaseWizardPage;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.ide.rest.context.IImportClientDataCommand;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.util.DescribableType;
import oracle.eclipse.tools.impl.rest.runtime.client.BasicResponseObject;
import oracle.eclipse.tools.rest.api.RequestOutputType;
import oracle.eclipse.tools.rest.client.ClientObject;
import oracle.eclipse.tools.rest.runtime.address.AddressUtil;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.util.OEPEUtil;
import oracle.eclipse.tools.util.rest.client.ClientUtil.APIObjectMatch;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandler;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandler.Content;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandlerFactoryImpl;
import oracle.eclipse.tools.util.type.inferencer.DataTypeAnalyser;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Holds the state that all pages share; the gatherData flag picks which first page addPages
 * creates, and that page is the only one registered through addPage.
 */
class ImportRESTDataWizard extends Wizard {

  /**
   * Lets the wizard reach the follow-on pages through whichever first page is in use; a null
   * return means that page is not part of the current flow.
   */
  private interface IFirstPage extends IWizardPage {
    AddressPage getAddressPage();
    TypePage getTypePage();
  }

  /**
   * Collects a default type name and raw content; each content edit is parsed into the wizard's
   * content right away, so TypePage can infer types from it.
   */
  private class GatherDataPage extends BaseWizardPage implements IFirstPage {
    private Composite pageContainer;
    private TypePage typePage;
    
    private Text content;
    /**
     * True only while the last edit of the content field parsed into type-inferable content; it
     * starts false, so the page stays incomplete until content is entered.
     */
    private boolean contentOK = false;
    
    /**
     * At most one of these two fields is non-null, and it is kept only to preselect the previous
     * choice the next time the browse dialog opens.
     */
    private Path externalFile;
    private IFile workspaceFile;
    
    /**
     * Set whenever the name or content changes; getTypePage reads it to decide whether the cached
     * TypePage must be rebuilt.
     */
    private boolean typePageStale = false;
    
    public GatherDataPage() {
      super("GatherDataPage");
      setTitle(Messages.enterDataTypesTitle);
      setDescription(Messages.enterDataTypes);
      setPageComplete(false);
    }
    
    @Override
    public void dispose() {
      pageContainer = null;
      typePage = null;
      content = null;
      
      super.dispose();
    }
    
    @Override
    public void createControl(Composite parent) {
      // Kept so getTypePage can later create the type page as a sibling on the same parent as this
      // page.
      pageContainer = parent;

      Composite composite = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(composite);
      DTRTUIUtil.applyGrabAllGridData(composite);

      Composite defaultTypeComposite = new Composite(composite, SWT.NONE);
      GridLayoutFactory.fillDefaults().numColumns(2).applyTo(defaultTypeComposite);
      DTRTUIUtil.applyGrabHorizontallyGridData(defaultTypeComposite).verticalIndent = 10;
      
      Label defaultTypeLabel = new Label(defaultTypeComposite, SWT.WRAP);
      defaultTypeLabel.setText(Messages.defaultTypeNameLabel);
      defaultTypeLabel.setToolTipText(Messages.defaultTypeNameTooltip);
      
      final Text defaultTypeText = new Text(defaultTypeComposite, SWT.BORDER);
      DTRTUIUtil.applyGrabHorizontallyGridData(defaultTypeText);
      // The text is set before the listener is added, so the preset value does not fire
      // validation; it matches the default name that the gather-mode constructor already stored.
      defaultTypeText.setText(Messages.defaultTypeDefault);
      defaultTypeText.selectAll();
      defaultTypeText.addModifyListener(new ModifyListener() {
        @Override
        public void modifyText(ModifyEvent e) {
          String defaultType = defaultTypeText.getText().trim();
          // The name goes to the wizard on every keystroke because TypePage reads it through
          // getDefaultTypeName when it is built; trimming makes a name of only spaces count as
          // missing.
          setDefaultTypeName(defaultType);
          typePageStale = true;
          if (defaultType == null || "".equals(defaultType)) { //$NON-NLS-1$
            setErrorMessage(Messages.defaultTypeNameMissingError);
          } else {
            setErrorMessage(null);
          }
          
          computePageComplete();
        }
      });
      
      Composite contentComposite = new Composite(composite, SWT.NONE);
      GridLayoutFactory.fillDefaults().numColumns(2).applyTo(contentComposite);
      DTRTUIUtil.applyGrabHorizontallyGridData(contentComposite).verticalIndent = 10;
      
      Label contentLabel = new Label(contentComposite, SWT.NONE);
      DTRTUIUtil.applyGrabHorizontallyGridData(contentLabel);
      contentLabel.setText(Messages.contentLabel);
      
      Button browseForContent = new Button(contentComposite, SWT.PUSH);
      browseForContent.setText(Messages.browse);
      browseForContent.setToolTipText(Messages.browseTooltip);
      browseForContent.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          Options options = new Options();
          options.setLocationTypes(new LocationType[] {LocationType.WORKSPACE_FILE, LocationType.EXTERNAL_FILE});
          
          options.setTitle(Messages.browseDialogTitle);
          options.setMessage(Messages.browseDialogMessage);

          // Preselects whichever file was chosen last; the two fields are never both set.
          if (externalFile != null) {
            options.setExternalFile(externalFile);
          } else if (workspaceFile != null) {
            options.setWorkspaceFile(workspaceFile);
          }
          
          LocationSelectionDialog dialog = new LocationSelectionDialog(getShell(), options);
          if (dialog.open() == Window.OK) {
            URI uri = LocationSelectionDialog.toLocationURI(dialog, dialog.getSelectedLocationType());
            LocationType locationType = dialog.getSelectedLocationType();
            if (locationType == LocationType.EXTERNAL_FILE) {
              externalFile = dialog.getExternalFile();
              workspaceFile = null;
            } else if (locationType == LocationType.WORKSPACE_FILE) {
              workspaceFile = dialog.getWorkspaceFile();
              externalFile = null;
            }
            
            byte[] fileContents;
            try {
              // Reads the chosen location as raw bytes; on an IOException the error is reported
              // and the content field keeps its old text.
              fileContents = OEPEUtil.read(uri.toURL().openStream(), 1024);
            } catch (IOException ioException) {
              DTRTUIUtil.handleError(getShell(), ioException);
              return;
            }
            // An empty file clears the content field without asking for an encoding; the cleared
            // field fires the content listener like any other edit.
            if (fileContents.length == 0) {
              content.setText(""); //$NON-NLS-1$
              return;
            }

            // Returning "" for an empty name keeps the InputDialog's OK button disabled without
            // showing a message; any non-null result counts as invalid.
            IInputValidator validator = new IInputValidator() {
              @Override
              public String isValid(String newText) {
                if (StringUtil.isEmpty(newText))
                  return ""; //$NON-NLS-1$
                
                Charset charset;
                try {
                  // Charset.forName throws for illegal or unsupported names, so any failure
                  // becomes a null charset. For example, "UTF-8" passes and "utf9" is rejected.
                  charset = Charset.forName(newText);
                } catch(Exception e) {
                  charset = null;
                }
                if (charset == null)
                  return NLS.bind(Messages.invalidCharacterSet, newText);
                
                return null;
              }
            };
            // The dialog is prefilled with "UTF-8", the name of StandardCharsets.UTF_8.
            InputDialog inputDialog = new InputDialog(getShell(), Messages.inputDialogTitle, Messages.inputDialogMessage, StandardCharsets.UTF_8.toString(), validator);
            if (inputDialog.open() == Window.OK) {
              try {
                // Decodes with the charset the validator accepted; setText fires the content
                // listener, which parses the text. Cancelling leaves the field unchanged.
                content.setText(new String(fileContents, inputDialog.getValue()));
              } catch (UnsupportedEncodingException unsupportedEncodingException) {
                // Should not occur.
              }
            }
          }
        }
      });
      
      content = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP);
      DTRTUIUtil.applyGrabAllGridData(content);
      content.addModifyListener(new ModifyListener() {
        @Override
        public void modifyText(ModifyEvent e) {
          try {
            // setContent throws when the text cannot become type-inferable content; the catch then
            // shows the error and marks the content bad, so Next and Finish stay disabled.
            setContent(content.getText().trim());
            setErrorMessage(null);
            contentOK = true;
            // New content makes the type page stale as a new default type name does.
            typePageStale = true;
            
            computePageComplete();
          } catch (Exception exception) {
            setErrorMessage(NLS.bind(Messages.inputDialogJSONPayloadError, exception.getLocalizedMessage()));
            contentOK = false;
            computePageComplete();
          }
        }
      });
      
      setControl(composite);
    }

    private void computePageComplete() {
      // Needs both a non-empty default name and parsed content. For example, the name "Item" with
      // valid content completes the page, while an empty name does not.
      setPageComplete(getDefaultTypeName() != null && !getDefaultTypeName().isEmpty() && contentOK);
    }
    
    @Override
    public IWizardPage getNextPage() {
      return getTypePage();
    }

    @Override
    public AddressPage getAddressPage() {
      // The gather flow has no request to import, so canFinish and performFinish skip the address
      // steps.
      return null;
    }

    @Override
    public TypePage getTypePage() {
      // A changed default type name or content makes any earlier type page stale, because TypePage
      // computes its types once, in createControl, from the name and content current at that
      // moment. The old page is therefore disposed and rebuilt against the current name and content.
      if (typePageStale) {
        // The old page's controls are disposed before a replacement is built; getTypePage is also
        // called from canFinish once this page is complete, so the rebuild can happen when the
        // buttons update, not only on Next.
        if (typePage != null) {
          typePage.dispose();
          typePage = null;
        }
        typePageStale = false;
      }
      if (typePage == null) {
        // TypePage computes its types in createControl, so it is built only here, against the name
        // and content current at this moment.
        typePage = new TypePage(Messages.typeDataTypesDescription);
        // The page is never passed to addPage, so it gets the wizard here and is hidden until the
        // wizard navigates to it.
        typePage.setWizard(getWizard());
        typePage.createControl(pageContainer);

        typePage.setVisible(false);
      }

      return typePage;
    }
  }
  
  /**
   * Offers two checkboxes, one to import the request address and one to import types from the
   * content; the page is complete while at least one is checked.
   */
  private class SelectDataPage extends BaseWizardPage implements IFirstPage {

    private Composite pageContainer;
    
    private Button addressButton;
    private Button typeButton;
    
    private AddressPage addressPage;
    private TypePage typePage;
    
    public SelectDataPage() {
      super("SelectDataPage"); //$NON-NLS-1$
      setTitle(Messages.importClientDataTitle);
      setDescription(Messages.selectClientDataToImport);
      setPageComplete(false);
    }
    
    @Override
    public void dispose() {
      addressButton = null;
      typeButton = null;
      addressPage = null;
      typePage = null;
      
      super.dispose();
    }
    
    @Override
    public void createControl(Composite parent) {
      pageContainer = parent;

      Composite composite = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(composite);
      DTRTUIUtil.applyGrabAllGridData(composite);

      addAddressControls(composite);
      
      // An empty 10-pixel-high spacer between the address group and the type group.
      Composite pad = new Composite(composite, SWT.NONE);
      DTRTUIUtil.applyGrabHorizontallyGridData(pad).heightHint = 10;
      
      // The address listener reads typeButton, which exists by the time any click can happen
      // because both groups are built here before the page is shown.
      addTypeControls(composite);
      
      setControl(composite);
    }

    private void addAddressControls(Composite parent) {
      addressButton = new Button(parent, SWT.CHECK);
      DTRTUIUtil.applyGrabHorizontallyGridData(addressButton);
      addressButton.setText(Messages.requestButton);
      
      Label label = new Label(parent, SWT.WRAP);
      DTRTUIUtil.applyGrabHorizontallyGridData(label).horizontalIndent = 20;
      
      String address = ImportRESTDataWizard.this.getAddress();
      // An address for which AddressUtil.getScheme returns null is treated as absent, so the
      // address option is disabled.
      if (AddressUtil.getScheme(address) == null)
        address = null;
      
      addressButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          if (addressPage != null && !addressButton.getSelection()) {
            // Clears any error left on the cached address page, because unchecking drops that page
            // from the flow without disposing it.
            addressPage.setErrorMessage(null);
          }
          setPageComplete(addressButton.getSelection() || typeButton.getSelection());
        }
      });
      
      if (address == null) {
        addressButton.setEnabled(false);
        label.setText(Messages.requestNoMessage);
      } else {
        // When an address exists, the option starts checked and the page starts complete.
        addressButton.setSelection(true);
        label.setText(NLS.bind(Messages.requestYesMessage, address));
        setPageComplete(true);
      }
    }

    private void addTypeControls(Composite parent) {
      typeButton = new Button(parent, SWT.CHECK);
      DTRTUIUtil.applyGrabHorizontallyGridData(typeButton);
      typeButton.setText(Messages.typeButton);
      
      Label label = new Label(parent, SWT.WRAP);
      DTRTUIUtil.applyGrabHorizontallyGridData(label).horizontalIndent = 20;
      
      // The type option can only be used when the wizard was given content; without content it is
      // disabled.
      if (ImportRESTDataWizard.this.getContent() == null) {
        typeButton.setEnabled(false);
        label.setText(Messages.typeNoMessage);
      } else {
        typeButton.setSelection(true);
        label.setText(Messages.typeYesMessage);
        setPageComplete(true);
      }
      
      typeButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          if (typePage != null && !typeButton.getSelection()) {
            typePage.setErrorMessage(null);
          }
          setPageComplete(addressButton.getSelection() || typeButton.getSelection());
        }
      });
    }

    @Override
    public AddressPage getAddressPage() {
      if (addressButton.getSelection()) {

        // The page is created once and cached; unchecking and re-checking the option brings back
        // the same instance with its earlier input.
        if (addressPage == null) {
          addressPage = new AddressPage();
          addressPage.setWizard(getWizard());
          addressPage.createControl(pageContainer);

          addressPage.setVisible(false);
        }

        return addressPage;
      }
      
      return null;
    }
    
    @Override
    public TypePage getTypePage() {
      if (typeButton.getSelection()) {

        // Cached in the same way as the address page; the types are inferred once, from the
        // content the wizard was built with.
        if (typePage == null) {
          typePage = new TypePage();
          typePage.setWizard(getWizard());
          typePage.createControl(pageContainer);

          typePage.setVisible(false);
        }

        return typePage;
      }
      
      return null;
    }

    @Override
    public IWizardPage getNextPage() {
      // The address page comes before the type page; if neither option is checked the result is
      // null, so the wizard has no next page.
      IWizardPage page = getAddressPage();
      if (page == null)
        page = getTypePage();
      
      return page;
    }
  }
  
  /**
   * Decides how the request fits into the context's API, based on findAPIObject. With no match the
   * user edits a root path; with a perfect match an existing request or path is reused; with a
   * partial match new path segments are listed.
   */
  private class AddressPage extends BaseWizardPage {
    
    private Text nameText;
    private Text rootPath;
    
    /**
     * Set only in the no-match case, from the first element that AddressUtil.parsePath returns;
     * validate uses it as the bound for the root path prefix.
     */
    private String baseURI;
    
    private Button combinePathsButton;
    
    private APIObjectMatch apiObjectMatch;
    
    public AddressPage() {
      super("AddressPage"); //$NON-NLS-1$
      setTitle(Messages.importRequestTitle);
      setDescription(getAddress());
      setPageComplete(false);
    }

    public void dispose() {
      nameText = null;
      rootPath = null;
      baseURI = null;
      combinePathsButton = null;
      
      super.dispose();
    }
    
    public String getRootPathText() {
      // Null whenever a match was found, because the field is only built in the no-match case;
      // performFinish uses a non-empty value to choose the root-path overload.
      return rootPath == null ? null : rootPath.getText().trim();
    }
    
    public APIObjectMatch getAPIObjectMatch() {
      return apiObjectMatch;
    }
    
    public String getRequestName() {
      return nameText != null ? DTRTUtil.toNotEmptyString(nameText.getText().trim()) : null;
    }
    
    public boolean isCombinePaths() {
      if (combinePathsButton != null && combinePathsButton.getSelection())
        return true;
      
      return false;
    }
    
    public boolean hasChanges() {
      // False for a perfect match with an existing request, since none of the three controls is
      // built then; in that case performFinish sends no client object data and TypePage hides the
      // representation option.
      if (isPageComplete() && (nameText != null || combinePathsButton != null || rootPath != null))
        return true;
      
      return false;
    }
    
    private void validate() {
      boolean valid = true;
      
      if (rootPath != null) {
        String rootPathText = rootPath.getText();
        boolean hasNoVars = AddressUtil.getVariables(rootPathText).isEmpty();
        if ((rootPathText.equals(getAddress()) && hasNoVars)
          || (rootPathText.length() > 0 && rootPathText.length() < baseURI.length()
              && baseURI.startsWith(rootPathText)
              && (rootPathText.charAt(rootPathText.length() - 1) == '/' || baseURI.charAt(rootPathText.length()) == '/'))
              && hasNoVars) {
          setErrorMessage(null);
        } else {
          setErrorMessage(NLS.bind(Messages.rootPathError, getAddress()));
          valid = false;
        }
      }
      
      // The request name is checked only after the root path passes; a blank name leaves the page
      // incomplete without an error message.
      if (valid && nameText != null) {
        if (nameText.getText().trim().isEmpty()) {
          valid = false;
        }
      }
      setPageComplete(valid);
    }
    
    public void createControl(Composite parent) {
      Composite composite = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(composite);
      DTRTUIUtil.applyGrabAllGridData(composite);
      
      Label mainLabel = new Label(composite, SWT.WRAP);
      DTRTUIUtil.applyGrabHorizontallyGridData(mainLabel);
      
      boolean needRequestName = true;
      boolean needPathOption = false;
      assert (getClientObject() != null);
      // The match result decides which controls are built below and which getters return null.
      apiObjectMatch = getContext().findAPIObject(getClientObject());
      if (apiObjectMatch == null) {
        mainLabel.setText(Messages.requestNewRoot);
        
        baseURI = AddressUtil.parsePath(getAddress())[0];

        Label rootTextLabel = new Label(composite, SWT.WRAP);
        DTRTUIUtil.applyGrabHorizontallyGridData(rootTextLabel);
        rootTextLabel.setText(Messages.alterRoot);

        Composite rootComposite = new Composite(composite, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(rootComposite);
        DTRTUIUtil.applyGrabHorizontallyGridData(rootComposite).verticalIndent = 10;
        Label label = new Label(rootComposite, SWT.WRAP);
        label.setText(Messages.rootPath);
        rootPath = new Text(rootComposite, SWT.BORDER);
        DTRTUIUtil.applyGrabHorizontallyGridData(rootPath);
        // Prefilled with the full address, which validate accepts as long as it has no variables.
        rootPath.setText(getAddress());
        rootPath.addModifyListener(new ModifyListener() {
          @Override
          public void modifyText(ModifyEvent e) {
            validate();
          }
        });
      } else if (apiObjectMatch.isPerfectMatch()) {
        // When a request already exists at this path there is nothing to name; otherwise the path
        // exists but a new request still needs a name.
        if (apiObjectMatch.getRequest() != null) {
          mainLabel.setText(Messages.requestExists);
          
          needRequestName = false;
        } else
          mainLabel.setText(Messages.requestPathExists);
      } else {
        assert (apiObjectMatch.getClientUnmatchedSegments() != null);
        assert (apiObjectMatch.getClientUnmatchedSegments().length > 0);
        
        mainLabel.setText(NLS.bind(Messages.requestNewPath, DTRTUtil.toLIs(LIST_INDENTATION, Arrays.asList(apiObjectMatch.getClientUnmatchedSegments()))));
        
        // Combining paths is offered only when more than one segment is unmatched; two unmatched
        // segments, for example, show the checkbox.
        needPathOption = apiObjectMatch.getClientUnmatchedSegments().length > 1;
      }
      
      if (needRequestName) {
        Composite nameComposite = new Composite(composite, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(nameComposite);
        DTRTUIUtil.applyGrabHorizontallyGridData(nameComposite).verticalIndent = 10;
        Label label = new Label(nameComposite, SWT.WRAP);
        label.setText(Messages.requestNameLabel);
        nameText = new Text(nameComposite, SWT.BORDER);
        DTRTUIUtil.applyGrabHorizontallyGridData(nameText);
        nameText.addModifyListener(new ModifyListener() {
          @Override
          public void modifyText(ModifyEvent e) {
            validate();
          }
        });
      } else {
        // With no name field, validate runs once here; in this branch rootPath is also null, so
        // the page completes at once. When a name field is built, the page stays incomplete until
        // a name is typed.
        validate();
      }

      if (needPathOption) {
        combinePathsButton = new Button(composite, SWT.CHECK);
        DTRTUIUtil.applyGrabHorizontallyGridData(combinePathsButton);
        combinePathsButton.setText(Messages.requestCombinePaths);
      }
      
      setControl(composite);
    }

    @Override
    protected void aboutToBecomeVisible(boolean firstTime) throws Exception {
      if (nameText != null) {
        nameText.forceFocus();
        nameText.selectAll();
      }
    }

    @Override
    public IWizardPage getNextPage() {
      // The next page is the type page if the type option is in use; otherwise it is null, which
      // ends the flow.
      return ImportRESTDataWizard.this.getFirstPage().getTypePage();
    }
  }

  /**
   * Infers types once, from the wizard's content and default type name, and offers merge and
   * output options based on the result.
   */
  private class TypePage extends BaseWizardPage {
    
    private DataTypeAnalyser dataTypeAnalyser;
    
    private Button mergeMatchingTypesButton;
    private Button createRepresentationOutputButton;
    
    public TypePage() {
      this(Messages.typeYesMessage);
    }

    public TypePage(String description) {
      super("TypePage"); //$NON-NLS-1$
      setTitle(Messages.importTypeTitle);
      setDescription(description);
      setPageComplete(false);
    }

    public void dispose() {
      dataTypeAnalyser = null;
      createRepresentationOutputButton = null;
            
      super.dispose();
    }
    
    public DataTypeAnalyser getDataTypeAnalyser() {
      return dataTypeAnalyser;
    }
    
    public boolean isCreateRepresentationOutput() {
      if (createRepresentationOutputButton != null && createRepresentationOutputButton.getSelection())
        return true;
      
      return false;
    }

    public boolean isMergeMatchingTypes() {
      if (mergeMatchingTypesButton != null && mergeMatchingTypesButton.getSelection())
        return true;
      
      return false;
    }

    public void createControl(Composite parent) {
      Composite composite = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(composite);
      DTRTUIUtil.applyGrabAllGridData(composite);

      try {
        // On failure the error is shown and dataTypeAnalyser stays null, so the page stays
        // incomplete and shows only an empty composite.
        dataTypeAnalyser = getContext().computeTypes(getContent(), getDefaultTypeName(), null);
        setPageComplete(true);
      } catch (Exception e) {
        setErrorMessage(Messages.typeError);
        DTRTUIUtil.handleError(getShell(), e);
      }
      
      if (dataTypeAnalyser != null) {
        Label mainLabel = new Label(composite, SWT.WRAP);
        DTRTUIUtil.applyGrabHorizontallyGridData(mainLabel);

        boolean hasMatchingType = false;
        List<String> typeNames = new ArrayList<String>(dataTypeAnalyser.getTypes().size());
        // Lists every inferred type and appends the matching domain type when there is one. If any
        // type has a match, hasMatchingType becomes true, which selects the other label message
        // and adds the merge checkbox.
        for (Type type : dataTypeAnalyser.getTypes()) {
          String name = DescribableType.toString(type);
          Type matchinType = dataTypeAnalyser.getDomainMatchingType(type);
          if (matchinType != null) {
            name = NLS.bind(Messages.typeWithMatchingType, name, DescribableType.toString(matchinType));
            hasMatchingType = true;
          }
          typeNames.add(name);
        }
        // The names are sorted with a collator, so the list follows locale order rather than
        // inference order.
        typeNames = StringUtil.collatorSort(typeNames);
        mainLabel.setText(NLS.bind(hasMatchingType ? Messages.typeToImportWithMatching : Messages.typeToImport, DTRTUtil.toLIs(LIST_INDENTATION, typeNames)));
        
        if (hasMatchingType) {
          // The merge checkbox exists only when some type has a domain match, and it starts
          // checked.
          mergeMatchingTypesButton = new Button(composite, SWT.CHECK);
          DTRTUIUtil.applyGrabHorizontallyGridData(mergeMatchingTypesButton).verticalIndent = 10;
          mergeMatchingTypesButton.setText(Messages.mergeMatchingTypes);
          mergeMatchingTypesButton.setSelection(true);
        }

        createRepresentationOutputButton = new Button(composite, SWT.CHECK);
        // Only the first checkbox on the page gets the 10-pixel indent; when the merge checkbox
        // exists it already has that indent.
        if (mergeMatchingTypesButton == null)
          DTRTUIUtil.applyGrabHorizontallyGridData(createRepresentationOutputButton).verticalIndent = 10;
        createRepresentationOutputButton.setText(Messages.typeSetOutput);
        createRepresentationOutputButton.setSelection(true);
        // The checkbox is created hidden; whether it shows depends on the address page's state,
        // which is only known when this page is about to be shown.
        createRepresentationOutputButton.setVisible(false);
      }
      
      setControl(composite);
    }

    @Override
    protected void aboutToBecomeVisible(boolean firstTime) throws Exception {
      if (createRepresentationOutputButton != null) {
        // The checkbox shows only when a new request will be imported; otherwise it is also
        // unchecked, so performFinish does not ask for REPRESENTATION output.
        boolean hasNewRequest = getFirstPage().getAddressPage() != null && getFirstPage().getAddressPage().hasChanges();
        createRepresentationOutputButton.setVisible(hasNewRequest);
        if (!hasNewRequest)
          createRepresentationOutputButton.setSelection(false);
      }
      
      // Lays out the shared parent on first showing, since this page was created hidden outside
      // the wizard's page list.
      if (firstTime)
        getControl().getParent().layout(true);
    }
  }

  /* Constants */

  static final int LIST_INDENTATION = 1;
  
  /* Fields */
  
  private IRESTServiceContext context;
  private ClientObject clientObject;
  private ResponseObject responseObject;
  /**
   * Set only when a client object is given, so in gather mode it stays null and no address option
   * appears.
   */
  private String address;
  /**
   * Must be able to infer types; the constructor asserts this and setContent enforces it.
   */
  private Content<?> content;
  private String defaultTypeName;
  private boolean gatherData = false;

  private IFirstPage firstPage;
  
  /* Constructors */
  
  public ImportRESTDataWizard(IRESTServiceContext context, String[] mediaType) {
    // Gather mode: there is no client object or content yet, and a synthetic response object
    // receives the pasted content through setContent.
    this(context, null, createResponseObject(mediaType), null, Messages.defaultTypeDefault, true);
  }
  
  public ImportRESTDataWizard(IRESTServiceContext context, ClientObject clientObject, ResponseObject responseObject, Content<?> content, String defaultTypeName) {
    this(context, clientObject, responseObject, content, defaultTypeName, false);
  }
  
  public ImportRESTDataWizard(IRESTServiceContext context, ClientObject clientObject, ResponseObject responseObject, Content<?> content, String defaultTypeName, boolean gatherData) {
    // Content that is given must support type inference, because TypePage passes it straight to
    // computeTypes.
    assert(content == null || content.canInferTypes());
    
    this.context = Objects.requireNonNull(context);
    this.clientObject = clientObject;
    this.responseObject = responseObject;
    this.content = content;
    this.defaultTypeName = defaultTypeName;
    this.gatherData = gatherData;
    if (clientObject != null)
      this.address = clientObject.computeFullAddress();
    
    setWindowTitle(gatherData ? Messages.importDataTypesTitle : Messages.importClientDataTitle);
   
    // Only one page is ever added, and the others come through getNextPage. Without this flag
    // JFace would treat the wizard as single-page and show no Back or Next buttons.
    setForcePreviousAndNextButtons(true);
    
    // Needed for the getContainer().run call in performFinish.
    setNeedsProgressMonitor(true);
  }
  
  /* Methods */
  
  @Override
  public void dispose() {
    context = null;
    clientObject = null;
    responseObject = null;
    content = null;
    firstPage = null;
  }

  /**
   * Builds a response with status 200, an Accept header of application/json and the given media
   * types; setContent stores pasted text into it as the entity and parses it.
   */
  private static ResponseObject createResponseObject(String[] mediaTypes) {
    BasicResponseObject responseObject = new BasicResponseObject();
    responseObject.setStatusCode(HttpURLConnection.HTTP_OK);
    responseObject.getHeaders().put("Accept", Arrays.asList("application/json")); //$NON-NLS-1$ //$NON-NLS-2$
    responseObject.setMediaType(mediaTypes);
    
    return responseObject;
  }
  
  public IRESTServiceContext getContext() {
    return context;
  }
  
  public ClientObject getClientObject() {
    return clientObject;
  }

  public ResponseObject getResponseObject() {
    return responseObject;
  }
  
  public Content<?> getContent() {
    return content;
  }

  private void setContent(String content) throws Exception {
    ((BasicResponseObject) responseObject).setEntity(null, content);
    ContentTypeHandler<?> contentTypeHandler = ContentTypeHandlerFactoryImpl.INSTANCE.getContentTypeHandler(content, responseObject.getMediaType());
    Content<?> computedContent = contentTypeHandler.computeContent(responseObject, null);
    // Only content that can infer types replaces the wizard's content; otherwise the exception
    // leaves the previous content in place.
    if (computedContent != null && computedContent.canInferTypes())
      this.content = computedContent;
    else
      throw new Exception("Unable to process content"); //$NON-NLS-1$
  }
  
  public String getAddress() {
    return address;
  }
  
  public String getDefaultTypeName() {
    return defaultTypeName;
  }

  private void setDefaultTypeName(String defaultTypeName) {
    this.defaultTypeName = defaultTypeName;
  }
  
  public IFirstPage getFirstPage() {
    // Null until addPages has run.
    return firstPage;
  }

  /**
   * Add pages to this {@link Wizard}
   * 
   * @see org.eclipse.jface.wizard.Wizard#addPages()
   */
  public void addPages() {
    firstPage = gatherData ? new GatherDataPage() : new SelectDataPage();
    addPage(firstPage);
  }

  @Override
  public boolean canFinish() {
    if (firstPage != null && firstPage.isPageComplete()) {

      // Each follow-on page that is part of the flow must be complete. These getters create pages
      // lazily, so checking here can build them, and in gather mode it can rebuild a stale type
      // page.
      if (firstPage.getAddressPage() != null && !firstPage.getAddressPage().isPageComplete())
        return false;

      if (firstPage.getTypePage() != null && !firstPage.getTypePage().isPageComplete())
        return false;
      
      return true;
    }

    return false;
  }
  
  @Override
  public boolean performFinish() {
    IImportClientDataCommand command = getContext().createCommand(IImportClientDataCommand.class);
    // Without a command the wizard shows an error and stays open.
    if (command == null) {
      MessageDialog.openError(getShell(), Messages.importClientDataTitle, Messages.unableToImportData);

      return false;
    }

    // REPRESENTATION, from the type page's checkbox, takes precedence; REDIRECTION is used only
    // when no output was chosen and the response has a location.
    RequestOutputType requestOutputType = null;
    
    if (firstPage.getTypePage() != null) {
      command.setTypeData(getContent(), firstPage.getTypePage().getDataTypeAnalyser(), firstPage.getTypePage().isMergeMatchingTypes());
      if (firstPage.getTypePage().isCreateRepresentationOutput())
        requestOutputType = RequestOutputType.REPRESENTATION;
    }
    
    // Client object data is sent only when the address page exists and has something to import.
    if (firstPage.getAddressPage() != null && firstPage.getAddressPage().hasChanges()) {
      if (requestOutputType == null && getResponseObject() != null && getResponseObject().getLocation() != null)
        requestOutputType = RequestOutputType.REDIRECTION;

      String rootPathText = firstPage.getAddressPage().getRootPathText();
      // A non-empty root path means no API match was found, so the root path is passed; otherwise
      // the match and the combine choice are passed.
      if (StringUtil.isNotEmpty(rootPathText))
        command.setClientObjectData(getClientObject(), rootPathText, firstPage.getAddressPage().getRequestName(), requestOutputType);
      else 
        command.setClientObjectData(getClientObject(), firstPage.getAddressPage().getAPIObjectMatch(), firstPage.getAddressPage().isCombinePaths(), firstPage.getAddressPage().getRequestName(), requestOutputType);
    }
    
    // The command is stored on the context and run by context.execute in the runnable below.
    getContext().setExecuteCommand(command);
    
    IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
      @Override
      public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
          getContext().execute(monitor);
        } catch (CoreException e) {
          // Wrapped because IRunnableWithProgress can only throw InvocationTargetException and
          // InterruptedException.
          throw new InvocationTargetException(e);
        }
      }
    };
    try {
      // Runs on the UI thread and cannot be cancelled; returning true closes the wizard.
      getContainer().run(false, false, runnableWithProgress);
      
      return true;
    } catch (InvocationTargetException invocationTargetException) {
      // Execution failures are not reported here.
    } catch (InterruptedException interruptedException) {
      // Only an interruption is reported here; an execution failure just returns false, so the
      // wizard stays open.
      DTRTUIUtil.handleError(getShell(), interruptedException);
    }

    return false;
  }
}
