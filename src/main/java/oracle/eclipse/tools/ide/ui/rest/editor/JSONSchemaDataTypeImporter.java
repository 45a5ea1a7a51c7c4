/*
 * Variant of the JSON example importer for JSON Schema input. It keeps the parent's wizard
 * creation and type descriptor and changes only the display descriptor and the media type.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.util.rest.client.ClientUtil;

public class JSONSchemaDataTypeImporter extends JSONExampleDataTypeImporter {

    private static final BaseDescriptor DESCRIPTOR = new BasicDescriptor(Messages.JSONSchemaDataTypeImporter_jsonSchema_descriptor_title,
        Messages.JSONSchemaDataTypeImporter_jsonSchema_descriptor_description,
        RESTBundleIcon.TYPES);

    public JSONSchemaDataTypeImporter() {
        super();
    }

    @Override
    public IDescriptor getTypeDescriptor() {
        // Returns the parent's shared descriptor, so both importers report the same type.
        return TYPE_DESCRIPTOR;
    }

    @Override
    public IDescriptor getDescriptor() {
        return DESCRIPTOR;
    }


    @Override
    protected String[] getMediaType() {
        // The inherited createRestImportWizard calls this override, so the wizard receives the
        // schema media type.
        String mimeType = "application/schema+json"; //$NON-NLS-1$
        return ClientUtil.getMediaType(mimeType);
    }
}
