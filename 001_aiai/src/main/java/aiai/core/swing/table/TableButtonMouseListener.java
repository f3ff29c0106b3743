/*
 * Forwards a mouse click on a table cell that holds a JButton to that button's doClick, so the
 * button acts as if pressed.
 */
package aiai.core.swing.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Passes a click on a JButton cell to the button.
 */
public class TableButtonMouseListener extends MouseAdapter
{
	private final JTable table;

	public TableButtonMouseListener(JTable table)
	{
		this.table = table;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		int col = table.columnAtPoint(e.getPoint());
		int row = table.rowAtPoint(e.getPoint());
		// A click outside any row or column gives -1 and is ignored.
		if (row < 0 || col < 0)
			return;
		Object value = table.getValueAt(row, col);
		if (value instanceof JButton button)
			button.doClick();
	}
}
