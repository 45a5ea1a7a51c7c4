package oracle.eclipse.tools.ide.rest.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Predicate;
import java.util.logging.Logger;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEContext;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext.IContextSaveParticipant;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext.ISaveSummary;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.DescribableResource;
import oracle.eclipse.tools.adf.dtrt.util.IDisposable;
import oracle.eclipse.tools.adf.dtrt.util.ImageManager;
import oracle.eclipse.tools.adf.dtrt.util.MatchingResourceChangeListener;
import oracle.eclipse.tools.adf.dtrt.util.SaveSummary;
import oracle.eclipse.tools.adf.dtrt.vcommon.context.OEPEExecutableContextImpl;
import oracle.eclipse.tools.adf.dtrt.vcommon.util.AssertEqualBytesOutputStream;
import oracle.eclipse.tools.rest.runtime.util.RuntimeUtil;
import oracle.eclipse.tools.util.OEPEUtil;
import oracle.eclipse.tools.util.OEPEUtil.PersistenceAction;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * Provides persistence capabilities to an executable context.
 */
public final class EMFContextPeristenceHelper implements IDisposable {
	private static final Logger LOGGER = Logger.getLogger(EMFContextPeristenceHelper.class.getName());

	/**
	 * Defines a callback to inform clients of changes to monitored resources/files.
	 */
	public interface IPeristenceHelperListener {
		/**
		 * @param resourcesByFile the modified resources mapped by their corresponding file, never <code>null</code>,
		 *            {@link Collections#unmodifiableMap(java.util.Map)}-wrapped
		 */
		public void handleMonitoredFilesChange(Map<IFile, Resource> resourcesByFile);
	}

	private IPeristenceHelperListener listener;
	private ResourceSet resourceSet;
	private Adapter adapter;
	private Predicate<Resource> deleteResourcePredicate;
	private final ConcurrentMap<IFile, WorkspaceResource> workspaceResources = new ConcurrentHashMap<>();
	private ChangeListener changeListener;

	/**
	 * @param listener never <code>null</code>
	 */
	public EMFContextPeristenceHelper(IPeristenceHelperListener listener) {
		this.listener = Objects.requireNonNull(listener);
	}

	@Override
	public void dispose() {
		if (changeListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(changeListener);
			changeListener = null;
		}

		if (resourceSet != null) {
			// remove adapters before unloading so that we don't get notifications
			if (adapter != null) {
				for (final Resource resource : resourceSet.getResources()) {
					resource.eAdapters().remove(adapter);
				}
				resourceSet.eAdapters().remove(adapter);
			}
			OEPEUtil.unloadResources(resourceSet);
			resourceSet = null;
		}

		if (!workspaceResources.isEmpty()) {
			DTRTUtil.dispose(workspaceResources.values());
			workspaceResources.clear();
		}

		adapter = null;
		deleteResourcePredicate = null;

		// remove listeners last
		listener = null;
	}

	/**
	 * @return <code>true</code> if this instance has been {@link #dispose()}d, <code>false</code> if not
	 */
	public boolean isDisposed() {
		// The listener is non-null from construction until dispose, so it doubles as the disposed
		// flag.
		if (listener == null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the {@link ResourceSet} associated with this instance, creating one if one doesn't exist.
	 *
	 * @return <code>null</code> if {@link #isDisposed()}
	 */
	public ResourceSet getResourceSet() {
		if (resourceSet == null && !isDisposed()) {
			createResourceSet();
		}
		return resourceSet;
	}

	/**
	 * @param delta the delta to check
	 * @param changeOnly only consider additions, removals and content, open or replace changes
	 * @return <code>true</code> if the delta should be considered for updating internal state, <code>false</code> if not
	 */
	protected boolean isValidDelta(IResourceDelta delta, boolean changeOnly) {
		// ignore missing, unchanged and derived resources
		if (delta == null ||
			delta.getKind() == IResourceDelta.NO_CHANGE ||
			delta.getResource() == null ||
			delta.getResource().isDerived()) {
			return false;
		}
		if (changeOnly && !(delta.getKind() == IResourceDelta.ADDED ||
			delta.getKind() == IResourceDelta.REMOVED ||
			(delta.getFlags() & IResourceDelta.CONTENT) != 0 ||
			(delta.getFlags() & IResourceDelta.OPEN) != 0 ||
			(delta.getFlags() & IResourceDelta.REPLACED) != 0)) {
			return false;
		}
		return true;
	}

	/**
	 * @param files never <code>null</code>
	 */
	protected synchronized void handleFileChange(final Collection<IFile> files) {
		Map<IFile, Resource> map = new HashMap<>(files.size());
		for (IFile file: files) {
			WorkspaceResource resource = workspaceResources.get(file);
			// Listeners are notified only for files whose stamp, deletion state or contents now
			// differ from the baseline; the null monitor is allowed by needsSaving.
			if (resource != null && resource.needsSaving(null)) {
				map.put(file, resource.getResource());
			}
		}
		if (!map.isEmpty()) {
			listener.handleMonitoredFilesChange(Collections.unmodifiableMap(map));
		}
	}

	@SuppressWarnings("all")
	private synchronized void createResourceSet() {
		if (resourceSet == null && !isDisposed()) {
			adapter = new AdapterImpl() {
				@Override
				public void notifyChanged(Notification msg) {
					// Membership changes in the resource set are translated into start/stop
					// tracking of the backing workspace files.
					if (msg.getFeatureID(ResourceSet.class) == ResourceSet.RESOURCE_SET__RESOURCES) {
						assert resourceSet == msg.getNotifier();
						switch (msg.getEventType()) {
							case Notification.ADD:
								handleAdd(Collections.singletonList((Resource)msg.getNewValue()));
								break;
							case Notification.ADD_MANY:
								handleAdd((List<Resource>)msg.getNewValue());
								break;
							case Notification.REMOVE:
								handleRemove(Collections.singletonList((Resource)msg.getOldValue()));
								break;
							case Notification.REMOVE_MANY:
								handleRemove((List<Resource>)msg.getOldValue());
								break;
							// Replacing an entry is handled as a removal of the old resource
							// followed by an addition of the new one, in that order, so the same
							// file is never registered twice.
							case Notification.SET:
								handleRemove(Collections.singletonList((Resource)msg.getOldValue()));
								handleAdd(Collections.singletonList((Resource)msg.getNewValue()));
								break;
						}
					} else if (msg.getNotifier() instanceof Resource) {
						final Resource resource = (Resource)msg.getNotifier();
						assert resource.getResourceSet() == resourceSet;
						switch (msg.getFeatureID(Resource.class)) {
							case Resource.RESOURCE__RESOURCE_SET:
								// the resource left our resource set
								if (resource.getResourceSet() != getResourceSet()) {
									handleRemove(Collections.singletonList(resource));
								}
								break;
							case Resource.RESOURCE__URI:
								// the resource now points to another file
								handleNewURI(resource, (URI)msg.getOldValue());
								break;
							case Resource.RESOURCE__IS_LOADED:
								// if we are loaded, make sure we update our file
								handleLoad(resource);
								break;
						}
					}
				}
			};

			deleteResourcePredicate = new Predicate<Resource>() {
				@Override
				public boolean test(Resource t) {
					// Used by analyzeResources during save to turn empty, newly created files into
					// deletions.
					WorkspaceResource resource = workspaceResources.get(DTRTUtil.getFile(t));
					if (resource != null && resource.shouldDelete()) {
						return true;
					}
					return false;
				}
			};

			// create resource set
			resourceSet = new ResourceSetImpl();
			resourceSet.eAdapters().add(adapter);
		}
	}

	protected void handleAdd(final Collection<Resource> resources) {
		if (resources != null) {
			for (final Resource resource: resources) {
				// The same adapter is attached to each resource so that URI, load and
				// set-membership changes of individual resources are observed.
				resource.eAdapters().add(adapter);
				final IFile file = DTRTUtil.getFile(resource);
				if (file != null) {
					// Resources not backed by a workspace file are kept in the set but not
					// tracked.
					handleAddWorkspaceResource(file, resource);
				}
			}
		}
	}

	protected void handleRemove(final Collection<Resource> resources) {
		if (resources != null && !resources.isEmpty()) {
			for (final Resource resource: resources) {
				resource.eAdapters().remove(adapter);
				final IFile file = DTRTUtil.getFile(resource);
				if (file != null) {
					handleRemoveWorkspaceResource(file, resource);
				}
			}
		}
	}

	protected void handleNewURI(final Resource resource, final URI oldURI) {
		// stop tracking the old file and start tracking the new one
		IFile oldFile = DTRTUtil.getFile(oldURI);
		if (oldFile != null) {
			// The old file is released before the new one is registered, so a rename to a file
			// already tracked still fails in handleAddWorkspaceResource.
			handleRemoveWorkspaceResource(oldFile, resource);
		}
		IFile newFile = DTRTUtil.getFile(resource);
		if (newFile != null) {
			handleAddWorkspaceResource(newFile, resource);
		}
	}

	protected void handleLoad(final Resource resource) {
		if (resource.isLoaded()) {
			final IFile file = DTRTUtil.getFile(resource);
			if (file != null) {
				// remember the loaded state as the baseline for later change checks
				WorkspaceResource workspaceResource = workspaceResources.get(file);
				if (workspaceResource != null) {
					workspaceResource.update();
				}
			}
		}
	}

	private synchronized void handleAddWorkspaceResource(IFile file, Resource resource) {
		if (file != null) {
			// should not have already handled the file
			WorkspaceResource workspaceResource = workspaceResources.get(file);
			// Each file may be backed by only one resource; a second registration is a state error
			// rather than a silent replacement.
			if (workspaceResource != null) {
				throw new IllegalStateException(String.format("Already handled file '%s'", DescribableResource.toString(file))); //$NON-NLS-1$
			}

			workspaceResource = new WorkspaceResource(file, resource);
			workspaceResources.put(file, workspaceResource);

			// The workspace listener exists only while at least one file is tracked; it is
			// registered with the first file and removed with the last.
			if (changeListener == null) {
				changeListener = new ChangeListener();
				// start listening to workspace changes of the handled files
				ResourcesPlugin.getWorkspace().addResourceChangeListener(changeListener);
			}
		}
	}

	private synchronized void handleRemoveWorkspaceResource(IFile file, Resource resource) {
		if (file != null) {
			// The resource parameter is not consulted, so any removal for this file drops the
			// entry.
			workspaceResources.remove(file);

			if (workspaceResources.isEmpty()) {
				// stop listening to workspace changes:
				if (changeListener != null) {
					// remove resource change listener
					ResourcesPlugin.getWorkspace().removeResourceChangeListener(changeListener);
					changeListener = null;
				}
			}
		}
	}

	/**
	 * @return <code>true</code> if there are unsaved changes, <code>false</code> if not
	 */
	public boolean needsSaving() {
		try {
			// Stops at the first dirty file since only emptiness matters here.
			return !collectFilesToSave(false, null).isEmpty();
		} catch (InterruptedException e) {
			// we still need to get out asap
		}
		return false;
	}

	/**
	 * @param findAll <code>true</code> to find all files that need saving, <code>false</code> to find the first file that needs saving
	 * @param monitor can be <code>null</code>
	 * @return {@link Collections#emptyList() Empty} if {@link #isDisposed()}, never <code>null</code>,
	 *         {@link Collections#unmodifiableList(List)}-wrapped
	 * @throws InterruptedException when a {@link ProgressMonitorUtil#checkIfCanceled(IProgressMonitor) valid cancel} is
	 *             {@link IProgressMonitor#isCanceled() detected}
	 */
	private Collection<IFile> collectFilesToSave(boolean findAll, IProgressMonitor monitor) throws InterruptedException {
		if (!workspaceResources.isEmpty()) {
			ProgressMonitorUtil.beginTask(monitor, workspaceResources.size());
			List<IFile> files = new ArrayList<>(workspaceResources.size());
			for (WorkspaceResource resource: workspaceResources.values()) {
				// Each tracked resource gets one unit of work; cancellation is checked after each
				// one, including the first dirty file found when not finding all.
				if (resource.needsSaving(ProgressMonitorUtil.submon(monitor, 1))) {
					files.add(resource.getFile());
					if (!findAll) {
						break;
					}
				}
				ProgressMonitorUtil.checkIfCanceled(monitor);
			}
			return DTRTUtil.toUnmodifiablePrunedList(files);
		}
		return Collections.emptyList();
	}

	/**
	 * @param context can be <code>null</code>
	 * @param saveParticipants can be <code>null</code>, can be {@link Collections#emptyList() empty}
	 * @param monitor cannot be <code>null</code>
	 * @return {@link SaveSummary#EMPTY} if {@link #isDisposed()}, never <code>null</code>
	 * @throws Exception
	 */
	public ISaveSummary save(IOEPEExecutableContext context, List<? extends IContextSaveParticipant> saveParticipants,
		IProgressMonitor monitor) throws Exception {
		// Four units: collecting, analyzing, the workspace save and the direct save.
		ProgressMonitorUtil.beginTask(monitor, 4);

		ISaveSummary resultSummary = null;
		Collection<IFile> files = collectFilesToSave(true, ProgressMonitorUtil.submon(monitor, 1));
		if (!files.isEmpty()) {
			/*
			 * Categorize the resources/files by URI scheme and persistence action:
			 * workspace resources are saved in a workspace operation
			 * while the others are saved directly.
			 */
			Map<String, Map<PersistenceAction, List<Resource>>> map = OEPEUtil.analyzeResources(
				toResources(files), //
				deleteResourcePredicate, true, ProgressMonitorUtil.submon(monitor, 1));
			if (!map.isEmpty()) {
				// first save workspace resources
				Map<PersistenceAction, List<Resource>> wmap = map.remove("platform:/resource"); //$NON-NLS-1$
				if (wmap != null) {
					resultSummary = saveInWorkspace(context,
						saveParticipants == null ? Collections.emptyList() : saveParticipants, wmap,
						ProgressMonitorUtil.submon(monitor, 1));
				}
				if (!map.isEmpty()) {
					save(map.values(), ProgressMonitorUtil.submon(monitor, 1));
				}
			}
		}
		ProgressMonitorUtil.done(monitor);
		return resultSummary == null ? SaveSummary.EMPTY : resultSummary;
	}

	private ISaveSummary saveInWorkspace(final IOEPEExecutableContext context,
		final List<? extends IContextSaveParticipant> saveParticipants,
		final Map<PersistenceAction, List<Resource>> actionMap,
		IProgressMonitor monitor) throws Exception {
		// save in one atomic workspace operation, prompting for read-only files first
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IResourceRuleFactory ruleFactory = workspace.getRuleFactory();
		final Set<ISchedulingRule> rules = new HashSet<>();
		final Set<IFile> readOnlyFiles = new HashSet<>();
		final Map<IFile, Long> participantResourcesMap;
		if (context != null) {
			Collection<? extends IResource> resources;
			// remember the modification stamps of the participants' files before saving
			if (!saveParticipants.isEmpty()) {
				participantResourcesMap = new HashMap<>();
			} else {
				participantResourcesMap = null;
			}
			for (IContextSaveParticipant saveParticipant: saveParticipants) {
				resources = saveParticipant.getResources(context);
				readOnlyFiles.addAll(
					DTRTUtil.addSchedulingRules(rules, ruleFactory, resources, true, true));
				for (IResource resource: resources) {
					if (resource instanceof IFile && participantResourcesMap != null) {
						participantResourcesMap.put((IFile)resource, resource.getModificationStamp());
					}
				}
			}
		} else {
			participantResourcesMap = null;
		}
		final Set<IFile> deleteFiles = toFiles(actionMap.get(PersistenceAction.DELETE));
		final Set<IFile> createFiles = toFiles(actionMap.get(PersistenceAction.CREATE));
		final Set<IFile> changeFiles = toFiles(actionMap.get(PersistenceAction.SAVE));
		if (!deleteFiles.isEmpty()) {
			readOnlyFiles.addAll(
				DTRTUtil.addSchedulingRules(rules, ruleFactory, deleteFiles, false, true));
		}
		if (!createFiles.isEmpty()) {
			readOnlyFiles.addAll(
				DTRTUtil.addSchedulingRules(rules, ruleFactory, createFiles, true, false));
		}
		if (!changeFiles.isEmpty()) {
			readOnlyFiles.addAll(
				DTRTUtil.addSchedulingRules(rules, ruleFactory, changeFiles, true, false));
		}
		final ISaveSummary[] result = new ISaveSummary[1];
		IWorkspaceRunnable r = new IWorkspaceRunnable() {
			@Override
			public void run(final IProgressMonitor monitor) throws CoreException {
				final int fileCount = createFiles.size() + changeFiles.size() + deleteFiles.size();
				// Each file counts one unit and each participant runnable two; for example 3 files
				// and 2 participants give 7.
				ProgressMonitorUtil.beginTask(monitor, fileCount + (2 * saveParticipants.size()));
				if (!readOnlyFiles.isEmpty()) {
					IFile[] rFiles = readOnlyFiles.toArray(new IFile[readOnlyFiles.size()]);
					IStatus status = workspace.validateEdit(rFiles, IWorkspace.VALIDATE_PROMPT);
					// the files could not be made writable (or the prompt was canceled):
					// we can't perform the save
					if (!status.isOK()) {
						// Failure is raised as an exception only under the default image manager;
						// otherwise the save is abandoned silently and the result stays null,
						// which save reports as the empty summary.
						if (ImageManager.getInstance().isDefault()) {
							MultiStatus mstatus = new MultiStatus("oracle.eclipse.tools.rest.ide", IStatus.OK, //$NON-NLS-1$
								"One or more files are read-only", null);
							for (IFile file: rFiles) {
								mstatus.add(new Status(IStatus.ERROR, "oracle.eclipse.tools.rest.ide", //$NON-NLS-1$
									String.format("'%s' is read only", DescribableResource.toString(file)))); //$NON-NLS-1$
							}
							throw new CoreException(mstatus);
						}
						// abort
						return;
					}
				}

				if (context != null) {
					// run the save participants' workspace runnables before saving the resources
					for (IContextSaveParticipant saveParticipant: saveParticipants) {
						IWorkspaceRunnable runnable = saveParticipant.getWorkspaceRunnable(context);
						if (runnable != null) {
							// Participant runnables run before the model resources are written,
							// inside the same workspace operation and rules.
							runnable.run(ProgressMonitorUtil.submon(monitor, 2));
						}
					}
				}


				try {
					OEPEUtil.save(Collections.singleton(actionMap), ProgressMonitorUtil.submon(monitor, fileCount));
				} catch (InterruptedException e) {
					// A cancelled save leaves the tracked state unchanged and produces no summary.
					return;
				} catch (Exception e) {
					throw DTRTUtil.toCoreException(e);
				}

				// remove deleted resource from our list
				for (IFile file: deleteFiles) {
					// Entries for deleted files are removed from the map directly, without going
					// through handleRemoveWorkspaceResource, so the workspace listener remains
					// registered even if the map becomes empty.
					WorkspaceResource resource = workspaceResources.remove(file);
					resource.dispose();
				}
				// Saved files get a new baseline so they no longer report as needing saving.
				for (IFile file: createFiles) {
					workspaceResources.get(file).update();
				}
				for (IFile file: changeFiles) {
					workspaceResources.get(file).update();
				}

				if (participantResourcesMap != null) {
					// check for direct and indirect changes in save participant files
					for (IFile file: participantResourcesMap.keySet()) {
						// Files written by this save are already in the summary; only participant
						// files changed outside it are classified by comparing stamps.
						if (!contains(createFiles, changeFiles, deleteFiles, file)) {
							// this is not a file that we saved ourselves:
							// compare against the stamp taken before the save
							long beforeTimeStamp = participantResourcesMap.get(file).longValue();
							long afterTimeStamp = file.getModificationStamp();
							if (beforeTimeStamp != afterTimeStamp) {
								/*
								 * the file has been changed by the context
								 * save participant:
								 */
								if (afterTimeStamp == IResource.NULL_STAMP) {
									// context save participant deleted file
									deleteFiles.add(file);
								} else if (beforeTimeStamp == IResource.NULL_STAMP) {
									// context save participant created file
									createFiles.add(file);
								} else {
									// context save participant changed file
									changeFiles.add(file);
								}
							}
						}
					}
				}

				result[0] = new SaveSummary(createFiles, deleteFiles, changeFiles);
				ProgressMonitorUtil.done(monitor);
			}
		};

		if (!readOnlyFiles.isEmpty()) {
			// include the validate-edit rule for the read-only files
			rules.add(
				ruleFactory.validateEditRule(
					readOnlyFiles.toArray(new IFile[readOnlyFiles.size()])));
		}

		// also hold the scheduling rule of the JDT external folders project
		IProject externalFoldersProject = ResourcesPlugin.getWorkspace().getRoot().getProject(
			".org.eclipse.jdt.core.external.folders"); //$NON-NLS-1$
		// This project's rule is always added to the combined rule, whatever files are saved.
		rules.add(externalFoldersProject);

		ResourcesPlugin.getWorkspace().run(r, DTRTUtil.toCombinedSchedulingRule(rules),
			// defer resource change notifications until the end of the operation
			IWorkspace.AVOID_UPDATE, monitor);

		return result[0];
	}

	private Set<IFile> toFiles(final Collection<? extends Resource> resources) {
		if (resources == null || resources.isEmpty()) {
			return new HashSet<>();
		}
		Set<IFile> files = new LinkedHashSet<>(resources.size());
		for (Resource resource: resources) {
			IFile file = DTRTUtil.getFile(resource);
			// Every resource in the action map must back a tracked file; an untracked one is a
			// state error.
			WorkspaceResource workspaceResource = workspaceResources.get(file);
			if (workspaceResource == null) {
				throw new IllegalStateException(String.format("Unknown file '%s'", DescribableResource.toString(file))); //$NON-NLS-1$
			}
			files.add(file);
		}
		return files;
	}

	/**
	 * @param files can be <code>null</code>, can be empty, every file must be handled by this instance
	 * @return never <code>null</code>
	 */
	private Set<Resource> toResources(final Collection<? extends IFile> files) {
		if (files == null || files.isEmpty()) {
			return new HashSet<>();
		}
		Set<Resource> resources = new LinkedHashSet<>();
		for (IFile file: files) {
			WorkspaceResource workspaceResource = workspaceResources.get(file);
			if (workspaceResource == null) {
				throw new IllegalStateException(String.format("Unknown file '%s'", DescribableResource.toString(file))); //$NON-NLS-1$
			}
			resources.add(workspaceResource.getResource());
		}
		return resources;
	}

	private <T> boolean contains(Collection<? extends T> c0, Collection<? extends T> c1, Collection<? extends T> c2,
		T t) {
		if ((c0 != null && c0.contains(t)) ||
			(c1 != null && c1.contains(t)) ||
			(c2 != null && c2.contains(t))) {
			return true;
		}
		return false;
	}

	private void save(Collection<Map<PersistenceAction, List<Resource>>> maps, IProgressMonitor monitor)
		throws Exception {
		OEPEUtil.save(maps, monitor);
	}

	/**
	 * @param executableContext can be <code>null</code>
	 * @param contexts can be <code>null</code>, can be {@link Collection#isEmpty() empty}
	 * @param monitor cannot be <code>null</code>
	 * @return {@link Collections#emptyMap() Empty} if {@link EMFContextPeristenceHelper#isDisposed()} or <i>contexts</i>
	 *         is {@link Collection#isEmpty() empty}, never <code>null</code>,
	 *         {@link Collections#unmodifiableMap(java.util.Map)}-wrapped
	 * @throws InterruptedException when a {@link ProgressMonitorUtil#checkIfCanceled(IProgressMonitor) valid cancel} is
	 *             {@link IProgressMonitor#isCanceled() detected}
	 * @throws CoreException when the conflict analysis cannot be successfully completed
	 */
	@SuppressWarnings("unused")
	public final Map<IOEPEExecutableContext, List<? extends IFile>> getConflictingFiles(
		IOEPEExecutableContext executableContext, Collection<? extends IOEPEContext> contexts,
		IProgressMonitor monitor) throws InterruptedException, CoreException {
		if (isDisposed() || contexts == null || contexts.isEmpty()) {
			return Collections.emptyMap();
		}

		ProgressMonitorUtil.beginTask(monitor, contexts.size() + 1);

		Map<IOEPEExecutableContext, List<? extends IFile>> map = new HashMap<>(contexts.size());
		Set<IFile> affectedFiles;
		Set<IFile> loadedFiles = null;
		for (IOEPEContext context: contexts) {
			ProgressMonitorUtil.checkIfCanceled(monitor);
			// The executable context being checked cannot conflict with itself.
			if (context == executableContext) {
				continue;
			}
			// only executable contexts can affect files
			if (context instanceof IOEPEExecutableContext) {
				affectedFiles = null;
				try {
					if (context instanceof OEPEExecutableContextImpl) {
						affectedFiles = ((OEPEExecutableContextImpl)context).computeAffectedFiles(
							ProgressMonitorUtil.submon(monitor, 1));
					}
				} catch (CoreException e) {
					// log and treat the context as affecting no files
					RuntimeUtil.logIgnoredException(LOGGER, e);
				}
				// compare against all files handled by this instance
				if (affectedFiles != null) {
					if (loadedFiles == null) {
						// A live view of the tracked files, taken lazily and reused for every
						// context.
						loadedFiles = workspaceResources.keySet();
					}
					// Mutates the set returned by computeAffectedFiles, leaving only files this
					// helper also tracks.
					affectedFiles.retainAll(loadedFiles);
					if (!affectedFiles.isEmpty()) {
						List<IFile> files = new ArrayList<>(affectedFiles);
						Collections.sort(files, DTRTUtil.COMPARATOR);
						map.put(((IOEPEExecutableContext)context), Collections.unmodifiableList(files));
					}
				}
			}
		}
		ProgressMonitorUtil.done(monitor);
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Computes the files that this context affects.
	 *
	 * @param monitor not used
	 * @return never <code>null</code>
	 * @throws InterruptedException
	 * @throws CoreException
	 * @see #getConflictingFiles(IOEPEExecutableContext, Collection, IProgressMonitor)
	 */
	public Set<IFile> computeAffectedFiles(IProgressMonitor monitor) throws InterruptedException, CoreException {
		// Affected files are those with unsaved changes; the result is copied because callers such
		// as getConflictingFiles mutate it.
		return new HashSet<>(collectFilesToSave(true, null));
	}

	private static final class WorkspaceResource implements IDisposable {
		/**
		 * <code>null</code> after being {@link #dispose()}d
		 */
		private IFile file;
		/**
		 * <code>null</code> after being {@link #dispose()}d
		 */
		private Resource resource;
		/**
		 * the modification timestamp when the model was last loaded or saved to workspace
		 */
		private long modificationTimestamp;

		private boolean initiallyAccessible;

		/**
		 * the cached content of the last save on the {@link #resource}
		 */
		private byte[] resourceContent;

		/**
		 * @param file never <code>null</code>
		 * @param resource never <code>null</code>
		 */
		public WorkspaceResource(IFile file, Resource resource) {
			this.resource = Objects.requireNonNull(resource);
			this.file = file;
			// Captured once at construction; shouldDelete relies on it never being refreshed.
			this.initiallyAccessible = file.isAccessible();
			// the state is updated once the resource is loaded or saved
		}

		@Override
		public void dispose() {
			this.file = null;
			this.resource = null;
			this.resourceContent = null;
		}

		public IFile getFile() {
			return file;
		}

		/**
		 * @return can be <code>null</code> after being {@link #dispose()}d
		 */
		public Resource getResource() {
			return resource;
		}

		/**
		 * Updates internal state when the resource has been loaded or saved.
		 */
		public void update() {
			// Records the baseline used by needsSaving; both the stamp and the serialized bytes
			// must be taken together or the next check compares against mismatched state.
			this.modificationTimestamp = file.getModificationStamp();
			this.resourceContent = this.collectResourceContent();
		}

		/**
		 * @return <code>null</code> if an error occurs checking or the resource has no contents
		 */
		private byte[] collectResourceContent() {
			try (ByteArrayOutputStream baos = new ByteArrayOutputStream(4 * 1024)) {
				if (collectResourceContent(baos)) {
					return baos.toByteArray();
				}
			} catch (IOException e) {
			}
			return null;
		}

		/**
		 * @param outputStream
		 * @return <code>false</code> if an error occurs checking or the resource has no contents, <code>true</code> otherwise
		 * @see Resource#save(java.io.OutputStream, Map)
		 */
		private boolean collectResourceContent(final OutputStream outputStream) {
			// An empty resource is never serialized, so the cached content becomes null and
			// needsSaving falls back to comparing emptiness.
			if (outputStream == null || getResource().getContents().isEmpty()) {
				// we won't write because nothing to write or no where to write to
				return false;
			}
			// Saving to a stream can clear the modified flag, so the flag is captured here and
			// restored in the finally block to keep this check free of side effects.
			boolean wasModified = resource.isModified();
			try {
				getResource().save(outputStream, null);
				return true;
			} catch (AssertionError e) {
				// the written content differs from the compared content
			} catch (Exception e) {
				RuntimeUtil.logIgnoredException(LOGGER, e);
			} finally {
				if (wasModified != resource.isModified()) {
					// restore state if we changed it
					resource.setModified(wasModified);
				}
			}
			return false;
		}

		/**
		 * <code>true</code> if the resource should be deleted, <code>false</code> if not
		 */
		public boolean shouldDelete() {
			// A file that did not exist or was not accessible when tracking began, now exists, and
			// has an empty model was created only as a by-product, so saving deletes it instead of
			// writing an empty file.
			if (!initiallyAccessible && getResource().getContents().isEmpty() && getFile().exists()) {
				// empty file exists but wasn't initially accessible, lets delete it:
				return true;
			}
			return false;
		}

		/**
		 * @param monitor can be <code>null</code>
		 * @return <code>true</code> if the resource needs saving, <code>false</code> if not
		 */
		public boolean needsSaving(IProgressMonitor monitor) {
			// A stamp differing from the one recorded by the last update means the file changed
			// outside this helper, so it is dirty whatever the model holds.
			if (modificationTimestamp != getFile().getModificationStamp()) {
				// someone has changed the underlying file
				return true;
			} else if (shouldDelete()) {
				return true;
			}
			// With no cached bytes there is no baseline to compare against, so only the presence
			// of contents decides below.
			if (resourceContent != null) {
				if (getResource().getContents().isEmpty()) {
					// something was emptied out
					return true;
				}
				// Reserializes the model into a stream that compares each written byte against the
				// cached content; a mismatch surfaces as an AssertionError, which
				// collectResourceContent turns into false, so any difference counts as needing a
				// save.
				try (AssertEqualBytesOutputStream outputStream =
					new AssertEqualBytesOutputStream(resourceContent)) {
					if (collectResourceContent(outputStream)) {
						// the model has not been changed, don't need to write it out
						return false;
					}
				}
				// Reached when serialization failed or differed from the cached bytes, and in both
				// cases the resource is treated as dirty.
				return true;
			}
			// we have content now that we didn't have before
			return !getResource().getContents().isEmpty();
		}
	}

	private final class ChangeListener extends MatchingResourceChangeListener<IFile> {
		@Override
		public Collection<? extends IFile> getResourcesToMatch() {
			return workspaceResources.keySet();
		}

		@Override
		public void matchedResources(Set<IFile> resources) {
			if (!resources.isEmpty()) {
				handleFileChange(resources);
			}
		}

		@Override
		protected boolean isMatchingDelta(final IResourceDelta delta) {
			// Only additions, removals and content, open or replace changes on non-derived files
			// reach handleFileChange.
			return isValidDelta(delta, true);
		}
	}
}
