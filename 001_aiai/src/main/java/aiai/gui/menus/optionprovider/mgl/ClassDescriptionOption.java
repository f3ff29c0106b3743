/*
 * Lets the user pick one of the classes that MglDescriberLister reports as implementing
 * MglCompliant, then shows the text returned by that class's describeMe in a scrolling dialog. The
 * event handler hands off to classDef and prints the stack trace of any exception, so failures in
 * listing, reflection or instantiation never leave the handler.
 */
package aiai.gui.menus.optionprovider.mgl;

import aiai.core.MglCompliant;
import aiai.core.utility.MglDescriberLister;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ClassDescriptionOption extends CommonOptionProvider
{
	private static final long serialVersionUID = -5291498708164480887L;
	public ClassDescriptionOption()
	{
		super("Class Description...", null, "Class Description...", -1, null, OptionAccessType.NEVER);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			classDef();
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	private static void classDef() throws IOException, URISyntaxException, InstantiationException, IllegalAccessException, IllegalArgumentException, 
																		  InvocationTargetException, NoSuchMethodException, SecurityException
	{
		// Each prompt at index i is the canonical name of classes.get(i), so a position in the
		// prompts array maps straight back to its class.
		List<Class<MglCompliant>> classes = MglDescriberLister.implementingClasses(MglCompliant.class);
		String[] prompts = new String[classes.size()];
		
		for (int i=0; i < classes.size(); i++)
		{
			Class<MglCompliant> c = classes.get(i);
			prompts[i] = c.getCanonicalName();
		}
		// The first listed class is preselected in the choice dialog.
		String s = (String)JOptionPane.showInputDialog(
                    null,
                    "Select a class to describe",
                    "Select class",
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    prompts,
                    prompts[0]);

		// The dialog returns null when the user cancels or closes it.
		if ((s == null)) 
		{
			System.out.println("User cancelled action");
		    return;
		}
		// indexOf finds the chosen name's position; because prompts mirrors the class list, that
		// position selects the matching Class.
		int selection = Arrays.asList(prompts).indexOf(s); 
		Class<MglCompliant> c = classes.get(selection); 
		// The class needs a public no-argument constructor; otherwise getConstructor throws
		// NoSuchMethodException, which the event handler prints.
		String description = c.getConstructor().newInstance().describeMe();
		
		JDialog d = new ScrollingTextDialogue("Grid results", description);
		d.setVisible(true);
	}

}
