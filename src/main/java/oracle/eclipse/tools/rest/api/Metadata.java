package oracle.eclipse.tools.rest.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

import oracle.eclipse.tools.common.NameValuePair;

/**
 * Name and value suggestions for headers, query parameters and body parameters, gathered from the
 * requests of a {@link Root} (see {@link Root#refreshMetadata(boolean, boolean)}).
 */
public class Metadata
{
	private static final List<String> HEADER_NAMES = Arrays.asList("Accept", "Accept-Charset", "Accept-Encoding", "Accept-Language", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"Authorization", "Cache-Control", "Content-Length", "Content-Type", "Cookie", "If-Match", "If-Modified-Since", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"If-None-Match", "Location", "User-Agent"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final List<String> HEADER_VALUES = Arrays.asList("application/json", "application/xml", "text/plain", "text/html", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"application/x-www-form-urlencoded", "gzip", "no-cache", "utf-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final Set<String> headerNames = new TreeSet<>(), headerValues = new TreeSet<>(), queryParameterNames = new TreeSet<>(),
			queryParameterValues = new TreeSet<>(), bodyParameterNames = new TreeSet<>(), bodyParameterValues = new TreeSet<>();

	/** Adds the names and values of the pairs contained in the root, and the common HTTP ones if <code>defaults</code>. */
	public void collect(Root root, boolean defaults)
	{
		if (defaults)
		{
			headerNames.addAll(HEADER_NAMES);
			headerValues.addAll(HEADER_VALUES);
		}
		for (Iterator<EObject> i = root.eAllContents(); i.hasNext();)
		{
			EObject object = i.next();
			if (object instanceof NameValuePair)
			{
				EStructuralFeature feature = object.eContainingFeature();
				boolean query = feature == APIPackage.Literals.REQUEST__QUERY_PARAMETERS, body = feature == APIPackage.Literals.BODY_INPUT__PARAMETERS;
				add(query ? queryParameterNames : body ? bodyParameterNames : headerNames, ((NameValuePair)object).getName());
				add(query ? queryParameterValues : body ? bodyParameterValues : headerValues, ((NameValuePair)object).getValue());
			}
		}
	}

	private static void add(Set<String> set, String string)
	{
		if (string != null && !string.isEmpty())
			set.add(string);
	}

	public List<String> getHeaderNames()
	{
		return new ArrayList<>(headerNames);
	}

	public List<String> getHeaderValues()
	{
		return new ArrayList<>(headerValues);
	}

	public List<String> getQueryParameterNames()
	{
		return new ArrayList<>(queryParameterNames);
	}

	public List<String> getQueryParameterValues()
	{
		return new ArrayList<>(queryParameterValues);
	}

	public List<String> getBodyParameterNames()
	{
		return new ArrayList<>(bodyParameterNames);
	}

	public List<String> getBodyParameterValues()
	{
		return new ArrayList<>(bodyParameterValues);
	}
}
