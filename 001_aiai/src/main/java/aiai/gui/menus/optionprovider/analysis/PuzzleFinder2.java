/*
 * Menu option, open only to game-developer access, that opens a new puzzle generator dialogue each
 * time it is triggered.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.gui.dialogue.puzzles.PuzzleGeneratorDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

public class PuzzleFinder2 extends CommonOptionProvider
{
    private static final long serialVersionUID = 4431459033966019588L;
    private static final String ACTION_NAME = "Puzzle Finder 2...";
    
    public PuzzleFinder2()
    {
        super(ACTION_NAME, null, ACTION_NAME, 
                -1, null, OptionAccessType.GAME_DEV);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        // Each trigger builds a fresh dialogue, so settings are not kept between uses.
        new PuzzleGeneratorDialogue().setVisible(true);
    }

}
