/*
 * A single-layer arrow piece whose directions field is a bitmask over eight directions, where bit
 * d set means the piece points in direction d. generate appends this piece's legal actions to
 * game.actions: first one rotate/flip action per distinct orientation reachable through
 * R_PETURBATIONS, then for each set bit a move, and on merge turns a merge, toward the
 * neighbouring or wrapped cell. Every field is final, so perturb and levelUp return other pieces
 * rather than changing this one. render draws the image once per getKey value and caches it in the
 * Drawer, and score sums heuristic weights for evaluation.
 */
package game.ae.acnos.piece;

import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;

import game.ae.acnos.AcnosConstants;
import game.ae.acnos.AcnosGame;
import game.ae.acnos.AcnosRotateFlip;
import game.ae.acnos.actions.AcnosMergeAction;
import game.ae.acnos.actions.AcnosMoveAction;
import game.ae.acnos.actions.AcnosRotateFlipAction;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

/**
 * Normal unstacked piece.
 */

public class AcnosSimplePiece implements AcnosPiece
{
	/**
	 * Indexes LEVEL_HASHES, and perturb copies it from the PIECES entry for the new orientation.
	 */
	final int		uid;
	final int		owner;
	final int		directions;
	/**
	 * Level 2 is the base level: higher levels add to score, raise merge capacity in canMerge and
	 * show their number on the image.
	 */
	final int		level;
	
	/**
	 * Create a piece. This will be level 2, the normal single arrow.
	 * 
	 * @param owner
	 * @param uid
	 * @param directions
	 */
	public AcnosSimplePiece(final int owner,final int uid,final int directions)
	{
		this.uid = uid;
		this.owner = owner;
		this.directions = directions;
		this.level = 2;
	}
	/**
	 * Create a piece.
	 * 
	 * @param owner
	 * @param uid
	 * @param directions 
	 * @param level
	 */
	public AcnosSimplePiece(final int owner,final int uid,final int directions,final int level)
	{
		this.uid = uid;
		this.owner = owner;
		this.directions = directions;
		this.level = level;
	}
	
	@Override
	public int getOwner()
	{
		return owner;
	}

	@Override
	public int[] getStack()
	{
		// An unstacked piece reports a one-element stack holding only its direction mask.
		return new int[] { directions };
	}

	@Override
	public AcnosPiece perturb(final AcnosGame game,final AcnosRotateFlip peturbation)
	{
		final int newDs = peturbation.peturb(directions);
		// Level-2 pieces reuse the shared PIECES instance for the new mask; other levels get a new
		// piece that takes that entry's uid so its hash matches the new orientation.
		if ( level == 2 )
			return AcnosConstants.PIECES[owner][newDs];
		else
			return new AcnosSimplePiece(owner, AcnosConstants.PIECES[owner][newDs].getUid(),newDs,level);
	}

	@Override
	public void generate(final AcnosGame game,final int cell)
	{
		// first add rotate flip
		final Set<Integer> allAdded = new HashSet<>();
		// Seeding the set with the current mask drops any perturbation that leaves the orientation
		// unchanged, and keeps only the first of several that reach the same mask; a mask with all
		// eight bits set therefore yields no rotate/flip actions.
		allAdded.add(directions);
		for(final AcnosRotateFlip p : AcnosRotateFlip.R_PETURBATIONS)
		{
			final int result = p.peturb(directions);
			if ( allAdded.add(result))
			{
				game.actions.add(new AcnosRotateFlipAction(cell, p));
			}
		}
		for(int d = 0;d < 8;++d)
			if ( (directions & (1<<d)) != 0 )
			{
				// A negative adjacency means the step leaves the board.
				int newCell = game.topology().adjacencies()[cell][d];
				boolean isWrap = false;
				if (newCell < 0 )
				{
					final int[] coords = game.topology().getCell(cell).gridPos;
					// Leaving the board becomes a wrap only when the piece stands on its owner's
					// BACK_ROW, compared against gridPos[1]; WRAPS may still give a negative cell,
					// which the next check skips.
					if (coords[1] == AcnosConstants.BACK_ROW[owner])
					{
						newCell = AcnosConstants.WRAPS[cell][d];
						isWrap = true;
					}
				}

				if ( newCell >= 0 )
				{
					// Empty cells and capturable enemy pieces accept a move, while the owner's own
					// pieces block it.
					if ( game.board[newCell] == null || ( game.board[newCell].getOwner() != owner && game.board[newCell].canBeCaptured() ) )
						game.actions.add(new AcnosMoveAction(cell, newCell,isWrap));
					// Tested separately from the move, so one target cell can yield both a move
					// and a merge action.
					if (game.board[newCell] != null && game.isMergeTurn &&  canMerge(game.board[newCell],isWrap))
						game.actions.add(new AcnosMergeAction(cell, newCell,isWrap));
				}
			}

	}

	private boolean canMerge(final AcnosPiece bottom,final boolean isWrap)
	{
		if ( bottom == null )
			return false;
		// A wrapping merge counts this piece one level higher. For example, a level-2 piece onto a
		// height-2, level-2 stack gives 3 > 2 and fails, but through a wrap myLevel is 3 and it
		// passes.
		final int myLevel = isWrap ? level+1 : level;
		final int newHeight = bottom.getHeight() + this.getHeight();
		if ( newHeight <= Math.max(myLevel,bottom.getLevel()) )
			return true;
		return false;
	}

	@Override
	public long getHash(final AcnosGame game,final int cell) 
	{
		return AcnosConstants.LEVEL_HASHES[owner][level][uid][cell];
	}

	@Override
	public int getUid()
	{
		return uid;
	}

	@Override
	public int getLevel()
	{
		return level;
	}

	@Override
	public AcnosPiece levelUp(final AcnosGame game)
	{
		return new AcnosSimplePiece(owner,uid,directions,level+1);
	}

	@Override
	public boolean isTreasure()
	{
		return false;
	}

	@Override
	public boolean isBlockade()
	{
		return false;
	}

	@Override
	public String getKey()
	{
		// The uid is left out, so pieces with the same owner, level and mask share one cached
		// image.
		return AcnosSimplePiece.class.getSimpleName()+"#"+owner+"/" + level +"/"+directions; 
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
		final int majorR = sz/2;
		final int minorR = sz/8;
		for(int d = 0;d < 8;++d)
			if ( (directions & (1<<d)) != 0)
			{
				Polygon p = null;
				// The tip lies at majorR along angle π/4·(d−3), and the two base corners lie at
				// minorR a quarter turn either side; d = 3 points along +x, and d = 5 points down
				// the screen.
				final double angle1 = Math.PI/4 * (d-3);
				final double angle2 = Math.PI/4 * (d-1);
				final double angle3 = Math.PI/4 * (d-5);
				p = new Polygon(new int[]{
						(int)(sz/2 + majorR * Math.cos(angle1)),
						(int)(sz/2 + minorR * Math.cos(angle2)), 
						(int)(sz/2 + minorR * Math.cos(angle3))
						},new int[]{
						(int)(sz/2 + majorR * Math.sin(angle1)),
						(int)(sz/2 + minorR * Math.sin(angle2)), 
						(int)(sz/2 + minorR * Math.sin(angle3))},
						3);
				g2d.setColor(AcnosConstants.ARROW_COLOURS[owner]);
				g2d.fill(p);
				// owner^3 picks the other player's colour for the outline, for example owner 1
				// gives 2.
				g2d.setColor(AcnosConstants.ARROW_COLOURS[owner^3]);
				g2d.draw(p);
			}
		
		g2d.setColor(AcnosConstants.ARROW_COLOURS[owner]);
		g2d.fillOval(sz/2-minorR, sz/2-minorR, minorR*2, minorR*2);
		g2d.setColor(AcnosConstants.ARROW_COLOURS[owner^3]);
		g2d.drawOval(sz/2-minorR, sz/2-minorR, minorR*2, minorR*2);
		
		// The level number is drawn only above the base level 2.
		if ( level > 2)
		{
			final BufferedImage txt = FontUtilities.createTextImage(Integer.toString(level),1.0,Colours.GOLD.getColour(),2*minorR,2*minorR);
			g2d.drawImage(txt, sz/2-minorR, sz/2-minorR, null);
		}

		g2d.dispose();
		drawer.add(key, new ImageSet(-bi.getWidth()/2, -bi.getHeight()/2,16,bi));
		// Under key+"x" is stored a second image made by ImageProcessing.shrimpify with argument
		// 100.
		drawer.add(key+"x",new ImageSet(-bi.getWidth()/2, -bi.getHeight()/2,16,ImageProcessing.shrimpify(bi,100)));
	}
	
	@Override
	public String description()
	{
		StringBuilder sb = new StringBuilder();
		for(int d = 0;d < 8;++d)
			if ( (directions&(1<<d)) != 0 )
			{
				if ( sb.length() > 0 )
					sb.append("-");
				// Names follow bit order joined by "-"; an empty mask gives an empty string.
				sb.append(AcnosConstants.DIRN_NAMES[d]);
			}
		return sb.toString();
	}

	@Override
	public int getHeight()
	{
		return 1;
	}

	@Override
	public int score(final AcnosGame game,final int cell,final boolean isStart)
	{
		int score = game.heuristics.pieceWt(game);
		for(int d = 0;d < 8;d+=1)
		{
			if ( (directions & (1<<d)) != 0 )
			{
				score += game.heuristics.prongWt(game) * AcnosConstants.PRONG_DIRN_SCORES[owner][d];
				if ( game.heuristics.isTest && game.topology().adjacencies()[cell][d] >= 0 && game.topology().adjacencies()[cell][d] == game.treasureLocations[owner^3])
					score += 1000;	// test-only bonus for an arrow pointing at the enemy treasure
			}
		}

		// A level-2 piece adds nothing here.
		score += game.heuristics.levelWt(game) * ( level-2);
		final int[] coords = game.topology().getCell(cell).gridPos;		
		score += game.heuristics.rankWt(game) * game.heuristics.rankBonus[owner][coords[1]];
		if ( game.treasureLocations[owner^3] >= 0)
		{
			final int[] tc= game.topology().getCell(game.treasureLocations[owner^3]).gridPos;
			// Penalty grows with the larger axis distance to the enemy treasure: a piece at (1,2)
			// with the treasure at (4,0) gives max(3,2) = 3 times colWt.
			score -= game.heuristics.colWt(game)*Math.max(Math.abs(tc[0]-coords[0]),Math.abs(tc[1]-coords[1]));
		}
		score += game.heuristics.neighbourBonus(game)*game.topology().neighbours()[cell].length;	// bonus for neighbours
		return score;
	}
	
	@Override
	public boolean canBeCaptured()
	{
		return true;
	}
	
	@Override
	public int directions() { return directions; }
}
