package game.chess;

import aiai.core.world.topology.Topology;

import game.chess.piece.Piece;

import java.util.Random;

/**
 * Chess960 (Fischer random) set-up from the Scharnagl number 0..959; 518 is the standard array.
 */
public final class Utils960
{
	/** the knights' places among the five cells left after bishops and queen */
	private static final int[][] KNIGHTS = { { 0, 1 }, { 0, 2 }, { 0, 3 }, { 0, 4 }, { 1, 2 }, { 1, 3 }, { 1, 4 }, { 2, 3 }, { 2, 4 }, { 3, 4 } };

	/** @return the back rank, by file, as piece names */
	static String[] backRank(int n)
	{
		final String[] rank = new String[8];
		// n % 4 picks file 1, 3, 5 or 7 for one bishop.
		rank[(n % 4) * 2 + 1] = "BISHOP";
		n /= 4;
		// The other bishop takes file 0, 2, 4 or 6.
		rank[(n % 4) * 2] = "BISHOP";
		n /= 4;
		// The queen takes one of the six files still empty.
		place(rank, n % 6, "QUEEN");
		n /= 6;
		// later empty-cell indexes shift once the first knight is placed
		place(rank, KNIGHTS[n][1], "KNIGHT");
		place(rank, KNIGHTS[n][0], "KNIGHT");
		// The three files left get rook, king, rook in order, so the king always stands between
		// the rooks. For 518 that is files 0, 4 and 7.
		place(rank, 0, "ROOK");
		place(rank, 0, "KING");
		place(rank, 0, "ROOK");
		return rank;
	}

	/** puts the piece on the idx-th empty file */
	private static void place(String[] rank, int idx, String piece)
	{
		for (int file = 0; file < rank.length; ++file)
			if (rank[file] == null && idx-- == 0)
			{
				rank[file] = piece;
				return;
			}
	}

	public static void chess960setup(ChessEngine engine)
	{
		final ChessImmutables data = engine.data;
		if (data.scharnaglNumber < 0 || data.scharnaglNumber >= 960)
			data.scharnaglNumber = new Random(data.seed).nextInt(960);
		final String[] rank = backRank(data.scharnaglNumber);
		final Topology t = data.topology;
		final int last = t.dimensions()[1] - 1;
		final Piece pawn = data.pieceResolver.resolvePiece("PAWN");
		int king = -1, queenRook = -1, kingRook = -1;
		for (int file = 0; file < 8; ++file)
		{
			final Piece piece = data.pieceResolver.resolvePiece(rank[file]);
			// Player 2 gets the same pieces, mirrored onto the last row. The pawns stand on the
			// second row from each edge.
			engine.putNewPieceOnBoard(piece, t.calcCellId(file, 0), 1);
			engine.putNewPieceOnBoard(pawn, t.calcCellId(file, 1), 1);
			engine.putNewPieceOnBoard(pawn, t.calcCellId(file, last - 1), 2);
			engine.putNewPieceOnBoard(piece, t.calcCellId(file, last), 2);
			if (rank[file].equals("KING"))
				king = file;
			else if (rank[file].equals("ROOK"))
			{
				// A rook found before the king is the queen-side rook.
				if (king < 0)
					queenRook = file;
				else
					kingRook = file;
			}
		}
		// Every player starts with no castling. Only players 1 and 2 get entries below.
		data.castling = new CastlingRequirements[data.numPlayers + 1][0];
		for (int who = 1; who <= 2; ++who)
		{
			final int row = who == 1 ? 0 : last;
			// The king goes to file 6 or 2, and the rook to file 5 or 3.
			data.castling[who] = new CastlingRequirements[] {
					castle(t, "O-O", row, king, 6, kingRook, 5),
					castle(t, "O-O-O", row, king, 2, queenRook, 3) };
		}
	}

	/** the cells between the king's and rook's start and end files must be empty and unattacked */
	private static CastlingRequirements castle(Topology t, String label, int row, int kingFrom, int kingTo, int rookFrom, int rookTo)
	{
		// Covers every file from the lowest to the highest of the four. Example: king on 1 and
		// rook on 0, castling to 2 and 3, gives files 0..3.
		final int lo = Math.min(Math.min(kingFrom, kingTo), Math.min(rookFrom, rookTo));
		final int hi = Math.max(Math.max(kingFrom, kingTo), Math.max(rookFrom, rookTo));
		final int[] via = new int[hi - lo + 1];
		for (int file = lo; file <= hi; ++file)
			via[file - lo] = t.calcCellId(file, row);
		return new CastlingRequirements(label, t.calcCellId(kingFrom, row), t.calcCellId(kingTo, row), t.calcCellId(rookFrom, row), t.calcCellId(rookTo, row), via);
	}
}
