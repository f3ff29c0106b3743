/*
 * Gathers runtime and platform details into one text block and shows it in a scrolling dialogue
 * when the menu action fires. actionPerformed builds the text afresh through systemInfo on every
 * call, so the memory figures are those at the moment the item is chosen.
 */
package aiai.gui.menus.optionprovider.info;

import aiai.Utility;
import aiai.core.utility.Environment;
import aiai.core.utility.FileUtils;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JDialog;

/**
 * Java version, memory, screen, application folder and system properties.
 */
public class SystemInfoOption extends CommonOptionProvider {

	private static final String ACTION_NAME = "System information...";
	private static final long serialVersionUID = -2694185939541096431L;
	/**
	 * Bytes per mebibyte; the memory figures use integer division by it, so 1,572,864 bytes is
	 * shown as 1.
	 */
	private static final long MB = 1024 * 1024;

	public SystemInfoOption() {
      super(ACTION_NAME,null,ACTION_NAME,-1,null,OptionAccessType.ANY_DEV);
	}

    @Override
    public void actionPerformed(ActionEvent e) {
		JDialog d = new ScrollingTextDialogue("System information", systemInfo());
		d.setVisible(true);
    }

    static String systemInfo() {
    	Runtime rt = Runtime.getRuntime();
		StringBuilder sb = new StringBuilder();
		// Utility's own version text comes first, with the raw java.version property in brackets
		// after it.
		sb.append("Java version: ").append(Utility.getJavaVersion()).append(" (").append(System.getProperty("java.version")).append(")\n");
		sb.append("Processors: ").append(rt.availableProcessors()).append('\n');
		sb.append("Memory (MB): max ").append(rt.maxMemory() / MB).append(", total ").append(rt.totalMemory() / MB)
			.append(", free ").append(rt.freeMemory() / MB).append(Environment.isLowMemory() ? " (low memory mode)" : "").append('\n');
		sb.append("Screen: ").append(Environment.getScaledScreenResolution()).append('\n');
		sb.append("Application folder: ").append(FileUtils.getAppLocation()).append("\n\n");
		// Copying the properties into a TreeMap sorts them by key, so the listing is alphabetical
		// however the platform stores them.
		for (Map.Entry<Object, Object> p : new TreeMap<>(System.getProperties()).entrySet())
			sb.append(p.getKey()).append(" = ").append(p.getValue()).append('\n');
		return sb.toString();
    }
}
