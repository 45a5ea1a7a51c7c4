/*
 * Registers a RAML-file importer whose entry carries the data-types name, description and icon. On
 * request it opens the shared RAML import wizard with the caller's REST context and set of import
 * types.
 */
package oracle.eclipse.tools.ide.ui.rest.raml;

import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.StringDescriptor;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.ide.ui.rest.restimporter.UIRESTImporterImpl;

import org.eclipse.jface.wizard.IWizard;

public class RAMLFileDataTypeImporter extends UIRESTImporterImpl {
	/**
	 * Built from the same message as the type descriptor in RAMLFileRESTAPIImporter, so both
	 * importers report one RAML type.
	 */
	static final BaseDescriptor TYPE_DESCRIPTOR = new StringDescriptor(Messages.RAMLTypeDescriptor);
	private static final BaseDescriptor DESCRIPTOR = new BasicDescriptor(
			Messages.RAMLFileDataTypeImporter_RAMLFileDataTypeDescriptor_name,
			Messages.RAMLFileDataTypeImporter_RAMLFileDataTypeDescriptor_description, RESTBundleIcon.TYPES);

	public RAMLFileDataTypeImporter() {
	}

	@Override
	public IDescriptor getTypeDescriptor() {
		return TYPE_DESCRIPTOR;
	}

	public IDescriptor getDescriptor() {
		return DESCRIPTOR;
	}

	/**
	 * The importTypes set later decides whether the wizard adds its resource selection page.
	 */
	@Override
	protected IWizard createRestImportWizard(IRESTServiceContext restServiceContext, Set<String> importTypes)
			throws Exception {
		return new RAMLFileImporterWizard(restServiceContext, importTypes);
	}
}
