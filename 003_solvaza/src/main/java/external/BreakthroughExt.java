/*
 * Implements two-player Breakthrough on a board of 4 to 10 rows by 2 to 10 columns, with White
 * starting on the two low rows and moving up and Black starting on the two high rows and moving
 * down. init sets up the board and the heuristic weights. generate fills a cached move list that
 * numMoves, applyNthMove and actionDescription all read; applying a move or a null move clears
 * that cache. Every board change goes through pickUp and putDown, which keep the running hash in
 * step with the board. calcHeuristics scores each side's pieces by weighted rank, safety and
 * openness.
 */
package external;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;

/**
 * External game of Breakthrough, a simple perfect information game with a heuristic. At most 2 players.
 */
public final class BreakthroughExt implements ExternalGameV2 {	
	/**
	 * Column and row labels for positionName; the ten entries cover the largest board that init
	 * accepts.
	 */
	private static final String[] COLNAMES = {"a","b","c","d","e","f","g","h","i","j"};
	private static final String[] ROWNAMES = {"1","2","3","4","5","6","7","8","9","10"};

	private static final int MAX_PLAYERS = 2;
	private static final int MAX_ROWS = 10;
	private static final int MAX_COLS = 10;

	private static final int WHITE = 1;
	private static final int BLACK = 2;
	private static final int EMPTY = 0;
	
	/**
	 * Random keys per player and per piece/square, XORed into the running hash; the player index
	 * (1 or 2) selects the key set.
	 */
	private static final long[] PHASHES = new long[MAX_PLAYERS+1];
	private static final long[][][] BHASHES = new long[MAX_PLAYERS+1][MAX_ROWS][MAX_COLS]; //1-2
	
	static {
		// The fixed seed gives identical keys on every run, so hashes from separate instances and
		// copies can be compared.
		Random r = new Random(-5514723336353821969L);
		
		for(int i = 0; i<BHASHES.length; i++) {
			for(int j = 0; j<BHASHES[0].length; j++) {
				for(int k = 0; k<BHASHES[0][0].length; k++) {
					BHASHES[i][j][k] = r.nextLong();
				}
			}
		}
		for(int i = 0; i<PHASHES.length; i++) {
			PHASHES[i] = r.nextLong();
		}
	}

	private int rows, cols;

	//Heuristics weights -- note these are NOT normalized so if all the amounts are zero, all moves will be tied
	private int pieceWt;
	private int rankWt;
	private int safeWt;
	private int unblockedWt;

	private int player;
	private int[][] board;
	private long hash;
	/**
	 * applyNthMove sets 1 or 2 when a piece reaches the far row and sets -1 when the side to move
	 * has no moves.
	 */
	private int winner;  //0 in progress, -1 draw, 1 player 1 win, 2 player 2 win
	/**
	 * Flat buffer of four ints per move: start row, start column, end row, end column.
	 */
	private int[] moveList;
	/**
	 * A nonzero count marks the buffer as valid for the current position, so generate returns at
	 * once.
	 */
	private int moveCount;
	
	public BreakthroughExt() {}
	
	/**
	 * Copies the board row by row and clones the move buffer so the copy and the original can be
	 * played independently; the static hash tables stay shared.
	 */
	private BreakthroughExt(BreakthroughExt that) {
		moveList = that.moveList.clone();		
		moveCount = that.moveCount;
		winner = that.winner;
		hash = that.hash;
		rows = that.rows;
		cols = that.cols;
		player = that.player;
		board = new int[that.board.length][];
		for(int r = 0; r<that.board.length; r++) {
			board[r] = that.board[r].clone();
		}
		pieceWt = that.pieceWt;
		rankWt = that.rankWt;
		safeWt = that.safeWt;
		unblockedWt = that.unblockedWt;
	}
	
	@Override
	public final ExternalGameV2 deepCopy() {
		return new BreakthroughExt(this);
	}
	
	@Override
	public final void init (final Map<String,Object> json) {
		@SuppressWarnings("unchecked")
		final Map<String,Object> worldJson = (Map<String,Object>)json.get("world");

		@SuppressWarnings("unchecked")
		final Map<String,Object> boardJson = (Map<String,Object>)worldJson.get("board");
		@SuppressWarnings("unchecked")
		final Map<String,Object> topologyJson = (Map<String,Object>)boardJson.get("topology");

		rows = ((Number)topologyJson.get("rows")).intValue();		
		cols = ((Number)topologyJson.get("cols")).intValue();
		
		// The limits keep all four home rows distinct and keep positions inside the label tables.
		if (rows > MAX_ROWS || rows < 4 || cols > MAX_COLS || cols < 2)
			throw new IllegalArgumentException("Board size must be "+4+"-"+MAX_ROWS+" rows x "+2+"-"+MAX_COLS+" columns!");
				
		@SuppressWarnings("unchecked")
		final Map<String,Object> heuristics = (Map<String,Object>)json.get("heuristics");
		
		pieceWt = ((Number)heuristics.get("pieceWt")).intValue();
		rankWt = ((Number)heuristics.get("rankWt")).intValue();
		safeWt = ((Number)heuristics.get("safeWt")).intValue();
		unblockedWt = ((Number)heuristics.get("unblockedWt")).intValue();
		
		// Each side starts with 2*cols pieces, and each piece has at most three moves of four
		// ints. For 8 columns that gives 16*3*4 = 192 slots.
		final int numPieces = 2 * cols;
		moveList = new int[numPieces * 3 * 4];
		moveCount = 0;
		winner = 0;
		board = new int[rows][cols];
		for(int c = 0; c<cols; c++) {
			board[0][c] = WHITE;
			board[1][c] = WHITE;
			board[rows-1][c] = BLACK;
			board[rows-2][c] = BLACK;			
		}
		player = WHITE;
	}
	
	@Override
	public final int numMoves() {
		generate();
		// A position with no legal moves still reports one action so callers can apply index 0,
		// which applyNthMove treats as a draw.
		return Math.max(1,moveCount); //Must be one since pass = 0
	}

	private final void generate() {
		if( moveCount != 0)
			return;
		for(int r = 0; r<rows; r++) {
			for( int c = 0; c<cols; c++) {
				if( player == board[r][c] ) {
					// Row of the square directly ahead; White moves toward higher rows and Black
					// toward lower rows.
					int nextRank = (player == 1) ? r+1 : r-1;
					//Move forward
					if( board[nextRank][c] == EMPTY) {
						addMove(r, c, nextRank, c);
					}
					//Move 45 left forward
					if( c>0 && board[nextRank][c-1] != player) {
						addMove(r, c, nextRank, c-1);
					}
					if( c+1 < cols && board[nextRank][c+1] != player) {
						addMove(r, c, nextRank, c+1);
					}
				}
			}
		}
	}
	
	private final void addMove(int rStart, int cStart, int rEnd, int cEnd) {
		int pos = moveCount*4;
		moveList[pos++] = rStart;
		moveList[pos++] = cStart;
		moveList[pos++] = rEnd;
		moveList[pos++] = cEnd;
		moveCount += 1;
	}
	
	@Override
	public final void applyNthMove(int n) {
		generate();
		if( moveCount == 0) {
			winner = -1;
			return;
		}
		// n is assumed to be below moveCount; the move's four ints start at n*4.
		int pos = n * 4;
		int r0 = moveList[pos++];
		int c0 = moveList[pos++];
		int r1 = moveList[pos++];
		int c1 = moveList[pos++];

		int p = pickUp(r0, c0);
		// Clears the destination and removes its hash key first, so a captured piece is erased
		// before the mover is placed.
		pickUp(r1, c1); //Remove any captured piece
		putDown(p, r1, c1);
		
		if( player == 1 && r1 == rows-1)
			winner = 1;
		if( player == 2 && r1 == 0)
			winner = 2;
		
		//Finish turn
		changePlayer();
		// Clears the cache so the next query generates moves for the new player.
		moveCount = 0;
	}
	
	private final void changePlayer() {
		hash ^= PHASHES[player];
		// XOR with 1^2 = 3 swaps 1 and 2. The surrounding XORs remove the old player's key and add
		// the new one.
		player ^= WHITE ^ BLACK;
		hash ^= PHASHES[player];
	}

	private final int pickUp(int r, int c) {
		int value = board[r][c];
		// Empty squares carry no key, so only occupied squares affect the hash.
		if( value != EMPTY)
			hash ^= BHASHES[value][r][c];
		board[r][c] = EMPTY;
		return value;
	}
	
	private final void putDown(int value, int r, int c) {
		board[r][c] = value;
		hash ^= BHASHES[value][r][c];
	}

	@Override
	public final int getOwner() {
		return player;
	}
	
	@Override
	public final boolean isTerminal() {
		if( winner != 0)
			return true;
		return false;
	}

	@Override
	public final int mcScore(final int plyr) {
		if( winner == plyr) {
			return 1;
		}
		// plyr ^ 3 is the opponent; for example, plyr 2 gives 1.
		if( winner == (plyr ^ WHITE ^ BLACK)) {
			return -1;
		}
		if( winner == -1) { //-1 if draw already declared. 0 if game incomplete.
			return 0;
		}
		return 0;
	}


	@Override
	public final long hash(int moveIndex) {
		// Only a negative index returns the position hash; any non-negative index returns -1.
		if( moveIndex >= 0 )
			return -1L;
		return hash;
	}
	
	@Override
	public final boolean isHeuristic() {
		return true;
	}

	@Override
	public final int[] calcHeuristics() {
		// Indexed by owner (1 or 2); slot 0 stays zero.
		final int[] scores = new int[3];
		for(int r = 0; r<rows; r++) {
			for(int c = 0; c<cols; c++) {
				int pieceOwner = board[r][c];
				if(pieceOwner == 0)
					continue;
				// Distance from the owner's home row. For a Black piece on row 7 of an 8-row
				// board, 8-1-7 = 0.
				int adjR = pieceOwner == 1 ? r : rows - 1 - r;
				// Triangular growth with distance: adjR 1 gives 3, 2 gives 6 and 3 gives 10.
				int rankValue = (adjR+2) * (adjR+1) / 2;
				if(adjR==0) {
					// True when the two low bits of c differ, that is c mod 4 is 1 or 2. Columns
					// b, c, f and g score 15 and the others score 5.
					boolean strong = (1&c) != (1&(c>>1));
					rankValue = strong ? 15 : 5;
				} else if( c == 0 || c == cols-1 ) {
					// Edge columns lose adjR+1. At adjR 2 this gives 6-3 = 3.
					rankValue -= (adjR+1);
				}
				scores[pieceOwner] += pieceWt;
				scores[pieceOwner]  += rankWt * rankValue;
				if( isSafe(r, c) )
					scores[pieceOwner] += safeWt* rankValue;
				if( unblocked(r, c) )
					scores[pieceOwner] += unblockedWt * rankValue;
			}
		}
		return scores;
	}

	private final boolean unblocked(int r, int c) {
		int enemy = board[r][c] ^ WHITE ^ BLACK;
		int count = 0;
		// Direction comes from the owner of the piece.
		int rp1 = (board[r][c] == WHITE) ? r + 1 : r - 1;  //One row forward - note can be out of bounds
		if( rp1 < 0 || rp1 >= rows)
			return true;
		if( board[rp1][c] == enemy)
			count++;
		if( c > 0 && board[rp1][c-1] == enemy)
			count++;
		if( c+1 < cols && board[rp1][c+1] == enemy)
			count++;
		// Two or more enemies among the three squares directly ahead already block.
		if( count > 1)
			return false;
		int rp2 = (board[r][c] == WHITE) ? r + 2 : r - 2;  //Two rows forward - note can be out of bounds
		if( rp2 < 0 || rp2 >= rows)
			return true;
		if( c > 1 && board[rp2][c-2] == enemy)
			count++;
		if( c > 0 && board[rp2][c-1] == enemy)
			count++;
		if( board[rp2][c] == enemy)
			count++;
		if( c+1 < cols && board[rp2][c+1] == enemy)
			count++;
		if( c+2 < cols && board[rp2][c+2] == enemy)
			count++;
		// Enemies in the five squares two rows ahead are added to the count from the row ahead; a
		// total below 2 counts as unblocked.
		if( count < 2)
			return true;
		return false;
	}

	private final boolean isSafe(int r, int c) {
		int enemy = board[r][c] ^ WHITE ^ BLACK;
		int nextRank = (board[r][c] == WHITE) ? r+1 : r-1;
		// A piece on its last rank has no square ahead, so it counts as safe.
		if( nextRank < 0 || nextRank >= rows)
			return true;
		//Player moving either 45 away is free
		if( c > 0 && board[nextRank][c-1] == enemy)
			return false;
		if( c+1 < cols && board[nextRank][c+1]  == enemy)
			return false;
		return true;
	}

	@Override
	public final void nullMove() {
		changePlayer();
		moveCount = 0;
	}
	
	@Override
	public final boolean isStable() {
		return true;
	}

	/**
	 * Not used -- no recommended move order.
	 */
	@Override
	public final int[] recommendedMoveOrder(final int searchPlayer, final int maxDepth, final int currentDepth, final int numVisits) {
		return null;
	}
	
	@Override
	public final String[] drawables() {
		// Sized for 2 players * 2 rows * 10 columns, the largest possible piece count; the result
		// is trimmed to the pieces actually found.
		String[] drawables = new String[2*MAX_PLAYERS * MAX_COLS];
		int count = 0;
		for(int r = 0; r<rows; r++) {
			for(int c = 0; c<cols; c++) {
				switch(board[r][c]) {
				case WHITE:
				case BLACK:
					drawables[count++] = "disc#"+playerName(board[r][c]) + "#" + positionName(r, c);
					break;
				default:
				}
			}
		}
		return Arrays.copyOf(drawables, count);
	}
	
	@Override
	public final String actionDescription(int n) {
		generate();
		if( moveCount == 0)
			return "Pass";
		int pos = n * 4;
		int r0 = moveList[pos++];
		int c0 = moveList[pos++];
		int r1 = moveList[pos++];
		int c1 = moveList[pos++];
		return (positionName(r0, c0) + "-" + positionName(r1, c1));
	}

	private final static String positionName(int r, int c) {
		return COLNAMES[c] + ROWNAMES[r];
	}
	
	private final static String playerName(int plyr) {
		return plyr == WHITE ? "White" : "Black";
	}
	
	@Override
	public final String stateDescription() {
		// EMPTY (0) doubles here as the in-progress value of winner.
		if( winner != EMPTY ) {
			if( winner == -1 )
				return "Draw";
			return playerName(winner)+" won";
		}
		return playerName(player) + " to move";
	}
}
