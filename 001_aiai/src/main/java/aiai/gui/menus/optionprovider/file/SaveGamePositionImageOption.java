/*
 * Menu option that saves the board image from the DomainView held in the shared Context as a PNG
 * file. It can add a caption strip under the board. The user is asked for the caption first and
 * then for the file, and cancelling the file dialog ends the action with nothing written. A blank
 * caption writes the board image as it is. Otherwise a text image is stacked below the board on a
 * new ARGB canvas. Any exception is printed, not shown to the user.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.core.graphics.FontUtilities;
import aiai.core.swing.StandardDialogs;
import aiai.gui.DomainView;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.ExtraDialogs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class SaveGamePositionImageOption extends CommonOptionProvider
{
    private static final long   serialVersionUID = 2763965952283359222L;

    private static final String ACTION_NAME      = "Save Image (*.png)...";

    public SaveGamePositionImageOption()
    {
        // Offered at every access level, with no mnemonic (-1) and no accelerator.
        super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ALWAYS);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try 
        {
            String caption = StandardDialogs.promptForString(null, "Enter caption (optional)", "");

            String fileName = ExtraDialogs.selectFile(null, false, "Portable Network Graphics", 
                                                      "png");

            if (fileName == null)
            {
                return;
            }
            
            // The extension is appended only when the name lacks it, so "board" becomes
            // "board.png" while "board.png" is kept.
            if (!fileName.endsWith("png"))
            {
                fileName += ".png";
            }
            
            // If no view is registered under this key, nothing is written and the method returns
            // without a message.
            DomainView dv = (DomainView)Context.get("domainView");
            if (dv != null)
            {
                BufferedImage domainImage = dv.getImage();
                
                if (caption.isBlank())
                {
                    File outputfile = new File(fileName);
                    ImageIO.write(domainImage, "png", outputfile);
                    return;
                }
                
                // caption strip below the board, one twentieth of its height
                BufferedImage captionImage = FontUtilities.createTextImage(caption, 0.6, Color.BLACK, domainImage.getWidth(), domainImage.getHeight()/20);
                
                // The canvas height is the board height plus the caption strip; for example, a
                // 600x600 board gets a 600/20 = 30 pixel caption, giving a 600x630 canvas.
                BufferedImage finalImage = new BufferedImage(domainImage.getWidth(), domainImage.getHeight() + captionImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = finalImage.createGraphics();
                
                g2d.drawImage(domainImage, 0, 0, null);
                // The caption starts at y = board height, directly under the board, so the two
                // images never overlap.
                g2d.drawImage(captionImage, 0, domainImage.getHeight(), null);
    
                File outputfile = new File(fileName);
                ImageIO.write(finalImage, "png", outputfile);                
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }  
    }
}
