/*
 * Orders the rows of a TableViewer by the label text of the sort column, falling back to column 0.
 * Each compare call also adds a header click listener to every column not yet hooked. A header
 * click sets the table's sort column and direction and refreshes the viewer, which compares again.
 */
package oracle.eclipse.tools.adf.dtrt.ui.viewer;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts the rows of a table by the text of the table's sort column (the first column until a header is
 * clicked); clicking a header sorts by that column, clicking it again reverses the order.
 */
public class TableViewerComparator extends ViewerComparator {
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		Table table = ((TableViewer)viewer).getTable();
		hookColumns((TableViewer)viewer);
		// With no sort column set, column 0 is used.
		int column = table.getSortColumn() != null ? table.indexOf(table.getSortColumn()) : 0;
		int result = getComparator().compare(getText((TableViewer)viewer, e1, column), getText((TableViewer)viewer, e2, column));
		// SWT.DOWN reverses the order; SWT.UP or no direction keep it ascending.
		return table.getSortDirection() == SWT.DOWN ? -result : result;
	}

	private static String getText(TableViewer viewer, Object element, int column) {
		Object labelProvider = viewer.getLabelProvider(column);
		// With no provider for the column, the viewer-wide label provider is used.
		if (labelProvider == null) {
			labelProvider = viewer.getLabelProvider();
		}
		String text = labelProvider instanceof ITableLabelProvider ? ((ITableLabelProvider)labelProvider).getColumnText(element, column) :
			labelProvider instanceof org.eclipse.jface.viewers.ILabelProvider ? ((org.eclipse.jface.viewers.ILabelProvider)labelProvider).getText(element) : null;
		// Null text, or a provider of neither type, becomes an empty string, so the comparator
		// never sees null.
		return text != null ? text : ""; //$NON-NLS-1$
	}

	private static void hookColumns(TableViewer viewer) {
		Table table = viewer.getTable();
		for (TableColumn column : table.getColumns()) {
			// Marks hooked columns so repeated compare calls do not add duplicate listeners.
			if (column.getData(TableViewerComparator.class.getName()) == null) {
				column.setData(TableViewerComparator.class.getName(), Boolean.TRUE);
				column.addListener(SWT.Selection, e -> {
					// Clicking the current column while it is UP sorts it DOWN; any other click
					// sorts ascending.
					table.setSortDirection(table.getSortColumn() == column && table.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP);
					table.setSortColumn(column);
					viewer.refresh();
				});
			}
		}
	}
}
