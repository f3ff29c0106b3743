/*
 * Shows a modeless dialog with an 800 by 800 palimpsest image of the wrapped game, a fade field
 * and a Save button. The image is first rendered in the constructor with the default fade. Each
 * edit of the fade field re-renders it on a background thread, using display flags built from the
 * context's mgl keys plus AVAILABLE_MOVE. The listener and those threads share renderSeq and
 * renderLock, so a stale render is skipped or its result dropped.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.skin.DisplayFlag;
import aiai.gui.utility.ExtraDialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PalimpsestDialogue extends JDialog implements ActionListener {
	private static final String SAVE = "Save...";
	private static final long serialVersionUID = -2894746316869134004L;
	private static final String GIF_WIDTH = "imageWidth";
	private static final String GIF_HEIGHT = "imageHeight";
	private static final String FADE = "fade";
	private static final int DEFAULT_FADE = 20;
	final DomainWrapper currentGame;
	final JLabel image;
	final JTextField lambda;
	/**
	 * Counts fade edits. Each background render captures its own number and renders or publishes
	 * only while the count still equals it. It is volatile so render threads see the latest count.
	 */
	private volatile int renderSeq;
	/**
	 * Held for a whole render, so no two renders of the game wrapper overlap.
	 */
	private final Object renderLock = new Object();

	public PalimpsestDialogue(DomainWrapper dw) {
		super(Context.<Frame> get("mainWindow"), "Game Review", ModalityType.MODELESS);
		this.currentGame = dw;
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.LINE_AXIS));
		this.getContentPane().add(topPanel);

		JPanel gameStuff = new JPanel();
		gameStuff.setLayout(new BoxLayout(gameStuff, BoxLayout.LINE_AXIS));
		topPanel.add(gameStuff);

		JPanel params = new JPanel();
		params.setLayout(new BoxLayout(params, BoxLayout.PAGE_AXIS));
		gameStuff.add(params);

		params.add(new JLabel("Fade (range 0-255)"));
		this.lambda = new JTextField(Integer.toString(DEFAULT_FADE), 5);
		// Caps the field at its five-column preferred size so the vertical BoxLayout does not
		// stretch it.
		this.lambda.setMaximumSize(this.lambda.getPreferredSize());
		params.add(this.lambda);
		params.add(Box.createVerticalGlue());
		JButton button = new JButton("Save...");
		params.add(button);
		button.setActionCommand(SAVE);
		button.setToolTipText("Save palimpsest");
		button.addActionListener(this);

		this.lambda.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent e) {
				this.updateImage();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				this.updateImage();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				this.updateImage();
			}

			public void updateImage() {
				try {
					String[] keys = DisplayFlag.mglKeys() ;
					Map<String,Object> map = Context.get(keys) ;
					EnumSet<DisplayFlag> flags = DisplayFlag.flagsFromMgl(map) ;
					flags.add(DisplayFlag.AVAILABLE_MOVE) ;
					// Empty or non-integer text throws here, before seq is bumped. The catch below
					// then drops the edit, and the last image stays on screen.
					final int fade = Integer.parseInt(PalimpsestDialogue.this.lambda.getText());
					final int seq = ++PalimpsestDialogue.this.renderSeq;
					// The render runs off the event thread so typing does not block. Each
					// keystroke starts a new thread; renders run one at a time and only the
					// latest one is shown.
					Thread queryThread = new Thread("update palimpsest") {
						@Override
						public void run() {
							final ImageIcon icon;
							synchronized (PalimpsestDialogue.this.renderLock) {
								// A thread that waited for the lock while newer edits arrived
								// returns without rendering. For example, typing 2 then 25 gives
								// seqs 1 and 2, and thread 1 skips its render if it reaches this
								// check after the second edit.
								if (seq != PalimpsestDialogue.this.renderSeq)
									return;
								icon = new ImageIcon(
										PalimpsestDialogue.this.currentGame.renderPalimpsest(800, 800, fade, flags));
							}
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									// Checked again on the event thread, because an edit made
									// during the render makes this icon stale.
									if (seq == PalimpsestDialogue.this.renderSeq)
										PalimpsestDialogue.this.image.setIcon(icon);
								}
							});
						}
					};
					queryThread.start();
				} catch (Exception e) {
					// Nothing to do
				}
			}
		});
		String[] keys = DisplayFlag.mglKeys() ;
		Map<String,Object> map = Context.get(keys) ;
		EnumSet<DisplayFlag> flags = DisplayFlag.flagsFromMgl(map) ;
		flags.add(DisplayFlag.AVAILABLE_MOVE) ;
		// This first render runs on the constructing thread, with the same DEFAULT_FADE the field
		// starts with.
		this.image = new JLabel(new ImageIcon(dw.renderPalimpsest(800, 800, DEFAULT_FADE,flags)));
		gameStuff.add(this.image);

		this.pack();
		this.setLocationRelativeTo(Context.<Frame> get("mainWindow"));

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			switch (e.getActionCommand()) {
				case SAVE : {
						// A null name means no file was chosen, and nothing is saved.
						String fileName = ExtraDialogs.selectFile(null, false, "Image (.png)", "png");
						if (fileName != null) {
							Map<String,Object> params = new HashMap<>() ;
							params.put(GIF_WIDTH,800) ;
							params.put(GIF_HEIGHT, 800);
							// Non-numeric fade text throws here, and the outer catch only prints
							// the trace.
							params.put(FADE, Integer.valueOf(this.lambda.getText())) ;
							GenericMglEditorDialog settings = new GenericMglEditorDialog("Choose Rendering Parameters", params);
							settings.setVisible(true);
							// Unless the editor reports cancellation, the save uses whatever
							// values params holds when it closes.
							if (settings.isCancelled)
								return;
							SwingUtilities.invokeLater(new Runnable() {

								@Override
								public void run() {
									String[] keys = DisplayFlag.mglKeys() ;
									Map<String,Object> map = Context.get(keys) ;
									EnumSet<DisplayFlag> flags = DisplayFlag.flagsFromMgl(map) ;
									flags.add(DisplayFlag.AVAILABLE_MOVE);
									// Appends .png unless the name already ends with it in any
									// letter case. For example, board becomes board.png and
									// Board.PNG is kept.
									PalimpsestDialogue.this.currentGame.savePalimpsest(
											fileName.toLowerCase().endsWith(".png") ? fileName : fileName + ".png", (Integer)params.get(GIF_WIDTH),
											(Integer)params.get(GIF_HEIGHT), (Integer)params.get(FADE),
											flags);
								}
							});
						}
						break;
					}
				default :
					throw new UnsupportedOperationException(
							"Unexpected message " + e.getActionCommand() + " in AiSelectionDialog/actionPerformed");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
