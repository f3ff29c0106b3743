/*
 * Builds a JTable over the package's TableModel, with renderers for String[] and JButton cells and
 * a mouse listener for button clicks, then sizes it. replaceCells later swaps the data of a table
 * built this way and sizes it again. Sizing packs each column to its content and caps the
 * scrollable viewport at the given width and height.
 */
package aiai.core.swing.table;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;

public final class JTableThatWorks
{
    private static final int scrollbarW = (Integer) UIManager.get("ScrollBar.width");

    /**
     * headers.length sets how many columns get packed, so it should match the row width in cells.
     */
    public static JTable createJTable( final int minWidth,
                                       final int minHeight,
                                       final String[] headers,
                                       final Object[][] cells )
    {
        final TableModel tm = new TableModel(headers,cells);
        final JTable table = new JTable(tm);
        table.setDefaultRenderer( String[].class, new StringArrayTableCellRenderer() );
        table.addMouseListener(new TableButtonMouseListener(table));
        table.setDefaultRenderer(JButton.class, new ButtonTableCellRenderer());
        packTable( minWidth, minHeight, headers.length, table );
        return table;
    }

    private static void packTable(int minWidth, int minHeight, int colCount, JTable table) {
        for( int col=0;col<colCount;col++)
            TableUtility.packColumn(table,col,10,10);
        // Math.min makes minWidth and minHeight upper limits: a table needing 900 pixels with
        // minWidth 600 gets a 610-pixel viewport after the 10 pixels of padding.
        final int height = Math.min( TableUtility.calcTableHeight(table), minHeight );
        final int width = Math.min( TableUtility.calcTotalTableWidth(table,10,10), minWidth );
        table.setPreferredScrollableViewportSize(new Dimension(width+10,height));
        // Columns keep their packed widths instead of stretching to fit, so a wide table scrolls
        // horizontally.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    public static void replaceCells( final int minWidth,
                                     final int minHeight,
                                     final JTable table,
                                     final Object[][] cells )
    {
        // The cast requires a table that uses this package's TableModel, as createJTable sets up.
        final TableModel tm = (TableModel) table.getModel();
        tm.setCells( cells );
        // The column count comes from the first row, so an empty cell array skips packing and
        // keeps the old widths.
        if( cells.length > 0 )
            packTable( minWidth, minHeight, cells[0].length, table );
        tm.fireTableDataChanged();
        table.invalidate();
    }


}
