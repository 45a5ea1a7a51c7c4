/*
 * Describes an executable context tied to a workspace file. It is initialized with or without an
 * explicit file, and it exposes the REST object tree (root, domain and profiles root) together
 * with the API metadata. It translates between IRESTObject wrappers and BaseObject models. It runs
 * pluggable artifact generators and definition importers, each of which is given the context
 * itself. It also builds client objects, matches them to API objects, infers data types from
 * fetched content, and supplies connection helpers, wizards and creators.
 */
package oracle.eclipse.tools.ide.rest.context;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.context.typed.IConnectionContext;
import oracle.eclipse.tools.adf.dtrt.context.util.INewObjectProvider;
import oracle.eclipse.tools.adf.dtrt.context.util.IObjectEditor;
import oracle.eclipse.tools.adf.dtrt.util.IDescribable;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.profile.ProfileNode;
import oracle.eclipse.tools.rest.api.Metadata;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.rest.client.ClientObject;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.util.rest.client.ClientUtil;
import oracle.eclipse.tools.util.rest.client.ConnectionHelper;
import oracle.eclipse.tools.util.rest.client.ContentTypeHandler;
import oracle.eclipse.tools.util.rest.client.security.AuthenticationInformation;
import oracle.eclipse.tools.util.type.inferencer.DataTypeAnalyser;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * IDE REST service context.
 *
 */
public interface IRESTServiceContext extends IOEPEExecutableContext, IObjectEditor.IObjectEditorProvider,
		INewObjectProvider {
	/**
	 * Both initialize forms return the context, so calls can be chained on the result, and both
	 * may throw InterruptedException or CoreException.
	 */
	IRESTServiceContext initialize(IProgressMonitor monitor) throws InterruptedException, CoreException;

	IRESTServiceContext initialize(IFile file, IProgressMonitor monitor) throws InterruptedException, CoreException;

	IFile getFile();

	boolean isValidFile(IFile file);

	boolean isValidContainer(IContainer container);

	/**
	 * setFile declares IllegalStateException and IllegalArgumentException, while isValidFile and
	 * isValidContainer answer the same kind of question without throwing.
	 */
	void setFile(IFile newFile) throws IllegalStateException, IllegalArgumentException;

	boolean shouldPerformSaveAs();

	IRESTObject getRoot();

	Metadata getMetadata();

	IRESTObject getDomain();

	IRESTObject getProfilesRoot();

	List<? extends IDescribable> getAvailableDataTypes();

	boolean isAPIObject(IRESTObject object);

	boolean isDataTypeObject(IRESTObject object);

	boolean isProfileObject(IRESTObject object);

	/**
	 * findBaseObject and findRESTObject map in opposite directions between IRESTObject nodes and
	 * BaseObject models.
	 */
	BaseObject findBaseObject(IRESTObject object);

	IRESTObject findRESTObject(BaseObject object);

	boolean canCreateClientObject(IRESTObject object);

	ClientObject createClientObject(IRESTObject object);

	/**
	 * The generator's generate method takes this context as its first argument, so it can read the
	 * root, files and types back from it.
	 */
	IStatus generateArtifact(IArtifactGenerator generator) throws Exception;

	IStatus generateProfile(ProfileNode profileNode) throws Exception;

	/**
	 * The allTypes set is the same kind of argument that IRESTImporter.importRESTArtifact receives
	 * alongside this context.
	 */
	IStatus importRESTDefinition(IRESTImporter importer, Set<String> allTypes) throws Exception;

	ClientUtil.APIObjectMatch findAPIObject(ClientObject clientObject);

	/**
	 * The DataTypeAnalyser returned here has the same type that
	 * IImportClientDataCommand.setTypeData accepts along with the content.
	 */
	DataTypeAnalyser computeTypes(ContentTypeHandler.Content<?> content, String rootName, IProgressMonitor monitor)
			throws Exception;

	// ------------------------------------------------------------------------
	// Utility methods.

	ConnectionHelper getConnectionHelper();

	IConnectionContext.IConnectionWizard createConnectionWizard(Object initialSelection,
			AuthenticationInformation credentials);

	IConnectionContext.IConnectionCreator createConnectionCreator(AuthenticationInformation credentials);

	/**
	 * IDE REST service artifact generator.
	 *
	 */
	public interface IArtifactGenerator extends ITypedDescribable {
		/**
		 * Receives the context together with the API Root and a collection of types, and reports
		 * the outcome as an IStatus.
		 */
		IStatus generate(IRESTServiceContext context, Root root, Collection<? extends Type> types) throws Exception;
	}

	/**
	 * IDE REST service definition importer.
	 *
	 */
	public interface IRESTImporter extends ITypedDescribable {
		/**
		 * Receives the context and a set of type names, and reports the outcome as an IStatus.
		 */
		IStatus importRESTArtifact(IRESTServiceContext context, Set<String> allTypes) throws Exception;
	}
}
