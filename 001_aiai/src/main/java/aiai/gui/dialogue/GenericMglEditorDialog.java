/*
 * Builds a two-column form from a settings map, one row per entry: a check box for Boolean values
 * and a text field for everything else, with maps and lists shown as JSON text. On OK each field
 * is converted back to the type of the value it replaces, and the results are written into the
 * same map the caller passed, so the caller sees the changes without a return value. isCancelled
 * stays true unless OK succeeds.
 */
package aiai.gui.dialogue;

import aiai.core.utility.json.JSONUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import springutils.GuiGlobals;

/**
 * Modal form with one editor per entry of a settings map. OK writes the edited values back into
 * the same map, keeping each value's type; Cancel leaves the map alone and sets isCancelled.
 */
public class GenericMglEditorDialog extends JDialog
{
	private static final long serialVersionUID = -1707436917532911466L;

	/**
	 * Starts true so that closing the window by its frame also counts as a cancel.
	 */
	public boolean isCancelled = true;

	private final Map<String, Object> params;
	private final List<String> keys = new ArrayList<>();
	/**
	 * keys and editors are parallel lists filled in the map's iteration order; index i of one
	 * belongs to index i of the other.
	 */
	private final List<JComponent> editors = new ArrayList<>();

	public GenericMglEditorDialog(String title, Map<String, Object> params)
	{
		super(GuiGlobals.getDefaultDialogParent(), title, ModalityType.APPLICATION_MODAL);
		// a missing section (null) is edited as an empty one
		this.params = params == null ? Map.of() : params;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel grid = new JPanel(new GridLayout(0, 2, 8, 4));
		for (Map.Entry<String, Object> e : this.params.entrySet())
		{
			Object v = e.getValue();
			JComponent editor;
			if (v instanceof Boolean)
				editor = new JCheckBox("", (Boolean) v);
			else if (v instanceof Map<?, ?> || v instanceof List<?>)
				editor = new JTextField(JSONUtilities.objectToString(v), 30);
			else
				editor = new JTextField(v == null ? "" : v.toString(), 30);
			keys.add(e.getKey());
			editors.add(editor);
			grid.add(new JLabel(e.getKey()));
			grid.add(editor);
		}

		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			try
			{
				// Every value is converted before any is written, so one bad field throws before
				// the map changes and leaves it as it was.
				List<Object> values = new ArrayList<>();
				for (int i = 0; i < keys.size(); i++)
					values.add(valueOf(params.get(keys.get(i)), editors.get(i)));
				for (int i = 0; i < keys.size(); i++)
					params.put(keys.get(i), values.get(i));
				isCancelled = false;
				dispose();
			}
			catch (RuntimeException ex)
			{
				// A bad number or unreadable JSON keeps the dialog open with the message, so the
				// user can correct the field.
				JOptionPane.showMessageDialog(this, "Invalid value: " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);

		add(new JScrollPane(grid), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** The edited value, converted to the type of the old one */
	private static Object valueOf(Object old, JComponent editor)
	{
		if (editor instanceof JCheckBox)
			return ((JCheckBox) editor).isSelected();
		String s = ((JTextField) editor).getText().trim();
		// Parsed with the old value's type, so "3" stays an Integer for an Integer setting, while
		// "abc" throws NumberFormatException, which OK's handler catches.
		if (old instanceof Integer) return Integer.valueOf(s);
		if (old instanceof Long) return Long.valueOf(s);
		if (old instanceof Double) return Double.valueOf(s);
		if (old instanceof Float) return Float.valueOf(s);
		if (old instanceof Map<?, ?> || old instanceof List<?>)
		{
			Object json = JSONUtilities.stringToJSON(s);
			// Text that does not parse as JSON is refused instead of storing null in place of a
			// map or list.
			if (json == null) throw new IllegalArgumentException(s);
			return json;
		}
		// Strings, null and any other type come back as the trimmed text, so an entry that held
		// null becomes a String after OK.
		return s;
	}
}
