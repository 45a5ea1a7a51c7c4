package oracle.eclipse.tools.adf.dtrt.ui.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Builds the markup of a {@link FormText}. Hyperlinks carry the index of their object, which
 * {@link #decodeHRef(FormText, Object)} maps back after {@link #flush()}.
 */
public abstract class FormTextHTMLGenerator {
	private static final String KEY_HREFS = FormTextHTMLGenerator.class.getName();

	private final FormText formText;
	private final StringBuilder markup = new StringBuilder();
	private final List<Object> hrefs = new ArrayList<>();

	protected FormTextHTMLGenerator(FormText formText) {
		this.formText = formText;
	}

	/**
	 * @return the object registered for the href, or null
	 */
	public static Object decodeHRef(FormText formText, Object href) {
		List<?> hrefs = (List<?>)formText.getData(KEY_HREFS);
		try {
			int index = Integer.parseInt(String.valueOf(href));
			return hrefs != null && index >= 0 && index < hrefs.size() ? hrefs.get(index) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	protected static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
	}

	/**
	 * Adds a paragraph.
	 */
	public void addText(String text) {
		markup.append("<p>").append(escape(text)).append("</p>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void append(String string) {
		markup.append(string);
	}

	/**
	 * @return the href of a link to the object
	 */
	protected String toHRef(Object object) {
		hrefs.add(object);
		return String.valueOf(hrefs.size() - 1);
	}

	/**
	 * @return the key of the image in the form text
	 */
	protected String toImageKey(Image image) {
		String key = "image" + hrefs.size(); //$NON-NLS-1$
		formText.setImage(key, image);
		return key;
	}

	/**
	 * Renders the markup into the form text.
	 */
	public void flush() {
		formText.setData(KEY_HREFS, new ArrayList<>(hrefs));
		formText.setText("<form>" + markup + "</form>", true, false); //$NON-NLS-1$ //$NON-NLS-2$
		DTRTUIUtil.controlChanged(formText);
	}

	/**
	 * Paragraphs.
	 */
	public static class HTMLText extends FormTextHTMLGenerator {
		public HTMLText(FormText formText) {
			super(formText);
		}
	}

	/**
	 * Paragraphs and list items with an image and a link.
	 */
	public static class HTMLUnorderedList extends FormTextHTMLGenerator {
		public HTMLUnorderedList(FormText formText) {
			super(formText);
		}

		public void addLI(Image image, Object hrefObject, String text) {
			append(image != null ? "<li style=\"image\" value=\"" + toImageKey(image) + "\">" : "<li>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			append("<a href=\"" + toHRef(hrefObject) + "\">" + escape(text) + "</a></li>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
