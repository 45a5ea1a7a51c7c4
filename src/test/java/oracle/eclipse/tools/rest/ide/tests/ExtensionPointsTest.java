package oracle.eclipse.tools.rest.ide.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

public class ExtensionPointsTest {
    @Test
    public void pluginDeclaresTheExtensionPointsItReads() {
	for (String id : new String[] { "artifactGenerators", "restImporters", "profileManagers",
		"profileObjectDecorationProviders" }) {
	    assertNotNull(Platform.getExtensionRegistry().getExtensionPoint("oracle.eclipse.tools.rest.ide." + id), id);
	}
    }
}
