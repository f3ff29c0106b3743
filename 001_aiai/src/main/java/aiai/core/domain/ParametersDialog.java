/*
 * Builds a modal dialog of labelled controls from a list of parameter maps, one grid row per
 * entry, and on OK reads each control back into the public selections map and into config. The
 * constructor fills four parallel arrays (keys, types, trueNames, controls) by entry position, and
 * actionPerformed walks the same indices, so their order must stay aligned. Option lists may show
 * display names while storing the matching entry of trueNames. A multiOption value is split on
 * commas across comma-split keys, and each piece is typed as an integer, boolean, list or string.
 * Each value goes with its key to JSONUtilities.setOjectByPath on config.
 */
package aiai.core.domain;

import aiai.core.utility.json.JSONUtilities;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import springutils.GuiGlobals;
import springutils.SpringUtilities;

public class ParametersDialog extends JDialog implements ActionListener {

	private static final String RANDOM_PLACEHOLDER = "(random)";
	private static final long serialVersionUID = 8402232678809373264L;
	private static final String BUTTON_TEXT_OK = "OK"; 
	private static final String BUTTON_TEXT_CANCEL = "Use Defaults"; 

	/*
	 * Each parameter entry is a map with a "key" (comma delimited for multiOption),
	 * a "type", a "label" and, depending on the type, "default", "min", "max",
	 * "text", "options" and "optionNames". An option named "(random)" is replaced
	 * by a randomly chosen option when the selections are applied.
	 */

	private static final String CONTROL_LABEL = "label";	
	private static final String CONTROL_TYPE = "type";	
	private static final String CONTROL_MIN = "min";	
	private static final String CONTROL_MAX = "max";	
	private static final String CONTROL_TEXT = "text";
	private static final String CONTROL_OPTION_KEYS = "options";
	private static final String CONTROL_OPTION_NAMES = "optionNames";
	private static final String CONTROL_DEFAULT = "default";
	private static final String CONTROL_KEY = "key";
	
	private static final String TYPE_MESSAGE = "message";
	private static final String TYPE_INTEGER = "integer";
	private static final String TYPE_BOOLEAN = "boolean";
	private static final String TYPE_MULTI_OPTION = "multiOption";
	private static final String TYPE_STRING_OPTION = "stringOption";
	private static final String TYPE_INTEGER_OPTION = "integerOption";
	private static final String TYPE_DOUBLE_OPTION = "doubleOption";
	private static final String TYPE_MASTERLIST = "masterList";
	private static final String TYPE_MASTERLIST_ALTNAMES = "masterListAltNames";
	
	/**
	 * Filled only when OK is pressed; because the dialog is application-modal, a caller can read
	 * it after setVisible(true) returns.
	 */
	public Map<String, Object> selections = new HashMap<String,Object>();
	
	private final String[] keys;
    private final String[] types;
    /**
     * Stored option values for the string, multiOption and masterList rows; the entry for other
     * row types stays null.
     */
    private final String[][] trueNames;
    private final JComponent[] controls;
    private final Object config;

    private static final int BORDER = 20;
    
	public ParametersDialog(Object config, List<Object> parameters) {
		super(GuiGlobals.getDefaultDialogParent(), JSONUtilities.findString(config, "name", "???") +" Parameters", Dialog.ModalityType.APPLICATION_MODAL);

        this.config = config;

        // Define the top-level panel and populate it with a parameter grid and an OK button
        JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS));
        getContentPane().add(top);

        JPanel grid = new JPanel();
        SpringLayout layout = new SpringLayout();
        grid.setLayout(layout);
        top.add(grid);
        
        this.keys = new String[parameters.size()];
        this.types = new String[parameters.size()];
        this.trueNames = new String[parameters.size()][];
        this.controls = new JComponent[parameters.size()];
        
        int ct = 0;
        for (Object o : parameters) {
        	// Each entry must be a map with a non-null type, because a switch on a null String
        	// throws NullPointerException.
        	Map<String, Object> pmap = (Map<String, Object>)o;
        	this.keys[ct] = (String)pmap.get(CONTROL_KEY);
        	this.types[ct] = (String)pmap.get(CONTROL_TYPE);
        	switch(this.types[ct]) {
        	case TYPE_BOOLEAN:
        		boolean def1 = JSONUtilities.findBoolean(pmap, CONTROL_DEFAULT, false);
        		controls[ct] = new JCheckBox();
        		((JCheckBox)controls[ct]).setSelected(def1);
        		break;
        	case TYPE_MESSAGE:
        		String msg = JSONUtilities.findString(pmap, CONTROL_TEXT, "");
        		controls[ct] = new JLabel(msg);
        		break;
        	case TYPE_INTEGER_OPTION:
        		// If the default is not among the options, setSelectedItem leaves the combo box on
        		// its first item.
        		int def2 = JSONUtilities.findInt(pmap, CONTROL_DEFAULT, -1);
        		int[] iraw = JSONUtilities.findIntArray(pmap, CONTROL_OPTION_KEYS);
        		Integer[] ivals = new Integer[iraw.length];
        		for (int i = 0; i < ivals.length; i++) {
        			ivals[i] = iraw[i];
        		}
        		controls[ct] = new JComboBox<Integer>(ivals);
        		((JComboBox<Integer>)controls[ct]).setSelectedItem(def2);
        		break;
        	case TYPE_DOUBLE_OPTION:
        		double def3 = JSONUtilities.findDouble(pmap, CONTROL_DEFAULT, -1);
        		double[] draw = JSONUtilities.findDoubleArray(pmap, CONTROL_OPTION_KEYS);
        		Double[] dvals = new Double[draw.length];
        		for (int i = 0; i < dvals.length; i++) {
        			dvals[i] = draw[i];
        		}
        		controls[ct] = new JComboBox<Double>(dvals);
        		((JComboBox<Double>)controls[ct]).setSelectedItem(def3);
        		break;
        	case TYPE_STRING_OPTION:
        	case TYPE_MULTI_OPTION:
        		String def4 = JSONUtilities.findString(pmap, CONTROL_DEFAULT, "");
        		this.trueNames[ct] = trim(JSONUtilities.findStringArray(pmap, CONTROL_OPTION_KEYS));
        		// Display names are optional; without them the stored names are shown, and the
        		// default must then match a stored name.
        		String[] vals = JSONUtilities.containsKey(pmap, CONTROL_OPTION_NAMES)?
        			trim(JSONUtilities.findStringArray(pmap, CONTROL_OPTION_NAMES)) :
        			trueNames[ct];
        		controls[ct] = new JComboBox<String>(vals);
        		((JComboBox<String>)controls[ct]).setSelectedItem(def4);
        		break;
        	case TYPE_MASTERLIST:
                def4 = JSONUtilities.findString(pmap, CONTROL_DEFAULT, "");
                // masterList rows take their options from the whole config rather than from the
                // entry, and unlike the other option types they are not trimmed.
                trueNames[ct] = JSONUtilities.findStringArray(config, TYPE_MASTERLIST);
                vals = JSONUtilities.containsKey(config, TYPE_MASTERLIST_ALTNAMES)?
                        JSONUtilities.findStringArray(config, TYPE_MASTERLIST_ALTNAMES) :
                            trueNames[ct];
                controls[ct] = new JComboBox<String>(vals);
                ((JComboBox<String>)controls[ct]).setSelectedItem(def4);
            	break;
        	case TYPE_INTEGER:
        		int min = JSONUtilities.findInt(pmap, CONTROL_MIN, -1);
        		int max = JSONUtilities.findInt(pmap, CONTROL_MAX, -1);
        		int def = JSONUtilities.findInt(pmap, CONTROL_DEFAULT, -1);
        		// Worked example: min 2 and max 5 give the options [2, 3, 4, 5], and a default of
        		// 4 selects index 4 - 2 = 2.
        		Integer[] opts = new Integer[max - min + 1];
        		for (int i = 0; i < opts.length; i++) {
        			opts[i] = i + min;
        		}
        		controls[ct] = new JComboBox<Integer>(opts);
        		((JComboBox<Integer>)controls[ct]).setSelectedIndex(def - min);
        		break;
        	}        	
        	
        	String label = (String)pmap.get(CONTROL_LABEL);
            JLabel l = new JLabel(label);
        	l.setLabelFor(controls[ct]);
            grid.add(l);
            grid.add(controls[ct]);
        	ct++;
        }
        
      //Lay out the grid panel.
        SpringUtilities.makeCompactGrid(grid,
                                        ct, 2,        	//rows, cols
                                        BORDER, BORDER,        //initX, initY
                                        BORDER, BORDER);       //xPad, yPad    	        
        
        // Add a area for clickable buttons to close the dialog
        JPanel buttonArea = new JPanel();
        buttonArea.setLayout(new BoxLayout(buttonArea, BoxLayout.LINE_AXIS));
        top.add(buttonArea);
        JButton okButton = new JButton(BUTTON_TEXT_OK);
        okButton.setActionCommand(BUTTON_TEXT_OK);
        okButton.addActionListener(this);
        buttonArea.add(okButton);

        
        // Set the size and center the dialog
        pack();
        setLocationRelativeTo(GuiGlobals.getDefaultDialogParent());
	}

	/**
	 * Trims in place and returns the same array, so the argument itself is changed.
	 */
	private static String[] trim(String[] array) {
		for (int idx = 0; idx < array.length; idx++) {
			array[idx] = array[idx].trim();
		}
		
		return array;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
        switch (e.getActionCommand()) {
        // Hides the dialog without touching selections or config.
        case BUTTON_TEXT_CANCEL:
            setVisible(false);
            break;
        case BUTTON_TEXT_OK:
        	for (int ct = 0; ct < keys.length; ct++) {
        		Object value = null;
        		switch(types[ct]) {
        		case TYPE_BOOLEAN:
            		value = ((JCheckBox)controls[ct]).isSelected();
        			addAndSet(keys[ct], value);
            		break;
            	case TYPE_INTEGER_OPTION:
            	case TYPE_DOUBLE_OPTION:
            		value = ((JComboBox<?>)controls[ct]).getSelectedItem();
        			addAndSet(keys[ct], value);
            		break;
               	case TYPE_STRING_OPTION:
            	case TYPE_MASTERLIST:
                	// This index is into the displayed list but is used to read trueNames, so both
                	// lists need the same length and order.
                	int idx = ((JComboBox<?>)controls[ct]).getSelectedIndex();
                	
                	// Iterate randomly until there is a non-placeholder name chosen.
                	value = trueNames[ct][idx];
                	// Each retry picks uniformly among all stored names, including the
                	// placeholder, until a real name comes up.
                	while (value.equals(RANDOM_PLACEHOLDER)) {
                		value = trueNames[ct][ThreadLocalRandom.current().nextInt(trueNames[ct].length)];
                	}
        			addAndSet(keys[ct], value);
            		break;
                case TYPE_MULTI_OPTION:
                	idx = ((JComboBox<?>)controls[ct]).getSelectedIndex();
                	
                	// Iterate randomly until there is a non-placeholder name chosen.
                	value = trueNames[ct][idx];
                	while (value.equals(RANDOM_PLACEHOLDER)) {
                		value = trueNames[ct][ThreadLocalRandom.current().nextInt(trueNames[ct].length)];
                	}
                	
                	// Parse for commas in the keys and for variations in the object type, as needed in JSON.
                	String[] ks = trim(keys[ct].split(","));
                	String[] values = trim(value.toString().split(","));
                	for (int i = 0; i < ks.length && i < values.length; i++) {
                		// The checks run in this order, so "1" becomes an int rather than a
                		// string, and "TRUE" becomes the boolean true because both the check and
                		// Boolean.parseBoolean ignore case.
                		if (isInteger(values[i])) {
                			int v = Integer.parseInt(values[i]);
                			addAndSet(ks[i], v);
                		} else if (isBoolean(values[i])) {
                			boolean v = Boolean.parseBoolean(values[i]);
                			addAndSet(ks[i], v);
                		} else if (isArray(values[i])) {
                			addAndSet(ks[i], toArray(values[i]));
                		} else {
                			addAndSet(ks[i], values[i]);
                		}
                	}
            		break;
            	case TYPE_MESSAGE:
            		break;
        		case TYPE_INTEGER:
        		// Besides integer rows, any unrecognised type is read as a combo box selection.
        		default:
             		value = ((JComboBox<?>)controls[ct]).getSelectedItem();
        			addAndSet(keys[ct], value);
        			break;
        		}
        	}

        	System.out.println("After conversion: ");
        	// Shows config after every write from this OK press has been made.
        	System.out.println(JSONUtilities.objectToString(config));	        	
        	
            setVisible(false);
            break;
        default:
            System.out.println("Unexpected message " + e.getActionCommand() + " in actionPerformed");
            break;
        }
	}
  
	/**
	 * Parses a bracketed list whose elements are separated by '!'. If the first element parses as
	 * an int, every element is stored as a Long, for example "[1!2]" gives [1L, 2L]. Otherwise the
	 * non-blank strings are kept, so "[]" gives an empty list.
	 */
	private static List<Object> toArray(String string) {
		List<Object> results = new ArrayList<Object>();
		String[] items = trim(string.replace("[", "").replace("]", "").split("\\!"));
		if (items.length == 0) {
			return results;
		} else if (isInteger(items[0])) {
			for (int i = 0; i < items.length; i++) {
				results.add(Long.valueOf(Integer.parseInt(items[i])));
			}
			return results;
		} else {
			for (String s : items) {
				if (!s.isBlank()) {
					results.add(s);
				}
			}
			return results;
		}
	}

	private static boolean isArray(String input) {
		if (input.startsWith("[") && input.endsWith("]")) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isBoolean(String input) {
		if ("true".equalsIgnoreCase(input) || "false".equalsIgnoreCase(input)) {
			return true;
		} else {	
			return false;
		}
	}

	/**
	 * Accepts what Integer.parseInt accepts, such as "-3" or "+5", but rejects "3.0" and values
	 * outside the int range.
	 */
	private static boolean isInteger(String input) {
		try {
			Integer.parseInt(input);
			return true;
		} catch (NumberFormatException e) {  
			return false;  
		}
	}

	private void addAndSet(String key, Object value) {
		// selections is updated before config, so a failed path write still leaves the value in
		// selections.
		selections.put(key, value);
		boolean success = JSONUtilities.setOjectByPath(config, key, value);
		
		if (!success) {
			System.out.println("ParametersDialog. Set " + key + " to " + value + (success? " succeeded": " failed"));
		}
	}
}
