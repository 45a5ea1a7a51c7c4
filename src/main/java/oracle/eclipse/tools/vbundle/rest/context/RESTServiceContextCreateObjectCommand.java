/*
 * Creates one child under the parent given through setParent, using the type and optional id set
 * before the run. assertExecution requires a set type, a parent the context knows, and a type the
 * context offers as creatable for that parent. doRun takes one of two paths. A profile manager
 * type makes a profile named by the id or a generated name. Any other type is taken as an EMF
 * creatable type: it is instantiated, given a name unique among its siblings, and appended to a
 * many-valued containment list of the parent's model object. The created object is kept so
 * getCreatedObject and getAffectedObjects can report it.
 */
package oracle.eclipse.tools.vbundle.rest.context;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.context.command.ICreateObjectCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EObjectDecoratorContentHelper;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.EMFCreateCommandHandler;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.EMFRecordingCommand;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectDecorator;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.NamedObject;
import oracle.eclipse.tools.ide.rest.profile.AbstractIDEProfileManager;
import oracle.eclipse.tools.rest.api.Path;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;

/**
 * Creates a child of one of the context's creatable types: an EMF object added to the parent's containment list
 * under a unique name, or a profile made by its profile manager.
 */
final class RESTServiceContextCreateObjectCommand extends EMFRecordingCommand<ICreateObjectCommand>
	implements ICreateObjectCommand {
	/**
	 * Set by setType; whether it is a profile manager decides which path doRun takes.
	 */
	private ITypedDescribable type;
	/**
	 * Optional name; when null, a name is generated.
	 */
	private String id;
	/**
	 * Result of the last run, either a profile or an EObject; getCreatedObject turns it into an
	 * IObject.
	 */
	private Object created;

	RESTServiceContextCreateObjectCommand(RESTServiceContext context) {
		super(context);
	}

	@Override
	public ICreateObjectCommand setParent(IObject parent) {
		// The parent becomes the command's object, so every getObject() below returns the parent.
		return setObject(parent);
	}

	@Override
	public ICreateObjectCommand setType(ITypedDescribable type) {
		checkExecuted();
		this.type = type;
		return this;
	}

	@Override
	public ICreateObjectCommand setId(String id) {
		checkExecuted();
		this.id = id;
		return this;
	}

	@Override
	public String getLabel() {
		return NLS.bind(Messages.createObjectCommandLabel, DTRTUtil.getLabel(type));
	}

	@Override
	protected void assertExecution(MultiStatus multiStatus) throws Exception {
		super.assertExecution(multiStatus);
		// Any failed check reports the cannot-create message with the type's label.
		DTRTUtil.assertTrue(type != null && getContextImpl().isKnown(getObject()) &&
			getContextImpl().getCreatableTypes(getObject()).contains(type), NLS.bind(Messages.cannotCreate, DTRTUtil.getLabel(type)));
	}

	private RESTServiceContext getContextImpl() {
		return (RESTServiceContext)getContext();
	}

	@Override
	protected void doRun(IProgressMonitor monitor) throws Exception {
		// Profile managers are tested first; the cast below treats every other type as an EMF
		// creatable type.
		if (type instanceof AbstractIDEProfileManager) {
			AbstractIDEProfileManager manager = (AbstractIDEProfileManager)type;
			created = manager.createProfile(id != null ? id : manager.generateUniqueName());
			return;
		}
		EMFCreateCommandHandler.ICreatableType creatableType = (EMFCreateCommandHandler.ICreatableType)type;
		EObject owner;
		EStructuralFeature feature = null;
		// A decorator with a content helper names both the owning EObject and the feature to add
		// to. Otherwise the first many-valued containment whose reference type accepts the new
		// EClass is used, in getEAllContainments order.
		if (getObject() instanceof EObjectDecoratorContentHelper.IEObjectDecoratorContentHelperProvider) {
			EObjectDecoratorContentHelper helper =
				((EObjectDecoratorContentHelper.IEObjectDecoratorContentHelperProvider)getObject()).getContentHelper();
			owner = helper.getEObject();
			feature = helper.getContentFeature();
		} else {
			owner = (EObject)BaseObjectDecorator.toDecoratedObject(getObject());
			for (EReference reference : owner.eClass().getEAllContainments()) {
				if (reference.isMany() && reference.getEReferenceType().isSuperTypeOf(creatableType.getEType())) {
					feature = reference;
					break;
				}
			}
		}
		// Stops the run when no containment accepts the type, or when the helper gave no feature.
		DTRTUtil.assertTrue(feature != null, NLS.bind(Messages.cannotCreate, DTRTUtil.getLabel(type)));
		@SuppressWarnings("unchecked")
		EList<Object> siblings = (EList<Object>)owner.eGet(feature);
		EObject eObject = EcoreUtil.create(creatableType.getEType());
		// The name is computed before the add, so the new object is not among the siblings it is
		// checked against.
		String name = uniqueName(siblings);
		// Named objects take the name and paths take it as their value; other types are left
		// unnamed.
		if (eObject instanceof NamedObject) {
			((NamedObject)eObject).setName(name);
		} else if (eObject instanceof Path) {
			((Path)eObject).setValue(name);
		}
		siblings.add(eObject);
		created = eObject;
	}

	/**
	 * @return the id, or a name from the type's label, made unique among the siblings with a number
	 */
	private String uniqueName(List<Object> siblings) {
		// A sibling with neither a name nor a value adds null to the set.
		Set<String> names = new HashSet<>();
		for (Object sibling : siblings) {
			names.add(sibling instanceof NamedObject ? ((NamedObject)sibling).getName() :
				sibling instanceof Path ? ((Path)sibling).getValue() : null);
		}
		String label = DTRTUtil.getLabel(type).replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Example: a label of "Complex Type" loses its spaces and its first letter is lower-cased,
		// giving "complexType". An empty label gives "new", and a set id is used as the base
		// unchanged.
		String base = id != null ? id : label.isEmpty() ? "new" : Character.toLowerCase(label.charAt(0)) + label.substring(1); //$NON-NLS-1$
		String name = base;
		// The plain base is tried first, then the base with 1, 2 and so on appended. If "path" and
		// "path1" are taken, the result is "path2".
		for (int i = 1; names.contains(name); i++) {
			name = base + i;
		}
		return name;
	}

	@Override
	public IObject getCreatedObject() {
		// Returns nothing before the first run and after an undo.
		if (getLastOperation() == null || getLastOperation() == CommandOperation.UNDO) {
			return null;
		}
		// A profile that is already an IObject is returned as it is. A BaseObject is looked up
		// through findRESTObject, and anything else gives null.
		return created instanceof IObject ? (IObject)created :
			created instanceof BaseObject ? getContextImpl().findRESTObject((BaseObject)created) : null;
	}

	@Override
	public List<?> getAffectedObjects() {
		// After an undo, getCreatedObject returns null, so the parent is reported instead.
		IObject object = getLastOperation() == CommandOperation.UNDO ? getObject() : getCreatedObject();
		return object != null ? Collections.singletonList(object) : Collections.emptyList();
	}
}
