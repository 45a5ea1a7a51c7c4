package oracle.eclipse.tools.rest.api;

import oracle.eclipse.tools.common.BaseObject;

/**
 * The input of a {@link Request}: a {@link BodyInput} or a {@link RepresentationInput}.
 */
public interface RequestInput extends BaseObject
{
}
