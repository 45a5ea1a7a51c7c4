package oracle.eclipse.tools.common.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * A stream of the UTF-8 bytes of a string.
 */
public class StringInputStream extends ByteArrayInputStream {
	public StringInputStream(String string) {
		super(string.getBytes(StandardCharsets.UTF_8));
	}
}
