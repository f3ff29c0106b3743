/*
 * Plays a two-player territory game on bitboards, where bitboards[0] holds the empty cells and
 * bitboards[1] and [2] hold the Black and White stones. The first move is an offer that sets a
 * signed stock and the second picks a colour. After that, each turn adds a stone, spends one from
 * the mover's stock with Hold, or passes. generateActions tests each add on a quick copy through
 * doAdd. applyAction keeps a hash up to date by XOR, stores each hash it reaches in previous, and
 * ends the game with winner -1 when a hash repeats.
 */
package game.LBM.asli;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Option;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class AsliGame extends BaseGame {

	private static final int P_BLACK = 1;
	private static final int P_WHITE = 2;
	/**
	 * Offset into ohashes, so a stock from -500 to 499 maps to indices 0 to 999; the stock must
	 * stay in that range.
	 */
	private static final int BIG = 500;

	private Context2D context;
    private IBitBoard2D[] bitboards;
    /**
     * Colour of the player to move; advp flips it together with mover, so the two stay in step.
     */
    private int colour;
    /**
     * Positive stock counts for White and negative for Black; Black's captures subtract from it
     * and White's add to it.
     */
    private int stock;
    /**
     * Set when the last add captured exactly one group by playing into a region that borders only
     * enemy stones; while it is set, chashes[0] is folded into the hash.
     */
    private boolean isMinimalIncursion;
    private Set<Long> previous;
    private long[] ohashes;
    /**
     * Per colour, whether all its stones can still form one group; each entry starts true and,
     * once false, is never reset.
     */
    private boolean[] onlyGroup;
    private long[] ghashes;
    private boolean showTerritory;
    /**
     * Whether the group of the last added stone is still alive.
     */
    private boolean isAlive;


    @Override
    public final AsliGame deepCopy() {
		return new AsliGame(this);
	}

    public AsliGame() {/* Uninitialised */}

	/**
	 * context, ohashes and ghashes are shared with the source, while bitboards, previous and
	 * onlyGroup are copied, so the new state can change independently.
	 */
	public AsliGame(AsliGame that) {
	    super(that);
	    this.context = that.context;
	    this.bitboards = new IBitBoard2D[that.bitboards.length];
	    for(int who = 0; who < bitboards.length; ++who) {
	    	if(that.bitboards[who] != null) this.bitboards[who] = that.bitboards[who].deepCopy();
	    }
	    this.previous = new HashSet<>(that.previous);
	    this.onlyGroup = that.onlyGroup.clone();
	    this.isMinimalIncursion = that.isMinimalIncursion;
	    this.colour = that.colour;
	    this.stock = that.stock;
	    this.showTerritory = that.showTerritory;
	    this.ohashes = that.ohashes;
	    this.ghashes = that.ghashes;
	}

	/**
	 * With quick set, previous stays null, so such copies suit only doAdd, which never reads it;
	 * applyAction would fail on them.
	 */
	public AsliGame(AsliGame that, boolean quick) {
	    super(that);
	    this.context = that.context;
	    this.bitboards = new IBitBoard2D[that.bitboards.length];
	    for(int who = 0; who < bitboards.length; ++who) {
	    	if(that.bitboards[who] != null) this.bitboards[who] = that.bitboards[who].deepCopy();
	    }
	    if(!quick) this.previous = new HashSet<>(that.previous);
	    this.onlyGroup = that.onlyGroup.clone();
	    this.isMinimalIncursion = that.isMinimalIncursion;
	    this.colour = that.colour;
	    this.stock = that.stock;
	    this.showTerritory = that.showTerritory;
	    this.ohashes = that.ohashes;
	    this.ghashes = that.ghashes;
	}

    @Override
    public final void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        this.context = new Context2D(topology.dimensions());
        this.bitboards = new IBitBoard2D[numPlayers + 1];
        for(int who = 0; who < bitboards.length; ++who) {
        	this.bitboards[who] = this.context.createBitBoard2D();
        }
        for(int cell : topology.liveCells()) bitboards[0].set(cell);
        this.colour = mover;
        this.stock = 0;
        this.showTerritory = JSONUtilities.findBoolean(json, "showTerritory", true);
        // Three entries cover index 0 and both colours, so onlyGroup[colour] works for colour 1 or
        // 2.
        this.onlyGroup = new boolean[] { true, true, true };
        this.isMinimalIncursion = false;
        this.previous = new HashSet<>();
    }

    @Override
    public final List<ActionInstance> generateActions() {
    	if(!actions.isEmpty()) return actions;

    	if(histCount == 0) {
    		// Offers in the range {-20, -1} <=> {1, 20}, shown on cells around the middle of the board.
    		for(int i = -20; i <= +20; ++i) {
    			if(i == 0) continue;
    			// Offers map to consecutive cells around the middle; on 9 by 9 (81 cells, half
    			// 40), -20..-1 land on 20..39 and 1..20 on 40..59.
    			final int cell = (i < 0) ? (i + topology.cellCount() / 2) : (i + topology.cellCount() / 2 - 1);
    			if(cell < 0 || cell >= topology.cellCount()) continue;
    			actions.add(new Offer(i, cell));
    		}
    	} else if(histCount == 1) {
    		actions.add(new Option(P_BLACK, "Choose Black"));
    		actions.add(new Option(P_WHITE, "Choose White"));
    	} else {
			// Hold is offered only to a mover whose colour the stock currently favours.
			if(colour == P_BLACK && stock < 0) actions.add(new Hold());
			if(colour == P_WHITE && stock > 0) actions.add(new Hold());
    		for(int cell = bitboards[0].nextSetBit(0); cell >= 0; cell = bitboards[0].nextSetBit(cell + 1)) {
    			if(aliveAndNotRepetition(cell)) actions.add(new Add(cell));
    		}
    		if(actions.isEmpty()) actions.add(new ForcedPass());
    	}
    	return actions;
    }

    /**
     * Whether adding at the cell leaves a live group and doesn't answer a minimal incursion with another.
     */
    private final boolean aliveAndNotRepetition(final int cell) {
    	AsliGame game1 = new AsliGame(this, true);
    	game1.doAdd(cell);
		// An add is legal if its group stays alive and, when the previous add was a minimal
		// incursion, the add is not one too.
		return game1.isAlive && (!isMinimalIncursion || !game1.isMinimalIncursion);
    }

    @Override
    public final void applyAction(ActionInstance ai) {
    	if(ai.isPass()) {
			if(isMinimalIncursion) hash ^= chashes[0];
			isMinimalIncursion = false;
			// A pass gives the win to the passer's opponent.
			winner = mover ^ 3;
    		hash ^= phashes[0];
    	} else 
    	if(ai instanceof Option) {
    		colour = ((Option)ai).choice();
    		hash ^= chashes[colour];
    		// Black always moves first: choosing White hands the turn back to player 1 as Black,
    		// while choosing Black leaves player 2 to move as Black.
    		if(colour == P_WHITE) advp();
    	} else
    	if(ai instanceof Offer) {
    		// The old stock term is XORed out before the new one goes in, so the hash holds
    		// exactly one stock term.
    		hash ^= ohashes[BIG + stock];
    		stock = ((Offer)ai).count;
    		hash ^= ohashes[BIG + stock];
			advp();
    	} else 
    	if(ai instanceof Hold) {
			if(isMinimalIncursion) hash ^= chashes[0];
			isMinimalIncursion = false;
    		hash ^= ohashes[BIG + stock];
    		// Hold moves the stock one step toward zero; e.g. White's 3 becomes 2 and Black's -3
    		// becomes -2.
    		if(stock > 0)stock--;
    		else stock++;
    		hash ^= ohashes[BIG + stock];
			advp();
    	} else {
    		doAdd(ai.toCell(this));
    	}
    	// The hash is recorded before the repetition mark is applied.
    	Long hashKey = hash;
    	if(previous.contains(hashKey)) {
    		// Repetition
    		winner = -1;
    		hash ^= phashes[0];
    	}
    	previous.add(hashKey);
    }

    boolean isIncursion = false;

    static private final String[] COLOUR_NAMES = { null, "Black", "White" };

    private void doAdd(final int cell) {
		if(isMinimalIncursion) hash ^= chashes[0];
		isMinimalIncursion = false;
		isIncursion = false;
		// The empty region around the cell is measured before the stone is placed; its bordering
		// stones decide whether the move is an incursion.
		IBitBoard2D island = context.createBitBoard2D(cell);
		BitBoard2DUtils.accreteSquareOrtho(context, island, bitboards[0]);
		IBitBoard2D neighbours = island.allOrthAdjacent(context);
		if(neighbours.intersects(bitboards[colour ^ 3]) && !neighbours.intersects(bitboards[colour])) isIncursion = true;

    	bitboards[colour].set(cell);
    	bitboards[0].clear(cell);
    	hash ^= hashes[colour][cell];
    	int groupsCaptured = 0, stonesCaptured = 0;
    	// Save time if we know it can't help.
    	if(!onlyGroup[colour ^ 3]) {
        	// A lone enemy group is never captured, so the scan runs only once the opponent has
        	// split into several groups.
        	IBitBoard2D
        	emptyAndEnemy = bitboards[colour ^ 3].deepCopy();
        	emptyAndEnemy.or(bitboards[0]);
        	IBitBoard2D unchecked = bitboards[colour ^ 3].deepCopy();
    		// Each enemy group is handled once, because its cells leave unchecked as soon as it is
    		// found.
    		for(int test = unchecked.nextSetBit(0); test >= 0; test = unchecked.nextSetBit(test + 1)) {
        		IBitBoard2D island1 = context.createBitBoard2D(test);
        		BitBoard2DUtils.accreteSquareOrtho(context, island1, bitboards[colour ^ 3]);
        		unchecked.andNot(island1);
        		IBitBoard2D expanded = island1.deepCopy();
        		// The group is grown through empty and enemy cells; what is left after removing
        		// the group and the empty cells is other enemy stones reachable through empty
        		// space.
        		BitBoard2DUtils.accreteSquareOrtho(context, expanded, emptyAndEnemy);
        		expanded.andNot(island1);
        		expanded.andNot(bitboards[0]);
        		// A group that reaches no other enemy group is captured.
        		if(expanded.isEmpty()) {
        			// Capture
        			groupsCaptured++;
        			stonesCaptured += island1.cardinality();
        			capture(island1);
        		}
        	}
    	}
		if(groupsCaptured == 1 && isIncursion) {
			isMinimalIncursion = true;		
		}

		hash ^= ohashes[BIG + stock];
    	// Captures shift the stock: Black taking 3 stones at stock 0 leaves -3, and White taking 3
    	// leaves 3.
    	if(colour == P_BLACK) stock -= stonesCaptured;
    	else stock += stonesCaptured;
    	hash ^= ohashes[BIG + stock];
    	
    	IBitBoard2D
    	emptyAndFriend = bitboards[colour].deepCopy();
    	emptyAndFriend.or(bitboards[0]);

    	// The mover's group is found after captures, so cells freed by them count as empty in the
    	// life test.
    	IBitBoard2D island1 = context.createBitBoard2D(cell);
		BitBoard2DUtils.accreteSquareOrtho(context, island1, bitboards[colour]);

		if(onlyGroup[colour]) {
    		if(!island1.equals(bitboards[colour])) {
    			onlyGroup[colour] = false;
        		hash ^= ghashes[colour];
    		}
    	}

		IBitBoard2D expanded = island1.deepCopy();
		BitBoard2DUtils.accreteSquareOrtho(context, expanded, emptyAndFriend);
		expanded.andNot(island1);
		expanded.andNot(bitboards[0]);
		// The group lives if it is its colour's only group or reaches another friendly group
		// through empty cells.
		isAlive = onlyGroup[colour] || !expanded.isEmpty();

		// advp must follow capture, which names the opponent as colour ^ 3.
		advp();

		// The flag term goes in after the turn changes and is taken out by the next doAdd, Hold or
		// pass.
		if(isMinimalIncursion) hash ^= chashes[0];
    }

    private void capture(IBitBoard2D island) {
		for(int cell = island.nextSetBit(0); cell >= 0; cell = island.nextSetBit(cell + 1)) {
			hash ^= hashes[colour ^ 3][cell];
		}
		bitboards[colour ^ 3].andNot(island);
		bitboards[0].or(island);
	}

	private void advp() {
		hash ^= phashes[mover];
		lastPlayer = mover;
		mover ^= 3;
		colour ^= 3;
		hash ^= phashes[mover];
	}

	@Override
	public final List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new AsliPiece());
		skins.add(new AsliDots());
		return skins;
	}

    @Override
	public String getPlayerName(int who) {
    	if(histCount < 2) return "Player " + who;
		// mover and colour flip together, so player who holds colour who exactly when they are
		// equal.
		return "Player " + who + " (" + (mover == colour ? COLOUR_NAMES[who] : COLOUR_NAMES[who ^ 3]) + ')';
	}

	@Override
	public String stateDescription(ViewerType viewerType, int who) {
		if(histCount == 0) return "Player 1 to choose an offer";
		if(histCount == 1) return "Player 2 to choose a colour";
		int[] scores = estimateScores();
		return super.stateDescription()
				+ (showTerritory && histCount > 3 ? "\nBlack: " + scores[P_BLACK] + "\nWhite: " + scores[P_WHITE] : "")
				;
	}

	private int[] estimateScores() {
		int[] scores = new int[numPlayers + 1];
		// Each side's stock counts as points for it.
		scores[P_BLACK] += stock < 0 ? -stock : 0;
		scores[P_WHITE] += stock > 0 ? stock : 0;
		IBitBoard2D temp = bitboards[0].deepCopy();
		for(int cell = temp.nextSetBit(0); cell >= 0; cell = temp.nextSetBit(cell + 1)) {
			IBitBoard2D island = context.createBitBoard2D(cell);
			BitBoard2DUtils.accreteSquareOrtho(context, island, bitboards[0]);
			temp.andNot(island);
			IBitBoard2D neighbours = island.allOrthAdjacent(context);
			// An empty region scores for a colour only if it borders that colour's stones and none
			// of the other's; regions bordering both colours or neither score nothing.
			if(neighbours.intersects(bitboards[P_BLACK]) && !neighbours.intersects(bitboards[P_WHITE])) scores[P_BLACK] += island.cardinality();
			else if(neighbours.intersects(bitboards[P_WHITE]) && !neighbours.intersects(bitboards[P_BLACK])) scores[P_WHITE] += island.cardinality();
		}
		return scores;
	}

	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
        List<DrawableItem> drawables = super.drawables(resolver);
        if(histCount == 0) {
        	for(ActionInstance ai : generateActions()) {
    			final int
        		cell = ((Offer)ai).cell
        		, count = ((Offer)ai).count;
        		if(cell >= 0 && cell < topology.cellCount()) {
            		
        			// Positive offers show on a Black piece and negative ones on a White piece,
        			// each labelled with its absolute value.
        			if(count > 0) {
            			drawables.add(new DrawableItem(cell, AsliPiece.key(P_BLACK)));
            			drawText(drawables, (Drawer)resolver, Integer.toString(count), cell, Colours.WHITE.getColour());
            		} else if(count < 0) {
            			drawables.add(new DrawableItem(cell, AsliPiece.key(P_WHITE)));
            			drawText(drawables, (Drawer)resolver, Integer.toString(-count), cell, Colours.BLACK.getColour());
            		}
        		}
        	}
        } else {
        	for(int who = 1; who <= numPlayers; ++who) {
        		for(int cell = bitboards[who].nextSetBit(0); cell >= 0; cell = bitboards[who].nextSetBit(cell + 1)) {
        			drawables.add(new DrawableItem(cell, AsliPiece.key(who)));
        		}
        	}
        	// Territory dots follow the same bordering rule as estimateScores.
        	if(showTerritory && histCount > 3) {
        		IBitBoard2D temp = bitboards[0].deepCopy();
        		for(int cell = temp.nextSetBit(0); cell >= 0; cell = temp.nextSetBit(cell + 1)) {
        			IBitBoard2D island = context.createBitBoard2D(cell);
        			BitBoard2DUtils.accreteSquareOrtho(context, island, bitboards[0]);
        			temp.andNot(island);
        			IBitBoard2D neighbours = island.allOrthAdjacent(context);
        			if(neighbours.intersects(bitboards[P_BLACK]) && !neighbours.intersects(bitboards[P_WHITE])) {
            			for(int dcell = island.nextSetBit(0); dcell >= 0; dcell = island.nextSetBit(dcell + 1)) {
                			drawables.add(new DrawableItem(dcell, AsliDots.key(P_BLACK)));
            			}
        			} else if(neighbours.intersects(bitboards[P_WHITE]) && !neighbours.intersects(bitboards[P_BLACK])) {
            			for(int dcell = island.nextSetBit(0); dcell >= 0; dcell = island.nextSetBit(dcell + 1)) {
                			drawables.add(new DrawableItem(dcell, AsliDots.key(P_WHITE)));
            			}
        			}
        		}
        	}


        	if(stock > 0) {
        		drawables.add(new DrawableItem(holdCell(), AsliPiece.key(P_BLACK)));
        		drawText(drawables, (Drawer)resolver, Integer.toString(stock), holdCell(), Colours.WHITE.getColour());
        	} else if(stock < 0) {
        		drawables.add(new DrawableItem(holdCell(), AsliPiece.key(P_WHITE)));
        		drawText(drawables, (Drawer)resolver, Integer.toString(-stock), holdCell(), Colours.BLACK.getColour());
        	}
        }
        return drawables;
	}

	@Override
	protected void drawText(List<DrawableItem> result, Drawer drawer, String text, int cell, Color penColour) {
		String key = text + '#' + penColour.getRGB();
		// Text images are cached in the drawer by text and colour, so each is rendered only once.
		if(!drawer.containsKey(key)) {
			BufferedImage bi = FontUtilities.createTextImage(text, 1.0, penColour, text.length() * drawer.cellSize() / 2, drawer.cellSize() / 2);
			drawer.add(key, new ImageSet(-bi.getWidth() / 2, -bi.getHeight() / 2, 16, bi));
		}
		result.add(new DrawableItem(cell, key));
	}

	@Override
	public int[] getOwnedPieceCounts() {
		// Index 0 counts empty cells.
		int[] counts = new int[bitboards.length];
		for(int who = 0; who < bitboards.length; ++who) {
			if(bitboards[who] != null) counts[who] = bitboards[who].cardinality();
		}
		return counts;
	}

	@Override
	public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
		Random r = HashGenerator.classRng(getClass());
		this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		this.phashes = HashGenerator.hashArray1D(r, playerDim);
		// Index 0 holds the minimal-incursion term, and indices 1 and 2 hold the colour chosen by
		// Option.
		this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
		this.ohashes = HashGenerator.hashArray1D(r, BIG * 2);
		this.ghashes = HashGenerator.hashArray1D(r, numPlayers + 1);
	}
	
	@Override
	public void nullMove() {
		defaultNullMove();
	}

	/**
	 * A cell one past the last actual board cell.
	 */
	final int holdCell() {
		// Matches the extra position that AsliBoard.createPositions appends after the board cells.
		return topology.cellCount();
	}
}
