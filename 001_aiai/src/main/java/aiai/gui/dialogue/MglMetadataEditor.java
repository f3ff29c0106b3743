/*
 * Loads the mgl file chosen in the combo box into a JSON map and fills a text field from its
 * detail section for each key. On Save, the trimmed field values go back into that same map, and
 * the whole map is written to the selected path. A field key is either a detail key or
 * MglConstants.CATEGORIES plus a dot plus a category key. Load resolves that key as a path inside
 * detail, and Save splits it at the first dot. The definition field links load and save: a failed
 * read sets it to null, and Save then does nothing.
 */
package aiai.gui.dialogue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.MglConstants;
import aiai.core.utility.json.JSONUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import springutils.GuiGlobals;

/**
 * Walks through the game definitions, editing the metadata (name, author, description and
 * categories) of each and saving it back to its file.
 */
public class MglMetadataEditor extends JDialog
{
	private static final long serialVersionUID = 4710546116311622411L;

	private static final String[] DETAIL_KEYS = { MglConstants.NAME, MglConstants.AUTHOR, MglConstants.DESCRIPTION };
	private static final String[] CATEGORY_KEYS = { MglConstants.CATEGORY_PLAY, MglConstants.CATEGORY_FAMILY,
			MglConstants.CATEGORY_MECHANISM, MglConstants.CATEGORY_COMPONENTS, MglConstants.CATEGORY_IMPLEMENTATION };

	private final JComboBox<String> files;
	/**
	 * Insertion order keeps the map in grid order. Each key is the path that load reads and that
	 * save uses to pick the target map.
	 */
	private final Map<String, JTextField> fields = new LinkedHashMap<>();
	private Map<String, Object> definition;

	public MglMetadataEditor() throws Exception
	{
		super(GuiGlobals.getDefaultDialogParent(), "Categorise/Cleanup game definitions", ModalityType.MODELESS);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		List<String> names = FileUtils.findMatchingFiles("mgl", "mgl");
		Collections.sort(names);
		files = new JComboBox<>(names.toArray(new String[0]));
		files.addActionListener(e -> load());

		JPanel grid = new JPanel(new GridLayout(0, 2, 8, 4));
		for (String key : DETAIL_KEYS)
			addField(grid, key);
		for (String key : CATEGORY_KEYS)
			addField(grid, MglConstants.CATEGORIES + "." + key);

		JButton save = new JButton("Save");
		save.addActionListener(e -> save());
		JButton next = new JButton("Next");
		// Math.min keeps the index on the last file, so Next does not run past the end of the
		// list.
		next.addActionListener(e -> files.setSelectedIndex(Math.min(files.getItemCount() - 1, files.getSelectedIndex() + 1)));
		JPanel buttons = new JPanel();
		buttons.add(save);
		buttons.add(next);

		add(files, BorderLayout.NORTH);
		add(grid, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Fills the fields for the first file before pack, so the dialogue opens showing it.
		load();
		pack();
		setLocationRelativeTo(getOwner());
	}

	private void addField(JPanel grid, String key)
	{
		JTextField f = new JTextField(40);
		fields.put(key, f);
		grid.add(new JLabel(key));
		grid.add(f);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> detail()
	{
		// Creates an empty detail section when the file has none, so load and save always have a
		// map to work on; the addition stays in memory until Save writes it.
		return (Map<String, Object>) definition.computeIfAbsent(MglConstants.DETAIL, k -> new LinkedHashMap<String, Object>());
	}

	private void load()
	{
		String file = (String) files.getSelectedItem();
		if (file == null) return;
		try
		{
			definition = JSONUtilities.stringToMap(FileUtils.loadResFile(file));
			for (Map.Entry<String, JTextField> e : fields.entrySet())
			{
				// A key such as CATEGORIES plus ".x" walks into the nested categories map; a
				// missing value shows as an empty field.
				Object v = JSONUtilities.objectFromPath(detail(), e.getKey());
				e.getValue().setText(v == null ? "" : v.toString());
			}
		}
		catch (Exception ex)
		{
			// The fields still hold the previous file's text, and a null definition stops Save
			// from writing that text under the failed file's name.
			definition = null;
			JOptionPane.showMessageDialog(this, "Cannot read " + file + ": " + ex.getMessage());
		}
	}

	/** Writes the edited metadata into the definition, and the definition back to its file */
	@SuppressWarnings("unchecked")
	private void save()
	{
		if (definition == null) return;
		Map<String, Object> detail = detail();
		Map<String, Object> categories = (Map<String, Object>) detail.computeIfAbsent(MglConstants.CATEGORIES, k -> new LinkedHashMap<String, Object>());
		for (Map.Entry<String, JTextField> e : fields.entrySet())
		{
			String text = e.getValue().getText().trim();
			String key = e.getKey();
			// Category fields go to the nested map and all other fields go straight into detail.
			Map<String, Object> target = key.startsWith(MglConstants.CATEGORIES + ".") ? categories : detail;
			// For a key without a dot, indexOf gives -1 and substring(0) keeps the whole key. For
			// CATEGORIES plus ".x" only x is left, provided detail keys contain no dot.
			key = key.substring(key.indexOf('.') + 1);
			// A cleared field removes its key instead of storing an empty string. The categories
			// map itself stays, even when it is empty.
			if (text.isEmpty()) target.remove(key);
			else target.put(key, text);
		}
		try
		{
			// Writes to the listed name resolved as a file path, while load read it through
			// FileUtils.loadResFile. Only an IOException is caught here.
			Files.write(Paths.get((String) files.getSelectedItem()), DomainWrapper.jsonText(definition).getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(this, "Cannot save: " + ex.getMessage());
		}
	}
}
