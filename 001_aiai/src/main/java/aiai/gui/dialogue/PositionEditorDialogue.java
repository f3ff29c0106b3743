/*
 * Builds an application-modal position editor that hosts a PositionEditorPanel above a row of
 * buttons, which starts with only Close. The panel is given the dialog itself, and resetButtons
 * rebuilds the row. Each recognized command hides the dialog without disposing it.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.skin.DisplayFlag;
import aiai.gui.PositionEditorPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class PositionEditorDialogue extends JDialog implements ActionListener {

	private static final long serialVersionUID = 7462310788145335233L;
	private static final String APPLY = "Apply (no AI)";
	private static final String CLOSE = "Close";
	private final PositionEditorPanel view;
	private final JPanel buttonPanel;
	private final JButton close;

	public PositionEditorDialogue() {
		super(Context.<Frame> get("mainWindow"), "Position Editor", ModalityType.APPLICATION_MODAL);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
		this.getContentPane().add(topPanel);
		String[] keys = DisplayFlag.mglKeys() ;
		Map<String,Object> map = Context.get(keys) ;
		EnumSet<DisplayFlag> flags = DisplayFlag.flagsFromMgl(map) ;
		flags.add(DisplayFlag.AVAILABLE_MOVE) ;
		this.view = new PositionEditorPanel(this) ;
		topPanel.add(this.view);
		this.buttonPanel = new JPanel();
		this.buttonPanel.setLayout(new BoxLayout(this.buttonPanel,BoxLayout.LINE_AXIS)) ;
		topPanel.add(this.buttonPanel);
		this.close = new JButton(CLOSE);
		this.close.setActionCommand(CLOSE);
		this.close.addActionListener(this);
		this.buttonPanel.add(this.close);

		this.pack();
		this.setLocationRelativeTo(Context.<Frame> get("mainWindow"));
	}

	/**
	 * Empties the button row, restores Close as its only button, and returns the row so the caller
	 * can add further buttons after Close.
	 */
	public JPanel resetButtons() {
		this.buttonPanel.removeAll();
		this.buttonPanel.add(this.close);
		return this.buttonPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			switch (e.getActionCommand()) {
			// APPLY and CLOSE both only hide the dialog. The window is disposed only when it is
			// closed from its frame. An unknown command throws below, and the catch prints it.
			case APPLY: {
					setVisible(false);
					break;
				}
			case CLOSE: {
					setVisible(false);
					break;
				}
			default:
				throw new UnsupportedOperationException(
						"Unexpected message " + e.getActionCommand() + " in actionPerformed");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
