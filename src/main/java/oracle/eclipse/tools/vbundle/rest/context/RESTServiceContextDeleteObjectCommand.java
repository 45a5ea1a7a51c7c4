/*
 * Deletes a list of objects from the context. setObjects copies the list and makes its first
 * element the command's object, and assertExecution requires canDelete for each entry. doRun first
 * records the distinct parents and unwraps every EMF decorator to its model object, then deletes.
 * Profiles are deleted through their manager, and EMF objects through EcoreUtil.delete with
 * recursive reference removal. getAffectedObjects reports the parents that are not disposed.
 */
package oracle.eclipse.tools.vbundle.rest.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import oracle.eclipse.tools.adf.dtrt.context.command.IDeleteObjectCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.DTRTObjectUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.EMFRecordingCommand;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.EMFBaseObject;
import oracle.eclipse.tools.ide.rest.profile.ProfileNode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;

/**
 * Deletes objects of the context: EMF objects with the references to them, and profiles through their manager.
 */
final class RESTServiceContextDeleteObjectCommand extends EMFRecordingCommand<IDeleteObjectCommand>
	implements IDeleteObjectCommand {
	/**
	 * Empty until setObjects; an empty list leaves the command's object null.
	 */
	private List<IObject> objects = Collections.emptyList();
	/**
	 * Filled by doRun before anything is deleted, so the parents can still be reported after the
	 * deletion.
	 */
	private List<IObject> parents = Collections.emptyList();

	RESTServiceContextDeleteObjectCommand(RESTServiceContext context) {
		super(context);
	}

	@Override
	public IDeleteObjectCommand setObjects(List<? extends IObject> objects) {
		checkExecuted();
		// Copied, so later changes to the caller's list do not change what is deleted.
		this.objects = new ArrayList<>(objects);
		setObject(this.objects.isEmpty() ? null : this.objects.get(0));
		return this;
	}

	@Override
	public boolean canDelete(IObject object) {
		if (!((RESTServiceContext)getContext()).isKnown(object)) {
			return false;
		}
		Object decorated = object instanceof EMFBaseObject ? ((EMFBaseObject<?>)object).getDecoratedObject() : null;
		// A known profile node can be deleted. An EMF object needs a container, so a root or a
		// detached object is refused.
		return object instanceof ProfileNode || (decorated instanceof EObject && ((EObject)decorated).eContainer() != null);
	}

	@Override
	public String getLabel() {
		// A single object is named by its label; any other count, zero included, is shown as a
		// number.
		return objects.size() == 1 ? NLS.bind(Messages.deleteObjectCommandLabel, DTRTUtil.getLabel(objects.get(0))) :
			NLS.bind(Messages.deleteObjectsCommandLabel, objects.size());
	}

	@Override
	protected void assertExecution(MultiStatus multiStatus) throws Exception {
		super.assertExecution(multiStatus);
		for (IObject object : objects) {
			DTRTUtil.assertTrue(canDelete(object), NLS.bind(Messages.cannotDelete, DTRTUtil.getLabel(object)));
		}
	}

	@Override
	protected void doRun(IProgressMonitor monitor) throws Exception {
		// distinct keeps one entry for a parent shared by several deleted siblings.
		parents = objects.stream().map(IObject::getParent).distinct().collect(Collectors.toList());
		// the decorators go with their model objects, so the model objects are collected first
		List<Object> targets = objects.stream()
			.map(o -> o instanceof ProfileNode ? o : ((EMFBaseObject<?>)o).getDecoratedObject()).collect(Collectors.toList());
		for (Object target : targets) {
			if (target instanceof ProfileNode) {
				ProfileNode node = (ProfileNode)target;
				node.getManager().deleteProfile(node);
			} else if (((EObject)target).eContainer() != null) {
				EcoreUtil.delete((EObject)target, true);
			}
		}
	}

	@Override
	public List<?> getAffectedObjects() {
		// Empty before the first run; disposed parents are left out.
		return getLastOperation() == null ? Collections.emptyList() :
			parents.stream().filter(DTRTObjectUtil::isNotDisposed).collect(Collectors.toList());
	}
}
