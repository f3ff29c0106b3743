package game.chess.eval;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ThreatMap;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

/**
 * Piece-square tables and search-time terms for the three broad kinds of piece: pawns gain as they
 * advance, royals keep to their home rank in the midgame and centralise in the endgame, and other
 * pieces prefer the centre. At search time attacked pieces, doubled pawns and pieces attacked by
 * pawns are penalised.
 */
public final class StandardEvaluator implements PieceEvaluator
{
	public enum Kind { PAWN, ROYAL, PIECE }

	private final Kind kind;

	public StandardEvaluator(Kind kind)
	{
		this.kind = kind;
	}

	/** 0 on the own home rank, 1 on the far rank */
	private static double advancement(Topology t, int who, int cell)
	{
		final int rows = t.dimensions()[1];
		final int y = t.getCell(cell).gridPos[1];
		// Fewer than 2 rows gives 0, which avoids dividing by zero. Example with 8 rows and y=5:
		// player 1 gets 5/7, about 0.71; any other player gets 2/7.
		return rows < 2 ? 0 : (who == 1 ? y : rows - 1 - y) / (double) (rows - 1);
	}

	/** 1 at the centre, 0 in the corners */
	private static double centrality(Topology t, int cell)
	{
		final int[] pos = t.getCell(cell).gridPos;
		final double cx = (t.dimensions()[0] - 1) / 2.0, cy = (t.dimensions()[1] - 1) / 2.0;
		// Manhattan distance from the centre. Example on 8x8, where cx=cy=3.5: corner (0,0) gives
		// 1 - 7/7 = 0, and (3,3) gives 1 - 1/7, about 0.86.
		return 1 - (Math.abs(pos[0] - cx) + Math.abs(pos[1] - cy)) / (cx + cy);
	}

	private double[] pst(ChessEngine game, int who, boolean isEndgame)
	{
		final Topology t = game.topology();
		final double[] table = new double[t.cellCount()];
		// Only live cells are filled; the others stay 0.
		for (int cell : t.liveCells())
		{
			switch (kind)
			{
				case PAWN:
					// A pawn's advancement weighs half as much in the midgame.
					table[cell] = advancement(t, who, cell) * game.data.passedPawnWt * (isEndgame ? 1 : 0.5);
					break;
				case ROYAL:
					// Midgame royals gain on the home rank and lose in proportion to advancement
					// elsewhere. Endgame royals gain from centrality, scaled by 10.
					table[cell] = isEndgame ? centrality(t, cell) * game.data.kingFreedomWt * 10
							: advancement(t, who, cell) == 0 ? game.data.kingGoodEarlyCellWt : -game.data.kingBadEarlyCellPenalty * advancement(t, who, cell);
					break;
				default:
					// Centrality counts double in the midgame.
					table[cell] = centrality(t, cell) * game.data.outpostWt * (isEndgame ? 1 : 2);
			}
		}
		return table;
	}

	@Override
	public double[] midgamePST(ChessEngine game, Piece piece, int who, double[] pieceScores)
	{
		return pst(game, who, false);
	}

	@Override
	public double[] endgamePST(ChessEngine game, Piece piece, int who, double[] pieceScores)
	{
		return pst(game, who, true);
	}

	/** adds the search-time terms of the piece to scores and, if sb is given, explains them */
	private void score(ChessEngine game, PieceState state, double[] scores, StringBuilder sb)
	{
		final ThreatMap mine = game.threatMaps.myThreatMap(state.owner);
		final ThreatMap theirs = game.threatMaps.enemyThreatMap(state.owner);
		double delta = 0;
		// Royals take no attack penalties; their safety is scored through escape squares.
		if (kind != Kind.ROYAL && theirs.cellAttacks[state.cell] > 0)
		{
			if (mine.cellAttacks[state.cell] == 0)
				delta -= term(sb, "undefended and attacked", game.data.undefendedPiecePenalty);
			if (kind == Kind.PIECE && theirs.pawnAttacks[state.cell] > 0)
				delta -= term(sb, "attacked by a pawn", game.data.attackedByPawnPenalty);
		}
		if (kind == Kind.PAWN && mine.pawnsPerFile[game.topology().getCell(state.cell).gridPos[0]] > 1)
			delta -= term(sb, "doubled pawn", game.data.doubledPawnPenalty);
		if (kind == Kind.ROYAL)
			delta -= term(sb, "escape squares missing", game.data.kingEscapeWt * Math.max(0, 2 - countEscapes(game, state, theirs)));
		scores[state.owner] += delta;
	}

	private static int countEscapes(ChessEngine game, PieceState royal, ThreatMap theirs)
	{
		int free = 0;
		for (int n : game.topology().neighbours()[royal.cell])
			if (game.pieceForCell(n) == null && theirs.cellAttacks[n] == 0)
				free++;
		return free;
	}

	private static double term(StringBuilder sb, String name, double value)
	{
		// Zero terms are left out. Values are shown negated because they are subtracted.
		if (sb != null && value != 0)
			sb.append(name).append(": ").append(-value).append("\n");
		return value;
	}

	@Override
	public void addToScores(ChessEngine game, PieceState state, double[] scores)
	{
		score(game, state, scores, null);
	}

	@Override
	public String explainScores(ChessEngine game, PieceState state)
	{
		final StringBuilder sb = new StringBuilder();
		// A scratch array takes the scores, so only the text is returned.
		score(game, state, new double[game.numAgents() + 1], sb);
		return sb.toString();
	}
}
