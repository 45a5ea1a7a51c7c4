/*
 * Importer that adds data types from JSON example data. It describes itself with fixed
 * descriptors. When invoked, it opens an ImportRESTDataWizard for the REST service context with
 * the media types from getMediaType. Subclasses change the accepted format by overriding
 * getMediaType, as the JSON schema importer does.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.StringDescriptor;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.ide.ui.rest.restimporter.UIRESTImporterImpl;
import oracle.eclipse.tools.util.rest.client.ClientUtil;

import org.eclipse.jface.wizard.IWizard;

public class JSONExampleDataTypeImporter extends UIRESTImporterImpl {

    private static final BaseDescriptor DESCRIPTOR = new BasicDescriptor(Messages.JSONExampleDataTypeImporter_json_descriptor_title,
        Messages.JSONExampleDataTypeImporter_json_descriptor_description, RESTBundleIcon.TYPES);

    /**
     * Package-visible so the JSON schema importer reports this same type descriptor.
     */
    static final BaseDescriptor TYPE_DESCRIPTOR = new StringDescriptor(Messages.JSONExampleDataTypeImporter_json_baseDescriptor);

    public JSONExampleDataTypeImporter() {
        super();
    }

    @Override
    public IDescriptor getTypeDescriptor() {
        return TYPE_DESCRIPTOR;
    }

    @Override
    public IDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    protected IWizard createRestImportWizard(IRESTServiceContext context, final Set<String> importTypes) throws Exception {

        // getMediaType is dispatched at run time, so a subclass's override decides the media types
        // the wizard gets.
        return new ImportRESTDataWizard(context, getMediaType());

    }

    protected String[] getMediaType() {
        String mimeType = "application/json"; //$NON-NLS-1$
        return ClientUtil.getMediaType(mimeType);
    }
}
