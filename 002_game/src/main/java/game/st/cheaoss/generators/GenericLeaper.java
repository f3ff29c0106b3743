/*
 * Generates move and capture actions, and a mobility score, for a piece whose reach is a fixed set
 * of grid offsets. The constructor expands each offset pair into its reflections and swaps.
 * generate and cellScore then walk those offsets from the piece's cell, either once (a leaper) or
 * repeatedly along the same offset (a rider). Board cells hold a piece number plus one, with zero
 * meaning empty. The pacifist flag drops captures and the berserk flag drops plain moves.
 */
package game.st.cheaoss.generators;

import aiai.core.action.ActionInstance;
import aiai.core.world.topology.Cell;

import game.st.cheaoss.CheaossGame;
import game.st.cheaoss.moves.Capture;
import game.st.cheaoss.moves.Move;
import game.st.cheaoss.pieces.PieceState;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GenericLeaper implements Generator {

	final boolean isPacifist;
	final boolean isBerserk;
	final boolean isRider;
	
	/**
	 * Delta compares by value, so the set merges offsets that coincide after reflection.
	 */
	private static class Delta implements Comparable<Delta> {
		final int dx;
		final int dy;
		
		public Delta(final int dx, final int dy) {
			this.dx = dx;
			this.dy = dy;
		}

		@Override
		public int compareTo(Delta that) {
			if(this.dx != that.dx) return Integer.compare(this.dx, that.dx);
			return Integer.compare(this.dy, that.dy);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + dx;
			result = prime * result + dy;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Delta other = (Delta) obj;
			if (dx != other.dx)
				return false;
			if (dy != other.dy)
				return false;
			return true;
		}
	}

	/**
	 * Iterating this hash set fixes the order in which actions are appended to the list.
	 */
	private final Set<Delta> vector = new HashSet<>();
	private final String label;

	public GenericLeaper(final String label, final boolean isPacifist, final boolean isBerserk, final boolean isRider, final int... vectors) {
		this.label = label;
		this.isPacifist = isPacifist;
		this.isBerserk = isBerserk;
		this.isRider = isRider;
		// Values are read in pairs (a, b). Each pair adds the eight sign and swap combinations, so
		// (1,2) gives the eight knight offsets, while (1,0) or (1,1) collapse to four.
		for(int i = 0; i < vectors.length; i += 2) {
			vector.add(new Delta(-vectors[i], -vectors[i+1]));
			vector.add(new Delta(-vectors[i], vectors[i+1]));
			vector.add(new Delta(vectors[i], -vectors[i+1]));
			vector.add(new Delta(vectors[i], vectors[i+1]));
			
			vector.add(new Delta(-vectors[i+1], -vectors[i]));
			vector.add(new Delta(-vectors[i+1], vectors[i]));
			vector.add(new Delta(vectors[i+1], -vectors[i]));
			vector.add(new Delta(vectors[i+1], vectors[i]));
		}
		System.out.println(label + " has " + vector.size() + " directions");
	}
	
	@Override
	public void generate(final CheaossGame game, final List<ActionInstance> acts, final PieceState piece) {
		
		final Cell cell = game.topology().getCell(piece.getCell());
		// A rider keeps adding the same offset, e.g. (1,0), (2,0), (3,0), while the target is
		// empty. The first occupied or off-board cell ends that ray, after any capture there has
		// been added. The ray also runs on through empty cells when berserk suppresses their
		// moves.
		if(isRider) {
			for(Delta d : vector) {
				int dx = d.dx;
				int dy = d.dy;
				while(generate(game, acts, piece, cell, dx, dy)) {
					dx += d.dx;
					dy += d.dy;
				}
			}
			return;
		} else {
			for(Delta d : vector) {
				generate(game, acts, piece, cell, d.dx, d.dy);
			}
		}
	}

	/**
	 * Checks one target offset from cell and adds a move if the target is empty, or a capture if
	 * it holds a capturable enemy. It returns whether the target was empty, which tells the rider
	 * loop to keep going.
	 */
	private boolean generate(final CheaossGame game, final List<ActionInstance> acts, final PieceState piece,
			final Cell cell, int dx, int dy) {

		final int x = cell.gridPos[0] + dx;
		final int y = cell.gridPos[1] + dy;
		final int cols = game.topology().dimensions()[0];
		final int rows = game.topology().dimensions()[1];
		// Index uses cols as the row stride.
		final int pos = x + (y * cols);
		
		// onBoard is tested before the board is indexed, because pos alone can alias: x = -1 on
		// row 2 gives the last cell of row 1.
		final boolean onBoard = x >= 0 && y >= 0 && x < cols && y < rows; 
		final boolean isEmpty = onBoard && game.board[pos] == 0;
		// A capture needs a different owner and the target type's own consent through
		// canBeCaptured.
		final boolean isCapturable = onBoard && !isEmpty 	
				&& game.pieces[game.board[pos] - 1].getOwner() != piece.getOwner()
				&& game.pieces[game.board[pos] - 1].getType().canBeCaptured(game, game.pieces[game.board[pos] - 1], piece);
		
		if(isEmpty) {
			addMove(acts, label, piece.getCell(), pos);
		} else if(isCapturable) {
			addCapture(acts, label, piece.getCell(), pos);
		}
		return isEmpty;
	}
	
	void addMove(final List<ActionInstance> acts, final String lbl, final int from, final int to) {
		if(!isBerserk) {
			acts.add(new Move(lbl, from, to));
		}
	}
	
	void addCapture(final List<ActionInstance> acts, final String lbl, final int from, final int to) {
		if(!isPacifist) {
			acts.add(new Capture(lbl, from, to));
		}
	}

	@Override
	public int cellScore(CheaossGame game, PieceState piece) {
		final Cell cell = game.topology().getCell(piece.getCell());
		int score = 0;
		if(isRider) {
			for(Delta d : vector) {
				int dx = d.dx;
				int dy = d.dy;
				int dscore = 0;
				// This loop stops once test returns a negative value, and test returns -1 only for
				// an off-board cell.
				while((dscore = test(game, piece, cell, dx, dy)) >= 0) {
					dx += d.dx;
					dy += d.dy;
					score += dscore;
				}
			}
			return score;
		} else {
			for(Delta d : vector) {
				score += test(game, piece, cell, d.dx, d.dy);
			}
			return score;
		}
	}
	
	/**
	 * Scores one target: moveScore for an empty cell the piece may move to, attackScore for a
	 * capturable enemy, 0 for any other on-board cell and -1 off the board.
	 */
	private int test(final CheaossGame game, final PieceState piece, final Cell cell, int dx, int dy) {

		final int x = cell.gridPos[0] + dx;
		final int y = cell.gridPos[1] + dy;
		final int cols = game.topology().dimensions()[0];
		final int rows = game.topology().dimensions()[1];
		final int pos = x + (y * cols);
		
		final boolean onBoard = x >= 0 && y >= 0 && x < cols && y < rows; 
		if(onBoard && !isBerserk && game.board[pos] == 0) {
			return game.moveScore;
		} else if(onBoard && !isPacifist && game.board[pos] != 0
				&& game.pieces[game.board[pos] - 1].getOwner() != piece.getOwner() 
				&& game.pieces[game.board[pos] - 1].getType().canBeCaptured(game, game.pieces[game.board[pos] - 1], piece)) {
			return game.attackScore;
		} else {
			return onBoard ? 0 : -1;
		}
	}	

	/**
	 * Pieces using this generator impose no restriction of their own on being captured.
	 */
	@Override 
	public boolean canBeCaptured(final CheaossGame game, final PieceState me, final PieceState attacker) {
		return true;
	}

}
