package aiai.core.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes JTable columns and rows to their content.
 */
public final class TableUtility
{
	private TableUtility() {}

	/**
	 * Width of the widest of the header and the cells of a column, plus both margins.
	 */
	private static int contentWidth(JTable table, int col, int leftMargin, int rightMargin)
	{
		TableColumn column = table.getColumnModel().getColumn(col);
		TableCellRenderer header = column.getHeaderRenderer();
		if (header == null)
			header = table.getTableHeader().getDefaultRenderer();
		// Row -1 tells the renderer it is drawing the header.
		int width = header.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col)
				.getPreferredSize().width;
		for (int row = 0; row < table.getRowCount(); row++)
			width = Math.max(width, cell(table, row, col).getPreferredSize().width);
		return width + leftMargin + rightMargin;
	}

	private static Component cell(JTable table, int row, int col)
	{
		// prepareRenderer applies the table's per-cell settings, so the size measured is that of
		// the cell as drawn.
		return table.prepareRenderer(table.getCellRenderer(row, col), row, col);
	}

	/**
	 * Sets the column's preferred width to fit its header and cells.
	 */
	public static void packColumn(JTable table, int col, int leftMargin, int rightMargin)
	{
		// This sets only the preferred width; the table's auto-resize mode decides the width
		// shown.
		table.getColumnModel().getColumn(col).setPreferredWidth(contentWidth(table, col, leftMargin, rightMargin));
	}

	/**
	 * Sum of the packed widths of all columns.
	 */
	public static int calcTotalTableWidth(JTable table, int leftMargin, int rightMargin)
	{
		// This measures content, not the columns' current widths, so no packColumn is needed
		// first.
		int total = 0;
		for (int col = 0; col < table.getColumnCount(); col++)
			total += contentWidth(table, col, leftMargin, rightMargin);
		return total;
	}

	/**
	 * Height of the header plus all rows.
	 */
	public static int calcTableHeight(JTable table)
	{
		// Each row's own height is used, so call this after setRowHeights to get the sized total.
		int height = table.getTableHeader().getPreferredSize().height;
		for (int row = 0; row < table.getRowCount(); row++)
			height += table.getRowHeight(row);
		return height;
	}

	/**
	 * Makes each row as tall as its tallest cell.
	 */
	public static void setRowHeights(JTable table)
	{
		for (int row = 0; row < table.getRowCount(); row++)
		{
			// The table's default row height is the least any row gets.
			int height = table.getRowHeight();
			for (int col = 0; col < table.getColumnCount(); col++)
				height = Math.max(height, cell(table, row, col).getPreferredSize().height);
			// setRowHeight lays the table out again, so rows whose height is unchanged are
			// skipped.
			if (height != table.getRowHeight(row))
				table.setRowHeight(row, height);
		}
	}
}
