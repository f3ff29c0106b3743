package aiai.core.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A JButton cell is drawn as the button itself.
 */
public class ButtonTableCellRenderer implements TableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		// Cells must hold Components. The button is only painted here; clicks reach it through
		// TableButtonMouseListener.
		return (Component) value;
	}
}
