package game.st.geniusloci;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;

/**
 * A god's move (from == to when it is only selected) or a sacrifice, moving a man who becomes the
 * priest.
 */
public class GeniusLociAction extends Translate
{
    public GeniusLociAction(int from, int to) {
        super(from, to);
    }

    @Override
    public String notation(Domain resolver) {
        GeniusLociGame g = (GeniusLociGame) resolver;
        int piece = g.board[getFrom()];
        // Values below 3 are men, so this is a sacrifice; gods are stored as 3 + index.
        if (piece < 3)
            return "priest " + super.notation(resolver);
        String name = Gods.indexToGod(piece - 3).displayName;
        // A Charybdis select shows only the god's name.
        return getFrom() == getTo() ? name : name + " " + super.notation(resolver);
    }
}
