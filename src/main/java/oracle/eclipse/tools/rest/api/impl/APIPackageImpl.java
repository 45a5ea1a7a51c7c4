/*
 * Builds the REST API model in its constructor: first every class with its name, interface,
 * implementation constructor and supertypes, then the attributes and references between them, then
 * register(). The classes built with a null constructor, RequestInput, RequestOutput and
 * RequestRepresentation, appear only as supertypes and reference types, and the factory has no
 * create method for them. The nested implementation classes add no code except RootImpl, which
 * keeps the Metadata that refreshMetadata gathers; all feature values go through ModelObject's get
 * and set by name.
 */
package oracle.eclipse.tools.rest.api.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcorePackage;

import oracle.eclipse.tools.common.CommonPackage;
import oracle.eclipse.tools.common.impl.ModelObject;
import oracle.eclipse.tools.common.impl.ModelPackage;
import oracle.eclipse.tools.rest.api.APIFactory;
import oracle.eclipse.tools.rest.api.APIPackage;
import oracle.eclipse.tools.rest.api.BodyInput;
import oracle.eclipse.tools.rest.api.HTTPMethod;
import oracle.eclipse.tools.rest.api.Metadata;
import oracle.eclipse.tools.rest.api.Path;
import oracle.eclipse.tools.rest.api.QueryParameter;
import oracle.eclipse.tools.rest.api.QueryParameterVariableType;
import oracle.eclipse.tools.rest.api.RedirectionOutput;
import oracle.eclipse.tools.rest.api.Representation;
import oracle.eclipse.tools.rest.api.RepresentationInput;
import oracle.eclipse.tools.rest.api.RepresentationOutput;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.api.RequestInput;
import oracle.eclipse.tools.rest.api.RequestOutput;
import oracle.eclipse.tools.rest.api.RequestRepresentation;
import oracle.eclipse.tools.rest.api.Root;
import oracle.eclipse.tools.rest.api.VariableType;
import oracle.eclipse.tools.type.TypePackage;

/**
 * Builds the REST API model.
 */
public class APIPackageImpl extends ModelPackage implements APIPackage
{
	public APIPackageImpl()
	{
		super("api", eNS_URI, APIFactory.eINSTANCE); //$NON-NLS-1$
		EcorePackage ecore = EcorePackage.eINSTANCE;
		EClass namedObject = CommonPackage.Literals.NAMED_OBJECT, baseObject = CommonPackage.Literals.BASE_OBJECT;
		EClass type = TypePackage.Literals.TYPE;
		// Classes come before any feature because reference and attribute take the EClass values
		// returned here; the names given must match those in APIPackage.Literals.
		EClass root = eClass("Root", Root.class, RootImpl::new, namedObject); //$NON-NLS-1$
		EClass path = eClass("Path", Path.class, PathImpl::new, baseObject); //$NON-NLS-1$
		EClass request = eClass("Request", Request.class, RequestImpl::new, namedObject); //$NON-NLS-1$
		EClass queryParameter = eClass("QueryParameter", QueryParameter.class, QueryParameterImpl::new, CommonPackage.Literals.NAME_VALUE_PAIR); //$NON-NLS-1$
		EClass variableType = eClass("VariableType", VariableType.class, VariableTypeImpl::new); //$NON-NLS-1$
		EClass queryParameterVariableType = eClass("QueryParameterVariableType", QueryParameterVariableType.class, QueryParameterVariableTypeImpl::new, variableType); //$NON-NLS-1$
		// A null constructor leaves these three without an implementation class; the concrete
		// inputs and outputs extend them.
		EClass requestInput = eClass("RequestInput", RequestInput.class, null, baseObject); //$NON-NLS-1$
		EClass requestOutput = eClass("RequestOutput", RequestOutput.class, null, baseObject); //$NON-NLS-1$
		EClass requestRepresentation = eClass("RequestRepresentation", RequestRepresentation.class, null, baseObject); //$NON-NLS-1$
		EClass bodyInput = eClass("BodyInput", BodyInput.class, BodyInputImpl::new, requestInput); //$NON-NLS-1$
		// Two supertypes make RepresentationInput both a request input and a holder of
		// representations, matching the interfaces it extends.
		eClass("RepresentationInput", RepresentationInput.class, RepresentationInputImpl::new, requestInput, requestRepresentation); //$NON-NLS-1$
		EClass representationOutput = eClass("RepresentationOutput", RepresentationOutput.class, RepresentationOutputImpl::new, requestOutput, requestRepresentation); //$NON-NLS-1$
		EClass redirectionOutput = eClass("RedirectionOutput", RedirectionOutput.class, RedirectionOutputImpl::new, requestOutput); //$NON-NLS-1$
		EClass representation = eClass("Representation", Representation.class, RepresentationImpl::new, baseObject); //$NON-NLS-1$
		// The last two flags follow the accessors: where the last is true the getter returns an
		// EList, and the fourth is true for owned parts, which eAllContents walks in
		// Metadata.collect.
		reference(root, "paths", path, true, true); //$NON-NLS-1$
		// A lower bound of 1 makes the value required on each path.
		attribute(path, "value", ecore.getEString()).setLowerBound(1); //$NON-NLS-1$
		reference(path, "paths", path, true, true); //$NON-NLS-1$
		reference(path, "requests", request, true, true); //$NON-NLS-1$
		// The name variableTypes must match VariableDefinitionProvider.getVariableTypes, which
		// reads it by that name on both Path and QueryParameter.
		reference(path, "variableTypes", variableType, true, true); //$NON-NLS-1$
		attribute(request, "method", eEnum(HTTPMethod.class)); //$NON-NLS-1$
		reference(request, "headers", CommonPackage.Literals.NAME_VALUE_PAIR, true, true); //$NON-NLS-1$
		reference(request, "queryParameters", queryParameter, true, true); //$NON-NLS-1$
		reference(request, "input", requestInput, true, false); //$NON-NLS-1$
		reference(request, "output", requestOutput, true, false); //$NON-NLS-1$
		reference(queryParameter, "variableTypes", queryParameterVariableType, true, true); //$NON-NLS-1$
		attribute(variableType, "name", ecore.getEString()); //$NON-NLS-1$
		// Type and attribute are links into the type model, not owned, and hold one value each.
		reference(variableType, "type", type, false, false); //$NON-NLS-1$
		reference(variableType, "attribute", TypePackage.Literals.ATTRIBUTE, false, false); //$NON-NLS-1$
		attribute(bodyInput, "content", ecore.getEString()); //$NON-NLS-1$
		attribute(bodyInput, "parametersEnabled", ecore.getEBoolean()); //$NON-NLS-1$
		reference(bodyInput, "parameters", CommonPackage.Literals.NAME_VALUE_PAIR, true, true); //$NON-NLS-1$
		reference(requestRepresentation, "representations", representation, true, true); //$NON-NLS-1$
		reference(redirectionOutput, "headers", CommonPackage.Literals.NAME_VALUE_PAIR, true, true); //$NON-NLS-1$
		// A redirection's output is a single contained RepresentationOutput, so it cannot hold
		// another RedirectionOutput.
		reference(redirectionOutput, "output", representationOutput, true, false); //$NON-NLS-1$
		reference(representation, "type", type, false, false); //$NON-NLS-1$
		attribute(representation, "multiple", ecore.getEBoolean()); //$NON-NLS-1$
		// A non-owned list; Representation reads an empty list as all attributes of its type.
		reference(representation, "typeAttributes", TypePackage.Literals.ATTRIBUTE, false, true); //$NON-NLS-1$
		// Comes last, once every class and feature exists.
		register();
	}

	public static class APIFactoryImpl extends Factory implements APIFactory
	{
	}

	static class RootImpl extends ModelObject implements Root
	{
		/**
		 * Null until the first refreshMetadata, so getMetadata returns null before that call.
		 */
		private Metadata metadata;

		@Override
		public Metadata getMetadata()
		{
			return metadata;
		}

		@Override
		public void refreshMetadata(boolean defaults, boolean cleanup)
		{
			// Without cleanup the existing sets are kept and collect only adds to them: a header
			// name deleted from the model stays suggested until a call with cleanup true, while
			// repeated names merge because the sets are TreeSets.
			if (metadata == null || cleanup)
				metadata = new Metadata();
			metadata.collect(this, defaults);
		}
	}

	static class PathImpl extends ModelObject implements Path
	{
	}

	static class RequestImpl extends ModelObject implements Request
	{
	}

	static class QueryParameterImpl extends ModelObject implements QueryParameter
	{
	}

	static class VariableTypeImpl extends ModelObject implements VariableType
	{
	}

	static class QueryParameterVariableTypeImpl extends ModelObject implements QueryParameterVariableType
	{
	}

	static class BodyInputImpl extends ModelObject implements BodyInput
	{
	}

	static class RepresentationInputImpl extends ModelObject implements RepresentationInput
	{
	}

	static class RepresentationOutputImpl extends ModelObject implements RepresentationOutput
	{
	}

	static class RedirectionOutputImpl extends ModelObject implements RedirectionOutput
	{
	}

	static class RepresentationImpl extends ModelObject implements Representation
	{
	}
}
