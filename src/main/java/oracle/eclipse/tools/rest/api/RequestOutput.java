package oracle.eclipse.tools.rest.api;

import oracle.eclipse.tools.common.BaseObject;

/**
 * The output of a {@link Request}: a {@link RepresentationOutput} or a {@link RedirectionOutput}.
 */
public interface RequestOutput extends BaseObject
{
}
