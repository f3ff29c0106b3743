package game.st.geniusloci;

/**
 * The five gods and how each moves. A god may land on an empty cell or a man, who is killed;
 * ending on the priest spares the mover a sacrifice. After any other god move the mover must
 * sacrifice: one of his men next to the god steps into an empty neighbouring cell and becomes
 * the priest (any man of his, if none stands by the god). A mover with no way to sacrifice loses;
 * when no man of his is left, the gods have destroyed humanity.
 */
public enum Gods
{
    /** Steps to a neighbouring cell. */
    SCYLLA(0, "Scylla"),
    /** Stays where she is. */
    CHARYBDIS(1, "Charybdis"),
    /** Leaps two cells in a straight line, over whatever is between. */
    SALTATOR(2, "Saltator"),
    /** Slides in a straight line through empty cells to the first man or the last empty cell. */
    TRACTOR(3, "Tractor"),
    /** Steps only onto a neighbouring man. */
    PULSOR(4, "Pulsor");

    public final int index;
    public final String displayName;

    Gods(int index, String displayName) {
        this.index = index;
        this.displayName = displayName;
    }

    public static Gods indexToGod(int index) {
        // Constructor indexes match declaration order, so index and ordinal agree.
        return values()[index];
    }

    /** Adds this god's moves (a select with from == to for Charybdis) to g.actions. */
    public void moveOrSelect(GeniusLociGame g, int priestCell) {
        // mover ^ 3 swaps players 1 and 2; with no enemy man left the mover wins and gets no
        // moves.
        if (!hasMan(g, g.mover ^ 3)) {
            g.winner = g.mover;
            return;
        }
        int from = g.godCells[index];
        int[][] adj = g.topology().adjacencies();
        if (this == CHARYBDIS) {
            g.actions.add(new GeniusLociAction(from, from));
            return;
        }
        for (int d = 0; d < adj[from].length; d++) {
            int to = adj[from][d];
            switch (this) {
                case SALTATOR:
                    // The second step uses the same direction d from the intermediate cell.
                    to = to < 0 ? -1 : adj[to][d];
                    break;
                case TRACTOR:
                    // Slides while the cell is empty and the next holds 0..2; it stops on a man,
                    // or before a god or the edge.
                    while (to >= 0 && g.board[to] == 0 && adj[to][d] >= 0 && g.board[adj[to][d]] >= 0 && g.board[adj[to][d]] < 3)
                        to = adj[to][d];
                    break;
                case PULSOR:
                    if (!g.isMan(to))
                        continue;
                    break;
                default:
                    break;
            }
            if (to >= 0 && g.board[to] >= 0 && g.board[to] < 3)
                g.actions.add(new GeniusLociAction(from, to));
        }
    }

    /** Adds the sacrifices owed to this god, now on g.lastEndCell, to g.actions. */
    public void activate(GeniusLociGame g, int priestCell) {
        // No man of the mover left gives a draw.
        if (!hasMan(g, g.mover)) {
            g.winner = -1;
            return;
        }
        int[][] adj = g.topology().adjacencies();
        // Men next to the god come first; only if none can step does any friendly man qualify.
        for (int man : adj[g.lastEndCell])
            sacrifice(g, man);
        if (g.actions.isEmpty())
            for (int man = 0; man < g.board.length; man++)
                sacrifice(g, man);
        // No sacrifice possible means the opponent wins.
        if (g.actions.isEmpty())
            g.winner = g.mover ^ 3;
    }

    private static void sacrifice(GeniusLociGame g, int man) {
        if (!g.isFriend(man))
            return;
        // A sacrifice steps only onto an empty cell.
        for (int to : g.topology().adjacencies()[man])
            if (to >= 0 && g.board[to] == 0)
                g.actions.add(new GeniusLociAction(man, to));
    }

    private static boolean hasMan(GeniusLociGame g, int who) {
        for (int v : g.board)
            if (v == who)
                return true;
        return false;
    }
}
