/*
 * Runs the RAML import as a wizard of two or three pages that share one RESTImportWizardManager as
 * a property store. The file page stores the decoded RAML under inputString, and other pages set
 * the merge and conflict properties. performFinish reads these properties and builds a
 * RAML-to-REST model generator with an options map. It attaches the generator to a command on the
 * service context, then executes the context under the wizard's progress monitor.
 */
package oracle.eclipse.tools.ide.ui.rest.raml;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.ide.rest.context.IImportRESTDataCommand;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.ui.rest.restimporter.DataTypeOptionsPage;
import oracle.eclipse.tools.ide.ui.rest.restimporter.RESTImportWizardManager;
import oracle.eclipse.tools.rest.gen.RESTServiceModelGenerator;
import oracle.eclipse.tools.rest.raml.gen.RESTModelGeneratorFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

/**
 * The wizard for importing RAML
 *
 */
class RAMLFileImporterWizard extends Wizard {

	private final IRESTServiceContext context;
	/**
	 * Rebuilt by createOption on each finish.
	 */
	private Map<String, Object> options;
	private Set<String> importTypes;
	private RESTImportWizardManager manager;
	/**
	 * Null unless importTypes contained restAPI when the pages were added; createOption checks
	 * this before reading excluded paths.
	 */
	private RAMLResourceSelectionPage ramlSelectionPage;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addPages() {
		RAMLFileSelectionPage ramlFileSelectionPage = new RAMLFileSelectionPage("RAMLFileSelectionPage", manager);
		addPage(ramlFileSelectionPage);

		DataTypeOptionsPage dataTypeOptionsPage = new DataTypeOptionsPage("DataTypeOptionsPage", manager);
		addPage(dataTypeOptionsPage);

		if (importTypes.contains("restAPI")) {
			/*
			 * the resource selection page is only available if REST APIs are imported
			 */
			ramlSelectionPage = new RAMLResourceSelectionPage("RAMLResourceSelectionPage", manager);
			addPage(ramlSelectionPage);
		}
	}

	/**
	 * @param restServiceContext the context to use
	 */
	public RAMLFileImporterWizard(IRESTServiceContext restServiceContext, Set<String> importTypes) {
		this.context = restServiceContext;
		this.importTypes = importTypes;
		// One manager per wizard, handed to every page so that their properties meet in
		// performFinish.
		this.manager = new RESTImportWizardManager();
		setWindowTitle(Messages.RAMLFileImporterWizard_importRAML);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean performFinish() {
		IImportRESTDataCommand restCommand = context.createCommand(IImportRESTDataCommand.class);
		String input = (String) manager.getProperty("inputString");
		RESTServiceModelGenerator gen = RESTModelGeneratorFactory.INSTANCE.getRAMLToRESTModelGenerator(input,
				createOption());
		restCommand.setRESTServiceModelGenerator(gen);
		context.setExecuteCommand(restCommand);

		IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					context.execute(monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			}
		};

		try {
			// Runs in the UI thread (fork false) without a cancel button. A CoreException from
			// execute arrives wrapped and is unwrapped below, so the error dialog shows the
			// original cause. Returning false keeps the wizard open after an error.
			getContainer().run(false, false, runnableWithProgress);
			return true;
		} catch (InvocationTargetException e) {
			DTRTUIUtil.handleError(getShell(), e.getCause());
		} catch (InterruptedException e) {
			DTRTUIUtil.handleError(getShell(), e);
		}
		return false;
	}

	private Map<String, ?> createOption() {
		options = new HashMap<String, Object>();
		options.put("importTypes", importTypes);
		// mergeDataTypes and conflictOption are passed as whatever the pages stored, including
		// null if a page never set them.
		options.put("mergeDataTypes", manager.getProperty("mergeDataTypes"));
		if (ramlSelectionPage != null)
			options.put("excludedPaths", ramlSelectionPage.getExcludedPaths());
		options.put("conflictOption", manager.getProperty("conflictOption"));
		return options;
	}

}
