/*
 * Loads a genome CSV into a read-only table in a modeless window, with a heading that sums it up.
 * Every column is typed as Double so the automatic row sorter orders rows numerically rather than
 * as text. While rows are added, the row with the highest value in the "total" column is kept. The
 * heading then lists that row's value for every column; without a total column only the genome
 * count is shown.
 */
package aiai.gui.dialogue;

import aiai.analysis.genetic.RawData;
import aiai.analysis.genetic.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import springutils.GuiGlobals;

/**
 * Shows an evolve log (genome CSV) as a sortable table, with the best genome by total score.
 */
public class EvolutionSummary extends JDialog
{
	private static final long serialVersionUID = 2174493934082342312L;
	private static final String TOTAL = "total";

	public EvolutionSummary(String csvFile) throws Exception
	{
		super(GuiGlobals.getDefaultDialogParent(), "Evolution: " + new File(csvFile).getName(), ModalityType.MODELESS);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		RawData data = Utils.loadRawData(csvFile);

		DefaultTableModel model = new DefaultTableModel(data.columns.toArray(), 0)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int c)
			{
				return Double.class;
			}

			@Override
			public boolean isCellEditable(int r, int c)
			{
				return false;
			}
		};
		// -1 when no column is named total, and then no best row is chosen.
		int total = data.columns.indexOf(TOTAL);
		double[] best = null;
		for (double[] row : data.rows)
		{
			Object[] cells = new Object[row.length];
			for (int i = 0; i < row.length; i++)
				cells[i] = row[i];
			model.addRow(cells);
			// The strict greater-than keeps the first of several equal totals.
			if (total >= 0 && (best == null || row[total] > best[total]))
				best = row;
		}
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(900, 500));

		StringBuilder sb = new StringBuilder("<html>" + data.rows.size() + " genomes");
		if (best != null)
		{
			sb.append("; best total ").append(best[total]).append(":");
			for (int i = 0; i < best.length; i++)
				sb.append(' ').append(data.columns.get(i)).append('=').append(best[i]);
		}
		add(new JLabel(sb.append("</html>").toString()), BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getOwner());
	}
}
