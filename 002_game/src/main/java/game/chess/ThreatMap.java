/*
 * Accumulates, for one side, bitboards and counters describing where its pieces stand, move and
 * attack. Callers report each piece through the present methods and each move, attack or threat
 * through the matching call. Nothing in this class clears the boards or counters, so values only
 * grow after construction.
 */
package game.chess;

import aiai.core.utility.bitboard.IBitBoard2D;

import game.chess.piece.PieceState;

/**
 * a cheap cache of information about a board, e.g., 
 * threatenedCells
 * attackedCells
 * reachableCells
 * cellAttacks[]
 *
 */
public final class ThreatMap {
	/**
	 * The union of attackedCellsNoE and attackedCellsE, since both attack methods set it.
	 */
	public final IBitBoard2D attackedCellsAll;
	public final IBitBoard2D attackedCellsNoE;
	public final IBitBoard2D attackedCellsE;
	public final IBitBoard2D reachableCells;
	public final IBitBoard2D threatenedCells;
	public final IBitBoard2D occupiedCells;
	public final IBitBoard2D lionCells;
	public final IBitBoard2D fireDemonCells;
	public final IBitBoard2D royalCells;
	public final IBitBoard2D emperorCells;
	public final IBitBoard2D pawnCells;
	public final IBitBoard2D royalMoves;
	/**
	 * Attack counts per cell from every attack method, unlike the bitboards, which only record
	 * presence.
	 */
	public final int[] cellAttacks;
	/**
	 * Indexed by file, sized from the first board dimension, so the file given to pawnPresent must
	 * be below that width.
	 */
	public final int[] pawnsPerFile;
	public final int[] pawnAttacks;
	public final int[] moveCounts;
	public final int[] onboardPieceCounts;
	public int pawnCount;
	/**
	 * Counts only non-royal pieces reported through piecePresent; pawns, lions, fire demons and
	 * emperors are not added.
	 */
	public int pieceCount;
	public boolean emperorPresent;
	
	
	public ThreatMap(ChessEngine engine, int who) {
		// Per-cell arrays are sized by the full cell count, so cell numbers index them directly.
		cellAttacks = new int[engine.topology().cellCount()];
		pawnAttacks = new int[engine.topology().cellCount()];
		moveCounts = new int[engine.topology().cellCount()];
		pawnsPerFile = new int[engine.topology().dimensions()[0]];
		attackedCellsAll = engine.data.bbContext.createBitBoard2D();
		attackedCellsE = engine.data.bbContext.createBitBoard2D();
		attackedCellsNoE = engine.data.bbContext.createBitBoard2D();
		occupiedCells = engine.data.bbContext.createBitBoard2D();
		threatenedCells = engine.data.bbContext.createBitBoard2D();
		reachableCells = engine.data.bbContext.createBitBoard2D();
		lionCells = engine.data.bbContext.createBitBoard2D();
		fireDemonCells = engine.data.bbContext.createBitBoard2D();
		pawnCells = engine.data.bbContext.createBitBoard2D();
		royalCells = engine.data.bbContext.createBitBoard2D();
		royalMoves = engine.data.bbContext.createBitBoard2D();
		emperorCells = engine.data.bbContext.createBitBoard2D();
		// Indexed by piece type ordinal.
		onboardPieceCounts = new int[engine.data.pieceResolver.pieceCount()];
	}
	
	private final void registerOccupant(PieceState state) {
		occupiedCells.set(state.cell);
		onboardPieceCounts[state.pieceType.ordinal()]++;
	}

	public final void piecePresent(PieceState piece) {
		// An already occupied cell is skipped, so reporting the same piece twice does not double
		// its counts; the specialised present methods register without this check.
		if(occupiedCells.get(piece.cell)) {
			return;//cell already registered
		}
		registerOccupant(piece);
		if(piece.pieceType.isRoyal()) {
			royalCells.set(piece.cell);
		}else {
			pieceCount++;
		}
		
	}
	public final void emperorPresent(PieceState piece) {
		registerOccupant(piece);
		emperorCells.set(piece.cell);
		royalCells.set(piece.cell);
		emperorPresent=true;
	}

	public final void lionPresent(PieceState piece) {
		registerOccupant(piece);
		lionCells.set(piece.cell);
	}

	public void fireDemonPresent(PieceState piece) {
		registerOccupant(piece);
		fireDemonCells.set(piece.cell);
	}

	public final void pawnPresent(PieceState piece, int file) {
		registerOccupant(piece);
		pawnCells.set(piece.cell);
		pawnsPerFile[file]++;
		pawnCount++;
	}
	
	public final void moveTo(PieceState piece, int to) {
		reachableCells.set(to);
		moveCounts[to]++;
		// Royal destinations are also kept apart in royalMoves.
		if(piece.pieceType.isRoyal()){
			royalMoves.set(to);
		}
	}
	
	public final void attack(PieceState piece, int to) {
		cellAttacks[to]++;
		attackedCellsAll.set(to);
		// Ordinary attacks go to attackedCellsNoE, emperor attacks to attackedCellsE.
		attackedCellsNoE.set(to);
	}

	public final void emperorAttack(PieceState state, int to) {
		cellAttacks[to]++;
		attackedCellsAll.set(to);
		attackedCellsE.set(to);
	}

	/**
	 * The target and each neighbour each count as an attack, so a neighbour listed twice is
	 * counted twice in cellAttacks.
	 */
	public final void fireDemonAttack(PieceState piece, int to, int[] neighbours) {
		attack(piece, to);
		for(int ncell:neighbours) {
			attack(piece,ncell);
		}
	}

	public final void pawnAttack(PieceState piece, int to) {
		attack(piece,to);
		// A pawn attack also counts as an ordinary attack, so cellAttacks includes pawnAttacks.
		pawnAttacks[to]++;
	}

	public final void threaten(PieceState piece, int to) {
		// Threats set only the bitboard and keep no count.
		threatenedCells.set(to);
	}
	
	public final void fireDemonThreaten(PieceState piece, int to, int[] neighbours) {
		threaten(piece, to);
		for(int ncell:neighbours) {
			threaten(piece,ncell);
		}
	}
	
	public final String debug(ChessEngine engine) {
		return "ThreatMap ["
				+ "attacked:\n"+attackedCellsAll.toString(engine.data.bbContext,"")
				+ "\nreachable:\n"+reachableCells.toString(engine.data.bbContext,"")
				+ "\nthreatened:\n"+threatenedCells.toString(engine.data.bbContext,"")
				+ "\noccupied:\n"+occupiedCells.toString(engine.data.bbContext,"")
				+ "\nroyalCells:\n"+royalCells.toString(engine.data.bbContext,"")
				+ "\nroalMoves:\n"+royalMoves.toString(engine.data.bbContext,"")
				+"\npawnCount:\n"+pawnCount
				+"\npieceCount:\n"+pieceCount+"\n"
				+ "]";
	}

}
