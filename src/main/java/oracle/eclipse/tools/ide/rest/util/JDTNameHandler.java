package oracle.eclipse.tools.ide.rest.util;

import oracle.eclipse.tools.common.util.jdt.JavaUtil;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;
import oracle.eclipse.tools.util.type.inferencer.JSONDataAnalyser;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.NamingConventions;

/**
 * The term used could come in the java element type name suggestion
 * API. How they get resolved we need to relay on java framework to
 * provide the resolution for us. All we need is to have a java
 * project reference.
 */
public class JDTNameHandler implements JSONDataAnalyser.NameHandler
{
	/**
	 * Here we are using a Java project which could be the resource
	 * project given. However if we can't find a java project from
	 * the initial project, then the first available java project in
	 * the workspace is used.
	 * 
	 * @param project The project from which the java project could be
	 *            derived.
	 */
	public JDTNameHandler( IProject project )
	{
		// A null project or one without the Java nature falls back to the first Java project in
		// the workspace; if none exists, javaProject stays null and toTypeName returns names
		// unchanged.
		if( project == null || ! JavaUtil.hasJavaNature( project ) )
		{
			for( IProject prj : ResourcesPlugin.getWorkspace( ).getRoot( ).getProjects( ) )
			{
				if( JavaUtil.hasJavaNature( prj ) )
				{
					javaProject = JavaCore.create( prj );
					break;
				}
			}

			return;
		}

		javaProject = JavaCore.create( project );
	}

    @Override
	public String toTypeName( String name )
	{
		if( StringUtil.isNotEmpty( name ) && this.javaProject != null )
		{
			// Asks JDT for a getter name so its naming rules shape the result, e.g. "user_name"
			// may come back as "getUserName".
			String typeName = NamingConventions.suggestGetterName( this.javaProject, name,
					Flags.AccPublic,
					false,
					StringUtil.EMPTY_STRING_ARRAY );

			// Only a name longer than "get" with that prefix is trimmed, so "getUserName" yields
			// "UserName"; anything else falls back to the base name.
			if( typeName.length( ) > 3 && typeName.startsWith( "get" ) ) //$NON-NLS-1$
			{
				// Resolve the type name using java.
				return typeName.substring( 3 );
			}

			return NamingConventions.getBaseName( NamingConventions.VK_INSTANCE_FIELD, name, this.javaProject );
		}

		// Empty or null names, or no Java project, pass through as given.
		return name;
	}

	private IJavaProject javaProject;

}
