package aiai.core.swing.table;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table over a fixed array of cells.
 */
public class TableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private final String[] headers;
	/**
	 * Every row must have at least headers.length cells.
	 */
	private Object[][] cells;

	public TableModel(String[] headers, Object[][] cells)
	{
		this.headers = headers;
		this.cells = cells;
	}

	/**
	 * Replaces the contents; the caller fires the change.
	 */
	public void setCells(Object[][] cells)
	{
		this.cells = cells;
	}

	@Override
	public int getRowCount()
	{
		return cells.length;
	}

	@Override
	public int getColumnCount()
	{
		return headers.length;
	}

	@Override
	public String getColumnName(int col)
	{
		return headers[col];
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		return cells[row][col];
	}

	/**
	 * The class of the first row's cell, so that String[] and JButton cells find their renderers.
	 */
	@Override
	public Class<?> getColumnClass(int col)
	{
		// Only row 0 is checked, so every row of a column should hold the same class. An empty
		// table or a null first cell gives Object.class.
		return (cells.length > 0 && cells[0][col] != null) ? cells[0][col].getClass() : Object.class;
	}
}
