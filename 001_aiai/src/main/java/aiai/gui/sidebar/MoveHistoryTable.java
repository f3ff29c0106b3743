/*
 * Shows every move played so far as a read-only three-column table and lets the user jump back to
 * a move by selecting its row. updateList rebuilds the rows by replaying the recorded moves on a
 * copy of the initial state, then refreshes the model, repacks the columns and scrolls to the
 * newest move. Selecting a row passes its index to the domain wrapper's playForward and refreshes
 * the display. The instance registers itself in Context under "moveHistoryList" so other code can
 * reach it.
 */
package aiai.gui.sidebar;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.swing.table.TableUtility;
import aiai.gui.actor.ActorManager;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 *  List of moves taken so far by all players
 */
public class MoveHistoryTable extends JPanel implements ListSelectionListener
{

	private static final long serialVersionUID = 7813021729796043911L;

	// Data for table
	private static class TableRow {
		protected final String moveNumber;	    //  the move number (index + 1)
		protected final String moveValue;	
		protected final String moveOwner;		//  Name of player taking the move

		/**
		 * Arguments come in the order number, value, owner, while the table shows number, owner,
		 * value.
		 */
		public TableRow(final String number, final String value, final String owner)
		{
			moveNumber = number;
			moveValue = value;
			moveOwner = owner;
		}
	};
	/**
	 * Replaced as a whole by updateList; it starts empty so the model reports zero rows before the
	 * first update.
	 */
	protected TableRow[] table;
	
	// JTable objects
	private final AbstractTableModel dataModel;
	private final JTable jtable;
	private JScrollPane pane;

	/**
	 *  Constructs the table
	 */
	public MoveHistoryTable(final int width, final int height)
	{
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setBorder(BorderFactory.createTitledBorder("Move History"));
		
		addComponentListener(new ResizeListener());
		
		table = new TableRow[0];
		
		dataModel = new AbstractTableModel() 
		{
			private static final long serialVersionUID = -1L;

			@Override
			public int getColumnCount() {
				return 3;
			}

			@Override
			public int getRowCount() {
				return table.length;
			}

			@Override
			public boolean isCellEditable(final int row, final int column) {
				return false;
			}

			@Override
			public Object getValueAt(final int row, final int col) {
				// A null entry can occur when replay in updateList fails partway and leaves later
				// slots unfilled; such cells show empty.
				if (table == null)
					return null;
				if (row >= table.length)
					return null;
				if (table[row] == null)
					return null;
				
				switch (col){
				
					case 0:	
						return table[row].moveNumber;
	
					case 1:
						return table[row].moveOwner;
						
					case 2:
						return table[row].moveValue;					
				} 
				return null;
			}

			@Override
			public String getColumnName(final int col) {
				switch (col) {
				
				case 0:
					return "No.";
					
				case 1:
					return "Player";
				
				case 2:
					return "Move";
				}
				return null;
			}
		};
		jtable = new JTable();
		jtable.setModel(dataModel);
		jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Columns and row heights are packed here for the empty table and again after every
		// update, since the content width changes.
		TableUtility.packColumn(jtable, 0, 10, 10);
		TableUtility.packColumn(jtable, 1, 10, 10);
		TableUtility.packColumn(jtable, 2, 10, 10);
		TableUtility.setRowHeights(jtable);
		pane = new JScrollPane(jtable, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jtable.getSelectionModel().addListSelectionListener(this);
		add(pane);
		
		validate();
		repaint();
		
		Context.put("moveHistoryList", this);

	}

	/**
	 * Updates list of moves taken so far, replaying them from the initial state of the current domain.
	 * The table shows one move per row.
	 */
	public void updateList()
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			final Exception e = new RuntimeException("Event dispatched from wrong thread!");
			e.printStackTrace();
			System.exit(1);
		}
		
		try
		{
			final String[] moves = Context.getDomainWrapper().movesSoFar();
			final Domain domain = Context.getDomainWrapper().initialState().deepCopy();
			
			table = new TableRow[moves.length];
			for (int i = 0; i < moves.length; ++i)
			{
				final String action = moves[i];
				// Read before the action is applied, so the row names the player who made this
				// move rather than whoever moves after it.
				final String decisionMaker = domain.getOwnerName();

				DomainUtils.applyAction(domain, action);
				// The fog-of-war test runs on the state after the move; numbering is 1-based, so
				// moves[0] becomes row "1".
				table[i] = new TableRow("" + (i+1), domain.isFogOfWar() ? "(hidden)" : action, decisionMaker);
			}
			// The model is notified only once the whole array is built; validating the pane
			// afterwards updates the scrollbar maximum for the new rows before scrolling to the
			// bottom.
			dataModel.fireTableDataChanged();
			TableUtility.packColumn(jtable, 0, 10, 10);
			TableUtility.packColumn(jtable, 1, 10, 10);
			TableUtility.packColumn(jtable, 2, 10, 10);
			TableUtility.setRowHeights(jtable);
			pane.validate();
			final JScrollBar vertical = pane.getVerticalScrollBar();
			vertical.setValue(vertical.getMaximum());
		}
		catch (final Exception e)
		{
			// Failures during replay are only printed; the new, partly filled array stays in
			// place, but the model is not notified.
			e.printStackTrace();
		}
	}
	
	class ResizeListener extends ComponentAdapter {

		@Override
		public void componentResized(final ComponentEvent e) {
			
		}
	}

	/** {@inheritDoc} */
	@Override
	public void valueChanged(final ListSelectionEvent e)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			final Exception ex = new RuntimeException("Event dispatched from wrong thread!");
			ex.printStackTrace();
			System.exit(1);
		}

		final int row = jtable.getSelectedRow();
		
	    //  Ignore extra messages when user changes position while we are busy.
		if (row != -1 && !e.getValueIsAdjusting() && !ActorManager.isBusy()) 
		{
	    	// Deferred so playForward and the view refresh run after this selection event has
	    	// finished dispatching; row is the 0-based table index, so selecting the row labelled
	    	// "3" passes 2.
	    	SwingUtilities.invokeLater(new Runnable()
	    	{
				@Override
				public void run() {
					final DomainWrapper dw = Context.getDomainWrapper();
					final String message = dw.playForward(row);
					DisplayController.enableDisableControls();
					DisplayController.refreshView(message);
				}	    		
	    	});
		}
	}

}
