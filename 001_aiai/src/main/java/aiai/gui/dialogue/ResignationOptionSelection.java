/*
 * Shows an application-modal dialog with two sliders, for the resignation and draw horizons, each
 * preset from the context and ranging from -1 to 9. OK copies both slider positions into public
 * fields, and Cancel sets userCancelled. Both only hide the dialog, so the caller reads the fields
 * once setVisible(true) returns.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.gui.utility.ControlUtilities;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class ResignationOptionSelection extends JDialog implements ActionListener {
	private static final long serialVersionUID = 4013642795801473464L;
	private static final String BUTTON_TEXT_OK = "OK";
	private static final String BUTTON_TEXT_CANCEL = "Cancel";
	JSlider winHorizon;
	JSlider drawHorizon;
	/**
	 * OK sets this back to false, so a reused dialog reflects the last button pressed.
	 */
	public boolean userCancelled = false;
	/**
	 * Holds -1 until OK copies the slider position in; -1 is also the slider setting the small
	 * print calls off.
	 */
	public int winHorizonValue = -1;
	public int drawHorizonValue = -1;
	public String uniquenessSel = "global";

	public ResignationOptionSelection() {
		super(Context.<Frame> get("mainWindow"), "Random Army selection", ModalityType.APPLICATION_MODAL);
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS));
		this.getContentPane().add(top);

		top.add(ControlUtilities.leftJustify(new JLabel("Resignation horizon (GUCT, Hybrid, AlphaBeta)")));
		// -1 is the fallback passed with the key and is also the slider minimum.
		int value = Context.get("resignationHorizon", -1) ;
		System.out.println("resignationHorizon="+value);
		// JSlider throws IllegalArgumentException if a stored value falls outside -1 to 9.
		this.winHorizon = new JSlider(-1, 9, value);
		// A spacing of 1 with painted labels numbers every position from -1 to 9.
		this.winHorizon.setMajorTickSpacing(1);
		this.winHorizon.setPaintTicks(true);
		this.winHorizon.setPaintLabels(true);
		top.add(this.winHorizon);
		top.add(Box.createVerticalStrut(20));
		top.add(ControlUtilities.leftJustify(new JLabel("Draw horizon (GUCT, Hybrid)")));
		value = Context.get("drawHorizon", -1) ;
		System.out.println("drawHorizon="+value);
		this.drawHorizon = new JSlider(-1, 9, value);
		this.drawHorizon.setMajorTickSpacing(1);
		this.drawHorizon.setPaintTicks(true);
		this.drawHorizon.setPaintLabels(true);
		top.add(this.drawHorizon);
		top.add(Box.createVerticalStrut(20));
		JLabel small = new JLabel("<HTML><P>Small Print:<UL>"
				+ "<LI>Some games may override these settings</LI>"
				+ "<LI>AlphaBeta AIs can't detect draws</LI>"
				+ "<LI>Choose -1 for OFF</LI>"
				+ "</UL></P></HTML>");
		top.add(ControlUtilities.leftJustify(small)) ;
		JPanel buttonArea = new JPanel();
		buttonArea.setLayout(new BoxLayout(buttonArea, BoxLayout.LINE_AXIS));
		top.add(buttonArea);

		JButton b1 = new JButton(BUTTON_TEXT_OK);
		b1.setActionCommand(BUTTON_TEXT_OK);
		b1.addActionListener(this);
		buttonArea.add(b1);
		JButton b2 = new JButton(BUTTON_TEXT_CANCEL);
		b2.setActionCommand(BUTTON_TEXT_CANCEL);
		b2.addActionListener(this);
		buttonArea.add(b2);
		this.pack();
		this.setLocationRelativeTo(Context.<Frame> get("mainWindow"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		switch (e.getActionCommand()) {
			case BUTTON_TEXT_OK: {
					this.winHorizonValue = this.winHorizon.getValue();
					this.drawHorizonValue = this.drawHorizon.getValue();
					this.userCancelled = false;
					setVisible(false);
					break;
				}
			case BUTTON_TEXT_CANCEL: {
					this.userCancelled = true;
					setVisible(false);
					break;
				}
			default:
				// Nothing here catches this, so an unknown command propagates out of the listener.
				throw new UnsupportedOperationException(
						"Unexpected message " + e.getActionCommand() + " in actionPerformed");
		}
	}

}
