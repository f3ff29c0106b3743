/*
 * A treasure piece for one owner that never moves: generate adds nothing, and perturb and levelUp
 * both return the same instance. Its height of 100 means a simple piece's canMerge sum onto it is
 * at least 101, and its fixed score of 100000 outweighs ordinary evaluation terms. render draws a
 * circle in the owner's colour and caches it in the Drawer under keyForOwner.
 */
package game.ae.acnos.piece;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;

import game.ae.acnos.AcnosConstants;
import game.ae.acnos.AcnosGame;
import game.ae.acnos.AcnosRotateFlip;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class AcnosTreasure implements AcnosPiece
{
	final int	owner;
	
	public AcnosTreasure(final int owner)
	{
		this.owner = owner;	
	}

	@Override
	public int getUid()
	{
		return 0;
	}

	@Override
	public int getOwner()
	{
		return owner;
	}

	@Override
	public int[] getStack()
	{
		// Returns null rather than an empty array, so callers reading stacks must allow for it.
		return null;
	}

	@Override
	public AcnosPiece perturb(AcnosGame game, AcnosRotateFlip peturbation)
	{
		// no-op
		return this;
	}

	@Override
	public String getKey()
	{
		return keyForOwner(owner);
	}

	/**
	 * Static so the treasure's image key can be built from an owner alone, without an instance.
	 */
	public static String keyForOwner(int owner)
	{
		return "Treasure#" + owner;
	}

	@Override
	public void render(Drawer drawer)
	{
		final String key = getKey();
		if ( drawer.containsKey(key))
			return;
		final int sz = drawer.cellSize();
		final BufferedImage bi = new BufferedImage(sz, sz, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2d = bi.createGraphics();
		// A circle 3/4 of the cell wide, centred by subtracting half its diameter from the
		// midpoint.
		final int majorR = 3*sz/4;
		
		g2d.setColor(AcnosConstants.ARROW_COLOURS[owner]);
		g2d.fillOval(sz/2-majorR/2, sz/2-majorR/2, majorR,majorR);
		g2d.setColor(AcnosConstants.ARROW_COLOURS[owner^3]);
		g2d.drawOval(sz/2-majorR/2, sz/2-majorR/2, majorR,majorR);
		
		g2d.dispose();
		
		drawer.add(key, new ImageSet(-bi.getWidth()/2, -bi.getHeight()/2,16,bi));
		drawer.add(key+"x",new ImageSet(-bi.getWidth()/2, -bi.getHeight()/2,16,ImageProcessing.shrimpify(bi,100)));
	
	}

	@Override
	public void generate(AcnosGame game, int cell)
	{
		// nothing, treasure does not move
	}

	@Override
	public long getHash(AcnosGame game, int cell)
	{
		// Row 0 of game.hashes is used whatever the owner, so both owners' treasures hash the same
		// at a given cell.
		return game.hashes[0][cell]; 
	}

	@Override
	public int getLevel()
	{
		return 0;
	}

	@Override
	public AcnosPiece levelUp(AcnosGame game)
	{
		return this;	// no-op
	}

	@Override
	public boolean isTreasure()
	{
		return true;
	}

	@Override
	public boolean isBlockade()
	{
		return false;
	}

	@Override
	public String description()
	{
		return "Treasure";
	}

	@Override
	public boolean canBeCaptured()
	{
		return true;
	}
	@Override
	public int getHeight()
	{
		// pretty heavy
		return 100;
	}
	@Override
	public int score(AcnosGame game, int cell,boolean isStart)
	{
		// very valuable just because it's the treasure
		return 100_000;
	}
	@Override
	public int directions()
	{
		return 0;
	}
}
