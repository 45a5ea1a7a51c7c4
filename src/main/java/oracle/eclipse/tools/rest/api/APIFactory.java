/*
 * Creates the objects of the REST API model: each method passes the matching class literal to
 * create and casts the result to the interface that APIPackageImpl pairs with that class.
 */
package oracle.eclipse.tools.rest.api;

import org.eclipse.emf.ecore.EFactory;

import oracle.eclipse.tools.rest.api.impl.APIPackageImpl;

/**
 * The factory of the REST API model.
 */
public interface APIFactory extends EFactory
{
	APIFactory eINSTANCE = new APIPackageImpl.APIFactoryImpl();

	default Root createRoot()
	{
		return (Root)create(APIPackage.Literals.ROOT);
	}

	default Path createPath()
	{
		return (Path)create(APIPackage.Literals.PATH);
	}

	default Request createRequest()
	{
		return (Request)create(APIPackage.Literals.REQUEST);
	}

	default QueryParameter createQueryParameter()
	{
		return (QueryParameter)create(APIPackage.Literals.QUERY_PARAMETER);
	}

	default BodyInput createBodyInput()
	{
		return (BodyInput)create(APIPackage.Literals.BODY_INPUT);
	}

	default RepresentationInput createRepresentationInput()
	{
		return (RepresentationInput)create(APIPackage.Literals.REPRESENTATION_INPUT);
	}

	default RepresentationOutput createRepresentationOutput()
	{
		return (RepresentationOutput)create(APIPackage.Literals.REPRESENTATION_OUTPUT);
	}

	default RedirectionOutput createRedirectionOutput()
	{
		return (RedirectionOutput)create(APIPackage.Literals.REDIRECTION_OUTPUT);
	}

	default Representation createRepresentation()
	{
		return (Representation)create(APIPackage.Literals.REPRESENTATION);
	}

	default VariableType createVariableType()
	{
		// Gives a plain VariableType, the element type of a Path's variableTypes; a query
		// parameter's variable types use the QueryParameterVariableType class instead.
		return (VariableType)create(APIPackage.Literals.VARIABLE_TYPE);
	}
}
