package aiai.gui.sidebar;

import aiai.Context;
import aiai.gui.RulesPane;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 *  Collection of tabbed panels at the side of the display 
 */
public class TabbedSideBar extends JTabbedPane
{

	private static final long serialVersionUID = 7813021729796043911L;
	
	public TabbedSideBar(final int width, final int height)
	{
		// A height of -1 fixes only the preferred width and leaves the height to the layout.
		setPreferredSize(new Dimension(width, -1));
		
		// Player info list at top
		final GameInfo playerInfo = new GameInfo(width, height);
		
		final JScrollPane piPane = new JScrollPane(playerInfo); 
		piPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		addTab("Players", null, piPane, "Player Information");
		
		// Rules (if we have them)
		if ((boolean) Context.get("ShowRules", false))
		{
			final RulesPane rulesBox = new RulesPane();
			final JScrollPane descriptionPane = new JScrollPane(rulesBox); 
			descriptionPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			addTab("Rules", null, descriptionPane, "Rules");
			Context.put("rulesDescription", rulesBox);
			Context.put("rulesDescriptionScroller", descriptionPane);			
		}
		
	 // History table of recent moves
		if ((boolean) Context.get("ShowHistory", false))
		{
			// The history table gets its size from the width alone, so the height argument of the
			// sidebar is not used here.
			final JComponent component = new MoveHistoryTable(width-50, width/3);
			final JScrollPane pane = new JScrollPane(component);
			pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			addTab("History", null, pane, "Move history");
		}
		
		// Move analyser (if we have one)
		if ((boolean) Context.get("ShowSearchTable", false))
		{
			// The tree is given 30 visible rows and a width 20 px narrower than the sidebar to
			// leave room for the scroll bar.
			final JComponent component = new MoveAnalysisJTree(30, width-20);
			addTab("Analysis", null, component, "Analysis from last AI run");
		}
		
		// Search tree visualisation (if we have one)
		if ((boolean) Context.get("ShowSearchTree", false))
		{
			final JComponent component = new MoveAnalysisTreeView();
			component.setAlignmentX(0.5f);  // In horizontal layout, centre the view
			addTab("Tree", null, component, "Visualisation of last AI run");			
			Context.put("searchVisualiser", component);
		}
		
		// Background tasks panel, for advanced access only
		if (OptionAccessType.ADVANCED.isAccessible())
		{
			final JPanel bg = new JPanel();
			final JScrollPane pane = new JScrollPane(bg);
			pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			addTab("Tasks", null, pane, "Background processes");
			Context.put("backgroundProcesses", bg);
		}

		validate();
		repaint();

		Context.put("sidePanel", this);
	}

	/** 
	 * Update anything in the sidebar that should deal with a new game being loaded
	 */
	public static void gameChanged()
	{
		// The lookup is null when the rules tab was not created, so the check is required.
		RulesPane textBox = (RulesPane)Context.get("rulesDescription");
		if (textBox != null)
		{
			textBox.refreshRules();
		}

	}

	
}
