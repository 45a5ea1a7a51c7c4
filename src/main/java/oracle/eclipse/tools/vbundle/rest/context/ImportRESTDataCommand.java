/*
 * Wraps one run of a REST service model generator as an undoable command on a REST service
 * context. doExecute uses an EMF ChangeRecorder over the root's resource set to record every
 * change the generator makes. Undo and redo each apply that recorded description and reverse it,
 * so one description serves both directions. getAffectedObjects derives the added objects from the
 * same description and caches them until the next undo or redo.
 */
package oracle.eclipse.tools.vbundle.rest.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.CommandImpl;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.ide.rest.context.IImportRESTDataCommand;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.rest.gen.RESTServiceModelGenerator;
import oracle.eclipse.tools.type.Domain;
import oracle.eclipse.tools.util.OEPEUtil;
import oracle.eclipse.tools.util.type.TypeUtil;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RootObject;
import oracle.eclipse.tools.vbundle.rest.object.type.DomainObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;

/**
 * Runs a model generator (e.g. a RAML import) on the root and the domain of the context; everything
 * it changes is recorded, so the import is undone and redone as a whole.
 */
final class ImportRESTDataCommand extends CommandImpl implements IImportRESTDataCommand {
	private RESTServiceModelGenerator generator;
	private ChangeDescription changeDescription;
	private List<IObject> affectedObjects;

	ImportRESTDataCommand(IRESTServiceContext commandStack) {
		super(commandStack);
	}

	@Override
	public IRESTServiceContext getCommandStack() {
		return (IRESTServiceContext)super.getCommandStack();
	}

	@Override
	public void setRESTServiceModelGenerator(RESTServiceModelGenerator restServiceModelGenerator) {
		checkExecuted();
		this.generator = restServiceModelGenerator;
	}

	@Override
	public RESTServiceModelGenerator getRESTServiceModelGenerator() {
		return generator;
	}

	@Override
	public String getLabel() {
		return Messages.importRESTDataCommandLabel;
	}

	@Override
	public ImportRESTDataCommand clone() {
		// The copy shares the generator but not the recorded changes, so it has nothing to undo
		// until it is executed itself.
		ImportRESTDataCommand command = new ImportRESTDataCommand(getCommandStack());
		command.setRESTServiceModelGenerator(generator);
		return command;
	}

	@Override
	public void dispose() {
		generator = null;
		affectedObjects = null;
		changeDescription = null;
		super.dispose();
	}

	/**
	 * The objects the import added, none before execution or after an undo.
	 */
	@Override
	public List<? extends IObject> getAffectedObjects() {
		// Before execution the list is empty. After an undo the stored description has been
		// reversed, so its objects to detach would no longer be the added ones.
		if (getLastOperation() == null || getLastOperation() == ICommand.CommandOperation.UNDO || changeDescription == null) {
			return Collections.emptyList();
		}
		// doUndo drops this cache, and redo also runs doUndo, so after a redo the list is rebuilt
		// from the description turned back to its recorded direction.
		if (affectedObjects == null) {
			affectedObjects = new ArrayList<>();
			// the objects to detach on undo are the ones attached by the import
			for (EObject eObject : changeDescription.getObjectsToDetach()) {
				IRESTObject object = eObject instanceof BaseObject ? getCommandStack().findRESTObject((BaseObject)eObject) : null;
				if (object != null) {
					affectedObjects.add(object);
				}
			}
		}
		return Collections.unmodifiableList(affectedObjects);
	}

	@Override
	protected void assertExecution(MultiStatus multiStatus) throws Exception {
		// These checks guarantee the casts to RootObject and DomainObject in doExecute.
		DTRTUtil.assertTrue(getCommandStack().getRoot() instanceof RootObject, Messages.invalidRoot);
		DTRTUtil.assertTrue(getCommandStack().getDomain() instanceof DomainObject, Messages.invalidDomain);
	}

	@Override
	protected void doExecute(IProgressMonitor monitor) throws Exception {
		Root root = ((RootObject)getCommandStack().getRoot()).getDecoratedObject();
		Domain domain = ((DomainObject)getCommandStack().getDomain()).getDecoratedObject();
		// the default domains are put into the resource set first, so that undo does not remove them
		TypeUtil.loadDefaultDomainsAndTypeMap(OEPEUtil.getResourceSet(root));
		// Recording covers every resource in the root's resource set, including the domain's
		// resource if it belongs to that set.
		ChangeRecorder changeRecorder = new ChangeRecorder(OEPEUtil.getResourceSet(root));
		try {
			generator.generate(root, domain, monitor);
			// endRecording yields the description that reverts the generator's changes, and it
			// becomes the undo state.
			changeDescription = changeRecorder.endRecording();
		} catch (Exception e) {
			// a failed import leaves the model as it was
			changeRecorder.endRecording().apply();
			// The exception is rethrown after the revert. changeDescription keeps its earlier
			// value, null on a first run, so assertUndo then fails.
			throw e;
		} finally {
			changeRecorder.dispose();
		}
	}

	@Override
	protected void assertUndo(MultiStatus multiStatus) throws Exception {
		DTRTUtil.assertTrue(changeDescription != null, Messages.unableToReverChanges);
	}

	@Override
	protected void doUndo(IProgressMonitor monitor) throws Exception {
		// applyAndReverse restores the model and turns the description around, so the next call
		// redoes the import.
		changeDescription.applyAndReverse();
		affectedObjects = null;
	}

	@Override
	protected void assertRedo(MultiStatus multiStatus) throws Exception {
		// Redo needs the same recorded description as undo.
		assertUndo(multiStatus);
	}

	@Override
	protected void doRedo(IProgressMonitor monitor) throws Exception {
		doUndo(monitor);
	}
}
