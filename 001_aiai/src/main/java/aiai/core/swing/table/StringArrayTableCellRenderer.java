/*
 * Renders a String[] table cell by loading its strings into this one text area, which is reused
 * for every cell and styled like the table.
 */
package aiai.core.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a String[] cell as one line per string.
 */
public class StringArrayTableCellRenderer extends JTextArea implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		// A null cell shows as empty text; otherwise the strings are joined with newlines, one per
		// line.
		setText(value == null ? "" : String.join("\n", (String[]) value));
		setFont(table.getFont());
		// Colours are reset on each call because the same area draws every cell, selected or not.
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		return this;
	}
}
