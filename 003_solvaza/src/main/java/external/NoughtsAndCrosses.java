/*
 * Plays 3×3 noughts and crosses for a game-search engine through ExternalGame. init sets up an
 * empty board, and the legal moves are the empty cells counted in row-major order. applyNthMove
 * fills the nth empty cell and updates the result, while deepCopy lets a searcher branch off
 * independent positions. moveCount holds the number of empty cells and its parity decides whose
 * turn it is, so it must stay in step with the board.
 */
package external;

import java.util.Arrays;

public class NoughtsAndCrosses implements ExternalGame {
    private static final String[] ROW_LABELS = {"1", "2", "3"};
    private static final String[] COL_LABELS = {"a", "b", "c"};
    private static final int OHS = 1;
    private static final int XES = 2;
    /**
     * Cells hold 0 for empty, OHS or XES; the array stays null until init.
     */
    private int[][] board;
    /**
     * Counts empty cells rather than moves made, starting at 9.
     */
    private int moveCount;
    // 0 while the game runs, -1 for a draw, otherwise the winning player
    private int winner;

    /**
     * Leaves board null, so init must run before any other call.
     */
    public NoughtsAndCrosses() {
    }

    /**
     * Rows are cloned, so moves on the copy leave the source board untouched.
     */
    public NoughtsAndCrosses(NoughtsAndCrosses that) {
        this.board = new int[that.board.length][];
        for (int i = 0; i < this.board.length; i++)
            this.board[i] = that.board[i].clone();
        this.moveCount = that.moveCount;
        this.winner = that.winner;
    }

    @Override
    public void init(String params) {
        // The params string is not read.
        board = new int[3][3];
        moveCount = board.length * board.length;
        winner = 0;
    }

    @Override
    public boolean isHeuristic() {
        return false;
    }

    @Override
    public int numMoves() {
        return moveCount;
    }

    @Override
    public void applyNthMove(int n) {
        // n counts only empty cells in row-major order, so with a1 and b1 filled, n=0 places on
        // c1; an n beyond the empty cells changes nothing.
        int idx = 0;
        for (int r = 0; r < board.length; r++)
            for (int c = 0; c < board.length; c++)
                if (board[r][c] == 0)
                    if (idx++ == n) {
                        // The owner is read before the decrement, so the piece belongs to the
                        // player whose turn it was.
                        board[r][c] = getOwner();
                        --moveCount;
                        // The decrement must come first so that filling the last cell without a
                        // line yields a draw.
                        checkWinner(board[r][c]);
                        return;
                    }
    }

    @Override
    public String actionDescription(int n) {
        // Walks the cells exactly as applyNthMove does, so label n names the cell move n fills.
        int idx = 0;
        for (int r = 0; r < board.length; r++)
            for (int c = 0; c < board.length; c++)
                if (board[r][c] == 0)
                    if (idx++ == n)
                        return COL_LABELS[c] + ROW_LABELS[r];
        return "Error!";
    }

    /**
     * Only the last mover's lines are tested, because only the piece just placed can complete a
     * new line.
     */
    private void checkWinner(int lastPlayer) {
        if (
                ((board[0][0] == lastPlayer) && (board[0][1] == lastPlayer) && (board[0][2] == lastPlayer)) ||
                        ((board[1][0] == lastPlayer) && (board[1][1] == lastPlayer) && (board[1][2] == lastPlayer)) ||
                        ((board[2][0] == lastPlayer) && (board[2][1] == lastPlayer) && (board[2][2] == lastPlayer)) ||
                        ((board[0][0] == lastPlayer) && (board[1][0] == lastPlayer) && (board[2][0] == lastPlayer)) ||
                        ((board[0][1] == lastPlayer) && (board[1][1] == lastPlayer) && (board[2][1] == lastPlayer)) ||
                        ((board[0][2] == lastPlayer) && (board[1][2] == lastPlayer) && (board[2][2] == lastPlayer)) ||
                        ((board[0][0] == lastPlayer) && (board[1][1] == lastPlayer) && (board[2][2] == lastPlayer)) ||
                        ((board[0][2] == lastPlayer) && (board[1][1] == lastPlayer) && (board[2][0] == lastPlayer))
                )
            winner = lastPlayer;
        if ((winner == 0) && (moveCount == 0))
            winner = -1;
    }

    @Override
    public boolean isStable() {
        return true;
    }

    @Override
    public int getOwner() {
        // With 9 empty cells (odd) OHS moves first, then 8 gives XES, and so on alternately.
        return ((moveCount & 1) == 0) ? XES : OHS;
    }

    @Override
    public boolean isTerminal() {
        if (winner != 0)
            return true;
        return false;
    }

    @Override
    public int mcScore(int player) {
        // Scored from player's side: draw 0, win 1, anything else -1.
        if (winner < 0)
            return 0;
        else if (winner == player)
            return 1;
        else
            return -1;
    }

    @Override
    public ExternalGame deepCopy() {
        return new NoughtsAndCrosses(this);
    }

    @Override
    public long hash(int phase) {
        // only the whole position is hashed, as a base-3 number led by the player to move
        if (phase >= 0)
            return -1;
        // For an empty board with OHS to move, 1 is multiplied by 3 nine times, giving 19683; the
        // largest value stays far below the long range.
        long hash = (getOwner());
        for (int r = 0; r < board.length; r++)
            for (int c = 0; c < board.length; c++) {
                hash *= 3;
                hash += board[r][c];
            }
        return hash;
    }

    @Override
    public int[] calcHeuristics() {
        return null;
    }

    @Override
    public void nullMove() {
    }

    @Override
    public int[] recommendedMoveOrder() {
        return null;
    }

    @Override
    public String[] drawables() {
        // At most nine cells can hold stones; copyOf trims the array to the stones found.
        String[] results = new String[9];
        int idx = 0;
        for (int r = 0; r < board.length; r++)
            for (int c = 0; c < board.length; c++)
                switch (board[r][c]) {
                    case OHS:
                        results[idx++] = "stone#White#" + COL_LABELS[c] + ROW_LABELS[r];
                        break;
                    case XES:
                        results[idx++] = "stone#Black#" + COL_LABELS[c] + ROW_LABELS[r];
                        break;
                }
        return Arrays.copyOf(results, idx);
    }

    @Override
    public String stateDescription() {
        // The draw test must come first since winner is -1 then.
        if (winner < 0)
            return "Draw!";
        else if (winner == OHS)
            return "White won";
        else if (winner == XES)
            return "Black won";
        else if (getOwner() == OHS)
            return "White to play";
        else
            return "Black to play";
    }

}
