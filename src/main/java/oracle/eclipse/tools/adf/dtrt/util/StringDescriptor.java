package oracle.eclipse.tools.adf.dtrt.util;

/**
 * A descriptor made of a label only.
 */
public class StringDescriptor extends BasicDescriptor {
	public StringDescriptor(String label) {
		super(label, null, null);
	}
}
