/*
 * Builds a square PNG icon from Unicode code points, typed as comma-separated hex, using a chosen
 * installed font, colour and background, with optional text stacked above or below. Changes in any
 * of the three combo boxes, and the Test button, reach actionPerformed, which calls
 * refreshPreview; that renders at 200x200. render gives each code point an equal cell and calls
 * renderOneGlyph for it, then composites the text if any. Save asks for a file and writes the same
 * render at 32, 64 and 200 pixels. The checkboxes and text fields have no listeners, so their
 * edits appear only after Test or a combo change.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.swing.StandardDialogs;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class GlyphGenerator extends JDialog implements ActionListener {

	/**
	 * Used only by refreshPreview; the preview label's 200x200 size is set separately in the
	 * constructor.
	 */
	private static int DISPLAY_WIDTH = 200;
	private static int DISPLAY_HEIGHT = 200;

	private static final long serialVersionUID = -1L;

	private static final String BUTTON_TEXT_OK = "Save...";
	private static final String BUTTON_TEXT_TEST = "Test";
	private static final String BUTTON_TEXT_CANCEL = "Close";

	private final JComboBox<String> fontList;
	private final JComboBox<Colours> colourList;
	private final JComboBox<Colours> bgColourList;
	private final JTextField glyph;
	private final JTextField text;
	private final JTextField scale;
	private final JTextField fontSize;
	private final JLabel preview;
	private final JCheckBox bold;
	private final JCheckBox italic;
	private final JCheckBox raised;
	private final JCheckBox textTop;
	private final String[] fonts;

	/**
	 * Set only by the Close button and never reset here.
	 */
	public boolean userCancelled = false;

	public GlyphGenerator() {
		// Application modality means a caller's setVisible(true) blocks until the dialog is
		// hidden.
		super((Frame) Context.get("mainWindow"), "Generate Glyph", Dialog.ModalityType.APPLICATION_MODAL);

		final JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS));
		getContentPane().add(top);

		GraphicsEnvironment gEnv = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		fonts = gEnv.getAvailableFontFamilyNames();

		top.add(new JLabel("Preview:"));
		preview = new JLabel();
		preview.setPreferredSize(new Dimension(200,200));
		preview.setBorder(BorderFactory.createLoweredBevelBorder());
		preview.setHorizontalAlignment(SwingConstants.CENTER);
		top.add(preview);

		top.add(new JLabel("Select font"));

		fontList = new JComboBox<>(fonts);
		top.add(fontList);
		fontList.setActionCommand("FONT");
		// If no family with this name is installed, the selection stays on the first listed font.
		// The listener is added afterwards, so this selection fires no preview.
		fontList.setSelectedItem("Symbola");
		fontList.addActionListener(this);

		final JPanel fontStyleArea = new JPanel();
		fontStyleArea.setLayout(new BoxLayout(fontStyleArea, BoxLayout.LINE_AXIS));
		top.add(fontStyleArea);

		bold = new JCheckBox("Bold");
		fontStyleArea.add(bold);

		italic = new JCheckBox("Italic");
		fontStyleArea.add(italic);

		raised = new JCheckBox("Raised");
		fontStyleArea.add(raised);

		textTop = new JCheckBox("Text at top");
		fontStyleArea.add(textTop);

		top.add(new JLabel("Select colour"));

		colourList = new JComboBox<Colours>(Colours.values());
		top.add(colourList);
		colourList.setActionCommand("COLOUR");
		colourList.setSelectedItem(Colours.BLACK);
		colourList.addActionListener(this);

		top.add(new JLabel("Select colour"));

		bgColourList = new JComboBox<Colours>(Colours.values());
		top.add(bgColourList);
		bgColourList.setActionCommand("BGCOLOUR");
		bgColourList.setSelectedItem(Colours.TRANSPARENT);
		bgColourList.addActionListener(this);

		top.add(new JLabel("Select glyph:"));
		glyph = new JTextField();
		top.add(glyph);

		top.add(new JLabel("Select scale factor:"));
		scale = new JTextField();
		scale.setText("1.0");
		top.add(scale);


		top.add(new JLabel("Select text:"));
		text = new JTextField();
		text.setText("");
		top.add(text);
		
		top.add(new JLabel("Select font scale:"));
		fontSize = new JTextField();
		fontSize.setText("1.0");
		top.add(fontSize);
		

		final JPanel buttonArea = new JPanel();
		buttonArea.setLayout(new BoxLayout(buttonArea, BoxLayout.LINE_AXIS));
		top.add(buttonArea);

		final JButton saveButton = new JButton(BUTTON_TEXT_OK);
		saveButton.setActionCommand(BUTTON_TEXT_OK);
		saveButton.addActionListener(this);
		buttonArea.add(saveButton);

		final JButton testButton = new JButton(BUTTON_TEXT_TEST);
		testButton.setActionCommand(BUTTON_TEXT_TEST);
		testButton.addActionListener(this);
		buttonArea.add(testButton);

		final JButton closeButton = new JButton(BUTTON_TEXT_CANCEL);
		closeButton.setActionCommand(BUTTON_TEXT_CANCEL);
		closeButton.addActionListener(this);
		buttonArea.add(closeButton);

		pack();
		setLocationRelativeTo((Frame) Context.get("mainWindow"));

	}

	/**
	 * Returns null when the glyph field is empty. With two code points at 200x200 each cell is
	 * 100x100, at x offsets 0 and 100 and y offset (200-100)/2 = 50, forming one centred row. Cell
	 * size divides by every comma-separated entry, including ones skipped as unparsable.
	 */
	private BufferedImage render(int width, int height) {
		if (glyph.getText().isEmpty()) {
			return null;
		}
		
		BufferedImage glyphs = new BufferedImage(width, height,  BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = glyphs.createGraphics();
		
		// The glyph field holds comma-separated hexadecimal code points
		String[] hexCharsAsStrings = glyph.getText().split(",");
		int x = 0;
		for (String g : hexCharsAsStrings) {
			// A bad hex entry or a non-numeric scale field throws inside renderOneGlyph and is
			// swallowed here; x does not advance, so later glyphs take its cell.
			try {
			String display = String.valueOf(Character.toChars(Integer.parseInt(g, 16)));
			renderOneGlyph(g2d, display, (width / hexCharsAsStrings.length) * x, ((height) - (  height / hexCharsAsStrings.length))/2, width / hexCharsAsStrings.length, height / hexCharsAsStrings.length);
			x++;
			} catch (Exception e) {
				
			}
		}
				
		String textVal = text.getText();
		if (textVal != null && !textVal.isEmpty()) {
			// Turns the typed two-character sequence backslash-n into a real newline.
			textVal = textVal.replace("\\n", "\n");
			
			BufferedImage composite = new BufferedImage(width, height,  BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2dC = composite.createGraphics();
			glyphs = ImageProcessing.trim(glyphs);
			// Unlike the scale field, a non-numeric font scale is not caught here and propagates
			// out of render.
			double scaleFactor = Double.parseDouble(fontSize.getText());
		
			// Font size comes from width times scale divided by character count. For example,
			// width 200, scale 1.0 and "ABCD" give 50. Newline characters count toward the length.
			int fsize = (int) (( (width * scaleFactor) / textVal.length()));
			BufferedImage textImg = FontUtilities.createTextImage(textVal, new Font("Segoe UI", Font.PLAIN, fsize), Color.BLACK);
			
			// Glyphs and text are stacked and centred as one block. For example, glyphs 120 high
			// and text 40 high at height 200 start at (200-160)/2 = 20. With text on top, the text
			// sits at 20 and the glyphs at 60.
			int combinedH = glyphs.getHeight() + textImg.getHeight();
			if (textTop.isSelected()) {
				g2dC.drawImage(textImg, (width - textImg.getWidth()) / 2, (height - combinedH) / 2, null);
				g2dC.drawImage(glyphs, (width - glyphs.getWidth()) / 2, (height - combinedH) / 2 + textImg.getHeight(), null);
			} else {
				g2dC.drawImage(glyphs, (width - glyphs.getWidth()) / 2, (height - combinedH) / 2, null);
				g2dC.drawImage(textImg, (width - textImg.getWidth()) / 2, (height - combinedH) / 2 + glyphs.getHeight(), null);
			}
			return composite;
		}
		
		return glyphs;
	}
	
	/**
	 * Draws on a scratch canvas twice the cell size so that strokes beyond the cell are not
	 * clipped. For a 100x100 cell the canvas is 200x200 and the baseline point is (25, 175). The
	 * piece is then drawn centred in its cell at xoff, yoff.
	 */
	private void renderOneGlyph(Graphics2D g2d, String display, int xoff, int yoff, int width, int height) {
		BufferedImage imgPiece = new BufferedImage(width *2, height*2,  BufferedImage.TYPE_INT_ARGB);
		String font = (String) fontList.getSelectedItem();
		Color colour = ((Colours) colourList.getSelectedItem()).getColour();
		Graphics2D gfx = (Graphics2D) imgPiece.getGraphics();
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
		gfx.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
		int style = Font.PLAIN;
		if (bold.isSelected()) {
			style |= Font.BOLD;
		}
		if (italic.isSelected()) {
			style |= Font.ITALIC;
		}
		java.awt.Font best = FontUtilities.findBestFontForLabelList(gfx, font, style, width, height, display);
		double scaleFactor = Double.parseDouble(scale.getText());
		// A scale other than 1.0 multiplies the fitted size and truncates it. For example, 80 with
		// 1.5 gives 120.
		if (scaleFactor != 1.0) {
			best = new java.awt.Font(font, style, (int) (best.getSize() * scaleFactor));
		}
		gfx.setFont(best);

		int x = (width / 4);
		int y = (2*height) - (height / 4);
		
		Color bgColour = ((Colours) bgColourList.getSelectedItem()).getColour();
		// A null colour from the background entry means no fill. A background equal to the glyph
		// colour is darkened so that the two differ.
		if (bgColour != null) {
			if (bgColour.equals(colour)) {
				bgColour = bgColour.darker();
			}
			gfx.setPaint(bgColour);
			gfx.fillRect(0, 0,  2*width, 2*height);
		}
		
		// Raised style draws a brighter copy 3 pixels up-left and a darker copy 3 pixels
		// down-right, then the main colour over both.
		if (raised.isSelected()) {
			gfx.setColor(colour.brighter().brighter());
			gfx.drawString(display, x - 3, y - 3);
		}
		if (raised.isSelected()) {
			gfx.setColor(colour.darker().darker());
			gfx.drawString(display, x + 3, y + 3);
		}
		gfx.setColor(colour);
		gfx.drawString(display, x, y);
		
		// Called only when a background was painted, starting from the top-left corner with the
		// glyph colour and fully transparent black.
		if (bgColour != null) {
			ImageProcessing.avoidFill(imgPiece, 0, 0, colour, new Color(0,0,0,0));
		}
		BufferedImage result = ImageProcessing.centre(imgPiece, width, height);
		result = ImageProcessing.trim(imgPiece);

		g2d.drawImage(result, xoff + ((width - result.getWidth()) / 2), yoff +((height - result.getHeight()) /2), null);
	}

	/**
	 * When render returns null, the previous icon stays, so clearing the glyph field leaves the
	 * old preview shown.
	 */
	private void refreshPreview() {
		BufferedImage image = render(DISPLAY_WIDTH, DISPLAY_HEIGHT);
		if (image != null) {
			preview.setIcon(new ImageIcon(image));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Close and Save return early. Every other command (Test, FONT, COLOUR, BGCOLOUR) falls
		// through to refreshPreview.
		switch (e.getActionCommand()) {
		case BUTTON_TEXT_CANCEL:
			userCancelled = true;
			setVisible(false);
			return;
		case BUTTON_TEXT_OK:
			try {
				String file = StandardDialogs.persistentSelectFile("glyphGenerator", false, ".png files", "png");
				if (file == null || file.isEmpty()) {
					return;
				}
				// Every ".png" is removed and one is re-added, so "star" or "star.png" both give
				// star.png (32px), star64.png and star200.png.
				file = file.replace(".png","");
				ImageIO.write(render(32,32), "png", new File(file + ".png"));
				ImageIO.write(render(64,64), "png", new File(file + "64.png"));
				ImageIO.write(render(200,200), "png", new File(file + "200.png"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return;
		}
		refreshPreview();

	}
}
