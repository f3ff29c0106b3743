/*
 * A modeless dialog, owned by the main window, that shows game instances in a read-only table.
 * Subclasses supply the headers, turn records into cells and fetch fresh records. Both the
 * constructor and the Refresh button go through fill, which replaces the table model and sizes
 * each row to its tallest cell. Buttons inside cells work because the renderer paints them and a
 * click on a button cell calls its doClick.
 */
package gui;

import gui.game.ViewOrEditGameDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import remote.ListType;
import remote.RemoteCalls;

/**
 * A table of game instances, one row per record. Cells hold numbers, text, multi-line text (String[])
 * and buttons; a button opens its row's game. Refresh fetches the records again.
 */
public abstract class InstanceListDlg extends JDialog
{
	private static final long serialVersionUID = -3174004934571127383L;

	protected final ListType type;
	private final JTable table = new JTable();
	private int[] instanceIds = new int[0];

	public InstanceListDlg(String title, List<Map<String, Object>> records, ListType type)
	{
		super(Main.mainWindow, title, Dialog.ModalityType.MODELESS);
		this.type = type;
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int col)
			{
				// A button is returned as its own component so it paints as a button. A String[]
				// is first joined into HTML lines by toArray.
				if (value instanceof JButton) return (JButton) value;
				return super.getTableCellRendererComponent(t, value instanceof String[] ? toArray((String[]) value) : value, selected, focus, row, col);
			}
		});
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// No cell is editable, so a button in a cell never receives the click itself; this
				// forwards it.
				Object value = table.getValueAt(table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()));
				if (value instanceof JButton) ((JButton) value).doClick();
			}
		});
		// fill calls the abstract builders here, during construction, so subclasses must not rely
		// on their own instance fields in them. pack comes afterwards so the window fits the
		// filled table.
		fill(records);
		add(new JScrollPane(table), BorderLayout.CENTER);
		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(e -> fill(fetchRecords()));
		add(refresh, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(Main.mainWindow);
	}

	private void fill(List<Map<String, Object>> records)
	{
		String[] headers = buildHeaders();
		table.setModel(new DefaultTableModel(buildCells(records, headers.length), headers)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int col)
			{
				return false;
			}
		});
		for (int row = 0; row < table.getRowCount(); row++)
		{
			// Each row starts from the table's default height and grows to its tallest rendered
			// cell, so multi-line HTML cells show every line.
			int height = table.getRowHeight();
			for (int col = 0; col < headers.length; col++)
				height = Math.max(height, table.prepareRenderer(table.getCellRenderer(row, col), row, col).getPreferredSize().height);
			table.setRowHeight(row, height);
		}
	}

	protected abstract Object[][] buildCells(List<Map<String, Object>> records, int colCount);

	protected abstract String[] buildHeaders();

	protected abstract List<Map<String, Object>> fetchRecords();

	/** The game instance of each row; the caller may fill the array after handing it over. */
	protected void setInstanceIds(int[] ids)
	{
		instanceIds = ids;
	}

	/** A cell showing each line on a line of its own. */
	protected Object toArray(String[] lines)
	{
		StringBuilder html = new StringBuilder("<html>");
		// The & is escaped before the < so that the &lt; just written is not escaped again: "a<b &
		// c" becomes "a&lt;b &amp; c<br>". Every line, the last one included, ends in a break.
		for (String line : lines)
			html.append(line.replace("&", "&amp;").replace("<", "&lt;")).append("<br>");
		return html.append("</html>").toString();
	}

	/** A button for the row, which opens its game. */
	protected Object makeButton(String label, int row)
	{
		JButton button = new JButton(label);
		button.addActionListener(e -> buttonPressed(row));
		return button;
	}

	protected void buttonPressed(int row)
	{
		try
		{
			new ViewOrEditGameDlg(instanceId(row), type).setVisible(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			RemoteCalls.showException("Open game #" + instanceId(row), ex);
		}
	}

	/**
	 * Relies on setInstanceIds having handed over an array with one entry per row.
	 */
	protected int instanceId(int row)
	{
		return instanceIds[row];
	}
}
