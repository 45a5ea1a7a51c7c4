package oracle.eclipse.tools.adf.dtrt.vcommon.util;

import java.io.OutputStream;

/**
 * A stream that checks that exactly the expected bytes are written to it: a different byte, an
 * extra byte or a missing byte throws an {@link AssertionError}. Missing bytes are detected on
 * {@link #flush()}, which EMF calls at the end of a save; closing checks nothing, so a mismatch
 * already reported is not reported again.
 */
public class AssertEqualBytesOutputStream extends OutputStream {
	private final byte[] expected;
	private int count;

	public AssertEqualBytesOutputStream(byte[] expected) {
		this.expected = expected;
	}

	@Override
	public void write(int b) {
		if (count >= expected.length || expected[count] != (byte)b) {
			throw new AssertionError("Different byte at " + count); //$NON-NLS-1$
		}
		count++;
	}

	@Override
	public void flush() {
		if (count != expected.length) {
			throw new AssertionError("Only " + count + " of " + expected.length + " bytes written"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/** Checks nothing and, unlike {@link OutputStream#close()}, throws no IOException. */
	@Override
	public void close() {
	}
}
