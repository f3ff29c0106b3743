package springutils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.Spring;
import javax.swing.SpringLayout;

import aiai.core.swing.Utils;

/**
 * Helpers for SpringLayout.
 */
public final class SpringUtilities
{
	private SpringUtilities() {}

	/**
	 * Lays out the first rows * cols children of parent (whose layout must be a SpringLayout) as a
	 * grid, row by row: each column as wide as its widest cell, each row as tall as its tallest.
	 *
	 * @param initialX left margin
	 * @param initialY top margin
	 * @param xPad gap between columns (and right margin)
	 * @param yPad gap between rows (and bottom margin)
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad)
	{
		// Throws ClassCastException unless the layout is a SpringLayout.
		SpringLayout layout = (SpringLayout) parent.getLayout();

		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++)
		{
			Spring width = Spring.constant(0);
			// parent must hold at least rows*cols components, or getComponent throws. Component
			// r*cols+c is the cell at row r, column c.
			for (int r = 0; r < rows; r++)
				width = Spring.max(width, layout.getConstraints(parent.getComponent(r * cols + c)).getWidth());
			for (int r = 0; r < rows; r++)
			{
				SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(r * cols + c));
				cell.setX(x);
				cell.setWidth(width);
			}
			// The next column starts after this column's width plus xPad.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++)
		{
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++)
				height = Spring.max(height, layout.getConstraints(parent.getComponent(r * cols + c)).getHeight());
			for (int c = 0; c < cols; c++)
			{
				SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(r * cols + c));
				cell.setY(y);
				cell.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		// Pinning the parent's SOUTH and EAST to the running totals sizes it to the grid plus a
		// trailing yPad and xPad.
		SpringLayout.Constraints whole = layout.getConstraints(parent);
		whole.setConstraint(SpringLayout.SOUTH, y);
		whole.setConstraint(SpringLayout.EAST, x);
	}

	public static Component leftJustify(JComponent c)
	{
		// Passes straight to the core Utils helper.
		return Utils.leftJustify(c);
	}
}
