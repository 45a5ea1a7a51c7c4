/*
 * Holds the localized user-interface text for the REST service editor package as public static
 * String fields, which Eclipse's NLS class fills in when the class is first loaded. The static
 * initializer passes this class's fully qualified name as the bundle name, so the values come from
 * a properties file named after this class in the same package. Each value is matched to a key by
 * field name. The other classes in the package read the fields directly for shell titles, dialog
 * messages, labels, tooltips and validation errors.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import org.eclipse.osgi.util.NLS;

/**
 * The class is package-private, so only code in this package reads these strings. NLS assigns the
 * fields through reflection, which is why they are public, static and not final.
 */
class Messages extends NLS {
	/**
	 * Every field name is also its lookup key. If a field is renamed without renaming its key in
	 * the properties file, the field loses its translated text, and a new field needs a matching
	 * key. NLS gives a field with no key a placeholder message rather than null. Nothing in this
	 * class reassigns the fields after loading.
	 */
	public static String restServiceEditor;
	public static String restClientPageTitle;
	/**
	 * RESTAPIPage passes this to the EditorPage constructor as the tab title of the "RESTAPI"
	 * page.
	 */
	public static String restAPIPageTitle;
	public static String dataTypesPageTitle;
	public static String importClientData;
	public static String importDataTypesTitle;
	public static String enterDataTypesTitle;
	public static String enterDataTypes;
	public static String defaultTypeNameTooltip;
	public static String defaultTypeNameLabel;
	public static String defaultTypeDefault;
	public static String defaultTypeNameMissingError;
	public static String contentLabel;
	public static String browse;
	public static String browseTooltip;
	public static String browseDialogTitle;
	public static String browseDialogMessage;
	public static String invalidCharacterSet;
	public static String inputDialogTitle;
	public static String inputDialogMessage;
	public static String inputDialogJSONPayloadError;
	public static String importClientDataTitle;
	public static String selectClientDataToImport;
	public static String requestButton;
	public static String requestNoMessage;
	public static String requestYesMessage;
	public static String typeButton;
	public static String typeNoMessage;
	public static String typeYesMessage;
	public static String typeDataTypesDescription;
	public static String importRequestTitle;
	public static String importTypeTitle;
	public static String useConnection;
	public static String editConnection;
	public static String requestNewRoot;
	public static String alterRoot;
	public static String rootPath;
	public static String rootPathError;
	public static String requestExists;
	public static String requestPathExists;
	public static String requestNewPath;
	public static String requestNameLabel;
	public static String requestCombinePaths;
	public static String typeError;
	public static String typeWithMatchingType;
	public static String typeToImport;
	public static String typeToImportWithMatching;
	public static String mergeMatchingTypes;
	public static String typeSetOutput;
	public static String unableToImportData;
	public static String resource;
	public static String clearResource;
	public static String sendRequest;
	public static String method;
	public static String methodLabel;
	public static String addressLabel;
	public static String addressIndicator;
	public static String maximize;
	public static String restore;
	public static String requestDetails;
	public static String clearRequestDetail;
	public static String requestHeadersLabel;
	public static String queryParametersLabel;
	public static String inputLabel;
	public static String typeLabel;
	public static String replaceVariablesTitle;
	public static String replaceVariablesMessage;
	public static String response;
	public static String clearResponse;
	public static String clearResponseOnChange;
	public static String showDataTypes;
	public static String responseHeadersLabel;
	public static String rawContentLabel;
	public static String status;
	public static String responseCode;
	public static String responseStatus1;
	public static String responseStatus2;
	public static String noStatus;
	public static String name;
	public static String value;
	public static String toogleShowBinaryAsString;
	public static String renderedContentLabel;
	public static String noEntity;
	public static String bufferedEntity;
	public static String nullExistingEntity;
	public static String redirectCommand;
	public static String redirectToolTipText;
	public static String redirectToToolTipText;
	public static String saveAsTitle;
	public static String invalidContainer;
	/**
	 * Tooltip of the image-only toolbar action that RESTAPIObjectDetailsPage offers for API
	 * objects that can be copied to the REST client page.
	 */
	public static String copyToRESTClient;
	public static String clientObject;
	public static String artifactGeneration;
	public static String importDataTypes;
	public static String authenticationInformation;
	public static String authenticationInformationSet;
	public static String authenticationInformationSetFromConnection;
	public static String uriAndVerifier;
	public static String uriLabel;
	public static String verifierLabel;
	/**
	 * Message of the manual-entry MultipleInputDialog in OAuth2BrowserDialog. uriLabel labels that
	 * dialog's read-only login URI field, and redirectionURILabel labels its editable redirect
	 * field.
	 */
	public static String uriAndRedirectionURI;
	public static String redirectionURILabel;
	/**
	 * These keys are identified only by their numeric suffixes. NLS matches by exact name alone,
	 * so the declaration order and the gaps between numbers have no effect on loading.
	 */
	public static String AuthenticationWizard_0;
	public static String AuthenticationWizard_1;
	public static String AuthenticationWizard_10;
	public static String AuthenticationWizard_11;
	public static String AuthenticationWizard_12;
	public static String AuthenticationWizard_13;
	public static String AuthenticationWizard_15;
	public static String AuthenticationWizard_16;
	public static String AuthenticationWizard_17;
	public static String AuthenticationWizard_18;
	public static String AuthenticationWizard_19;
	public static String AuthenticationWizard_2;
	public static String AuthenticationWizard_20;
	public static String AuthenticationWizard_21;
	public static String AuthenticationWizard_22;
	public static String AuthenticationWizard_23;
	public static String AuthenticationWizard_26;
	public static String AuthenticationWizard_27;
	public static String AuthenticationWizard_28;
	public static String AuthenticationWizard_29;
	public static String AuthenticationWizard_3;
	public static String AuthenticationWizard_30;
	public static String AuthenticationWizard_31;
	public static String AuthenticationWizard_32;
	public static String AuthenticationWizard_33;
	public static String AuthenticationWizard_34;
	public static String AuthenticationWizard_35;
	public static String AuthenticationWizard_36;
	public static String AuthenticationWizard_37;
	public static String AuthenticationWizard_38;
	public static String AuthenticationWizard_4;
	public static String AuthenticationWizard_5;
	public static String AuthenticationWizard_6;
	public static String AuthenticationWizard_7;
	public static String AuthenticationWizard_8;
	public static String AuthenticationWizard_9;
	public static String AuthenticationWizard_connectionURIMessage;
	/**
	 * OAuth2BrowserDialog uses oauth2DialogTitle for both the shell text and the title area, and
	 * oauth2DialogMessage for the header. oauth2DialogNonAssisted and its Desc form are the
	 * hyperlink text and tooltip. oauth2DialogRedirectionError and oauth2DialogInvalid are
	 * returned by the manual-entry validator.
	 */
	public static String oauth2DialogTitle;
	public static String oauth2DialogMessage;
	public static String oauth2DialogNonAssisted;
	public static String oauth2DialogNonAssistedDesc;
	public static String oauth2DialogRedirectionError;
	public static String oauth2DialogInvalid;
	/**
	 * Shown in place of the embedded browser when none of the SWT browser types can be created,
	 * above the manual-entry hyperlink.
	 */
	public static String unableToCreateBrowserUseManual;
	public static String selectAnArtifactGenerator;
	public static String noArtifactGeneratorsMessage;
	public static String saveEditorTitle;
	public static String saveEditorMessage;
	public static String objectValidationTitle;
	public static String objectValidationMessage;
	public static String connectionAuthenticationDialogMessage;
	public static String openConnectionWizard;
	public static String addressSelection;

	/**
	 * The ClassName_key form of these names is only a naming pattern. NLS treats them as ordinary
	 * keys, and the prefix ties them to no class.
	 */
	public static String JSONExampleDataTypeImporter_json_baseDescriptor;
	public static String JSONExampleDataTypeImporter_json_descriptor_description;
	public static String JSONExampleDataTypeImporter_json_descriptor_title;
	public static String JSONSchemaDataTypeImporter_jsonSchema_descriptor_description;
	public static String JSONSchemaDataTypeImporter_jsonSchema_descriptor_title;
	public static String RESTServiceEditor_restImportWizard_noImporterFound;
	public static String RESTServiceEditor_restImportWizard_title;
	public static String RESTServiceEditor_restImportWizardPage_description;
	public static String customAuthHeaders;
	public static String customAuthHeadersDesc;
	public static String customAuthHeadersLabel;
	public static String headerAddTitle;
	public static String headerAddMessage;
	public static String headerEditTitle;
	public static String ProfilesPageTitle;
	public static String generate;
	public static String cannotGenerateTitle;
	public static String cannotGenerateMessage;

	static {
		// initializeMessages runs once, on the first access to any field, and assigns every
		// declared field from the bundle. No string here is reloaded later, for example after a
		// locale change.
		NLS.initializeMessages(Messages.class.getName(), Messages.class);
	}
}
