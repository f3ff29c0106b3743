/*
 * Implements a farmer-versus-wolf game on bitboard layers: the farmer places 26 lettered sheep,
 * the wolf secretly turns four of them into wolves, and then the players alternate, with the
 * farmer shooting any piece or passing and the wolf eating a sheep next to a wolf. After each eat,
 * every occupied neighbour of the corpse must be moved one at a time to an empty cell not adjacent
 * to that corpse. generateActions builds and caches the legal list for the current phase, and
 * applyAction updates the layers, letters, blame counts and the incremental hash, then decides the
 * winner. During search the farmer's turns become random, weighted by randomActionWeights.
 */
package game.st.mutton;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Remove;
import aiai.core.action.hashless.Translate;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.domain.TurnType;
import aiai.core.graphics.Colours;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.awt.Color;
import java.util.List;
import java.util.Random;

public final class Mutton extends BaseGame {

	/**
	 * Player ids; because they are 1 and 2, mover ^ 3 swaps one for the other.
	 */
	private static final int FARMER = 1, WOLF = 2;
	/**
	 * Indexes into boards and into the first dimension of hashes.
	 */
	private static final int SHEEP_LAYER = 0, WOLF_LAYER = 1, CORPSE_LAYER = 2, MOVES_LAYER = 3, EMPTY_LAYER = 4;
	
	private Context2D context;
	private IBitBoard2D [] boards;
	/**
	 * Letter index of the piece on each cell, 0 for A; it travels with the piece when it moves.
	 */
	private int [] letters;
	private int scoreThreshhold;
	/**
	 * Number of times the piece now on each cell has been displaced; it travels with the piece.
	 */
	private int [] blame;
	/**
	 * Cell of the most recent kill, or -1 before any; its neighbours are barred as destinations
	 * for displaced pieces.
	 */
	private int lastCorpse;
	/**
	 * Cells of pieces displaced since the last removal, drawn with the red-tinted image.
	 */
	private IBitBoard2D moved;
	private boolean inSearch;
	
	public Mutton() {
		
	}
	
	@Override
	public final Mutton deepCopy() {
		return new Mutton(this);
	}
	
	/**
	 * Copy constructor.
	 */
	public Mutton(final Mutton that) {
		super(that);
		this.context = that.context;
		this.boards = new IBitBoard2D[that.boards.length];
		for (int layer=0;layer<this.boards.length;++layer) {
			this.boards[layer] = that.boards[layer].deepCopy();
		}
		this.letters = that.letters.clone();		
		this.blame = that.blame.clone();
		this.lastCorpse = that.lastCorpse;		
		this.moved = that.moved.deepCopy();
		this.inSearch = that.inSearch;
		this.scoreThreshhold = that.scoreThreshhold;
	}
		
	// ------------------- Initialisation:
	//
	// JSON parameters:
	//   scoreThreshhold (optional): number of sheep the wolf must eat to win
	@Override
	public final void init(final Object resolver,final Object json) throws FactoryException {
		super.init(resolver, json);
		this.context = new Context2D(this.topology.dimensions());
		this.boards = new IBitBoard2D[] {context.createBitBoard2D(),
				context.createBitBoard2D(),
				context.createBitBoard2D(),
				context.createBitBoard2D(),
				context.createBitBoard2D()};
		this.moved = context.createBitBoard2D();
		this.letters = new int[this.topology.cellCount()];
		this.blame = new int[this.topology.cellCount()];
		this.lastCorpse = -1;
		// Every live cell starts on the empty layer; the other layers start clear.
		for (final int cell : this.topology.liveCells()) {
			this.boards[EMPTY_LAYER].set(cell);
		}
		// Defaults to 11 when the JSON omits the key.
		this.scoreThreshhold = JSONUtilities.findInt(json, "scoreThreshhold", 11);
	}
	
	@Override
	public void prepareForSearch() {
		this.inSearch = true;
	}
	
	/**
	 * @param letter the index of the letter starting from 0 for A
	 * @param cell the location to place the letter
	 */
	private void add(final int letter, final int cell) {
		this.boards[EMPTY_LAYER].clear(cell);
		this.boards[SHEEP_LAYER].set(cell);
		this.letters[cell] = letter;
		this.hash ^= hashes[SHEEP_LAYER][cell];
	}
	
	/**
	 * The corpse replaces the piece, so the cell stays off the empty layer and is not available as
	 * a destination afterwards.
	 */
	private void kill(final int layer, final int cell) {
		this.boards[layer].clear(cell);
		this.hash ^= hashes[layer][cell];
		this.boards[CORPSE_LAYER].set(cell);
		this.hash ^= hashes[CORPSE_LAYER][cell];
		this.lastCorpse = cell;
	}
	
	/**
	 * The letter stays on the cell, so a wolf carries the same letter it had as a sheep.
	 */
	private void makeWolf(final int cell) {
		this.boards[SHEEP_LAYER].clear(cell);
		this.hash ^= hashes[SHEEP_LAYER][cell];
		this.boards[WOLF_LAYER].set(cell);
		this.hash ^= hashes[WOLF_LAYER][cell];
	}
	
	/**
	 * @param layer which layer to move the piece between
	 */
	private void move(final int layer, final int from, final int to) {
		this.boards[EMPTY_LAYER].set(from);
		this.boards[layer].clear(from);
		this.hash ^= hashes[layer][from];
		this.letters[to] = this.letters[from];
		this.letters[from] = 0;
		this.blame[to] = this.blame[from];
		this.blame[from] = 0;
		this.boards[EMPTY_LAYER].clear(to);
		this.boards[layer].set(to);
		this.hash ^= hashes[layer][to];
	}
	
	// --------------------------------- GAME IMPLEMENTATION ---------------------------------
	
	@Override
	public String name() {
		return super.defaultName();
	}

	@Override
	public final List<ActionInstance> generateActions() {
		// The list is reused until it is cleared elsewhere, so repeated calls in one state do not
		// rebuild it.
		if (!actions.isEmpty())
			return actions;
		// The phase comes from histCount: moves 0 to 25 place 26 sheep, and moves 26 to 29 pick
		// four wolves.
		if (histCount < 26) {
			// Farmer places sheep
			final IBitBoard2D targets = this.boards[EMPTY_LAYER];
			int bi = targets.nextSetBit(0);
			while ( bi >= 0 ) {
				actions.add(new Add(bi));
				bi = targets.nextSetBit(bi+1);
			}
		} else if (histCount < 30) {
			// Wolf selects wolf
			final IBitBoard2D targets = this.boards[SHEEP_LAYER];
			int bi = targets.nextSetBit(0);
			while ( bi >= 0 ) {
				actions.add(new SelectWolf(bi));
				bi = targets.nextSetBit(bi+1);
			}			
			
		} else {
			if (mover == FARMER) {
				//	Farmer shoots sheep, or presses on	
				final IBitBoard2D targets = this.boards[SHEEP_LAYER].deepCopy();
				targets.or(this.boards[WOLF_LAYER]);
				int bi = targets.nextSetBit(0);
				while ( bi >= 0 ) {
					actions.add(new Remove(bi));
					bi = targets.nextSetBit(bi+1);
				}
				actions.add(new VoluntaryPass());
			} else {
				if (this.boards[MOVES_LAYER].isEmpty()) {
					// Wolf eats sheep
					final IBitBoard2D possible = context.createBitBoard2D();
					// Marks every neighbour of every wolf; the and() below keeps only the sheep
					// among them, so wolves are never offered as food.
					for (int cell = this.boards[WOLF_LAYER].nextSetBit(0); cell >=0; cell = this.boards[WOLF_LAYER].nextSetBit(cell + 1) ) {
						for (final int ncell : this.topology.neighbours()[cell]) {
							possible.set(ncell);
						}
					}
					possible.and(this.boards[SHEEP_LAYER]);
					int bi = possible.nextSetBit(0);
					while ( bi >= 0 ) {
						actions.add(new Remove(bi));
						bi = possible.nextSetBit(bi+1);
					}
				} else {
					// Wolf moves sheep
					final int from = this.boards[MOVES_LAYER].nextSetBit(0);
					final IBitBoard2D targets = this.boards[EMPTY_LAYER].deepCopy();
					// Destinations adjacent to the latest corpse are removed, so no displaced
					// piece can land next to the kill.
					for (final int ncell : this.topology.neighbours()[lastCorpse]) {
						targets.clear(ncell);
					}
					int bi = targets.nextSetBit(0);
					while ( bi >= 0 ) {
						actions.add(new Translate(from, bi));
						bi = targets.nextSetBit(bi+1);
					}				
				}			
			}
		}
		// Any phase with no legal action yields a single forced pass.
		if (actions.isEmpty()) {
			// Pass
			actions.add(new ForcedPass());
		}
		return actions;
	}
	
	@Override
	public final void applyAction(final ActionInstance ai) {	
		// The mover's key is XORed out here and the possibly new mover's key is XORed in at the
		// end, keeping the hash in step with advancePlayer.
		this.hash ^= this.phashes[this.mover];
		final int to = ai.toCell(this);
		final int from = ai.fromCell(this);
		switch (ai.idx()) {
		case 0: {
			// histCount doubles as the letter, so move 0 gives A and move 25 gives Z; after that
			// 26th placement the turn passes.
			add(this.histCount,to);
			if (this.histCount ==  25) {
				advancePlayer();
			}
		}
		break;
		case 1: {
			moved.set(to);
			// The layer is chosen by what sits on the source cell, so sheep and wolves are
			// displaced the same way.
			move(this.boards[SHEEP_LAYER].get(from) ? SHEEP_LAYER : WOLF_LAYER, from, to);
			// move() has already carried the old blame across, so a piece with blame 1 ends with
			// 2.
			this.blame[to] = this.blame[to] + 1;
			this.boards[MOVES_LAYER].clear(from);
			this.hash ^= hashes[MOVES_LAYER][from];
			// The wolf's turn only ends once every piece next to the corpse has been relocated.
			if (this.boards[MOVES_LAYER].isEmpty()) {
				advancePlayer();
			}
		}
		break;
		case 2: {
			moved.clear();
			kill(this.boards[SHEEP_LAYER].get(from) ? SHEEP_LAYER : WOLF_LAYER, from);
			// A wolf's kill marks every occupied neighbour for displacement and keeps the turn; a
			// farmer's shot ends the turn at once.
			if (this.mover != FARMER) {
				for (final int cell : this.topology.neighbours()[from]) {
					if (this.boards[SHEEP_LAYER].get(cell) || this.boards[WOLF_LAYER].get(cell)) {
						this.boards[MOVES_LAYER].set(cell);
						this.hash ^= hashes[MOVES_LAYER][cell];
					}
				}
			} else {
				advancePlayer();
			}
			// 22 is the 26 placed minus the four turned into wolves, so any sheep removed, by
			// either side, counts; with 11 sheep left, 11 are eaten, which meets the default
			// threshold. The wolf is checked first, so it wins when both conditions hold.
			final int sheepEaten = 22 - this.boards[SHEEP_LAYER].cardinality();
			if (sheepEaten >= this.scoreThreshhold) {
				this.winner  = WOLF;
				this.hash ^= chashes[this.winner];
			} else if (this.boards[WOLF_LAYER].isEmpty()) {
				this.winner = FARMER; // Farmer wins as all the wolves are dead
				this.hash ^= chashes[this.winner];
			}		
		}
		break;
		case 4: {
			// Awards the game to the other player, for example mover 1 gives winner 2.
			this.winner = this.mover ^ 3;
			this.hash ^= chashes[this.winner];
		}
		break;
		case 5: {
			advancePlayer();
		}
		break;
		// Turns the chosen sheep into a wolf without changing the mover.
		case 14:
			makeWolf(to);
			break;
		}
		this.hash ^= this.phashes[this.mover];
	}

	@Override
	public final List<Skin> skins() {
		final List<Skin> skins = super.skins();
		skins.add(new SheepSkin());
		return skins;
	}

	@Override
	public String getPlayerName(final int who) {
		return who == WOLF ? "Wolf" : "Farmer";
	}
	
	
	@Override
	public final String stateDescription() {
		if (isTerminal()) {
			return super.stateDescription();
		}
		if (histCount < 26) {
			return "Farmer to add a sheep";
		}
		if (histCount < 30) {
			return "Wolf to select a wolf";
		}
		final String scores = "\nSheep Remaining: "+this.boards[SHEEP_LAYER].cardinality()+
				"\nWolves Remaining: "+this.boards[WOLF_LAYER].cardinality()+
				"\nWolf Score: "+(22 - this.boards[SHEEP_LAYER].cardinality())+"/"+this.scoreThreshhold;
		
		if (this.mover == FARMER) {
			return "Farmer to shoot a sheep, or pass"+scores;
		}
		if (this.boards[MOVES_LAYER].isEmpty()) {
			return "Wolf to eat a sheep"+scores;
		}
		return "Wolf to move a sheep"+scores;
	}	
	
	@Override
	public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object resolver) {
		final List<DrawableItem> drawables = super.drawables(resolver); 
		for (final int cell : this.topology.liveCells()) {
			// While a displacement is pending, only the piece to move next is drawn normally and
			// the rest use the shrunken "x" image.
			final boolean isActive = this.boards[MOVES_LAYER].isEmpty() || this.boards[MOVES_LAYER].nextSetBit(0) == cell;
			Color blameColor = Colours.SILVER.getColour();
			// Blame 0 is silver, 1 yellow, 2 orange, and 3 or more red.
			switch (this.blame[cell]) {
				case 0:
					 blameColor = Colours.SILVER.getColour();
					 break;
				case 1:
					blameColor = Colours.YELLOW.getColour();
					break;
				case 2:
					blameColor = Colours.ORANGE.getColour();
					 break;
				default:
					blameColor = Colours.RED.getColour();
			}
			if (this.boards[SHEEP_LAYER].get(cell)) {
				drawables.add(new DrawableItem(cell,SheepSkin.key(0, this.moved.get(cell))+(isActive ? "" : "x")));
				drawText(drawables,(Drawer)resolver,Character.toString((char)('A'+this.letters[cell])),cell,blameColor);				
			} 
			if (this.boards[CORPSE_LAYER].get(cell)) {
				drawables.add(new DrawableItem(cell,SheepSkin.key(2, false)));
			}							
			if (this.boards[WOLF_LAYER].get(cell)) {
				// Wolves look like sheep unless the viewer is omniscient or the human wolf player.
				if (viewerType == ViewerType.OMNISCIENT || (viewerType == ViewerType.HUMAN && viewer == WOLF)) {
					drawables.add(new DrawableItem(cell,SheepSkin.key(1, this.moved.get(cell))+(isActive ? "" : "x")));				
				} else {
					drawables.add(new DrawableItem(cell,SheepSkin.key(0, this.moved.get(cell))+(isActive ? "" : "x")));
				}
				drawText(drawables,(Drawer)resolver,Character.toString((char)('A'+this.letters[cell])),cell,blameColor);								
			}			
		}
		return drawables;
	}
	
	@Override
	public int[] getOwnedPieceCounts() {
		// Counts in the order corpses, sheep, wolves.
		return new int[] {this.boards[CORPSE_LAYER].cardinality(),this.boards[SHEEP_LAYER].cardinality(),this.boards[WOLF_LAYER].cardinality()};
	}
	
	@Override
	public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
		final Random r = HashGenerator.classRng(this.getClass());
		// One row of keys per layer, five in all, so every layer index can be hashed.
		this.hashes = HashGenerator.hashArray2D(r, EMPTY_LAYER+1, boardDim);
		this.phashes = HashGenerator.hashArray1D(r, playerDim);
		this.chashes = HashGenerator.hashArray1D(r, playerDim+2);
	}

	@Override
	public void nullMove() {
		defaultNullMove();
	}

	@Override
	public double [] randomActionWeights() {
		// The array may be longer than actions; any entry not set below stays 0.
		final double [] weights= new double [numActions()];
		int sum = 0;
		for (int i=0;i<this.actions.size();++i) {
			final ActionInstance ai = this.actions.get(i);
			final int from = ai.fromCell(this);
			final int to = ai.toCell(this);
			// Only actions with a blamed source cell take this branch; any other action with a
			// non-negative target uses the placement formula.
			if (from >= 0 && this.blame[from] > 0) {
				// We prioritise moving/eating guys with blame
				int maxN = 0;
				final IBitBoard2D all = this.boards[SHEEP_LAYER].deepCopy();
				all.or(this.boards[WOLF_LAYER]);
				for (final int ncell : this.topology.neighbours()[from]) {
					final IBitBoard2D test = context.createBitBoard2D(ncell).allHexAdjacentExclusive(context);
					test.and(all);
					maxN = Math.max(maxN, test.cardinality());
				}
				// Fewer liberties and more blame means the jumpy ones are more likely
				final int val = this.blame[from] * this.blame[from] *10 + maxN;
				weights[i] = val;
				sum += val;
			} else if (to >=0) {
				// Placing sheep
				// isolated sheep is still better than having friends surrounded.
				int maxN = 0;
				IBitBoard2D test = context.createBitBoard2D(to).allHexAdjacentExclusive(context);
				test.and(this.boards[SHEEP_LAYER]);
				maxN = Math.max(maxN, test.cardinality());
				// our friend will eventually move and free up liberties
				for (final int ncell : this.topology.neighbours()[to]) {
					if (this.boards[SHEEP_LAYER].get(ncell)) {
						test = context.createBitBoard2D(ncell).allHexAdjacentExclusive(context);
						test.and(this.boards[SHEEP_LAYER]);
						maxN = Math.max(maxN, test.cardinality()+1);
					}
				}
				// Emptier spots score higher: an isolated cell gives maxN 0 and weight 36, while a
				// crowd count of 4 gives weight 4.
				final int val = 6 - maxN;
				weights[i] = val*val;
				sum += val*val;
			} 
		}
		// With every weight zero, it falls back to the base weighting instead of dividing by zero.
		if (sum == 0) {
			return super.randomActionWeights();
		}
		for (int i = 0;i<this.actions.size();++i) {
			weights[i] /= sum;
		}		
		return weights;
	}

	@Override
	public TurnType getTurnType() {
		// Inside search the farmer is treated as a chance player, so its moves are sampled with
		// the weights above.
		if (this.inSearch && this.mover == FARMER) {
			return TurnType.RANDOM;
		}
		return TurnType.CHOICE;
	}
	
	
	@Override
	public String getTurnTypeDescription() {
		// Reports CHOICE even when getTurnType returns RANDOM during search.
		return TurnType.CHOICE.toString();
	}

	@Override
	public boolean isFogOfWar() {
		return true;
	}

}
