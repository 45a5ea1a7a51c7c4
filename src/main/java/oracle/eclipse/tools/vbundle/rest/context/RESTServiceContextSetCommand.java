/*
 * Sets the chosen property of a known object to the command's value. assertExecution requires a
 * property and an object the context knows, and adds the property's own validation status. A
 * profile object property on an object that decorates a BaseProfileObject is handled specially.
 * doRun reads the old value, runs an annotation command before the set and another after it, and
 * passes the old and new values to both. Any other property is set directly. The annotation
 * commands are kept so that dispose can release them.
 */
package oracle.eclipse.tools.vbundle.rest.context;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.command.ISetCommand;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.EMFRecordingCommand;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectDecorator;
import oracle.eclipse.tools.ide.rest.context.IRESTProfileObjectSetCommand;
import oracle.eclipse.tools.ide.rest.profile.IProfileObjectProperty;
import oracle.eclipse.tools.ide.rest.profile.ProfileObjectAnnotationUndoableRunnableCommand;
import oracle.eclipse.tools.rest.profile.BaseProfileObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Sets a property of an object of the context. A property of a profile object keeps the object's profile
 * annotation in step.
 */
final class RESTServiceContextSetCommand extends EMFRecordingCommand<ISetCommand> implements IRESTProfileObjectSetCommand {
	/**
	 * Annotation commands in the order they ran; each profile-object run adds two.
	 */
	private final List<ProfileObjectAnnotationUndoableRunnableCommand<?, ?>> annotationCommands = new ArrayList<>();

	RESTServiceContextSetCommand(RESTServiceContext context) {
		super(context);
	}

	@Override
	public String getLabel() {
		return DTRTUtil.getSetCommandLabel(DTRTUtil.getLabel(getProperty()));
	}

	@Override
	protected void assertExecution(MultiStatus multiStatus) throws Exception {
		super.assertExecution(multiStatus);
		DTRTUtil.assertTrue(getProperty() != null, Messages.noProperty);
		DTRTUtil.assertTrue(((RESTServiceContext)getContext()).isKnown(getObject()),
			NLS.bind(Messages.unknownObject, DTRTUtil.toString(getObject())));
		// A null status adds nothing to the gathered status.
		IStatus status = getProperty().validate(getContext(), getObject(), getValue());
		if (status != null) {
			multiStatus.add(status);
		}
	}

	@Override
	protected void doRun(IProgressMonitor monitor) throws Exception {
		Object decorated = BaseObjectDecorator.toDecoratedObject(getObject());
		if (getProperty() instanceof IProfileObjectProperty && decorated instanceof BaseProfileObject) {
			// Read before anything changes, so both annotation commands get the value being
			// replaced.
			Object oldValue = getProperty().getValue(getContext(), getObject());
			runAnnotationCommand(ProfileObjectAnnotationUndoableRunnableCommand.Position.BEFORE, decorated, oldValue, monitor);
			getProperty().setValue(this, getObject(), getValue());
			runAnnotationCommand(ProfileObjectAnnotationUndoableRunnableCommand.Position.AFTER, decorated, oldValue, monitor);
		} else {
			getProperty().setValue(this, getObject(), getValue());
		}
	}

	/**
	 * Its changes are recorded with the set, so undo and redo need nothing more.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void runAnnotationCommand(ProfileObjectAnnotationUndoableRunnableCommand.Position position, Object object,
		Object oldValue, IProgressMonitor monitor) throws Exception {
		// The command gets this set command, the context, the profile object and both values. It
		// is listed before it runs, so dispose releases it even if execute throws.
		ProfileObjectAnnotationUndoableRunnableCommand command = new ProfileObjectAnnotationUndoableRunnableCommand(
			(IProfileObjectProperty)getProperty(), position, getContext(), this, (BaseProfileObject)object, oldValue,
			getValue());
		annotationCommands.add(command);
		command.execute(monitor);
	}

	@Override
	public void dispose() {
		// Annotation commands are released first, then the list is cleared, and only then is the
		// superclass disposed.
		DTRTUtil.dispose(annotationCommands);
		annotationCommands.clear();
		super.dispose();
	}
}
