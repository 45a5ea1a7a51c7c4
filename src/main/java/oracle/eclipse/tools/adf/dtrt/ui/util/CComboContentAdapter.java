/*
 * Adapts a CCombo to JFace field assist, so that content proposals can read its text, replace or
 * insert text at the caret, and place a popup at the caret. Positions are character offsets taken
 * from the combo's text selection, whose x value is used as the caret.
 */
package oracle.eclipse.tools.adf.dtrt.ui.util;

import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Lets content proposals read and write the text of a {@link CCombo}.
 */
public class CComboContentAdapter implements IControlContentAdapter {
	@Override
	public String getControlContents(Control control) {
		return ((CCombo)control).getText();
	}

	@Override
	public void setControlContents(Control control, String contents, int cursorPosition) {
		((CCombo)control).setText(contents);
		((CCombo)control).setSelection(new Point(cursorPosition, cursorPosition));
	}

	@Override
	public void insertControlContents(Control control, String contents, int cursorPosition) {
		CCombo combo = (CCombo)control;
		Point selection = combo.getSelection();
		String text = combo.getText();
		// Replaces the selected range. Example: text "abcd" with selection x=1, y=3 and contents
		// "XY" gives "a"+"XY"+"d" = "aXYd".
		combo.setText(text.substring(0, selection.x) + contents + text.substring(Math.min(selection.y, text.length())));
		// The caret is placed relative to the insertion start: in the example above, a
		// cursorPosition of 2 gives 1+2 = 3, just after "XY".
		combo.setSelection(new Point(selection.x + cursorPosition, selection.x + cursorPosition));
	}

	@Override
	public int getCursorPosition(Control control) {
		return ((CCombo)control).getSelection().x;
	}

	@Override
	public Rectangle getInsertionBounds(Control control) {
		CCombo combo = (CCombo)control;
		GC gc = new GC(combo);
		// The caret offset is clamped to the text length so that substring cannot throw; the width
		// of the text before the caret gives the x offset of the insertion bounds.
		Point extent = gc.textExtent(combo.getText().substring(0, Math.min(getCursorPosition(combo), combo.getText().length())));
		gc.dispose();
		Rectangle area = combo.getClientArea();
		return new Rectangle(area.x + extent.x, area.y, 1, area.height);
	}

	@Override
	public void setCursorPosition(Control control, int index) {
		((CCombo)control).setSelection(new Point(index, index));
	}
}
