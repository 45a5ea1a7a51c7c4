/*
 * Registers a RAML-file importer for REST APIs, exposing the RAML type descriptor and its own
 * name, description and icon. It creates the same RAMLFileImporterWizard as the data-types
 * importer, passing the context and import types through unchanged.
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

/**
 * The handler for RAML file based REST import.
 *
 */
public class RAMLFileRESTAPIImporter extends UIRESTImporterImpl {

	/**
	 * Same message as RAMLFileDataTypeImporter's type descriptor, so both importers report one
	 * RAML type.
	 */
	static final BaseDescriptor TYPE_DESCRIPTOR = new StringDescriptor(Messages.RAMLTypeDescriptor);
	private static final BaseDescriptor DESCRIPTOR = new BasicDescriptor(Messages.RAMLFileRESTDescriptor_name,
			Messages.RAMLFileRESTDescriptor_descriptor, RESTBundleIcon.TYPES);

	public RAMLFileRESTAPIImporter() {
	}

	@Override
	public IDescriptor getTypeDescriptor() {
		return TYPE_DESCRIPTOR;
	}

	public IDescriptor getDescriptor() {
		return DESCRIPTOR;
	}

	/**
	 * When importTypes includes restAPI, the wizard adds its resource selection page.
	 */
	@Override
	protected IWizard createRestImportWizard(IRESTServiceContext restServiceContext, Set<String> importTypes)
			throws Exception {
		return new RAMLFileImporterWizard(restServiceContext, importTypes);
	}

}
