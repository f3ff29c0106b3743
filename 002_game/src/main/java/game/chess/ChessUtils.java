/*
 * Static helpers for the chess engine: they map player words to player numbers and result words to
 * +1/0/-1, render the board and per-piece statistics as text, and spread per-cell values to
 * neighbouring cells. Nothing is stored between calls; the printing methods read the engine's
 * topology and piece lists.
 */
package game.chess;

import aiai.core.world.topology.Topology;

import game.chess.piece.PieceState;

public final class ChessUtils {

	/** Convert the player name to a numeric value.
	 * 
	 * @param who - one of { 1, 2, "white", "black", "red", "neutral","all" }
	 * @return 1=player 1,2=player 2,0=neutral,-1=all or unrecognised
	 */
	public static final int resolvePlayer(String who) {
		// Matching ignores case, and "1", "white" and "red" all give player 1. Any unknown word
		// also gives -1, so callers cannot tell it apart from "all". A null argument throws a
		// NullPointerException from toLowerCase.
		switch(who.toLowerCase()) {
		case "1": return 1;
		case "2": return 2;
		case "black": return 2;
		case "white": return 1;
		case "red": return 1;
		case "neutral": return 0;
		case "all": return -1;
		default: return -1;
		}
	}
	
	public static final int descriptionToMcValue(String result) {
		// Unlike resolvePlayer, matching here is case-sensitive, so "Win" falls through to the
		// exception.
		switch(result) {
		case "win":return 1;
		case "loss": return -1;
		case "draw": return 0;
		}
		throw new IllegalArgumentException(result+" not recognised. Expecting { win, loss, draw }");
	}

	
	public static final String prettyPrintBoard(ChessEngine game, PieceState[] array) {
		StringBuilder sb = new StringBuilder();
		Topology t = game.topology();
		// dimensions()[0] is the column count and [1] the row count. Rows are printed from ROWS-1
		// down to 0, so row 0 sits at the bottom.
		int ROWS = t.dimensions()[1];
		int COLS = t.dimensions()[0];
		sb.append("    ");
		for (int c=0; c<COLS; c++) {
			sb.append(" ").append((char)('a'+c)).append(" ");
		}
		sb.append("\n");
		sb.append("   +");
		for (int c=0; c<COLS; c++) {
			sb.append("---");
		}
		sb.append("+\n");
		for (int r=ROWS-1; r>=0; r--) {
			sb.append(String.format("%2d",r)).append(" |");
			for (int c=0; c<COLS; c++) {
				int cell = t.calcCellId(c,r);
				if (array[cell]==null) {
					sb.append("    ");
				} else {
					String notation = array[cell].pieceType.notation();
					// Player 2's notation is lower-cased; every other owner keeps the notation's
					// own case.
					if (array[cell].owner==2) {
						notation = notation.toLowerCase();
					}
					sb.append(notation).append(" ");
				}
			}
			sb.append("|").append(String.format("%2d",r)).append("\n");
		}
		sb.append("   +");
		for (int c=0; c<COLS; c++) {
			sb.append("---");
		}
		sb.append("+\n");
		sb.append("    ");
		for (int c=0; c<COLS; c++) {
			sb.append(" ").append((char)('a'+c)).append(" ");
		}
		sb.append("\n");
		return sb.toString();
	}

	public static final String prettyPrintPiece(ChessEngine game, int[] move, int[] attack, int[] threat) {
		StringBuilder sb = new StringBuilder();
		Topology t = game.topology();
		sb.append("PID,Piece,Owner,Moves,Attacks,Threats\n");
		// Players run from 1 to numPlayers, so neutral (owner 0) pieces are not listed. The move,
		// attack and threat arrays are indexed by pid, and a null threat array leaves that column
		// empty.
		for(int who=1; who<=game.data.numPlayers; who++) {
			for(PieceState ps : game.pieceStates[who]) {
				sb.append(ps.pid).append(",").append(ps.pieceType.name()).append("@")
					.append(t.cellToDescription(ps.cell)).append(",")
					.append(game.getPlayerName(ps.owner)).append(",")
					.append(move[ps.pid]).append(",")
					.append(attack[ps.pid]).append(",")
					.append(threat==null ? "" : (""+threat[ps.pid])).append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Runs 10 passes, updating values in place. Each live cell keeps the larger of its own value
	 * and half of each neighbour's. Example: a lone 8 among zeros gives its neighbours 4, the next
	 * ring 2, and so on. A negative cell with a -2 neighbour rises from -4 to -1. Values never
	 * decrease.
	 */
	public static final void smear(Topology t, double[] values) {
		for (int pass=0; pass<10; pass++) {
			for (int cell : t.liveCells()) {
				double best=values[cell];
				for (int ncell : t.neighbours()[cell]) {
					final double v=values[ncell]/2.0d;
					best = Math.max(best, v);
				}
				values[cell]=best;
			}
		}
	}
}
