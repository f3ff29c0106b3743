package game.hoembla.iriri;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.Controller;
import aiai.core.domain.GenericFactory;
import aiai.core.domain.SelfSortingDomain;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Iriri: players place pieces from their hands in lines on an orthogonal grid,
 * scoring for the lines they build, and replenish their hands from a shared
 * dictionary of pieces.
 */
public final class IririGame extends BaseGame implements SelfSortingDomain {

    // Internal board size
    private static final int TRUE_W = 49;
    private static final int TRUE_H = 49;
    
    // Orthogonal directions
    private static final int[] PLAY_DIRNS = {0,1,2,3};
    
    // Turn types
    private static final int TT_PLAY = 0;
    private static final int TT_PLAY_REPLENISH = 1;
    private static final int TT_REPLENISH = 2;
    
    // Scale for text images
    static final double XXL_SCALE = 1.5;

    /** Occupied cells (any size). */
    private IBitBoard2D occupied;
    /** Context for the above. */
    private Context2D context;
    /** The board: 0 for empty cell, otherwise piece value = (who-1) * 4 + size. */
    private int[] board;

    /** The players' hands. Each is a triad-length array of size values 1 to 3 (0 signals empty). */
    private int[][] hand;
    /** Each player's current score. */
    private int[] scores;
    
    int [] playDictionary;
    int [] refillDictionary;
    
    // Board iteration etc
    /** Cell of the most recent placement this turn. */
    private int playStartPos;
    /** Direction we began to fill a line from start. */
    private int directionOfPlay;
    
    /** Turn types: 0 = play, 1 = can play or replenish, 2 = replenish (repeating). */
    private int turnType;
    
    // Viewport
    /** Offset applied to internal position to map onto viewport. */
    private int offX, offY;
    /** Viewport sizes. */
    private int vcols, vrows;
    
    Topology internalTopology;
    
    // Hashing
    /** Hashes for (piece / dictionary position). */
    private long[][] dhashes;
    /** Hashes for (player / size / pos). */
    private long[][][] hhashes;
    /** Hashes for the current turn types . */
    private long[] tthashes;

    /** Hashes for the starting position. */
    private long[] shashes;
    /** Hashes for the starting direction. */
    private long[] dirnhashes;
    /** Hashes for the the scores. */
    private long[][] scorehashes;

    public IririGame() {}
    
    @Override
    public final IririGame deepCopy() {
        return new IririGame(this);
    }
    
    public IririGame(IririGame that) {
        super(that);
        
        this.internalTopology = that.internalTopology;

        this.context = that.context;
        this.occupied = that.occupied.deepCopy();
        this.board = that.board.clone();
        this.scores = that.scores.clone();
        this.playDictionary = that.playDictionary.clone();
        this.refillDictionary = that.refillDictionary.clone();
        this.hand = new int[that.hand.length][];
        for (int who = 1; who <= numPlayers; ++who)
            this.hand[who] = that.hand[who].clone();
        
        this.playStartPos = that.playStartPos;
        this.directionOfPlay = that.directionOfPlay;
        this.turnType = that.turnType;

        this.offX = that.offX;
        this.offY = that.offY;
        this.vcols = that.vcols;
        this.vrows = that.vrows;

        this.dhashes = that.dhashes;
        this.hhashes = that.hhashes;
        
        this.tthashes = that.tthashes;
        this.shashes = that.shashes;
        this.dirnhashes = that.dirnhashes;
        this.scorehashes = that.scorehashes;
    }

    @Override
    public final void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        Map<String,Object> map = new HashMap<>();
        map.put("size", TRUE_W);
        map.put("class", "topology.SquareOrtho"); // internal pattern is orthogonal regardless of visual appearance
        internalTopology = (Topology)GenericFactory.instance(resolver, map, "topology.SquareOrtho");
        
        this.context = new Context2D(internalTopology.dimensions());
        this.occupied = context.createBitBoard2D();
        this.board = new int[internalTopology.cellCount()];
        this.scores = new int[numPlayers + 1];

        this.hand = new int[numPlayers + 1][3];
        for (int who = 1; who <= numPlayers; ++who)
            this.hand[who] = new int[]{1,2,3};
        
        // N.B. we have to make sure to have at least one legal first move.
        this.playDictionary = new int[4 * 3 * numPlayers];
        int pos = 0;
        for (int who = 1; who <= numPlayers; ++who)
            for (int size = 1; size <= 3; ++size)
                for (int count = 0; count < 4; ++count)
                    playDictionary[pos++] = toPiece(who, size);
        
        Random rng = new Random(seed);
        do {
            FastMaths.scramble(rng, playDictionary);
        } while (!hasLegalFirstMove(playDictionary));
        refillDictionary = playDictionary.clone();
        
        this.vcols = topology.dimensions()[0];
        this.vrows = topology.dimensions()[1];
        this.offX = (TRUE_W - vcols) / 2;
        this.offY = (TRUE_H - vrows) / 2;
        
        this.playStartPos = -1; // pointer is off board when no current play underway
        this.directionOfPlay = -1;
        this.turnType = TT_PLAY;
    }

    /**
     * Checks that the supplied dictionary starts with at least one legal move.
     * @returns true if at least one legal move
     */
    private static boolean hasLegalFirstMove(int[] dict) {
        /** Tracks options still available. */
        long expected = (1L << 6);
        // Bits 6, 7 and 11 are the adjacent size pairs a first move could join: index is firstSize
        // << 2 | secondSize, so 1-2 is 6, 2-1 is 9, 1-3 is 7, 3-1 is 13, 2-3 is 11, 3-2 is 14.
        expected |= (1L << 7);
        expected |= (1L << 11);
        for (int i = 0; i < dict.length; ++i) {
            int v1 = dict[i];
            int v2 = i+1 < dict.length ? dict[i+1] : dict[0];
            // The dictionary is treated as circular, so the last entry pairs with the first; only
            // pairs of player 1 pieces clear bits, since player 1 moves first.
            if (who(v1) == 1 && who(v2) == 1) {
                int oneTwo = size(v1) << 2 | size(v2);
                // Each adjacent pair clears both orders of its sizes, so a 2 then 1 in the
                // dictionary clears bit 9 and bit 6.
                expected &= ~(1L << oneTwo);
                oneTwo = size(v2) << 2 | size(v1);
                expected &= ~(1L << oneTwo);
            }
            if (expected == 0)
                break;
        }
        return expected == 0;
    }
    
    // Piece encoding is 0 = empty, otherwise (who-1) << 2 | size
    private static final int who(int piece) {
        // Empty (0) decodes as who 1, size 0, so callers must test for 0 before trusting who().
        return 1 + (piece >>> 2);
    }
    
    private static final int size(int piece) {
        return piece & 3;
    }
    
    private static final int toPiece(int who, int size) {
        return ((who-1) << 2) | size;
    }

    @Override
    public final List<ActionInstance> generateActions() {
        if (!actions.isEmpty())
            return actions;
	
        // Play and replenish actions are added separately.
        if (isPlayTurn()) {
            if (playStartPos < 0) {
                // Straight up placement.
                IBitBoard2D attachments = occupied.allOrthAdjacent(context);
                if (attachments.isEmpty())
                    attachments.set(centre());
                    
                for (int cell = attachments.nextSetBit(0); cell >= 0; cell = attachments.nextSetBit(cell+1)) {
                    for (int handpos = 0; handpos < 3; ++handpos) {
                        if (hand[mover][handpos] != 0) {
                            if (isLegal(toPiece(mover, hand[mover][handpos]), cell))
                                actions.add(new Play(cell, -1, handpos));
                        }
                    }
                }
            } else if (directionOfPlay < 0) {
                // Continue in any direction.
                for (int d : PLAY_DIRNS) {
                    int cell = -1;
                    // The first empty cell along the ray from the start cell is the only cell a
                    // line can be extended into; if the ray is fully occupied no play is added for
                    // that direction.
                    for (int nb : internalTopology.radials()[playStartPos][d]) {
                        if (!occupied.get(nb)) {
                            cell = nb;
                            break;
                        }
                    }
                    
                    if (cell >= 0) {
                        for (int handpos = 0; handpos < 3; ++handpos) {
                            if (hand[mover][handpos] != 0) {
                                if (isLegal(toPiece(mover, hand[mover][handpos]), cell))
                                    actions.add(new Play(cell, d, handpos));
                            }
                        }
                    }
                }
            } else {
                int cell = -1;
                for (int nb : internalTopology.radials()[playStartPos][directionOfPlay]) {
                    if (!occupied.get(nb)) {
                        cell = nb;
                        break;
                    }
                }
                if (cell >= 0) {
                    for (int handpos = 0; handpos < 3; ++handpos) {
                        if (hand[mover][handpos] != 0) {
                            if (isLegal(toPiece(mover, hand[mover][handpos]), cell))
                                actions.add(new Play(cell, directionOfPlay, handpos));
                        }
                    }
                }
            }
        }
	
        if (isRefillTurn()) {
            // Remembers how many play actions exist so a pass, ending the turn, is added whenever
            // no replenish is possible.
            int actionCount = actions.size();
            for (int pos = 0; pos < refillDictionary.length; ++pos) {
                int letter = refillDictionary[pos];
                if (letter == 0)
                    continue;
		    
                if (who(letter) == mover) {
                    // Only take a piece if another copy of it remains.
                    if (!lastpiece(letter))
                        actions.add(new Replenish(pos));
                }
            }
	    
            // If we couldn't play or replenish, we pass.
            if (actionCount == actions.size())
                actions.add(new ForcedPass());
        }
	
        // Pass if no other action is available.
        if (actions.isEmpty())
            actions.add(new ForcedPass());
	
        return actions;
    }
    
    private final boolean isPlayTurn() {
        if (turnType != TT_REPLENISH)
            return true;
        return false;
    }

    private final boolean isRefillTurn() {
        if (turnType != TT_PLAY)
            return true;
        return false;
    }
    
    private final int centre() {
        int rows = internalTopology.dimensions()[1];
        int cols = internalTopology.dimensions()[0];
        int centre = internalTopology.calcCellId(cols / 2, rows / 2);
        return centre;
    }
    
    private final boolean lastpiece(int testpiece) {
        int count = 0;
        for (int piece : refillDictionary) {
            if (piece == testpiece) {
                if (++count > 1)
                    return false;
            }
        }
        return true;
    }

    private final boolean isLegal(int piece, int cell) {
        // Both the horizontal pair (directions 3 and 1) and the vertical pair (0 and 2) must
        // match, so a placement that joins two lines has to fit both.
        if (!isLegal(piece, internalTopology.radials()[cell][3], internalTopology.radials()[cell][1])) 
	    return false;
        if (!isLegal(piece, internalTopology.radials()[cell][0], internalTopology.radials()[cell][2])) 
	    return false;
        return true;
    }

    /**
     * Checks to see if the supplied piece could legally be placed at the end of
     * either of the supplied arrays.
     */
    private final boolean isLegal(int piece, int[] back, int[] fwd) {
        // A piece may appear several times in the dictionary; any one occurrence whose neighbours
        // match in either orientation makes the placement legal.
        for (int dpos = 0; dpos < playDictionary.length; ++dpos)
            if (playDictionary[dpos] == piece)
                if (is1to1(dpos, back, fwd) || is1to1(dpos, fwd, back))
                    return true;
        return false;
    }

    /**
     * Checks to see if the supplied piece could legally be placed between the
     * supplied arrays. Rather than ask the board, we ask whether each
     * neighbouring piece is "next to" it in the dictionary.
     */
    private final boolean is1to1(int dictionaryStart, int[] back, int[] fwd) {
        /*
         * Piece will be placed at the front of array back and front of array front.
         */
        int dpos = dictionaryStart;
        for (int cell : back) {
            if (board[cell] == 0)
                break;
            // Walking outward along back steps backwards through the dictionary, wrapping from
            // index 0 to the last entry; each occupied cell must equal the entry one step further
            // from dictionaryStart.
            dpos = (dpos == 0 ? playDictionary.length - 1 : dpos - 1);
            if (board[cell] != playDictionary[dpos])
                return false;
        }
        dpos = dictionaryStart;
        for (int cell : fwd) {
            // Scanning stops at the first empty cell, so only the contiguous run touching the
            // placed cell is checked.
            if (board[cell] == 0)
                break;
            dpos = (dpos == playDictionary.length - 1 ? 0 : dpos + 1);
            if (board[cell] != playDictionary[dpos])
                return false;
        }
        return true;
    }

    @Override
    public final void applyAction(ActionInstance ai) {
        // ------ Remove current board state from hash (we'll XOR back at end) ------
        hash ^= phashes[mover];
        hash ^= chashes[consecutivePasses];
        hash ^= tthashes[turnType];
        // playStartPos and directionOfPlay use -1 for none, so the +1 maps them to index 0;
        // shashes and dirnhashes are sized one larger for this.
        hash ^= shashes[playStartPos + 1];
        hash ^= dirnhashes[directionOfPlay + 1];
        
        if (ai.isPass()) {
            // Passing on a play turn counts towards ending the game.
            if (turnType == TT_PLAY) {
                // Only passes on a pure play turn count; forced passes on replenish turns leave
                // the counter unchanged.
                consecutivePasses ++;
                if (consecutivePasses >= numPlayers) {
                    // A tie is scored as a win for player 1, matching the half point shown beside
                    // player 1's score in drawables.
                    if (scores[1] > scores[2])
                        winner = 1;
                    else if (scores[2] > scores[1])
                        winner = 2;
                    else
                        winner = 1;
                }
            }
            advp();
        } else if (ai instanceof Replenish) {
            consecutivePasses = 0;

            // Move a piece into the hand.
            int dpos = ((Replenish)ai).dictpos;
            // The new piece fills the lowest empty hand slot; with a full hand this would return
            // 2, but a replenish is only offered while the hand is not full.
            int to = firstEmptyHandPos();
            int letter = refillDictionary[dpos];
            int size = size(letter);
            hand[mover][to] = size;
            
            hash ^= hhashes[mover][size][to];
            hash ^= dhashes[letter][dpos];
            // Zero marks a taken dictionary slot; advp later compacts these out of the play
            // dictionary.
            refillDictionary[dpos] = 0;

            if (handIsFull()) {
                advp();
            } else turnType = TT_REPLENISH;
        } else {
            consecutivePasses = 0;

            // A play...
            int handpos = ((Play)ai).handpos;
            int cell = ((Play)ai).cell;

            // Play begins.
            int size;
            int piece;
            // The viewport is moved before the placement is recorded so the new cell always stays
            // inside the visible area.
            updateViewport(cell);
            playStartPos = cell;
            // A direction of -1 means this is the first placement of a turn; later placements in
            // the same turn carry a fixed direction.
            directionOfPlay = ((Play)ai).dirn;
            
            occupied.set(cell);
            size = hand[mover][handpos];
            piece = toPiece(mover, size);
            board[cell] = piece;
            
            hash ^= hashes[piece][cell];
            hash ^= hhashes[mover][size][handpos];
            hand[mover][handpos] = 0;
            
            calcScore(cell);

            if (handIsEmpty()) {
                turnType = TT_REPLENISH;
            } else
                turnType = TT_PLAY_REPLENISH;
            // Each play resets any replenishing done earlier in the turn by restoring the refill
            // dictionary from the play dictionary.
            refillDictionary = playDictionary.clone();
        }
        
        // -------------- Replace board state in hash (it's all been XORd out) -----------
        hash ^= dirnhashes[directionOfPlay + 1];
        hash ^= shashes[playStartPos + 1];

        hash ^= tthashes[turnType];
        hash ^= chashes[consecutivePasses];
        hash ^= phashes[mover];
    }

    private void updateViewport(int cell) {
        int[] coords = internalTopology.getCell(cell).gridPos;
        int x = coords[0];
        int y = coords[1];
        // The viewport keeps a one-cell margin: the cell must sit at least one column and row
        // inside each edge, so new pieces always have room to be extended visibly.
        offX = Math.min(x-1, offX);
        offY = Math.min(y-1, offY);
        if (x >= offX + vcols - 1)
            offX = x - vcols + 2;
        if (y >= offY + vrows - 1)
            offY = y - vrows + 2;
    }

    /**
     * Called to calculate how many points were scored by putting a piece in the
     * indicated cell, by scanning the lines through it.
     */
    private final void calcScore(int cell) {
        int score = 0;

        // Score the lines through the placed cell
        if (directionOfPlay >= 0) {
            // Orth line plus cell added on to...
            int orth1 = ((directionOfPlay + 3) & 3);
            int orth2 = ((directionOfPlay + 1) & 3);
            score += scoreIfLine(internalTopology.radials()[cell][orth1], internalTopology.radials()[cell][orth2]);
            // ... adding onto line.
            score += scoreContinuationIfLine(internalTopology.radials()[cell][internalTopology.opp(directionOfPlay)], internalTopology.radials()[cell][directionOfPlay]);
        } else {
            score += scoreIfLine(internalTopology.radials()[cell][0], internalTopology.radials()[cell][2]);
            score += scoreIfLine(internalTopology.radials()[cell][3], internalTopology.radials()[cell][1]);
        }
	
        // Scores count triple in the first moves of the game.
        hash ^= scorehashes[mover][scores[mover]];
        // Points from the first three history entries count triple, e.g. a 3-point line scores 9.
        scores[mover] += histCount < 3 ? score * 3 : score;
        hash ^= scorehashes[mover][scores[mover]];
    }

    private final int scoreIfLine(int[] back, int[] fwd) {
        int score = scoreLine(back) + scoreLine(fwd);
        // A line counts the placed cell as well, so two neighbours on one side give 2 + 1 = 3; an
        // isolated placement in that axis scores 0.
        return score == 0 ? 0 : score + 1;
    }

    private final int scoreContinuationIfLine(int[] back, int[] fwd) {
        int scoreFwd = scoreLine(fwd);
        int test = scoreLine(back);
        if (test == 0)
            return scoreFwd == 0 ? 0 : scoreFwd + 1;
        else if (test == 1)
            return scoreFwd  == 0 ? 2 : scoreFwd + 2;
        // With two or more behind, only the run ahead plus the placed cell count.
        return scoreFwd + 1;
    }

    private final int scoreLine(int[] line) {
        int score = 0;
        for (int cell : line) {
            if (board[cell] == 0)
                break;
            ++score;
        }
        return score;
    }

    /** Swap players, clear tracking vars. */
    private final void advp() {
        advancePlayer();
        
        turnType = TT_PLAY;
        playStartPos = -1;
        directionOfPlay = -1;
        
        // Compacts the refill dictionary, dropping the zeros left by replenishing, so the next
        // play dictionary only holds pieces still available and shrinks by one per piece taken.
        int [] temp = new int[refillDictionary.length];
        int pos = 0;
        for (int letter : refillDictionary)
            if (letter != 0)
                temp[pos++] = letter;
        playDictionary = Arrays.copyOf(temp, pos);
    }

    private final boolean handIsFull() {
        if (hand[mover][0] == 0)
            return false;
        if (hand[mover][1] == 0)
            return false;
        if (hand[mover][2] == 0)
            return false;
        return true;
    }

    private final boolean handIsEmpty() {
        if (hand[mover][0] != 0)
            return false;
        if (hand[mover][1] != 0)
            return false;
        if (hand[mover][2] != 0)
            return false;
        return true;
    }

    final int firstEmptyHandPos() {
        if (hand[mover][0] == 0)
            return 0;
        if (hand[mover][1] == 0)
            return 1;
        return 2;
    }

    @Override
    public final List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new IririPyramidSkin());
        return skins;
    }

    @Override
    public String getPlayerName(int who) {
        return who == 1 ? "Blue" : "Yellow";
    }

    @Override
    public String stateDescription(ViewerType viewerType, int who) {
        StringBuilder state = new StringBuilder();
        if (isTerminal())
            return super.stateDescription() + state.toString();
	
        switch (turnType) {
            case 0:
                // Playing a piece - can't replenish.
                return getPlayerName(mover) + " to play a piece" + state.toString();
            case 1:
                // Playing a piece or replenishing hand.
                return getPlayerName(mover) + " to play or replenish" + state.toString();
            case 2:
                // Can't play a piece, can only replenish.
                return getPlayerName(mover) + " to replenish" + state.toString();
            default:
                throw new IllegalStateException("Unexpected turn type: " + turnType);
        }
    }
    
    @Override
    public Controller getController(int width, int height) {
        return new IririGameController(this, width, height);
    }

    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
        List<DrawableItem> drawables = super.drawables(resolver);

        final boolean kNoGlow = false;
        final boolean kMedium = false;
        final boolean kXXL = true;

        for (int cell : internalTopology.liveCells()) {
            if (board[cell] == 0)
                continue;
            drawables.add(new DrawableItem(internalToViewport(cell), IririPyramidSkin.key(who(board[cell]), size(board[cell]), kNoGlow, kMedium)));
        }

        // Hands.
        for (int who = 1; who <= numPlayers; ++who)
            for (int handpos = 0; handpos < 3; ++handpos)
                if (hand[who][handpos] != 0)
                    drawables.add(new DrawableItem(getHandCell(who, handpos), IririPyramidSkin.key(who, hand[who][handpos], kNoGlow, kXXL)));

        // Dictionary
        for (int dpos = 0; dpos < refillDictionary.length; ++dpos) {
            int letter = refillDictionary[dpos];
            int cell = getDictionaryCell(dpos);
            if (letter == 0) {
                drawText(drawables, (Drawer)resolver, "X", cell, Colours.RED.getColour());
            } else {
                int who = who(letter);
                int size = size(letter);
                drawables.add(new DrawableItem(cell, IririPyramidSkin.key(who, size, kNoGlow, kXXL)));
            }
        }

        // Scores
        drawText(drawables, (Drawer)resolver, Integer.toString(scores[1]) + "\u00bd", getScoreCell(1), Colours.BLUE.getColour());
        drawText(drawables, (Drawer)resolver, Integer.toString(scores[2]), getScoreCell(2), Colours.YELLOW.getColour());
        
        return drawables;
    }
    
    @Override
    protected void drawText(List<DrawableItem> result, Drawer drawer, String text, int cell, Color colour) {
        String key = text + "#" + colour.getRGB();
        if (!drawer.containsKey(key)) {
            BufferedImage bi = FontUtilities.createTextImage(text, 1.0, colour, (int)(drawer.cellSize()*text.length()*XXL_SCALE), drawer.cellSize()*3); 
            drawer.add(key, new ImageSet(- bi.getWidth()/2, - bi.getHeight()/2, 16, bi));
        }
        result.add(new DrawableItem(cell, key));
    }    

    @Override
    public int[] getOwnedPieceCounts() {
        return super.countPieces(board);
    }

    @Override
    protected void initHashes() {
        // The board dimension is fixed at 49 * 49 to match the internal TRUE_W and TRUE_H grid,
        // not the visible topology.
        initHashes(numPlayers + 1, 49 * 49, numPlayers + 1);
    }
        
    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim) {
        Random rng = HashGenerator.classRng(getClass()); 
        // Eight piece codes are enough: two players with sizes 1 to 3 encode as at most (2-1) << 2
        // | 3 = 7.
        hashes = HashGenerator.hashArray2D(rng, 8, boardDim);
        phashes = HashGenerator.hashArray1D(rng, playerDim);
        shashes = HashGenerator.hashArray1D(rng, boardDim + 1);
        dirnhashes = HashGenerator.hashArray1D(rng, 5);
        chashes = HashGenerator.hashArray1D(rng, playerDim + 2);
        tthashes = HashGenerator.hashArray1D(rng, 5);

        // The dictionary holds 4 * 3 * numPlayers pieces, so 12 * playerDim positions cover it.
        dhashes = HashGenerator.hashArray2D(rng, 8, 12 * playerDim);
        hhashes = HashGenerator.hashArray3D(rng, playerDim, 4, 4); // player * size * hand position
        scorehashes = HashGenerator.hashArray2D(rng, playerDim, 200);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }
    
    final int getHandCell(int who, int cell) {
        return topology.cellCount() + (who - 1) * 3 + cell;
    }

    final int getHandCell(int cell) {
        return getHandCell(mover, cell);
    }
    
    final int getDictionaryCell(int dictpos) {
        // Offset the dictionary layout according to how far it has shrunk.
        int triangleoffset = ((24 - refillDictionary.length) * (24 + refillDictionary.length + 1)) / 2;
        // Off-board cells are laid out as the 6 hand cells, then 2 score cells, then the
        // dictionary.
        return topology.cellCount() + 6 + 2 + triangleoffset + dictpos;        
    }
    
    final int getScoreCell(int who) {
        return topology.cellCount() + 6 + who - 1;
    }
    
    final int getFirstEmptyHandCell() {
        if (hand[mover][0] == 0)
            return getHandCell(0);
        if (hand[mover][1] == 0)
            return getHandCell(1);
        return getHandCell(2);
    }

    int viewportToInternal(int cell) {
        int[] coords = topology.getCell(cell).gridPos;
        return internalTopology.calcCellId(offX + coords[0], offY + coords[1]);
    }
    
    int internalToViewport(int cell) {
        int[] coords = internalTopology.getCell(cell).gridPos;
        return topology.calcCellId(coords[0] - offX, coords[1] - offY);
    }
    
    /**
     * Sorts actions so that those giving the mover the higher score come first.
     *
     * @param a First action (0 to n-1 in array actions)
     * @param b Second action (0 to n-1 in array actions)
     * @return Indication of which one wins the sort: negative if a, positive if b.
     */
    @Override
    public int compare(int a, int b) {
        // Each action is applied to a separate copy, so comparing never changes this game's state.
        IririGame g1 = deepCopy();
        IririGame g2 = deepCopy();
        g1.applyNthAction(a);
        g2.applyNthAction(b);
        int[] g1scores = g1.scores;
        int[] g2scores = g2.scores;
        final int aScore = g1scores[mover];
        final int bScore = g2scores[mover];
        // Returns a negative value when a leaves the mover with the higher score, placing
        // higher-scoring actions first.
        return (bScore - aScore);
    }
}
