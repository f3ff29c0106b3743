/*
 * Builds and shows the application's main frame and restores its saved position and size. run sets
 * the domain in Context and then calls createAndShowGUI, which adds the menu bar, the domain view
 * with a side bar and a status bar, and registers the frame in Context. Window geometry is read
 * from and written to Context under the "formLast" keys, and savePosition writes it back. setTitle
 * changes the frame title once it exists.
 */
package aiai.gui;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.i8n.InternationalText;
import aiai.core.icons.main.AiAiImage;
import aiai.core.utility.Environment;
import aiai.gui.menus.AIMenu;
import aiai.gui.menus.CategoriesMenu;
import aiai.gui.menus.DebugMenu;
import aiai.gui.menus.FileMenu;
import aiai.gui.menus.GameAnalysisMenu;
import aiai.gui.menus.GameMenu;
import aiai.gui.menus.HelpMenu;
import aiai.gui.menus.PositionAnalysisMenu;
import aiai.gui.menus.ReportsMenu;
import aiai.gui.menus.ResearchMenu;
import aiai.gui.menus.SettingsMenu;
import aiai.gui.menus.TuningMenu;
import aiai.gui.sidebar.TabbedSideBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import springutils.GuiGlobals;

public class MainWindow implements Runnable
{
	private static JMenuBar mainMenuBar;
	static JFrame frame;
	
	@Override
	public void run()
	{
	   // Catches any Throwable during start-up. Collected startup errors are shown if there are
	   // any; otherwise a dialog gives the message, exception type and full stack trace.
	   try { Context.setDomain();  createAndShowGUI(); }
	   catch (Throwable t)
	   {
		   if (Context.startupErrors != null)
		   {
			   Context.startupErrors.displayMessage();
		   }
		   else
		   {
			   t.printStackTrace();
			   StringWriter errors = new StringWriter();
			   t.printStackTrace(new PrintWriter(errors));
	
			   JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Please email a screen grab of this message to developer@mail.example\nMessage: " + t.getMessage() + "\nType: " + t.getClass().getSimpleName() + "\nStack: " + errors.toString(), "Ai Ai failed with a fatal error", JOptionPane.ERROR_MESSAGE);
		    }
	   }
	}

	private static void createAndShowGUI() throws Exception
	{
		frame  = new JFrame(formattedName(InternationalText.get("$GGP", "General Game Player")));
        // Registered as the default dialog parent before the menus and views are built, so dialogs
        // opened during set-up have a parent.
        GuiGlobals.setDefaultDialogParent(frame);
        
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		frame.getContentPane().setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.PAGE_AXIS));

		JFrame.setDefaultLookAndFeelDecorated(true);

		frame.setIconImage(AiAiImage.image());

	    JPanel panel = new JPanel();
	    panel.setLayout(new BorderLayout());

	    int w, h, x, y;
	    boolean maximise;
	    Dimension d = Environment.getScaledScreenResolution();
	    
	    int screenW = (int)d.getWidth(), screenH = (int)d.getHeight();
	    
	    // Width is at least 800 and height at least 640, defaulting to 90% of the screen; the
	    // position is clamped between 0 and the space left on screen. On a 1920x1080 screen the
	    // defaults are 1728x972 at (96, 54).
	    w = Math.max(800, Context.get("formLastWidth", (int)(screenW*0.9)));
	    h = Math.max(640, Context.get("formLastHeight", (int)(screenH*0.9)));
	    x = Math.min(screenW - w, Math.max(0, Context.get("formLastX", (screenW - w)/2)));
	    y = Math.min(screenH - h, Math.max(0, Context.get("formLastY", (screenH - h)/2)));
	    maximise = Context.get("formLastMaximised", false);

	    mainMenuBar = new JMenuBar();

	    frame.setJMenuBar(mainMenuBar);

	    FileMenu.createMenu(mainMenuBar);
	    GameMenu.createMenu(mainMenuBar);
	    CategoriesMenu.createMenu(mainMenuBar);
	    AIMenu.createMenu(mainMenuBar);
	    SettingsMenu.createMenu(mainMenuBar);
	    GameAnalysisMenu.createMenu(mainMenuBar);
	    PositionAnalysisMenu.createMenu(mainMenuBar);
	    ReportsMenu.createMenu(mainMenuBar);
	    TuningMenu.createMenu(mainMenuBar);
	    ResearchMenu.createMenu(mainMenuBar);
		DebugMenu.createMenu(mainMenuBar);
	    HelpMenu.createMenu(mainMenuBar);
	    frame.getContentPane().add(panel);
	
	    // The domain view gets four fifths of the width and the side bar one fifth, each minus the
	    // menu bar height and the predicted status bar height.
	    DomainView domView = new DomainView(w*4/5, h-mainMenuBar.getHeight()-StatusBar.predictHeight());
	    
		panel.add(domView, BorderLayout.CENTER);
	    Component stateBar = new TabbedSideBar(w/5, h-mainMenuBar.getHeight()-StatusBar.predictHeight());
	    panel.add(stateBar, BorderLayout.LINE_END);
	
	    StatusBar statusBar = new StatusBar();
	    frame.getContentPane().add(statusBar);
	
	    try
	    {
	    	// A failure while refreshing controls or the title is only printed, so the window is
	    	// still shown.
	    	DisplayController.enableDisableControls();
            DisplayController.refreshView("");
	    	setTitle(Context.getDomainWrapper().titleDescription());
	    }
	    catch (Exception e) { e.printStackTrace(); }

	    frame.pack();
	    if (maximise)
	    {
	    	frame.setExtendedState(frame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
	    }
	    else
	    {
	        frame.setSize(w, h);
            frame.setLocation(x, y);
	    }
	    // Saves the starting geometry right away, so the stored values match what was actually
	    // applied.
	    MainWindow.savePosition();
	    
	    frame.validate();
	    frame.repaint();
	    frame.setVisible(true);
	    
	    frame.addWindowStateListener(new WindowAdapter() {
	     @Override
	     public void windowStateChanged(WindowEvent arg0) {
	      if ((arg0.getNewState()&Frame.MAXIMIZED_BOTH)==Frame.MAXIMIZED_BOTH) {
	       return;
	      }
	      
	      // When not maximised, the frame cannot shrink below 250 pixels plus a quarter of the
	      // screen in each direction; on a 1920x1080 screen that is 730x520.
	      int minW = 250+Toolkit.getDefaultToolkit().getScreenSize().width/4;
	      int minH = 250+Toolkit.getDefaultToolkit().getScreenSize().height/4;
	      if (frame.getWidth()<minW||frame.getHeight()<minH) {
	       frame.setSize(minW,minH);
	      }
	     }
	    });

	    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new DomainKeyEventDispatcher());

	    // Other classes look up the frame under this key, as LargeTreeViewer does for its owner.
	    Context.put("mainWindow", frame);
	}
	
	/**
	 * Fills the localized format with the program version and the suffix, in that order.
	 */
	private static String formattedName(String suffix)
	{
		String formatStr = InternationalText.get("$PROGRAM_NAME", "Ai Ai %s %s");
		return String.format(formatStr, "6.1.0", suffix);
	}

	/**
	 * Looks the path up as a class-relative resource; if it is not found, it prints an error and
	 * loads the path as a file name instead.
	 */
	protected static ImageIcon createImageIcon(String path)
	{
	    URL imgURL = MainWindow.class.getResource(path);
	    if (imgURL != null)
	    {
	        return new ImageIcon(imgURL);
	    }
	    else
	    {
	        System.err.println("Couldn't find image file: " + path);
	        return new ImageIcon(path);
	    }
	}

	/**
	 * Does nothing until the frame exists; a null or empty suffix gives back the default localized
	 * title.
	 */
	public final static void setTitle(String suffix)
	{
		if (frame != null)
		{
			if (suffix == null || suffix.isEmpty())
			{
				frame.setTitle(formattedName(InternationalText.get("$GGP", "General Game Player")));
			}
			else
			{
				frame.setTitle(formattedName(suffix));
			}
		
		}
	}

	public final static void savePosition()
	{
		Point pos = frame.getLocation();
		// If x or y is 0 or negative, nothing is saved, including the size and maximised state.
		if (pos.getX() > 0 && pos.getY() > 0) // only store positive positions
		{
			Context.put("formLastX", (int) pos.getX());
			Context.put("formLastY", (int) pos.getY());
			
			Dimension dim = frame.getSize();
			Context.put("formLastWidth", (int) dim.getWidth());
			Context.put("formLastHeight", (int) dim.getHeight());
			// Any set bit of MAXIMIZED_BOTH counts as maximised.
			boolean isMax = (frame.getExtendedState() & JFrame.MAXIMIZED_BOTH) > 0;
			Context.put("formLastMaximised", isMax);
		}
	}
}
