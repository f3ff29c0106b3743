/*
 * Builds the benediction piece images and caches them in a shared map under key(who, height,
 * flags). createGraphics fills in the block and start images, then every combination of six flag
 * sets, players 1 and 2 and heights 1 to 2, skipping keys already present. makeImage draws a stack
 * of discs stepped diagonally, then overlays either a king picture or one blessing, curse or start
 * marker. The calc methods size the discs so the whole stack fits a square canvas 1.5 times the
 * piece width.
 */
package game.ae.benediction;

import aiai.core.graphics.FileImage;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * A skin - one image set for four types of piece, checker/king,cursed etc.
 */
public class BenedictionSkin extends BasePieceSkin
{
	/**
	 * Slot 0 is null so player numbers 1 and 2 index directly; height-0 block images never draw a
	 * disc, so slot 0 is not read.
	 */
	static final Color [] PLAYER_COLOURS = new Color[] { null, new Color(0x33,0x66,0xff), new Color(255,0,0)};	// player colour base triple
	static final Color CURSE = Color.BLACK;
	static final Color WALL = Color.BLACK;
	static final Color BLESSING = Color.WHITE;
	static final Color START = Color.WHITE;


	@Override
	public int createGraphics(final Topology t,final int pieceWidth,final int pieceHeight,final Map<String, ImageSet> imageSets,final int numPlayers,final EnumSet<DisplayFlag> flags)
	{
		// blocks
		ensurePresent(imageSets, pieceWidth, 0, 0,Piece.F_BLESSED);		// blessed block
		// With height 0 no disc is drawn, so the blessed block is a lone white circle and the
		// cursed block a black one.
		ensurePresent(imageSets, pieceWidth, 0, 0, Piece.F_CURSED);		// cursed block
		ensurePresent(imageSets, pieceWidth, 1, 0, Piece.F_START);		// start for player 1
		ensurePresent(imageSets, pieceWidth, 2, 0, Piece.F_START);		// start for player 2
		for(final int pflags : new int[] { Piece.F_VANILLA,Piece.F_KING,Piece.F_BLESSED,Piece.F_CURSED,
				Piece.F_KING|Piece.F_BLESSED,Piece.F_KING|Piece.F_CURSED})
		{
			for(int who = 1;who <= 2;++who)
			{
				for(int height=1;height<=2;++height)
				 ensurePresent(imageSets, pieceWidth, who, height,pflags);
			}
		}
		
		return pieceWidth;
	}

	private static void ensurePresent(final Map<String, ImageSet> imageSets,final int size,final int who,final int height,final int flags)
	{
		final String key = key(who, height, flags);
		if ( imageSets.containsKey(key))
			return;
		final ImageSet imgSet = makeImage(size, who, height, flags);
		imageSets.put(key, imgSet);
	}

	public static ImageSet makeImage(final int sz,final int who,final int stackHt,int flags)
	{
		// The canvas is 1.5 times the piece width, and the ImageSet offset of −size/2 centres it.
		final int size = sz*3/2;
		final BufferedImage img_master = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2d_master = (Graphics2D)img_master.getGraphics();
		g2d_master.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON );
		g2d_master.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY );
		final int off = calcOff(size, stackHt);
		final int topDim = calcTopDim(size, stackHt, off);
		// For sz 40 and height 2: size 60, off = min(6,15) = 6, topDim = min(30,54) = 30, basePos
		// = (60−30−6)/2 = 12, so discs sit at 18 and 12, spanning 12 to 48 about the centre 30.
		final int basePos = calcBasePos(size, stackHt, off, topDim);

		final int stateRadius = topDim*8/10;
		
		final boolean isKing = (flags&Piece.F_KING) != 0;
		final boolean isBlessed = (flags&Piece.F_BLESSED) != 0;
		final boolean isCursed = (flags&Piece.F_CURSED) != 0;
		final boolean isStart = (flags&Piece.F_START) != 0;

		// Discs are drawn from the highest index down, so disc 0 lands on top; kings skip disc 0
		// because the king picture covers that spot, so a height-1 king is the picture alone.
		for(int i=stackHt-1;i>=(isKing?1:0);--i)
		{
			final int s = basePos +  off*i;
			g2d_master.setColor(PLAYER_COLOURS[who]);
			g2d_master.fillOval(s, s, topDim, topDim);
			g2d_master.setColor(Color.BLACK);
			g2d_master.drawOval(s, s, topDim, topDim);
		}

		if ( isKing )
		{
			// The file name depends on player and blessing only, so a cursed king uses the plain
			// king picture.
			final String name = "king_"+who+(isBlessed ? "_blessed" : "")+".png";
			final URL url = ResourceUtilities.locateResource(BenedictionSkin.class,name);
			final BufferedImage img = FileImage.loadLocalImage(topDim,topDim,url,false);
			g2d_master.drawImage(img, basePos, basePos, null);
		}
		else
			if ( isBlessed)
			{
				final int s = basePos + (topDim-stateRadius)/2;
				g2d_master.setColor(BLESSING);
				g2d_master.fillOval( s,s,stateRadius, stateRadius );
				g2d_master.setColor(Color.BLACK);
				g2d_master.drawOval( s,s,stateRadius, stateRadius );
			}
			else
				if ( isCursed )
				{
					final int s = basePos + (topDim-stateRadius)/2;
					g2d_master.setColor(CURSE);
					g2d_master.fillOval( s,s,stateRadius, stateRadius );
					g2d_master.setColor(Color.BLACK);
					g2d_master.drawOval( s,s,stateRadius, stateRadius );
				}
				else
					if ( isStart)
					{
						final int s = basePos + (topDim-stateRadius)/2;
						g2d_master.setColor(BLESSING);
						g2d_master.fillOval( s,s,stateRadius, stateRadius );
						g2d_master.setColor(Color.BLACK);
						g2d_master.drawOval( s,s,stateRadius, stateRadius );

						// The inner dot is stateRadius/10 across; for stateRadius 24, delta is 10
						// and the dot is 4 wide.
						final int delta = stateRadius*9/20;
						g2d_master.setColor(PLAYER_COLOURS[who]);
						g2d_master.fillOval( s+delta,s+delta,stateRadius-2*delta, stateRadius-2*delta );
						g2d_master.setColor(Color.BLACK);
						g2d_master.drawOval( s+delta,s+delta,stateRadius-2*delta, stateRadius-2*delta );
					}

		return new ImageSet(-size/2, -size/2,16,img_master);
	}
	
	static int calcBasePos(final int size,final int stackHt,final int off,final int topDim)
	{
		return (size-topDim-off*(stackHt-1))/2;
	}
	static int calcTopDim(final int size,final int stackHt,final int off)
	{
		// Capped at half the canvas; otherwise the canvas minus the total stack offset.
		return Math.min(size/2,size-off*(stackHt-1));
	}
	static int calcOff(final int size,final int stackHt)
	{
		// Height 0 gives no offset and avoids dividing by zero in the next line.
		if ( stackHt <= 0)
			return 0;
		return Math.min(size/10, size/(2*stackHt));
	}
	public static String blockKey()
	{
		// Uses the cursed flag, so this key names the black block image.
		return key(0, 0, Piece.F_CURSED);
	}
	public static String startKey(final int who)
	{
		return key(who, 0, Piece.F_START);
	}
	/** Build an image key. */	
	public static String key(final int who,final int height,final int flags)
	{
		return BenedictionSkin.class.getSimpleName()+"#" + who+"/"+height+"/"+flags;
	}
}
