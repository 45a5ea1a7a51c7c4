/*
 * Exposes the REST API model's namespace URI, its single shared instance and literals for the
 * classes and features that other code creates or compares against. Each literal is looked up by
 * class name, and by feature name where one is given, in eINSTANCE, so these names must match the
 * ones APIPackageImpl's constructor creates.
 */
package oracle.eclipse.tools.rest.api;

import static oracle.eclipse.tools.common.impl.ModelPackage.literal;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import oracle.eclipse.tools.rest.api.impl.APIPackageImpl;

/**
 * The REST API model: paths, requests, their inputs and outputs.
 */
public interface APIPackage extends EPackage
{
	String eNS_URI = "urn:oracle.eclipse.tools.rest.api:1.0"; //$NON-NLS-1$

	/**
	 * Built on first use of this interface; its constructor also reads APIFactory.eINSTANCE.
	 */
	APIPackage eINSTANCE = new APIPackageImpl();

	interface Literals
	{
		EClass ROOT = literal(eINSTANCE, "Root", null); //$NON-NLS-1$
		/**
		 * A null feature name yields the class itself, as for ROOT above; a name yields that
		 * class's feature, typed here as EReference or EAttribute.
		 */
		EReference ROOT__PATHS = literal(eINSTANCE, "Root", "paths"); //$NON-NLS-1$ //$NON-NLS-2$
		EClass PATH = literal(eINSTANCE, "Path", null); //$NON-NLS-1$
		EAttribute PATH__VALUE = literal(eINSTANCE, "Path", "value"); //$NON-NLS-1$ //$NON-NLS-2$
		EReference PATH__PATHS = literal(eINSTANCE, "Path", "paths"); //$NON-NLS-1$ //$NON-NLS-2$
		EReference PATH__REQUESTS = literal(eINSTANCE, "Path", "requests"); //$NON-NLS-1$ //$NON-NLS-2$
		EClass REQUEST = literal(eINSTANCE, "Request", null); //$NON-NLS-1$
		EAttribute REQUEST__METHOD = literal(eINSTANCE, "Request", "method"); //$NON-NLS-1$ //$NON-NLS-2$
		EReference REQUEST__HEADERS = literal(eINSTANCE, "Request", "headers"); //$NON-NLS-1$ //$NON-NLS-2$
		/**
		 * Metadata.collect compares a pair's containing feature with this literal and with
		 * BODY_INPUT__PARAMETERS to sort names and values into query, body or header suggestions.
		 */
		EReference REQUEST__QUERY_PARAMETERS = literal(eINSTANCE, "Request", "queryParameters"); //$NON-NLS-1$ //$NON-NLS-2$
		EReference REQUEST__INPUT = literal(eINSTANCE, "Request", "input"); //$NON-NLS-1$ //$NON-NLS-2$
		EReference REQUEST__OUTPUT = literal(eINSTANCE, "Request", "output"); //$NON-NLS-1$ //$NON-NLS-2$
		EClass QUERY_PARAMETER = literal(eINSTANCE, "QueryParameter", null); //$NON-NLS-1$
		EClass BODY_INPUT = literal(eINSTANCE, "BodyInput", null); //$NON-NLS-1$
		EAttribute BODY_INPUT__CONTENT = literal(eINSTANCE, "BodyInput", "content"); //$NON-NLS-1$ //$NON-NLS-2$
		EReference BODY_INPUT__PARAMETERS = literal(eINSTANCE, "BodyInput", "parameters"); //$NON-NLS-1$ //$NON-NLS-2$
		/**
		 * Named after RequestRepresentation, where the representations reference is declared, so
		 * it serves both RepresentationInput and RepresentationOutput.
		 */
		EReference REQUEST_REPRESENTATION__REPRESENTATIONS = literal(eINSTANCE, "RequestRepresentation", "representations"); //$NON-NLS-1$ //$NON-NLS-2$
		EClass REPRESENTATION_INPUT = literal(eINSTANCE, "RepresentationInput", null); //$NON-NLS-1$
		EClass REPRESENTATION_OUTPUT = literal(eINSTANCE, "RepresentationOutput", null); //$NON-NLS-1$
		EClass REDIRECTION_OUTPUT = literal(eINSTANCE, "RedirectionOutput", null); //$NON-NLS-1$
		EReference REDIRECTION_OUTPUT__HEADERS = literal(eINSTANCE, "RedirectionOutput", "headers"); //$NON-NLS-1$ //$NON-NLS-2$
		EReference REDIRECTION_OUTPUT__OUTPUT = literal(eINSTANCE, "RedirectionOutput", "output"); //$NON-NLS-1$ //$NON-NLS-2$
		EClass REPRESENTATION = literal(eINSTANCE, "Representation", null); //$NON-NLS-1$
		EClass VARIABLE_TYPE = literal(eINSTANCE, "VariableType", null); //$NON-NLS-1$
	}
}
