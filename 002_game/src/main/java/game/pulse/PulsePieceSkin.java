/*
 * Builds hexagonal tile images for three owners and stores them in the caller's image map under
 * keys from key(). Owner 0 gets one plain tile. Owners 1 and 2 each get one image per pulse type
 * and rotation, made by copying their plain tile and drawing glowing lines between corners of a
 * smaller inner hexagon. The returned spacing is the smaller of width and height.
 */
package game.pulse;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class PulsePieceSkin extends BasePieceSkin
{

	@Override
	public int createGraphics(final Topology t, final int width, final int height,
			final Map<String, ImageSet> imageSets, final int numPlayers,
			final EnumSet<DisplayFlag> flags)
	{
		final int spacing = Math.min(width,  height);

		final Colours fills[] = new Colours[] { Colours.SILVER, Colours.WHITE, Colours.BLACK };
		final Colours edges[] = new Colours[] { Colours.SILVER, Colours.ALICE_BLUE, Colours.GRAPHITE };
		final Colours pulse[] = new Colours[] { Colours.GREEN,  Colours.BLUE, Colours.RED };

		for (int who = 0; who <= 2; ++who)
		{
			// Draw the outline of the tile
			final int cw = width / 2;
			final int ch = height / 2;
			// dw is half the width of a pointy-topped hexagon of the given height,
			// height*sqrt(3)/4 truncated, so height 100 gives 43 and the corners sit at x = cw±dw.
			final int dw = (int) (height * Math.sqrt(3) / 4);
			final int[][] points = new int[][]
					{
				{cw - dw, height / 4},
				{cw,   0},
				{cw + dw, height / 4},
				{cw + dw, 3 * height / 4},
				{cw, height},
				{cw - dw, 3 * height / 4},
					};
			// The inner hexagon is inset so pulse lines stay inside the outline; with height 100
			// and dw 43, ih = 10 and iw = (43/5)*3/2 = 12.
			final int ih = height / 10;
			final int iw = (dw / 5)*3/2;
			final int[][] inner = new int[][]
					{
				{cw - dw + iw, height / 4 + ih},
				{cw,  ih * 3 / 2},
				{cw + dw - iw, height / 4 + ih},
				{cw + dw - iw, 3 * height / 4 - ih},
				{cw, height - ih * 3 / 2},
				{cw - dw + iw, 3 * height / 4 - ih},
					};
			final BufferedImage imgMaster = new BufferedImage(width,  height, BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g2d = imgMaster.createGraphics();

			final GeneralPath path = new GeneralPath();
			path.moveTo(points[0][0], points[0][1]);
			for (int i = 1; i < points.length; ++i)
				path.lineTo(points[i][0], points[i][1]);
			path.closePath();
			g2d.setColor(fills[who].getColour());
			g2d.fill(path);
			g2d.setColor(edges[who].getColour());
			g2d.draw(path);

			if (who != 0)
			{
				// Each row is one pulse type, which also picks its colour from pulse[], and each
				// entry is one rotation; an entry lists inner-corner indices in pairs, one line
				// per pair, so type 1 draws two opposite edges and type 2 draws three alternate
				// edges.
				final int linePairs[][][] =
					{
							{ {0,1}, {1,2}, {2,3}, {3,4}, {4,5}, {5,0} },
							{ {0,1,3,4}, {1,2,4,5}, {2,3,5,0} },
							{ {0,1,2,3,4,5}, {1,2,3,4,5,0} },
					};
				for (int type = 0; type < 3; ++type)
				{
					int rot = 0;
					for (final int[] pts : linePairs[type])
					{
						// Each rotation draws on a fresh copy of the plain tile so lines from
						// earlier rotations do not pile up on imgMaster.
						final BufferedImage img = ImageProcessing.deepCopy(imgMaster);
						final Graphics2D g2d2 = img.createGraphics();
						for (int off = 0; off < pts.length; off+=2)
						{
							final Line2D line = new Line2D.Float(
									inner[pts[off+0]][0],inner[pts[off+0]][1],
									inner[pts[off+1]][0],inner[pts[off+1]][1]);
							ImageProcessing.drawWithGlowingOutline(g2d2, pulse[type].getColour(), line, 1, dw / 2, 2);
						}

						// The negative offsets of half the width and height centre the image on
						// the cell position.
						final ImageSet imgSet = new ImageSet(-cw, -ch, 16, img);
						// Rotations are numbered in linePairs order, so type 0 gets rotations 0 to
						// 5, type 1 gets 0 to 2 and type 2 gets 0 to 1.
						imageSets.put(key(who, type, rot), imgSet);
						rot++;
					}
				}

			}
			else
			{
				// Owner 0 has no pulse lines and is stored only under type 0, rotation 0.
				final ImageSet imgSet = new ImageSet(-cw, -ch, 16, imgMaster);
				imageSets.put(key(who, 0, 0), imgSet);
			}
		}
		return spacing;
	}

	/**
	 * For example key(1, 2, 0) gives "PulsePieceSkin#1/2/0"; the sides argument is the pulse type
	 * index used in createGraphics.
	 */
	public static String key(final int who, final int sides, final int rotation)
	{
		return PulsePieceSkin.class.getSimpleName() + "#" + who + "/" + sides + "/" + rotation;
	}

}
