/*
 * Defines every selectable god power as an enum constant carrying its worker count, how many
 * workers start on the board, a grouping value, state-machine flag bits, a global flag bit, theme
 * bits and rules text. The hook methods fall into phases: setupGame and the two setup-action hooks
 * for preparation, startState for a turn's first state, extraMoves, extraBuilds, generate and
 * pruneActions for building action lists, and endOfTurn and lose for finishing. Powers keep
 * per-player memory in game.playerStateFlags, whose low five bits often hold a counter, direction
 * or cell. They also use game.extendedPlayerState arrays and the shared slot playerStateFlags[0].
 * Each action a power adds carries a hash made by XORing table entries for the pieces, heights and
 * flags that the action changes.
 */
package game.Santorini;

import game.Santorini.actions.Build;
import game.Santorini.actions.CheloneOptions;
import game.Santorini.actions.DirectionOptions;
import game.Santorini.actions.PlaceBuilder;
import game.Santorini.actions.PlaceToken;
import game.Santorini.actions.Push;
import game.Santorini.actions.SisyphusPush;
import game.Santorini.actions.SpecialTurn;
import game.Santorini.actions.Swap;
import game.Santorini.state.SantoriniState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants built with the three-argument constructor get two workers, both placed at setup,
 * grouping value 0 and global flag 0, with the first argument as flags; the others give all seven
 * values. The hook methods at the bottom are defaults that individual constants override inside
 * their own bodies.
 */
public enum SantoriniPowers {
	/**
	 * No flag bits are set, so descriptors() tags it 3P and 4P with no group label. inspectState
	 * treats a player whose current power is MAN but whose original power differs as having its
	 * power disabled.
	 */
	MAN (0,0,
			"Move one space, then build a tile in an adjacent space."),
	/**
	 * Example of theme decoding: bit 4 alone survives the group mask in descriptors() and yields
	 * "Basic", while bit 10 adds "GF".
	 */
	PAN (0,1<<4|1<<10,
			"Can also win by jumping down at least two levels."),
	ATLAS (0,1<<4|1<<10,
			"May build domes at any level."),
	ATHENA (0,1<<4,
			"After stepping up a level, no other builders can step up a level until your next turn.") {
		@Override
		void lose(SantoriniGame game, int player) {
			game.athenaUnlock(player);
		}
		@Override protected String inspectStateCustom(SantoriniGame game,int player, int playerState) {
			// look for bits indicating we moved up
			return game.mover != player && (game.playerStateFlags[0]&3) == player?"Moved up last turn" :"";
		}
	},
	/**
	 * Flags bits 0 and 1 are the ones descriptors() checks for the 3P and 4P tags, so this power
	 * gets neither.
	 */
	APHRODITE (1<<5|1<<1|1<<0,1<<5,
			"If an opponent's piece starts the turn neighbouring one of your pieces, its last move must be to a space neighbouring one of your pieces."),
	HADES (1<<6,1<<6|1<<10,
			"Opponent's builders may not jump down. Pan can still win."),
	/**
	 * Flags bit 4 adds the Experimental tag; styleOwnedBlocks returns the diagonal and orthogonal
	 * coin styles, in that order, instead of the default single coin.
	 */
	KHIONE_TOKENS (1<<17|1<<4,1<<0,
			"(Weak, retheme) Your builders may place tokens after building.  Opponent's builders may not move diagonally from a male token nor orthogonally from a female token.") {
		@Override
		SantoriniTokenStyles[] styleOwnedBlocks() {
			return khioneStyle;
		}
	},
	DAEDALUS (1<<18,1<<3|1<<15,
			"After workers are placed, mark 7 empty spaces as diagonal- or orthogonal-only for your opponents.") {

		// For each candidate cell, offers one Diagonal (style 0) and one Orthogonal (style 1)
		// marker placement. While the next state is SETUP this player keeps placing. Once the low
		// five bits of the player's flags read 6, each placement also carries playerChangeHash and
		// leads to NEXT_SETUP, ending this player's late setup.
		@Override void setupActionsLate(SantoriniGame game,int player) {
			long baseHash = 0;
			SantoriniState next=SantoriniState.SETUP;
			if ((game.playerStateFlags[player]&0x1f) == 6) {
				baseHash ^= game.playerChangeHash();
				next=SantoriniState.NEXT_SETUP;
			}
			// Candidates are cells with no owner and with neither flag bit 8 nor 9 set, the two
			// bits boardCurseMask clears; a cell carrying either bit is skipped.
			for (int cell:SantoriniConstants.allCells) { 
				int contents = game.board[cell];
				if (SantoriniGame.owner(contents)==0 && (SantoriniGame.flags(contents)&3<<8)==0) {
					// Hash rows differ by style: the player's own row for a diagonal marker and
					// row player|4 for an orthogonal one, so for player 2 the rows are 2 and 6.
					long hdiag = baseHash ^ game.thashes[player][cell];
					game.actions.add(new PlaceToken(hdiag,cell,0,"Diagonal",next));
					long horth = baseHash ^ game.thashes[player|4][cell];
					game.actions.add(new PlaceToken(horth,cell,1,"Orthogonal",next));
				}
			}
		}
		// Assumes the buffer ends with one separator character followed by the SETUP state's
		// prompt. Those prompt.length()+1 characters are cut and this power's wording is appended.
		// A shorter buffer makes the delete start below zero, and StringBuilder then throws.
		@Override void modifyPrompt(SantoriniGame game,int player,SantoriniState state,StringBuilder sb) {
			if (state==SantoriniState.SETUP) {
				int end = sb.length();
				sb.delete(end-state.prompt.length()-1, end);
				sb.append(" to place labryinth marker");
			}
		}
		// Returns every bit except 8 and 9, the bits tested when choosing marker cells; the
		// default mask keeps all bits.
		@Override int boardCurseMask() { return ~(3<<8); }
	},

	ARIADNE (0,1<<3|1<<15,
			"After workers are placed, mark 4 spaces as diagonal- or orthogonal-only for bonus movement.") {

		// Same marker flow as DAEDALUS, but setup ends when the low five bits read 3. Cells are
		// not filtered by owner, so occupied cells may be marked too.
		@Override void setupActionsLate(SantoriniGame game,int player) {
			long baseHash = 0;
			SantoriniState next=SantoriniState.SETUP;
			if ((game.playerStateFlags[player]&0x1f) == 3) {
				baseHash ^= game.playerChangeHash();
				next=SantoriniState.NEXT_SETUP;
			}
			for (int cell:SantoriniConstants.allCells) { 
				int contents = game.board[cell];
				if ((SantoriniGame.flags(contents)&3<<8)==0) {
					long hdiag = baseHash ^ game.thashes[player][cell];
					game.actions.add(new PlaceToken(hdiag,cell,0,"Diagonal",next));
					long horth = baseHash ^ game.thashes[player|4][cell];
					game.actions.add(new PlaceToken(horth,cell,1,"Orthogonal",next));
				}
			}
		}
		@Override void modifyPrompt(SantoriniGame game,int player,SantoriniState state,StringBuilder sb) {
			if (state==SantoriniState.SETUP) {
				int end = sb.length();
				sb.delete(end-state.prompt.length()-1, end);
				sb.append(" to place thread marker");
			}
		}
		// Unbounded, so canStepUp goes through canStepUpMulti and canMoveAgain returns true for
		// this power.
		@Override int numMoves(SantoriniGame game,int player) { return Integer.MAX_VALUE; }
		@Override int boardCurseMask() { return ~(3<<8); }
	},
	PHOBOS (0,1<<7|1<<10,
			"At end of turn you may force one opponent worker neighbouring your unmoved worker one space directly away to an unobstructed space."),
	/**
	 * Seven-argument form: three workers, all three placed, grouping 0, flags 2, no global flag.
	 * Flags bit 1 drops the 4P tag, and a count other than two adds ExtraWorkers. Theme bit 20
	 * makes needPersephonePruning return true.
	 */
	OREADS (3,3,0,2,0,1<<0|1<<7|1<<20,
			"Play with three workers. Male worker moves only at end of turn."),
	AGAMEMNON (4,4,0,2,0,1<<0|1<<7,
			"Play with four men. Female workers cannot win by moving."),
	GAIA (4,4,0,2,0,1<<11,
			"Play with four men. Need two men at third level to win."),
	/**
	 * Four worker slots, of which only two are placed during setup. Global flag 1<<7 is the bit
	 * PERSEPHONE_NYX toggles in playerStateFlags[0] when it disables this power.
	 */
	GAEA (4,2,0,2,1<<7,1<<6,
			"Immediately after a dome is built, you may place one of your two extra workers at ground level next to it.") {

				@Override void setupGame(SantoriniGame game, int player) {
					game.playerStateFlags[player] |= deploy;		// count of workers already placed
				}

				@Override protected String inspectStateCustom(SantoriniGame game, int player, int playerState) {
					// The low five bits count workers placed so far, seeded to deploy by
					// setupGame; with count 4 and the seeded 2 this shows "Workers Remaining=2".
					return "Workers Remaining="+(count-(playerState&0x1f)); 
					}
	},
	/**
	 * Same as GAEA except flags 2+16, which are bits 1 and 4 (no 4P tag, Experimental tag), and no
	 * theme bits, so there is no group label.
	 */
	GAEA_REPLACE (4,2,0,2+16,1<<7,0,
			"Immediately after a dome is built, you may place one of your two extra workers at ground level next to it.") {

				@Override void setupGame(SantoriniGame game, int player) {
					game.playerStateFlags[player] |= deploy;
				}

				@Override protected String inspectStateCustom(SantoriniGame game, int player, int playerState) {
					return "Workers Remaining="+(count-(playerState&0x1f)); 
				}
	},

	/**
	 * Global flag 1<<8; setupGame gives the player a two-int extended state array.
	 */
	CHARYBDIS (2,2,0,0,1<<8,1<<6,
			"A Worker does not win by moving onto a whirlpool token if the other whirlpool token is on the board in an unoccupied space.  Instead, the Worker is forced to the other whirlpool token and may win as if it moved up to that token's space.") {

				@Override void setupGame(SantoriniGame game, int player) { 
					game.extendedPlayerState[player] = new int[2];
				}
	},
	/**
	 * Three-argument form, so the value 2 lands in flags and sets bit 1.
	 */
	CLIO (2,1<<6,
			"Place an inspiration marker on first three blocks.  Opponent may not build or move on these blocks until covered.") {

				@Override SantoriniTokenStyles[] styleOwnedBlocks() {
					return allBlocksStyle;
				}
				@Override void setupGame(SantoriniGame game, int player) { 
					// three markers, stored in the bottom bits of player flags
					game.playerStateFlags[player] |= 3;
				}
	},
	CARYATIDS(1<<4,1<<3,
			"Opponents treat Caryatids as a ground-level dome, you treat it as a block that can't be built upon.  If you have a worker on it you may force it orthogonally to an unobstructed tokenless adjacent level 0 to 2 space at most one level higher at end of turn.") {


				@Override SantoriniTokenStyles[] styleOwnedBlocks() {
					return topBlockStyle;
				}
				// Unlike DAEDALUS, every placement carries playerChangeHash, so a single token
				// placed on any unowned cell finishes this player's late setup.
				@Override void setupActionsLate(SantoriniGame game,int player) {
					long baseHash = game.playerChangeHash();	// place one token
					for (int cell:SantoriniConstants.allCells) { 
						if (SantoriniGame.owner(game.board[cell])==0) {
							long hrel = baseHash ^ game.thashes[player][cell];	// indicates entity 0
							game.actions.add(new PlaceToken(hrel,cell,SantoriniState.NEXT_SETUP));
						}
					}
				}
				// Same trailing-prompt replacement as DAEDALUS, with the same precondition on the
				// buffer.
				@Override void modifyPrompt(SantoriniGame game,int player,SantoriniState state,StringBuilder sb) {
					if (state==SantoriniState.SETUP) {
						int end = sb.length();
						sb.delete(end-state.prompt.length()-1, end);
						sb.append(" to place Caryatids");
					}
				}
	},
	CARYATIDS2(1<<4,1<<3,
			"Treat Caryatids as a block that can't be built upon.  If there is no worker on it you may force it to an unobstructed tokenless neigbouring level 0 to 2 space at most one level higher at end of turn.") {


				@Override SantoriniTokenStyles[] styleOwnedBlocks() {
					return topBlockStyle;
				}
				// Placement is identical to CARYATIDS: one token on any unowned cell, ending
				// setup.
				@Override void setupActionsLate(SantoriniGame game,int player) {
					long baseHash = game.playerChangeHash();	// place one token
					for (int cell:SantoriniConstants.allCells) { 
						if (SantoriniGame.owner(game.board[cell])==0) {
							long hrel = baseHash ^ game.thashes[player][cell];	// indicates entity 0
							game.actions.add(new PlaceToken(hrel,cell,SantoriniState.NEXT_SETUP));
						}
					}
				}
				@Override void modifyPrompt(SantoriniGame game,int player,SantoriniState state,StringBuilder sb) {
					if (state==SantoriniState.SETUP) {
						int end = sb.length();
						sb.delete(end-state.prompt.length()-1, end);
						sb.append(" to place Caryatids");
					}
				}
	},	TROJAN_HORSE (0,1<<7|1<<3,
			"You treat the Trojan horse token as a level 2 space that can't be built upon, opponents treat it as a ground dome. You may force it to a neighbouring empty space at end of turn.") {


				// Uses the all-blocks token style rather than the top-block style of the two
				// Caryatids constants; its setup placement is the same one-token flow.
				@Override SantoriniTokenStyles[] styleOwnedBlocks() {
					return allBlocksStyle;
				}
				@Override void setupActionsLate(SantoriniGame game,int player) {
					long baseHash = game.playerChangeHash();	// place one token
					for (int cell:SantoriniConstants.allCells) { 
						if (SantoriniGame.owner(game.board[cell])==0) {
							long hrel = baseHash ^ game.thashes[player][cell];	// indicates entity 0
							game.actions.add(new PlaceToken(hrel,cell,SantoriniState.NEXT_SETUP));
						}
					}
				}
				@Override void modifyPrompt(SantoriniGame game,int player,SantoriniState state,StringBuilder sb) {
					if (state==SantoriniState.SETUP) {
						int end = sb.length();
						sb.delete(end-state.prompt.length()-1, end);
						sb.append(" to place Trojan Horse");
					}
				}
	},	PERSEPHONE (1<<7,
			1<<5|1<<10,
			"If possible, your opponent must make a step up move at least once.") {
				@Override boolean canStepUpSingle(SantoriniGame game,int player) {
					// While this player's state bit 20 is set and the current mover holds ERIS,
					// ERIS answers the step-up question for the mover, so opponents' workers it
					// may use count as well. Otherwise the default single-step test applies.
					if ((game.playerStateFlags[player]&0x100000) != 0 && game.powers[game.mover] == ERIS)
						return ERIS.canStepUp(game,game.mover);
					else 
						return super.canStepUpSingle(game,player);
				}
	},
	/**
	 * Flags bit 13 marks a once-per-game hero power. descriptors() adds "Hero", inspectState
	 * reports used or unused from the player's own bit 13, and canStepUpMulti treats such powers
	 * specially.
	 */
	BELLEROPHON (1<<13,
			1<<6,
			"Once per game, may step to a neighbouring tile two levels higher.")
	,
	PEGASUS (0,1<<14|1<<8,
			"Your worker may move up more than one level, but cannot win by doing so.")
	,
	ALOADAE (0,1<<7,
			"You may build blocks under workers.")
	,
	ASTERIA (0,1<<16|1<<14|1<<8,
			"If you move down, you may build a dome on any unobstructed space at end of turn.")
	,
	/**
	 * Flags 3 sets both player-count bits, so neither the 3P nor the 4P tag is added; global flag
	 * 1<<12.
	 */
	ORACLE (2,2,0,3,1<<12,1<<16|1<<7,
			"Start of Turn: select your next worker to move; then opponent does the same.") {

				@Override void setupGame(SantoriniGame game, int player) { 
					// member of the extended player state int array, contains the 
					// selected worker for each player
					game.extendedPlayerState[player] = new int[] { -1,-1 };
				}
				// Each turn opens in the METIS state instead of the normal move state.
				@Override SantoriniState startState(SantoriniGame game,int player) { return SantoriniState.METIS; }
	},
	/**
	 * Flags bit 19; setupGame fills the low five bits with 31, the all-ones value of that field.
	 */
	DEIMOS (1<<19,1<<16|1<<10|1<<7,
			"Your opponent's worker may not move if it is the only one neighbouring your unmoved worker at the start of their turn.") {
				@Override void setupGame(SantoriniGame game, int player) {
					game.playerStateFlags[player] |= 31;
				}
	},
	/**
	 * Three workers, all placed; flags combine bit 22 with bit 1.
	 */
	ERINYES (3,3,0,1<<22|2,0,1<<16|1<<7,
			"3 workers, opponent cannot win neighbouring your last-moved worker.") ,
	/**
	 * Five worker slots, only two of them placed at setup.
	 */
	HYDRA (5,2,0,2,0,1<<14|1<<8,
			"End of turn: If any of your workers neighbour each other, remove a worker. Otherwise, add a worker adjacent to the worker you moved on the lowest level possible if any (max 5).") { protected String inspectStateCustom(SantoriniGame game,int color,int playerState) { 
				// Reserve counts empty slots among the first count slots whose bit in the player's
				// flags is clear. MEDUSA sets that bit when it petrifies a Hydra worker, which
				// keeps the slot out of the reserve. Example: slots {a,b,-1,-1,-1} with bit 3 set
				// give Reserve=2.
				int c = 0; for (int i=0; i<count; i++) if (game.pieces[color][i]==-1 && (playerState&1<<i)==0) c++;
				return "Reserve="+c; } },
	HYDRA4 (4,4,0,2,0,1<<15,
			"End of turn: If any of your workers neighbour each other, force one to an unoccupied ground space that doesn't.  If not possible, remove one.") {  },
	/**
	 * Flags bits 24 and 0; bit 0 drops the 3P tag.
	 */
	HELIOS (1<<24|1<<0,1<<10|1<<15,
			"Opponent's Workers cannot win by moving when they move into one of the 9 central spaces. You win if there is a dome in the center space at the end of your turn.")
	{
		@Override void endOfTurn(SantoriniGame game,int player) { 
			// While this player still owes a Geras pass, the win check is skipped; the other
			// end-of-turn win checks below follow the same rule.
			if (game.gerasNeedPass(player)) return;
			// Cell 12 is the middle of the 25-cell board, row 2 and column 2, with five cells per
			// row as the row and column loops of IRIS_N_IN_A_ROW assume.
			if (game.isDomed(player, 12)) {
				game.winner = player;
				game.positionAnnotation = "Helios victory";
			}
		}
	},
	HELIOS_FORDHAM (1<<4,1<<0,
			"Instead of building, you may force your male worker to any level 1 or 2 space neighbouring an opponent worker.")
	{
		@Override
		void extraBuilds(SantoriniGame game,int player) { 
			int man= game.pieces[player][1];
			// No actions when slot 1 holds no worker.
			if (man == -1) return;
			// done is a bitmask over board cells, so a cell bordering two opponent workers yields
			// one action. If both opponents touch cell 7, the second visit finds bit 1<<7 set and
			// skips it.
			int done = 0;
			for (int p=1; p<=game.numPlayers; p++) {
				if (p==player) continue;
				for (int m: game.pieces[p]) {
					if (m==-1) continue;
					for (int c: SantoriniConstants.onboardNeighbours[m]) {
						int bit = 1<<c;
						if ((done&bit)==0) {
							done|=bit;
							int h = SantoriniGame.height(game.board[c]);
							// The height must be exactly 1 or 2, and obstruction is judged from
							// this player's view.
							if ((h==1 || h==2) && !game.obstructedCell(player,c))
								game.addMoveAction(man,c,true,true,SantoriniState.END_OF_TURN);
						}
					}
				}
			}
		}
	},
	HERA (1<<10,1<<5|1<<10,
			"Opponent's Workers can only win by moving when they move into one of the 9 central spaces."),
	OLDHERA (1<<11,1<<10|1<<11,
			"Opponent's winning piece must be next to one of your pieces."),
	/**
	 * Flags 3, so neither player-count tag is added.
	 */
	CHRONUS (3,1<<5,
			"You also win if there are five or more complete towers on the board.")
	,
	EROS (0,1<<2|1<<5,
			"Your builders start on opposite edges.  You also win if your builders are neighbouring each other and on the first level (3p: same level)."),
	LIMUS (1<<8,1<<5|1<<10,
			"Your opponents cannot build neighbouring your builders, except to build domes."),
	AERGIA (1<<26|1<<4,1<<10|1<<15,
			"Your opponent's workers cannot build on spaces more than one level higher.")
	,
	HYPNUS (1<<9,1<<5|1<<10,
			"Your opponent's single highest builder (at start of turn) may not move."),
	HEPHAESTUS (0,1<<4|1<<10,
			"You may build blocks twice in a space.")
	,
	URANIA (0,1<<6|1<<10,
			"Treat opposite edges and corners as adjacent when you move and build.") ,
	BIA (0,1<<5|1<<1|1<<10,
			"Remove an opponent if it is in the next space in the direction of movement. Places first, on the perimeter.") {

				@Override void setupGame(SantoriniGame game, int player) { 
					// Takes the first turn only when no mover has been chosen yet. KHIONE_FREEZE
					// does the same, so whichever setupGame runs first keeps the first turn.
					if (game.mover==0) game.mover = player;

				}
	},
	EUROPA_TALUS(0,1<<6,"May move Talus to an adjacent space at end of turn.  Treat Talus as a ground-level dome.")
	{
				@Override SantoriniTokenStyles[] styleOwnedBlocks() {
					return cubeStyle;
				}

				@Override void setupGame(SantoriniGame game, int player) { 
					game.playerStateFlags[player] |= 31;
				}
	},
	/**
	 * The win check scans all five columns, then all five rows, of the 5x5 board.
	 */
	IRIS_N_IN_A_ROW(1<<4,0,"You also win if a row or colomn is completely obstructed at the end of your turn.")	{
		@Override void endOfTurn(SantoriniGame game,int player) { 
			if (game.gerasNeedPass(player)) return;
			// Column x: the inner loop advances only while cell x+y is obstructed for this player,
			// so reaching y==20 means x, x+5, x+10, x+15 and x+20 are all obstructed. For x=2
			// these are cells 2, 7, 12, 17 and 22.
			for (int x=0; x<5; x++) {
				for (int y=0;y<25 && game.isObstructed(player,x+y); y+=5) { 
					if (y == 20) {
						game.winner = player; 
						game.positionAnnotation = "Iris victory";
						return;
					}
				}
			}
			// Rows work the same way with y as the row start; reaching x==4 means cells y through
			// y+4 are all obstructed, e.g. 10 through 14.
			for (int y=0; y<25; y+=5) { 
				for (int x=0; x<5 && game.isObstructed(player,x+y); x++) {
					if (x == 4) {
						game.winner = player; 
						game.positionAnnotation = "Iris victory";
						return;
					}
				}
			}
		}
	},
	ARACHNE_PATTERN(0,1<<15,"You also win if the corners of a 3x3 square are obstructed at the end of your turn.")	{
		@Override void endOfTurn(SantoriniGame game,int player) { 
			if (game.gerasNeedPass(player)) return;
			// Offsets of the four corners of a 3x3 square from its top-left cell on a board five
			// cells wide.
			int offs[] = {0,2,10,12};
			for (int x = 0; x < 3; x++) {
				// Top-left cells range over columns 0-2 and rows 0-2, nine squares in all. For
				// top-left 6 the corners checked are 6, 8, 16 and 18.
				for (int y=x; y < 15; y+=5) {
					boolean allObstructed = true;
					for (int off:offs) {
						if (!game.isObstructed(player,y+off)) {
							allObstructed = false;
							break;
						}
					}
					if (allObstructed) {
						game.winner = player;
						game.positionAnnotation = "ArachnePattern victory";
						return;
					}
				}
			}
		}
	},
	MAENADS(0,1<<14|1<<8,"Your opponent loses if your workers neighbour one of their workers on opposite sides at the end of your turn.")	{
		@Override void endOfTurn(SantoriniGame game,int player) { 
			// Only worker slots 0 and 1 are considered, and the check is skipped while either is
			// off the board.
			int piece1 = game.pieces[player][0];
			int piece2 = game.pieces[player][1];
			if (game.gerasNeedPass(player) || piece1 == -1 || piece2 == -1)
				return;		// god not active
			// there are move gen functions to do this, but do it by hand.
			int middle = SantoriniConstants.middleCell[piece1][piece2];
			// middleCell gives the cell between the two workers, or -1. Both adjacency tests must
			// also pass for the workers to stand on opposite sides of it.
			if (middle!=-1 && SantoriniConstants.isAdjacent[piece1][middle] && SantoriniConstants.isAdjacent[piece2][middle]) {
				int middlePlayer=SantoriniGame.owner(game.board[middle]);
				// Whoever occupies the middle cell loses, unless the cell is protected from this
				// player.
				if (middlePlayer!=0 && !game.protectedCell(player,middle)) {
					game.lose(middlePlayer);
					game.positionAnnotation = "Maenads victory";
				}
			}
		}
	},
	CADMUS(1<<4,0,"When you move out of a space, leave a Dragon's Tooth behind.  Opponent workers may not enter that space."),
	/**
	 * Four slots, two placed; flags 2|16 and no theme bits, so no group label.
	 */
	CADMUS_WORKER(4,2,0,2|16,0,0,"When a normal Worker moves out of a space, leave a Dragon's Tooth behind.  At end of turn, remove any Skeleton Worker; you may repace a Tooth with a Skeleton Worker."),
	OUREA(1<<14,1<<11,"When building, you must build next to an Ourea worker if possible.")
	,
	OCEANUS(1<<4,0,"At the end of your turn, you may place a token on one of the lowest-level unobstructed spaces without tokens on them.  Opponent workers may not enter that space."),
	ARACHNE_OTHER(1<<4,0,"At the end of your turn, you may place a token neighbouring your unmoved worker, not at a higher level.  Opponent workers may not enter that space.")
	,
	ARACHNE(0,1<<7,"At the end of your turn, you may place a token neighbouring your unmoved worker, not at a higher level.  Opponent workers may not move out of that space.")
	,
	/**
	 * Flags 1<<15|3 drop both player-count tags. The low five bits of the player's state are the
	 * pass count that inspectStateCustom shows.
	 */
	GERAS (1<<15|3,
			1<<15,
			"For each complete tower built by any player, your opponent must pass one turn before they can win.") {
			protected String inspectStateCustom(SantoriniGame game,int player,int playerState) { return "Passes Remaining="+(playerState&31); }

	},
	PYGMALION_GALATEA(0,1<<15|1<<20,
			"At the start of your turn, you may replace a worker with a dome and replace a complete tower with that worker on one block, then take your turn with the worker.")
	{
		@Override
		void extraMoves(SantoriniGame game,int player) { 
			// Offered only while game.last is still -1, before any worker is recorded for this
			// turn.
			if (game.last!=-1) return;
			// for each complete tower
			for (int cell:SantoriniConstants.allCells) { 
				// Height 7 is the value treated as a complete tower here.
				if (SantoriniGame.height(game.board[cell]) == 7) {
					for (int man:game.pieces[player]) {
						if (man!=-1) {
							// replace the man with a dome, and the tower with the man
							int contents = game.board[man];
							int height = SantoriniGame.height(contents);
							// Hash delta: the tower cell goes from 7 to 1, and the worker's cell
							// gains a dome on its own level (height to height+4). The worker moves
							// from man to cell, and the man cell's low four token flag bits are
							// replaced by zero. Example: a worker on level 2 leaves height 6
							// behind and stands on level 1.
							long hash = game.hashes[7][cell]^game.hashes[1][cell]^game.hashes[height][man]^game.hashes[height+4][man]
									^ game.mhashes[player][man]^game.mhashes[player][cell]
											^ game.thashes[SantoriniGame.flags(contents)&15][man]^ game.thashes[0][man];
							// One Swap is offered per (tower, worker) pair; the turn continues in
							// the up-only move state when onlyUp is set.
							game.actions.add(new Swap(hash,man,cell,game.onlyUp ? SantoriniState.MOVE_BUILDER_UP : SantoriniState.MOVE_BUILDER));
							}
						}

					}
				}
			}
		},
	ICARUS(0,1<<12|1<<10|1<<7,
			"At start of turn, draw N tokens.  If they are all the blank, move +N times; one sun, skip turn; two suns, lose game.") {
		@Override SantoriniState startState(SantoriniGame game,int player) { return SantoriniState.ICARUS_CHOOSE; }
		@Override protected int numMoves(SantoriniGame game,int player) { 
			// Outside MOVE_BUILDER one move is assumed; inside it, the low five bits give the
			// number of moves drawn.
			return game.state==SantoriniState.MOVE_BUILDER ? game.playerStateFlags[player]&0x1f : 1; }
		// Adonis pruning is skipped while the draw is being chosen or thrown.
		@Override boolean pruneAdonisSafe(SantoriniGame game,int player) {return game.state!=SantoriniState.ICARUS_CHOOSE && game.state != SantoriniState.ICARUS_THROW;}

	},
	ICARUS_COINS(1<<4,1<<12|1<<10,
			"At start of turn, throw N coins.  If they are all the same, move N times; otherwise do not move.")
	{
		@Override SantoriniState startState(SantoriniGame game,int player) { return SantoriniState.ICARUS_CHOOSE; }
		@Override protected int numMoves(SantoriniGame game,int player) { 
			return game.state==SantoriniState.MOVE_BUILDER ? game.playerStateFlags[player]&0x1f : 1; 
		}
	},
	ICARUS_UNLIMITED(1<<4,1<<12|1<<10,
			"At start of turn flip a coin until you get a tail; you may move one extra time for each head flipped.")
	{
		@Override SantoriniState startState(SantoriniGame game,int player) { 
			// a pending Geras pass is taken before the coin flips
			if (game.gerasNeedPass(player) && game.state != SantoriniState.START_OF_TURN_GERAS) {
				return SantoriniState.START_OF_TURN_GERAS;
			}
			// After any pending Geras pass, the turn starts at the coin throw.
			return SantoriniState.ICARUS_THROW; 
		}
		@Override protected int numMoves(SantoriniGame game,int player) { 
			// the number of moves is random; until the coins are thrown, assume 2
			return game.state==SantoriniState.MOVE_BUILDER ? game.playerStateFlags[player]&0x1f : 2; 
		}
	},
	TYCHE(0,1<<8|1<<12|1<<14,
			"At end of turn, draw a card.  If it is the simple god, shuffle it with 5 other cards and you may take an extra turn (with no draw).")
	{
		// bottom 5 bits count the cards left, initially the five cards in the deck
		// other than this god.
		@Override void setupGame(SantoriniGame game,int player) {
			game.playerStateFlags[player]|=5;
		}

		@Override void extraMoves(SantoriniGame game,int player) { 
			// The extra-turn pass is offered only while the low five bits equal 6.
			if ((game.playerStateFlags[player]&0x1f) == 6) 
				game.addPassAction(player,true,0,SantoriniState.END_OF_TURN); 
		}
		// Each end of turn lowers the counter by one.
		@Override void endOfTurn(SantoriniGame game,int player) { game.playerStateFlags[player]--; }
		// The shown value is the counter capped at 5, plus one, so 5 and 6 both display 6 cards.
		@Override protected String inspectStateCustom(SantoriniGame game,int player,int playerState) { return "Cards Remaining="+(Math.min(5,playerState&0x1f)+1); }
	},
	KHIONE_FREEZE(0,1<<1|1<<12|1<<15,
			"At end of turn, for each opponent worker draw one card for each of your neighbouring workers; if you draw snow, the worker is frozen and reshuffle.  Skip opponent turn if all workers freeze.  Play first on perimeter.") {
		// number of cards left = bottom bits plus one
		@Override void setupGame(SantoriniGame game,int player) {

			// Takes the first turn if no mover is set yet, as BIA does. The empty extended array
			// and a counter of 3 form the starting state.
			if (game.mover==0) game.mover = player;
			game.extendedPlayerState[player] = new int[0];
			game.playerStateFlags[player]|=3;
		}
		// Keeps every board bit except bit 10.
		@Override int boardCurseMask() { return ~(1<<10); }
		// Shows the counter capped at 3, plus one; a counter of 3 gives 4 cards.
		@Override protected String inspectStateCustom(SantoriniGame game,int player,int playerState) { return "Cards Remaining="+(Math.min(3,playerState&0x1f)+1); }
	},

	CHELONE(0,1<<15,
			"Pass moving or building to gain a coin.  Spend 3 coins to take an extra turn using your unmoved worker.  Max 4 coins.")
	{
		// bottom 5 bits are coins
		@Override void extraMoves(SantoriniGame game,int player) {
			// No pass-move option while an up move is being forced.
			if (game.onlyUp) return;
			// c is the coin count. A pass move is offered only below the cap of 4, and its hash
			// records the change from c to c+1.
			int c = game.playerStateFlags[player]&0x1f;
			if (c<4) {
				long hrel = game.fhashes[player][c]^game.fhashes[player][c+1];
				game.actions.add(new CheloneOptions(hrel,1,"Chelone Pass Move",SantoriniState.CHELONE_BUILD_AFTER_PASS));
			}
		}

		@Override void extraBuilds(SantoriniGame game,int player) {
			int c = game.playerStateFlags[player]&0x1f;
			if (c<4) {
				// Passing the build gains a coin and ends the turn, so its hash also includes the
				// player change.
				long hEot = game.fhashes[player][c]^game.fhashes[player][c+1]^game.playerChangeHash();
				game.actions.add(new CheloneOptions(hEot,1,"Chelone Pass Build",SantoriniState.END_OF_TURN));
				// The extra turn needs at least two coins, a state other than build-after-pass,
				// and another worker besides game.last. Its delta of -2 is one coin gained minus
				// three spent, so c=2 ends at 0 and c=3 ends at 1. Both options sit inside the c<4
				// test.
				if (c >= 2 && game.state != SantoriniState.CHELONE_BUILD_AFTER_PASS && game.otherWorker(player,game.last)!=-1) {
					long hXtra = game.fhashes[player][c]^game.fhashes[player][c-3+1];
					game.actions.add(new CheloneOptions(hXtra,-2,"Chelone Pass Build, Extra Turn",SantoriniState.EXTRA_TURN));
				}
			}
		}
		@Override protected String inspectStateCustom(SantoriniGame game,int player,int playerState) { return "Coins="+(playerState&0x1f); }
	},
	/**
	 * Flags 2+8192 are bit 1 and the hero bit 13.
	 */
	CENTAUR_EXTRA (3,3,0,2+8192,0,1<<15,
			"Once, after building you may move a worker without moving up.") ,
	CERBERUS (3,3,0,2,0,1<<7,
			"Instead of moving to a neighbouring space, move to a space neighbouring any of your workers without breaking up contiguity.") {
				// Step-up test over the wider reach that cerberusNeighbours returns as a 25-bit
				// cell mask. Each set cell is tried as a destination and compared by height with
				// the worker's cell. onlyUp is cleared first, as in the default test.
				@Override boolean canStepUpSingle(SantoriniGame game,int player) {
					game.onlyUp = false;
					for (int man:game.pieces[player]) {
						if (man==-1) continue;
						int neighbours = game.cerberusNeighbours(player,man);
						for (int cell=0; cell<25; cell++) { 
							if ((neighbours&1<<cell)!=0) {
								int dest = game.stepDest(player,man, cell, true, false,false,false,0);
								if (dest!=-1 && SantoriniGame.height(game.board[man])<SantoriniGame.height(game.board[dest])) return true;
							}
						}
					}
					return false;
				}
			},
	HIPPOLYTA (0,1<<0|1<<8|1<<10|1<<14|1<<17,
			"All workers other than your female worker may only move diagonally.") {
				@Override void modifyPrompt(SantoriniGame game,int player,SantoriniState state,StringBuilder sb) {
					// Adds the female-first hint while slot 0 is still empty during worker
					// placement.
					if (state==SantoriniState.ADD_BUILDER && game.pieces[player][0]==-1) {
						sb.append(" (Female Worker first)");
					}
				}
				// Keeps every board bit except bit 6; MANIAE uses the same mask.
				@Override int boardCurseMask() { return ~(1<<6); }

			},
	/**
	 * Flags bits 25, 4 and 0.
	 */
	PERSEPHONE_NYX(1<<25|1<<4|1,
			1<<10,
			"If possible, opponent moves up during a turn with their power disabled.") {
				// remember the global flags and the opponent's power, then replace it with Wraith
				@Override void endOfTurn(SantoriniGame game,int player) { 
					// other = 3-player names the single opponent only when the players are
					// numbered 1 and 2.
					int other = 3-player;
					game.extendedPlayerState[player] = new int[] { game.playerStateFlags[0],game.powers[other].ordinal()};
					SantoriniPowers otherPower = game.powers[other];
					// XOR toggles the opponent power's global flag in the shared slot. The copy
					// saved just above lets WRAITH restore the exact previous value.
					game.playerStateFlags[0] ^= otherPower.getGlobalFlag();
					switch (otherPower) {
					// Hippolyta's replacement sets bit 10 of the shared slot.
					case HIPPOLYTA: game.playerStateFlags[0] |= 1<<10; 
							break;
					// For Aeolus, bits 3-6 of the shared slot hold the wind direction; they are
					// overwritten with 8, the unset value that AEOLUS.lose also resets to.
					case AEOLUS: game.playerStateFlags[0] &= ~0x78; 
							game.playerStateFlags[0] |= 8<<3;
							break;
					default:
						break;
					}
					// The opponent now plays as WRAITH. If WRAITH has no step up available,
					// WRAITH.endOfTurn runs at once and undoes the swap.
					game.powers[other]=SantoriniPowers.WRAITH;
					if (!game.powers[other].canStepUp(game,other)) 
						WRAITH.endOfTurn(game,other);
				}
	},
	WRAITH(1<<4,
			1<<9,
			"You must move up.") {
				// Finds the PERSEPHONE_NYX player and restores both the saved shared flags and the
				// saved power, looked up by ordinal through VALUES. The player passed in is the
				// one whose power is restored. With no such player nothing changes.
				@Override void endOfTurn(SantoriniGame game,int player) { 
					for (int p=1; p<=game.numPlayers; p++) { 
						if (game.powers[p]==PERSEPHONE_NYX) {
							int[] eps = game.extendedPlayerState[p];
							game.playerStateFlags[0] = eps[0];
							game.powers[player]=VALUES[eps[1]];
							return;
						}
					}
				}
	},
	MELPOMENE (1<<2|1<<4,1<<3|1<<15,
			"During setup, choose an opponent Worker.  That Worker does not win by moving and cannot complete a tower by building.") {


		// p picks the opponent whose workers are offered; it starts at the low five bits and is
		// moved past 0 and past this player.
		@Override void setupActionsLate(SantoriniGame game,int player) {
			int p = game.playerStateFlags[player]&0x1f;
			while (p<1 || p == player) p++;		// skip to an opponent
			// np is the next opponent after p; when it exceeds numPlayers this is the last choice
			// and the selection ends setup. With two players, player 1 gets p=2 and np=3, so last
			// is true; player 2 gets p=1 and np skips 2 to reach 3.
			int np = p+1; if (np==player) np++;
			boolean last = np>game.numPlayers;
			SantoriniState next = last ? SantoriniState.NEXT_SETUP : SantoriniState.SETUP;
			for (int man:game.pieces[p]) {
				if (man>-1) {
					game.addSelectWorker(player,man,last,next);
				}
			}
		}

		// Keeps every board bit except bit 7.
		@Override int boardCurseMask() { return ~(1<<7); }

		@Override void modifyPrompt(SantoriniGame game,int player,SantoriniState state,StringBuilder sb) {
			if (state==SantoriniState.SETUP) {
				int end = sb.length();
				sb.delete(end-state.prompt.length()-1, end);
				sb.append(" to choose a tragic Worker");
			}

		}

	},
	IRIS (0,1<<8|1<<10|1<<14,
			"You may move over a worker, ending at any level.") {

				@Override void extraMoves(SantoriniGame game,int player) {
					jumpImpl(game, player, false);
				}

				// Overrides the default canStepUp, so neither needPersephonePruning nor the
				// multi-move path is consulted. Ordinary steps are tried first, then jumps.
				@Override boolean canStepUp(SantoriniGame game,int player) {
					if (super.canStepUpSingle(game,player)) return true;
					game.onlyUp = false;
					return jumpImpl(game, player, true);
				}

				// Shared by move generation and the step-up test. For each worker and each
				// reachable neighbour holding an unprotected worker, it examines the cell beyond
				// in the same line.
				boolean jumpImpl(SantoriniGame game,int player,boolean justCheckUp) {
					for (int man : game.pieces[player]) {
						if (man==-1) continue;
						for (int cell:game.moveTopology(player,man)) {
							// if we found a worker, see if we can jump over it
							if (SantoriniGame.owner(game.board[cell]) != 0 && !game.protectedCell(player,cell)) { 
								int dest = SantoriniConstants.nextCell[man][cell];
								// stepDest decides whether the landing cell is usable. In test
								// mode a jump counts only when dest2 is higher than the worker's
								// cell; otherwise a move to dest with next state BUILD is added.
								int dest2 = game.stepDest(player,man, dest, true, true,false,false,0);
								if (dest2 != -1) {
									if (justCheckUp) {
										if (SantoriniGame.height(game.board[dest2])>SantoriniGame.height(game.board[man]))
											return true;
									} else {
										game.addMoveAction(man,dest,false,false,SantoriniState.BUILD);
									}
								}
							}
						}
						
					}
					// In generation mode the result is always false; only test mode can return
					// true.
					return false;
				}
	}, 
	TITHONUS_GORD (1<<4,
			1<<10,
			"You may move two spaces in any direction, ignoring the intervening space.") {

				@Override void extraMoves(SantoriniGame game,int player) {
					jumpImpl(game, player, false);
				}

				@Override boolean canStepUp(SantoriniGame game,int player) {
					if (super.canStepUpSingle(game,player)) return true;
					game.onlyUp = false;
					return jumpImpl(game, player, true);
				}
				
				// check for "step up" moves from the perspective of a player.
				
				boolean jumpImpl(SantoriniGame game,int player,boolean justCheckUp) {
					for (int man : game.pieces[player]) {
						if (man==-1) continue;
						// Same as the IRIS jump, except the intervening cell may be empty or
						// occupied, and stepDest gets false where IRIS passes true as its fifth
						// argument.
						for (int cell:game.moveTopology(player,man)) { 
							int dest = SantoriniConstants.nextCell[man][cell];
							int dest2 = game.stepDest(player,man, dest, true, false,false,false,0);
							if (dest2 != -1 ) {
								if (justCheckUp) {
									if (SantoriniGame.height(game.board[dest2])>SantoriniGame.height(game.board[man]))
										return true;
								} else {
									game.addMoveAction(man,dest,false,false,SantoriniState.BUILD);
								}
							}
						}
					}
					return false;
				}
	},
	MNEMOSYNE_OPEN (0,1<<20|1<<15|1<<0,
			"Place tokens where you move from and build.  At start of turn, you may undo if tokens remain.") {
		@Override SantoriniState startState(SantoriniGame game,int player) { 
			return SantoriniState.MNEMOSYNE_UNDO; }
			
		// place a token on the vacated cell unless it already has one
		@Override SantoriniState stepNextState(SantoriniGame game,int player,int from,int to,
				SantoriniState next) {
			// After a step, a vacated cell whose low two flag bits are clear sends the turn to
			// MNEMOSYNE_WORKER_TOKEN so a token can be placed; otherwise the default next state is
			// kept.
			return (SantoriniGame.flags(game.board[from])&3)!=0 ? next : SantoriniState.MNEMOSYNE_WORKER_TOKEN; }
			
			
		@Override SantoriniTokenStyles[] styleOwnedBlocks() {
			return mnemosyneStyle;
		}
		@Override void setupGame(SantoriniGame game,int player) {
			// Three slots, each starting at -1.
			game.extendedPlayerState[player] = new int[] { -1,-1,-1 };
		}
	},
	/**
	 * Grouping value 1<<5 with flags 0.
	 */
	EPIMETHEUS (2,2,1<<5,0,0,1<<7|1<<10,
			"After building, your worker may move (but not upwards).")
	{
		// always allow passing the move after the build
		@Override void extraMoves(SantoriniGame game,int player) {
			// The pass that ends the turn is offered only in the move-not-up state.
			if (game.state==SantoriniState.MOVE_BUILDER_NOT_UP) 
				game.addPassAction(player,true,0,SantoriniState.END_OF_TURN);
		}

		
		// the worker may move again while in the normal move state
		@Override boolean canMoveAgain(SantoriniGame game,int color,int worker) {
		// Further moves are allowed only during the normal move state, not during the move that
		// follows the build.
		return game.state==SantoriniState.MOVE_BUILDER;
	}
	},

	MANIAE (1<<13,
			1<<15|1<<17,
			"Once per game at end of turn, choose a worker to make mad.  It can no longer move orthogonally.") {
				@Override int boardCurseMask() { return ~(1<<6); }
	},
	POLYPHEMUS (1<<13,
			1<<6,
			"Once per game at end of turn, build domes on any two spaces at any height.")
	,
	HERACLES (1<<13,
			1<<6,
			"Once per game, instead of your normal build, build domes on any number of spaces neighbouring your workers.") {
				@Override void extraBuilds(SantoriniGame game,int player) {
					// Two phases. In BUILD, if the hero bit is still clear, a Heroic Build option
					// leads to BUILD_DOME. In BUILD_DOME the player may pass or add BUILD_DOME
					// builds for the worker other than game.last.
					switch (game.state) {
					case BUILD: if ((game.playerStateFlags[player]&1<<13)==0) 
						game.actions.add(new SpecialTurn(game.fhashes[player][1],"Heroic Build",SantoriniState.BUILD_DOME)); 
					break;
					case BUILD_DOME: game.addPassAction(player);
					int other = game.otherWorker(player,game.last);		// we can build with the other too
					if (other!=-1) game.buildMoves(player,other,true,SantoriniState.BUILD_DOME);
					break;
					default:break;
					}
				}
			},

	MEDEA (1<<13,
			1<<6,
			"Once per game at end of turn, remove all blocks from under a Worker neighbouring either of your Workers."),
	THESEUS (1<<13,
			1<<6,
			"Once per game at end of turn, destroy a neighbouring Worker in a space that is two levels higher."),
	MEDUSA (0,
			1<<5|1<<10,
			"At end of turn, builds on opponent's neighbouring pieces at a lower level, removing them from the game.") {
				@Override void endOfTurn(SantoriniGame game, int player) { 
					// Each cell returned by medusaPetrifications loses its worker and gains one
					// level.
					for (int cell: game.medusaPetrifications(player)) { 
						int contents = game.board[cell];
						int p = SantoriniGame.owner(contents);
						int h = SantoriniGame.height(contents);
						int i = SantoriniGame.pieceIdx(contents);
						// Only flag bits 8 and 9 survive: 15<<6 keeps bits 6-9, and ~0x4d0 clears
						// bits 4, 6, 7 and 10. Owner and piece index become 0 and the height rises
						// by one, so level 1 becomes 2.
						game.board[cell] = SantoriniGame.value(SantoriniGame.flags(contents)&(15<<6)&~0x4d0,0,0,h+1);
						// The worker slot is emptied. For a HYDRA owner the slot's bit is also
						// set, which keeps the worker out of its reserve count.
						game.pieces[p][i] = -1;
						if (game.powers[p]==HYDRA) game.playerStateFlags[p]|=1<<i;
					}
				}
	},
	ODYSSEUS (1<<13,
			1<<6|1<<20,
			"Once per game at start of turn, relocate opponent Workers neighbouring either of you Workers to unobstructed corners.")
			{

				@Override void setupGame(SantoriniGame game, int player) {
					game.extendedPlayerState[player]=new int[1];
				}
				
				@Override SantoriniState startState(SantoriniGame game,int player) {
					// Opens in MOVE_ODYSSEUS only if the hero bit is clear and
					// odysseusBanishWorker, in test mode, reports a possible banishment; otherwise
					// the turn opens in the normal move state.
					return (((game.playerStateFlags[player]&(1<<13))==0) && game.odysseusBanishWorker(player,true))?SantoriniState.MOVE_ODYSSEUS : SantoriniState.MOVE_BUILDER;
				}

				@Override void extraMoves(SantoriniGame game, int player) {
					if (game.state==SantoriniState.MOVE_ODYSSEUS) {
						game.odysseusBanishWorker(player,false);		// generate moves for odysseus
					}
				}

				// Replaces the default: Persephone pruning applies only in the banish state,
				// whatever the theme bits or hero status.
				@Override boolean needPersephonePruning(SantoriniGame game,int player) {
					if (game.state == SantoriniState.MOVE_ODYSSEUS) return true;
					return false;
				}
				

	},
	APOLLO (0,1<<4|1<<10,
			"Instead of a normal move, may swap position with a neighbouring opponent no more than 1 higher.") {

				@Override void extraMoves(SantoriniGame game,int player) { 
					swapImpl(game,player,false);
				}

				@Override boolean canStepUp(SantoriniGame game,int player) {
					if (super.canStepUpSingle(game,player)) return true;
					game.onlyUp = false;
					return swapImpl(game,player,true);
				}

				// Candidates are neighbours holding an opponent worker that canStep lets this
				// worker step onto. Test mode returns true for a higher one; generation mode adds
				// a Swap wrapped by applyHarpies.
				boolean swapImpl(SantoriniGame game,int player,boolean justCheckUp) {
					for (int man:game.pieces[player]) {
						if (man==-1) continue;
						int manHeight = SantoriniGame.height(game.board[man]);
						for (int cell:game.moveTopology(player,man)) { 
							int cellContents = game.board[cell];
							int piece = SantoriniGame.owner(cellContents);
							if (piece == 0 || piece==player||!game.canStep(player,man,cell,false,false)) continue;
							if (justCheckUp) {
								if (manHeight<SantoriniGame.height(cellContents)) return true;
							} else {
								// The hash moves this player's worker from man to cell and the
								// opponent's worker from cell to man, plus the move-made term for
								// the destination.
								long hrel = game.mhashes[player][man]^game.mhashes[player][cell]^
										game.mhashes[piece][man]^game.mhashes[piece][cell]^game.moveMadeHash(cell);
								game.actions.add(game.applyHarpies(player,man,cell,SantoriniConstants.moveDirection[man][cell],
										new Swap(hrel,man,cell,game.state.advanceState()),
										game.state.advanceState()));
							}
						}
					}
					return false;
				}
	},
	APOLLO_NOT_UP (0,1<<19,
			"Instead of a normal move, may swap position with a neighbouring opponent that is not higher.") {

				@Override void extraMoves(SantoriniGame game,int player) { 
					for (int man:game.pieces[player]) {
						if (man==-1) continue;
						int manHeight = SantoriniGame.height(game.board[man]);
						for (int cell:game.moveTopology(player,man)) { 
							int cellContents = game.board[cell];
							// Skips any neighbour higher than the worker, so swaps stay level or
							// go down.
							if (manHeight<SantoriniGame.height(cellContents)) continue;
							int piece = SantoriniGame.owner(cellContents);
							if (piece == 0 || piece==player||!game.canStep(player,man,cell,false,false)) continue;
							long hrel = game.mhashes[player][man]^game.mhashes[player][cell]^
									game.mhashes[piece][man]^game.mhashes[piece][cell]^game.moveMadeHash(cell);
							game.actions.add(game.applyHarpies(player,man,cell,SantoriniConstants.moveDirection[man][cell],
									new Swap(hrel,man,cell,game.state.advanceState()),
									game.state.advanceState()));
							}
					}
				}
	},
	MINOTAUR (0,1<<4|1<<10,
			"Can move onto a space with an opponent if you can push that opponent back.")
		{

				@Override void extraMoves(SantoriniGame game,int player) { 
					pushImpl(game,player,false);
				}

				@Override boolean canStepUp(SantoriniGame game,int player) {
					if (super.canStepUpSingle(game,player)) return true;
					game.onlyUp = false;
					return pushImpl(game,player,true);
				}

				// A push needs an opponent on the target and an on-board cell beyond it in the
				// same line (pushDest) that is not obstructed for this player.
				boolean pushImpl(SantoriniGame game,int player,boolean justCheckUp) {
					for (int man:game.pieces[player]) {
						if (man==-1) continue;
						int manHeight = SantoriniGame.height(game.board[man]);
						for (int cell:game.moveTopology(player,man)) {
							int pushDest = SantoriniConstants.nextCell[man][cell];
							if (pushDest<0) continue;
							int cellContents = game.board[cell];
							int piece = SantoriniGame.owner(cellContents);
							// In test mode the target must also be higher than the worker, so the
							// first qualifying push returns true.
							if (piece == 0 || piece==player||(justCheckUp && manHeight>=SantoriniGame.height(cellContents)) || game.obstructedCell(player,pushDest) || !game.canStep(player,man,cell,false,false) )
								continue;
							if (justCheckUp) return true;
							// moveEnd gives the cell where this worker finishes, used both in the
							// hash and the move-made term; the opponent moves from cell to
							// pushDest.
							int end = game.moveEnd(man,cell,pushDest);
							long hrel = game.mhashes[player][man]^ game.mhashes[player][end]^
									game.mhashes[piece][pushDest]^game.mhashes[piece][cell]^game.moveMadeHash(end);
							game.actions.add(game.applyHarpies(player,man,cell,SantoriniConstants.moveDirection[man][cell],
									new Push(hrel,man,cell,pushDest,game.state.advanceState()),
									game.state.advanceState()));
						}
					}
					return false;
				}
			},
	SISYPHUS (0,
			1<<15,
			"Can force into a space with a dome, pushing it back to an unobstructed space.  Otherwise, may pull a dome into vacated space.  Does not affect ground domes.")
	{
		// if it's not a sisyphus push, prompt for a pull
		@Override SantoriniState stepNextState(SantoriniGame game,int player,int from,int to,
				SantoriniState next) {
			// After a step, if a dome can be pulled into the vacated cell, the turn goes to
			// SISYPHUS_PULL.
			if (game.sisyphusPullDome(player,true,from)) return SantoriniState.SISYPHUS_PULL;
			return next;
		}
		
		@Override void extraMoves(SantoriniGame game,int player) { 
			for (int man:game.pieces[player]) {
				if (man<0) continue;
				for (int cell:game.moveTopology(player,man)) {
					int pushDest = SantoriniConstants.nextCell[man][cell];
					if (pushDest<0) continue;
					int cellContents = game.board[cell];
					int destHeight = SantoriniGame.height(cellContents);
					// Heights above 4 are domes on a raised level; height 4 is excluded, matching
					// the rule text about ground domes.
					if (destHeight>4 && !game.obstructedCell(player,pushDest)) {
						 	int pushHeight = SantoriniGame.height(game.board[pushDest]);
						 	int end = game.moveEnd(man,cell,pushDest);
						 	// Hash delta: the dome leaves cell (height minus 4) and lands on
						 	// pushDest (height plus 4). A dome on level 2 (height 6) pushed onto a
						 	// level 1 cell leaves the cell at 2 and makes pushDest 5.
						 	long hrel = game.mhashes[player][man]^ game.mhashes[player][end]^
								game.hashes[pushHeight][pushDest]^game.hashes[destHeight][cell] 
										^ game.hashes[pushHeight+4][pushDest]^  game.hashes[destHeight-4][cell]^game.moveMadeHash(end);
							game.actions.add(new SisyphusPush(hrel,man,cell,pushDest,game.state.advanceState()));
					}
				}
			}
		}
		
	},
	CHARON (0,
			1<<5|1<<10|1<<20,
			"Before your normal move, choose a neighbouring opponent.  Jump that piece directly over you to an empty space.") {

				@Override void extraMoves(SantoriniGame game,int player) {
					// Bit 0 of the player's flags stops further ferries this turn; endOfTurn
					// clears the low five bits.
					if ((game.playerStateFlags[player]&1)!=0) return;
					ferryImpl(game, player, false);
				}

				@Override boolean canStepUp(SantoriniGame game,int player) { 
					if ((game.playerStateFlags[player]&1)!=0) return false;
					if (super.canStepUpSingle(game,player)) return true;
					game.onlyUp = false;
					return ferryImpl(game,player,true);
				}

				boolean ferryImpl(SantoriniGame game,int player,boolean justCheckUp) { 
					// The state after the ferry keeps the up-only restriction.
					SantoriniState next = game.onlyUp ? SantoriniState.MOVE_BUILDER_UP : SantoriniState.MOVE_BUILDER;
					// An up target is required in test mode, and also when an up move is forced
					// and no action has been generated yet.
					boolean mustBeUp = justCheckUp || game.onlyUp&&game.actions.isEmpty();
					for (int man:game.pieces[player]) {
						if (man<0) continue;
						// Under that requirement, only an opponent exactly one level above the
						// worker qualifies.
						int desiredHeight = SantoriniGame.height(game.board[man])+1;
						for (int cell:SantoriniConstants.onboardNeighbours[man]) {
							int cellValue = game.board[cell];
							if (!(!mustBeUp || desiredHeight==SantoriniGame.height(cellValue))) continue;
							int piece = SantoriniGame.owner(cellValue);
							if (piece==0 || piece==player || game.protectedCell(player,cell,false,false))
								continue;
							// The opponent lands on the cell beyond the worker, on the side away
							// from where it stands. That cell must be on the board, below height
							// 4, empty and unprotected.
							int ferryDest = SantoriniConstants.nextCell[cell][man];
							if (ferryDest <0) continue;
							int ferryContents = game.board[ferryDest];
							if (SantoriniGame.height(ferryContents)>=4 || SantoriniGame.owner(ferryContents)!=0 ||
									game.protectedCell(player,ferryDest,false,false)) 
								continue;
							if (justCheckUp) {
								// Test mode also needs the worker to be able to step into the cell
								// the opponent leaves.
								if (game.canStep(player,man,cell,false,false)) return true;
							} else {
								// The opponent's cell is the move source and the far cell is its
								// destination.
								game.addMoveAction(cell,ferryDest,false,true,next);
							}
						}
					}
					return false;
				}
				@Override void endOfTurn(SantoriniGame game,int player) { 
					game.playerStateFlags[player]&=~31; 
				}
			},
	CHARON_NOT_HIGHER (0,
			1<<10 | 1<<19 | 1<<20,
			"Before your normal move, you may choose a neighbouring opponent not higher than your worker.  Jump that piece directly over you to an empty space.") {

				@Override void extraMoves(SantoriniGame game,int player) {
					if ((game.playerStateFlags[player]&1)!=0) return;
					ferryImpl(game, player);
				}

				void ferryImpl(SantoriniGame game,int player) { 
					SantoriniState next = game.onlyUp ? SantoriniState.MOVE_BUILDER_UP : SantoriniState.MOVE_BUILDER;
					for (int man:game.pieces[player]) {
						if (man<0) continue;
						int manHeight = SantoriniGame.height(game.board[man]);
						for (int cell:SantoriniConstants.onboardNeighbours[man]) {
							int cellValue = game.board[cell];
							// Targets higher than the worker are skipped; this variant has no up
							// requirement and no test mode.
							if (manHeight<SantoriniGame.height(cellValue)) continue;
							int piece = SantoriniGame.owner(cellValue);
							if (piece == 0 || piece==player||game.protectedCell(player,cell,false,false))
								continue;
							int ferryDest = SantoriniConstants.nextCell[cell][man];
							if (ferryDest <0 ) continue;
							int ferryContents = game.board[ferryDest];
							if (SantoriniGame.height(ferryContents)>=4 || SantoriniGame.owner(ferryContents)!=0 ||
									game.protectedCell(player,ferryDest,false,false)) 
								continue;
							game.addMoveAction(cell,ferryDest,false,true,next);
						}
					}
				}

				@Override void endOfTurn(SantoriniGame game,int player) { 
					game.playerStateFlags[player]&=~31; 
				}
	}, 
	
	PROTEUS (3,3,0,0,0,1<<8|1<<14,"When you move, you must force another of your workers into your vacated space if possible."),
	
	PROTEUS_TWO_BLOB (4,4,0,0,0,1<<15|1<<0,"After you move, you must force the other worker of the same sex into your vacated space.") {
		@Override void modifyPrompt(SantoriniGame game,int player,SantoriniState state,StringBuilder sb) {
			if (state==SantoriniState.ADD_BUILDER) {
				// Finds the first empty slot and expects one to exist during worker placement, or
				// the index runs past the array. Even slots are female and odd slots male, and
				// slots 2 and 3 get the neighbouring wording; slot 2 gives " (neighbouring
				// Female)".
				for (int i=0; ; i++) if (game.pieces[player][i]==-1) {
					sb.append(i>1 ? " (neighbouring " : " (");
					sb.append(i%2==0 ? "Female)" : "Male)");
					break;
				}
			}
		}
	},
	
	/**
	 * Global flag 1<<13. The low five bits hold the last tower cell, with 31 meaning none;
	 * setupGame seeds that value.
	 */
	LOTOPHAGI(2,2,0,0,1<<13,1<<7,"Opponent workers neighbouring the most recently built complete tower cannot move up.") {
		
		@Override void setupGame(SantoriniGame game, int player) { 
			game.playerStateFlags[player]|=31;
		}
		
		@Override protected String inspectStateCustom(SantoriniGame game,int player,int playerState) {
			int space=game.playerStateFlags[player]&31;
			// 31 marks that no tower has been recorded
			return space == 31 ? "" : "Last="+game.topology().cellToDescription(space);
		}


	},
	HARPIES(1<<16,1<<6|1<<10,"After opponents move, they are forced in the same direction until they would leave the board, hit an obstruction or go up."),
	
	SIREN(0,1<<6|1<<10|1<<13,"Instead of your move, you may lure one or more opposing workers.")
	{

		@Override void extraMoves(SantoriniGame game,int player) { 
			// No lure or build options while an up move is forced and game.last is still -1.
			if (game.last==-1&&game.onlyUp) return;
			// eps[p-1] is a bitmask of player p's workers already lured; the lure direction is the
			// low five bits.
			int eps[] = game.extendedPlayerState[player];
			int nextCells[] = SantoriniConstants.nextCellInDirection[game.playerStateFlags[player]&31];
			for (int p=1; p<=game.numPlayers; p++) { 
				if (p==player) continue;
				for (int i=0; i<game.pieces[p].length; i++) { 
					// Each unlured opponent worker that has a cell in the lure direction may be
					// moved one cell that way, provided the worker is unprotected and the target
					// unobstructed. The turn stays in MOVE_BUILDER, so more lures may follow.
					if ((eps[p-1]&(1<<i))==0 && game.pieces[p][i]!=-1) {
						int w = game.pieces[p][i];
						int dest = nextCells[w];
						if (dest!=-1 && !game.protectedCell(player,w,false,false) &&
								!game.isObstructed(player,dest)) { 
							game.addMoveAction(w,dest,false,true,SantoriniState.MOVE_BUILDER);
						}
					}
				}
			}
			// Once game.last is set, build actions ending the turn are offered too, with -1 as the
			// worker argument.
			if (game.last != -1) game.buildMoves(player, -1,true,SantoriniState.END_OF_TURN);
		}
		
		// during setup we must pick a lure direction
		@Override void setupActionsEarly(SantoriniGame game,int player) {
			long baseHash = game.playerChangeHash();
			// Eight direction choices, each ending this player's early setup.
			for (int i=0; i<8; i++) {
				long hrel = baseHash^game.fhashes[player][i];
				game.actions.add(new DirectionOptions(hrel,i,game.topology().directionName(i),SantoriniState.NEXT_SETUP));
			}
		}
		@Override void setupGame(SantoriniGame game, int player) { 
			// extended player state holds per-opponent marks of lured workers
			// bottom five bits of flags are the lure direction
			game.extendedPlayerState[player] = new int[game.numPlayers];
			game.playerStateFlags[player]|=31;
		}
		@Override protected String inspectStateCustom(SantoriniGame game,int player,int playerState) {
			int dir=game.playerStateFlags[player]&31;
			return dir==31?"":"Lure="+game.topology().directionName(dir); }
		// Replaces the whole prompt with the game's generated one when that is not null.
		@Override void modifyPrompt(SantoriniGame game,int player,SantoriniState state,StringBuilder sb) {
			String prompt = game.generatePrompt(false);
			if (prompt==null) return;
			sb.setLength(0);
			sb.append(prompt);
		}
	},

	JASON (3,2,0,2+8192,0,1<<6|1<<20,
			"Once per game, add an extra builder to the edge of the board at ground level, then take your turn with that piece.") {

				@Override void extraMoves(SantoriniGame game,int player) { 
					// Hero bit 13 set means the extra builder was already used.
					if ((game.playerStateFlags[player]&(1<<13))!=0) return;
					for (int cell : SantoriniConstants.onPerimeter) {
						int contents = game.board[cell];
						// Candidates are perimeter cells that are empty, at ground level and not
						// protected.
						if (SantoriniGame.owner(contents)==0 && SantoriniGame.height(contents)==0
								&& !game.protectedCell(player,cell,true,false)) { 
							long hrel = game.hashForPlaceBuilder(cell,true);
							game.actions.add(new PlaceBuilder(hrel,cell,SantoriniState.MOVE_BUILDER));
						}
					}
				}
			},

	ACHILLES (1<<13,1<<6|1<<20,"Once per game, additionally build before moving.") {
				@Override void extraMoves(SantoriniGame game,int player) { 
					// Before moving, while the hero bit is clear, build actions for any worker
					// lead back to MOVE_BUILDER.
					if ((game.playerStateFlags[player]&(1<<13))==0) 
						game.buildMoves(player,-1,false,SantoriniState.MOVE_BUILDER);
				}
			},
	PANDORA (1<<13,1<<15|1<<20,"Once per game at start of turn, remove one block/dome from each space except ground domes and from under your workers.") {
				@Override void extraMoves(SantoriniGame game,int player) { 
					if ((game.playerStateFlags[player]&(1<<13))!=0) return;
					// One SpecialTurn whose hash covers every change, starting from the hero term.
					// Each unprotected cell that is not at 0 or 4 and holds no worker of this
					// player drops one block or, above height 4, loses its dome; so 3 becomes 2
					// and 6 becomes 2.
					long hash = game.fhashes[player][0];
					for (int cell=0; cell<game.board.length; cell++) {
						if (!game.protectedCell(player,cell)) {
							int contents=game.board[cell];
							int height = SantoriniGame.height(contents);
							if (height!=0 && height!=4 && SantoriniGame.owner(contents)!=player) 
								hash ^= game.hashes[height][cell] ^ game.hashes[height-(height>4?4:1)][cell];
						}
					}
					game.actions.add(new SpecialTurn(hash,"Open Box",SantoriniState.MOVE_BUILDER));
				}
			},
	PANDORA_BOX(1<<23,1<<15,"Opponent workers cannot move up unless they are on the perimeter or moving to level 1."),
	
	PROMETHEUS(0,1<<4|1<<10,"May also build before moving if he does not move up.") {
		@Override void extraMoves(SantoriniGame game,int player) { 
			// Builds lead to MOVE_BUILDER_NOT_UP, so the following move may not go up; no early
			// build is offered once in that state or while an up move is forced.
			if (game.state!=SantoriniState.MOVE_BUILDER_NOT_UP && !game.onlyUp)  	// build first if we haven't moved up
				for (int worker:game.pieces[player])
					if (worker>=0)
						game.buildMoves(player,worker,false,SantoriniState.MOVE_BUILDER_NOT_UP);
		}
	},
	NEMESIS (0,1<<6,"At end of turn, if none of your Workers are next to an opponent's Workers, you may swap both your Workers with opponent Workers."),
	THREE (3,3,0,2,0,0,"3 workers."),
	FOUR (4,4,0,2,0,0,"4 workers."),
	FOUR_NOT_DOWN (4,4,0,16+2,0,0,"4 workers, can't move down.") {

		@Override void setupGame(SantoriniGame game, int player) { 
			// Sets bit 6 in the player's state flags at setup.
			game.playerStateFlags[player]|=1<<6;
		}},
	GRAEAE_OLD (3,3,0,2,0,1<<11,"3 workers, move then build, not necessarily with the same worker.") {
		@Override void extraBuilds(SantoriniGame game,int player) {
			for (int worker : game.pieces[player]) {
				// Builds by every placed worker other than the one in game.last, ending the turn.
				if (worker!=game.last && worker>=0)
					game.buildMoves(player, worker, true, SantoriniState.END_OF_TURN);
			}
		}
	},
	GRAEAE (3,3,0,2,0,1<<6,"3 workers, move then build with a different worker."),
	
	GRAEAE_WEAKER (3,3,0,16+2,0,0,"Instead of your normal build, you may complete a tower with any worker.") {
		@Override void extraBuilds(SantoriniGame game,int player) {
			for (int worker : game.pieces[player]) {
				if (worker!=game.last && worker>=0)
					game.buildMoves(player, worker, true, SantoriniState.END_OF_TURN);
			}
		}
	},
	SELENE (0,1<<5|1<<10|1,"Instead of your normal build, your female Worker may build a dome at any level regardless of which Worker moved.") {
		@Override
		void extraBuilds(SantoriniGame game,int player) {
			int female = game.pieces[player][0];
			// The female worker in slot 0 builds only when she is not the worker recorded in
			// game.last.
			if (female>=0 && female!=game.last)
				game.buildMoves(player, female, true, SantoriniState.END_OF_TURN);
		}
		@Override void modifyPrompt(SantoriniGame game,int player,SantoriniState state,StringBuilder sb) {
			if (state==SantoriniState.ADD_BUILDER && game.pieces[player][0]==-1) {
					sb.append(" (Female Worker first)"); }
			}
	},
	ZEUS (0,1<<5|1<<10,"Your Workers may build blocks underneath themselves.") {
		@Override
		void extraBuilds(SantoriniGame game,int player) {
			// Builds under the worker in game.last, allowed while its cell is below level 3 and
			// the Limus rule permits building there.
			int cell = game.last;
			int height = SantoriniGame.height(game.board[cell]);
			if (height<3 && !game.limusCell(player,cell)) {
				long hrel = game.hashForBuild(cell,height+1,-1,0,true);
				game.actions.add(new Build(hrel,cell,-1,SantoriniState.END_OF_TURN));
			}
		}
	},
	HECATONCHEIRES (1<<4,
			1<<10,
			"Your Workers may build any number of spaces away in a straight line.") {
				@Override
				void extraBuilds(SantoriniGame game,int player) {
					int man = game.last;
					for (int nearCell: SantoriniConstants.onboardNeighbours[man]) {
						// Walks each line outward from the worker's cell through nextCell until it
						// returns -1.
						for (int cell=nearCell; cell!=-1; cell = SantoriniConstants.nextCell[man][cell]) { 
							int height = SantoriniGame.height(game.board[cell]);
							// The adjacent cell is skipped; farther cells need height below 4, an
							// owner value not above 0 and no protection. A level 3 cell gets a
							// dome (height 7); a lower cell gets one block if the Limus rule
							// allows.
							if (height<4 && SantoriniGame.owner(game.board[cell])<=0 && !game.protectedCell(player,cell) && cell!=nearCell) {
								if (height==3) { 
									game.addBuildDomeAction(-1,cell,7,0,SantoriniState.END_OF_TURN,true,SantoriniState.END_OF_TURN);
								} else if (!game.limusCell(player,cell)) {
									game.addBuildAction(-1,cell,height+1,0,true,SantoriniState.END_OF_TURN);
								}
							}
						}
					}
				}
			},
	/**
	 * Grouping value 1<<5, the same as EPIMETHEUS and PEITHO.
	 */
	SCYLLA (2,2,1<<5,0,0,
			1<<8|1<<10|1<<14,
			"You may choose an opponent worker in a neighbouring space.  That worker follows into your vacated space."),
	PEITHO (2,2,1<<5,0,0,
			1<<10|1<<15,
			"You may choose a worker in a neighbouring space.  That worker follows into your vacated space."),
	
	DEMETER (0,1<<4|1<<10,
			"You may build an additional time in a different space.")
	{
			@Override void endOfTurn(SantoriniGame game,int player) { 
				game.playerStateFlags[player]|=31;
			}
			@Override void setupGame(SantoriniGame game, int player) {
				// Calls endOfTurn, so the first turn starts with the same 31 value that every
				// later turn gets.
				endOfTurn(game, player);
			}
	},
	HESTIA (0,1<<5|1<<10,
			"You may build twice if the second build is not on the perimeter.")
	{
		@Override void endOfTurn(SantoriniGame game,int player) { 
			game.playerStateFlags[player]|=31;
		}
		@Override void setupGame(SantoriniGame game, int player) {
			endOfTurn(game, player);
		}
	},
	POSEIDON (0,1<<5|1<<10,
			"If the builder you did not move is at ground level, you may build with it up to three times at end of turn.") 
	{
		@Override void endOfTurn(SantoriniGame game,int player) { 
			// Resets the low five bits to 4 at the end of each turn and, through setupGame, at the
			// start; POSEIDON2 uses 3.
			game.playerStateFlags[player]&=~31;
			game.playerStateFlags[player]|=4;
		}
		@Override void setupGame(SantoriniGame game, int player) {
			endOfTurn(game, player);
		}
	}, 
	POSEIDON2 (0,1<<10|1<<19,
			"If the builder you did not move is at ground level, you may build with it up to two times at end of turn.") 
	{
		@Override void endOfTurn(SantoriniGame game,int player) { 
			game.playerStateFlags[player]&=~31;
			game.playerStateFlags[player]|=3;
		}
		@Override void setupGame(SantoriniGame game, int player) {
			endOfTurn(game, player);
		}
	}, 
	MORPHEUS (0,1<<5,
			"At start of each turn, gain a coin.  Build any number of times, spending a coin before each build.") 
	{
		@Override void endOfTurn(SantoriniGame game,int player) { 
			int coins = (game.playerStateFlags[player]&31);
			if (coins != 31) { 	// coins stop at 31, the most the bits can hold
				// Replaces the low five bits with coins+1 by XOR; since coins is below 31, the
				// increment never carries out of the field. Example: coins 3 (011) XOR 4 (100)
				// gives 7, and XOR with 7 turns 011 into 100.
				game.playerStateFlags[player]^=coins^(coins+1);
			}
		}
		@Override void setupGame(SantoriniGame game, int player) {
			// Setup runs one increment, so play starts with one coin.
			endOfTurn(game, player);
		}
		@Override protected String inspectStateCustom(SantoriniGame game,int player,int playerState) {
			int coins=playerState&31;
			// Shows the raw count during this player's own turn after setup, and one less at other
			// times.
			return "Coins="+((game.mover==player && game.state != SantoriniState.ADD_BUILDER && game.state != SantoriniState.SETUP)?coins:coins-1); 
		}
	},
	
	ARES (0,1<<5,"At the end of your turn, you may remove an unoccupied block next to your unmoved piece (including tokens)."),
	
	CASTOR_POLLUX(0,1<<8|1<<10|1<<14|1<<20,
			"Instead of a normal turn, you may move all your workers (without building) or build with all your workers (without moving).")
	{
		// Number of set bits in a 3-bit value, indexed 0 to 7.
		final int bits_set[] = { 0,1,1,2,1,2,2,3,};
		@Override SantoriniState stepNextState(SantoriniGame game,int player,int from,int to,
				SantoriniState next) {
			int total = 0;
			// Counts the player's workers still on the board.
			for (int p:game.pieces[player]) if (p>-1) total++;
			// A lone worker goes straight to the build-or-pass state.
			if (total==1) return SantoriniState.CASTOR_POLLUX_BUILD_OR_PASS;
			// The low three bits mark workers already moved, and done adds the current step. With
			// two workers, the first step sees bits 0, so done is 1. The second sees one bit, so
			// done is 2, equal to total, giving END_OF_TURN.
			int done=bits_set[game.playerStateFlags[player]&7]+1;
			// After the first step the player chooses to build or move on, unless an up move is
			// forced and this step was not up, which keeps the up-only state.
			if (done == 1) {
				return game.onlyUp && SantoriniGame.height(game.board[from])>=SantoriniGame.height(game.board[to])
						? SantoriniState.MOVE_BUILDER_UP
						: SantoriniState.CASTOR_POLLUX_BUILD_OR_MOVE;
			} 
			if (total==done) return SantoriniState.END_OF_TURN;
			return SantoriniState.MOVE_BUILDER;
		}
		
		@Override void extraMoves(SantoriniGame game,int player) { 
			// bottom three bits mark the workers already moved this turn
			if ((game.playerStateFlags[player]&7)==0 && !game.onlyUp)
					game.castorPolluxBuilds(player);
		}
		
		@Override void endOfTurn(SantoriniGame game,int player) { 
			// wipe out the count for next turn
			game.playerStateFlags[player]&=~31; }
		
		@Override boolean canStepUp(SantoriniGame game,int player) {
			// Uses TERPSICHORE's test, which also considers the paired move.
			return TERPSICHORE.canStepUp(game, player);
		}
	},
	TERPSICHORE (0,1<<6|1<<10|1<<20,
			"Move all Workers, then build with all Workers.") 
	{
		// check for "step up" moves from the perspective of a player.
		
				@Override boolean canStepUp(SantoriniGame game,int player) {
					// Once any low bit is set this turn, no step up is reported.
					if ((game.playerStateFlags[player]&31)!=0) return false;
					int a = game.pieces[player][0];
					int b = game.pieces[player][1];
					if (super.canStepUpSingle(game,player)) return true;
					// Besides single steps, a paired move counts. The workers in slots 0 and 1
					// must be adjacent and one level apart, the lower must be able to step into
					// the upper's cell, and the upper must have some step that canStep accepts.
					if (a<0 || b<0 ||!SantoriniConstants.isAdjacent[a][b]) return false;
					int ha = SantoriniGame.height(game.board[a]);
					int hb = SantoriniGame.height(game.board[b]);
					// Example: heights 2 and 1 make the level-2 worker upper; success also records
					// it in game.last.
					if (ha-hb==1 || hb-ha ==1) {
						int upper = ha>hb ? a : b;
						int lower = ha<hb ? a : b;
						game.onlyUp = false;
						if (!game.canStep(player,lower,upper,false,false)) return false;
						for (int cell:game.moveTopology(player,upper)) { 
							if (game.canStep(player,upper,cell,true,false)) { 
								// make this a special is up move
								game.last = upper;
								return true;
							}
						}
					}
					return false;
				}
		
		// keep moving until every worker has moved
		@Override SantoriniState stepNextState(SantoriniGame game,int player,int from,int to,
				SantoriniState next) {
			// Falls back to the default next state once bit 0 is set or either of the first two
			// slots is empty. OR-ing the two cells is negative when either is -1, e.g. 7|-1 = -1.
			if ((game.playerStateFlags[player]&1)!=0 || (game.pieces[player][0]|game.pieces[player][1])<0) return next;
			return game.onlyUp && SantoriniGame.height(game.board[from])>=SantoriniGame.height(game.board[to])
					? SantoriniState.MOVE_BUILDER_UP
					: SantoriniState.MOVE_BUILDER;
		}

		@Override void endOfTurn(SantoriniGame game,int player) { game.playerStateFlags[player]&=~31; }
	},
	DIONYSUS (0,1<<5|1<<10,
			"If you build a dome, you may take an additional turn using an opponent Worker.  Nobody can win on this extra turn.")
	{
				@Override boolean canStepUp(SantoriniGame game,int player) {
					// Tests the workers of dionysusPlayerToMove, or of this player when that is 0.
					int who = game.dionysusPlayerToMove;
					if (who==0) who = player;
					int[] pieces = game.pieces[who];
					// don't allow clio to step to disabled blocks
					if (game.powers[who]==CLIO) {
						int[] workers = new int[pieces.length];
						for (int w=0; w<pieces.length; w++) {
							int man = pieces[w];
							workers[w] = man>=0&&  !game.protectedCell(player,man,false,false)?man:-1;
						}
						pieces = workers;
					}
					// Move reach is taken from this player's view even when the pieces belong to
					// another player.
					return canStepUpSingle(game,player,pieces);
				}
	},

	ERIS (1<<20,
			1<<8|1<<10|1<<14,
			"You may move and build with an opponent worker if it was not the last of your opponent's workers that they moved. Players cannot win on your turn if you do so.") {
				@Override void setupGame(SantoriniGame game, int player) { 
					// One slot per player, indexed by player number minus one, each starting at
					// -1. playerPieces reads it as the slot to leave out, and -1 leaves none out.
					int[] last=game.extendedPlayerState[player]=new int[game.numPlayers];
					for (int i=0; i<last.length; i++) last[i]=-1;
				}

				// the opponent's workers, leaving out the one they moved last
				int[] playerPieces(SantoriniGame game,int player,int otherPlayer) { 
					int skipIdx = game.extendedPlayerState[player][otherPlayer-1];
					// Works on a copy, so game.pieces stays unchanged.
					int result[] = Arrays.copyOf(game.pieces[otherPlayer],game.pieces[otherPlayer].length);
					if (skipIdx >=0) result[skipIdx]=-1;
					return result;
				}

				@Override boolean canStepUp(SantoriniGame game,int player) {
					// Own workers first, then each opponent's eligible workers, all tested from
					// this player's view.
					if (canStepUpSingle(game,player)) return true;
					for (int p=1; p<=game.numPlayers; p++) {
						if (p==player) continue;
						if (canStepUpSingle(game,player,playerPieces(game,player,p))) return true;
					}
					return false;
				}
				
				@Override void extraMoves(SantoriniGame game,int player) {
					for (int p=1; p<=game.numPlayers; p++) { 
						if (player==p) continue;
						// prepare the move generator for the other player's workers
						game.prepareForStep(p,game.dionysusFlags(player,p),game.onlyUp ? 
								SantoriniState.MOVE_BUILDER_UP : SantoriniState.MOVE_BUILDER );
						for (int man : playerPieces(game,player,p)) {
							if (man==-1 || game.protectedCell(player,man)) continue;
							// After prepareForStep sets up that opponent's flags, each eligible
							// worker not on a cell protected from this player is stepped with a
							// BUILD follow-up.
							game.stepWorker(player,man,SantoriniState.BUILD);
						}
					}
				}
			},
	AEOLUS (0,
			1<<6|1<<10,
			"At end of turn, you may set the wind source if unset or unset it if set.  No-one can move toward the wind source.") 
	{
		@Override void lose(SantoriniGame game,int player) {
			for (int p=1; p<=game.numPlayers; p++) {
				// Another AEOLUS player whose bit 12, the bit inspectState reports as Lost, is
				// clear keeps the wind in place.
				if (p!=player && game.powers[p]==AEOLUS && (game.playerStateFlags[p]&(1<<12))==0) return;
			}
			// The XOR with the direction together with 8 resets the wind to the unset value 8.
			game.playerStateFlags[0]^=(((game.playerStateFlags[0]&0x78)>>3)^8)<<3;
		}		
		@Override protected String inspectStateCustom(SantoriniGame game,int player,int playerState) { 
			// Bits 3-6 of the shared slot; 8 means unset and shows nothing. Reset example from
			// lose: direction 3 gives (3^8)<<3, and the XOR turns the field from 3 into 8.
			int direction=(game.playerStateFlags[0]&0x78)>>3;
			return direction==8?"":"Wind Direction="+game.topology().directionName(direction); 
		}
	},
	ARTEMIS (0,
			1<<4|1<<10,
			"You may move a second time, but not back to your original position.")
	{
		@Override int numMoves(SantoriniGame game,int player) { return 2; }
	},
	TRITON (0,1<<5|1<<10,
			"You may move again whenever you move onto a perimeter space.")
	{
		@Override int numMoves(SantoriniGame game,int player) { return Integer.MAX_VALUE; }
	},
	ATALANTA (1<<13,
			1<<6,
			"Once, you may move any number of additional times.")
	{
		// unlimited moves until the power has been used
		@Override int numMoves(SantoriniGame game,int player) { return (game.playerStateFlags[player]&(1<<13))!=0 ? 1 : Integer.MAX_VALUE; }
		// Always true, even after the hero bit caps numMoves at 1.
		@Override boolean canMoveAgain(SantoriniGame game,int color,int worker) { return true; }
		@Override void endOfTurn(SantoriniGame game,int player) { game.playerStateFlags[player]&=~31; }
	},
	PERSEUS (1<<13,
			1<<15,
			"Once, you may move into spaces containing workers.  When you are in an occupied space, move again.") {
		// Unlimited moves until the hero bit is set; unlike ATALANTA, the low bits are not cleared
		// at end of turn.
		@Override int numMoves(SantoriniGame game,int player) { return (game.playerStateFlags[player]&(1<<13))!=0 ? 1 : Integer.MAX_VALUE; }
		@Override boolean canMoveAgain(SantoriniGame game,int color,int worker) { return true; }
	},
	PHILOTES (0,1<<7,"Start of Turn: Switch to unused power or retrieve all powers.")
	{
		// extended player state: [0] marks the used powers, the rest are the powers in hand
		@Override void setupGame(SantoriniGame game,int player) {
			// Slot 0 is a bitmask of used entries, bit i for entry i; the other slots hold power
			// ordinals that are read back through VALUES.
			game.extendedPlayerState[player] = new int[]  { 0,ARTEMIS.ordinal(),DEMETER.ordinal() };
		}
		@Override protected String inspectStateCustom(SantoriniGame game,int player,int playerStateFlags) {
			StringBuilder sb = new StringBuilder("Hand=");
			boolean first = true;
			int eps[] = game.extendedPlayerState[player];
			// When this player has no array, player 3-player's array is read, the opponent in a
			// two-player game.
			if (eps==null) eps = game.extendedPlayerState[3-player];
			for (int i=1; i<eps.length; i++) 
				if ((eps[0]&(1<<i))==0) { 
					if (!first) sb.append(" ");
					first=false; 
					sb.append(VALUES[eps[i]].getDisplayName()); 
				}
			return sb.toString();
		}
	},
	NYX (1<<0,
			1<<8|1<<14,
			"At start of turn, if there are an odd number of complete towers your opponents lose their power until your next turn and you may move twice.")
	{
		@Override protected String inspectStateCustom(SantoriniGame game,int player,int playerStateFlags) {
			// A non-null extended array means Night, for which numMoves returns 2.
			return game.extendedPlayerState[player]==null ? "Day" : "Night"; }
		@Override int numMoves(SantoriniGame game,int player) { return game.extendedPlayerState[player] == null ? 1:2; }
	},
	HERMES (0,
			1<<4|1<<10,
			"You may move your workers any number of times if they don't move up or down." )
	{
		// Turns start in MOVE_BUILDER_HERMES.
		@Override SantoriniState startState(SantoriniGame game,int player) { return SantoriniState.MOVE_BUILDER_HERMES; }
		@Override int numMoves(SantoriniGame game,int player) { return Integer.MAX_VALUE; }
		// With moves already counted in the low bits this turn, no step up is reported.
		@Override boolean canStepUp(SantoriniGame game,int player) { return ((game.playerStateFlags[player]&31) != 0) ? false : canStepUpSingle(game,player); }
		@Override boolean canMoveAgain(SantoriniGame game,int color,int worker) { return ((game.playerStateFlags[color] & 31) != 0); }		// if we've got at least one move in the bank, we can definitely move again.
		
		@Override void extraMoves(SantoriniGame game,int player) {
			// In the opening state, any worker move that changes height leads to BUILD. While an
			// up move is not forced, a pass to BUILD with hash term thashes[player][2] is also
			// offered.
			if (game.state==SantoriniState.MOVE_BUILDER_HERMES) { 
				for (int man:game.pieces[player]) {
					if (man==-1) continue;
					int h = SantoriniGame.height(game.board[man]);
					for (int cell:game.moveTopology(player,man)) {
						if (SantoriniGame.height(game.board[cell]) != h &&
								game.canStep(player,man,cell,true,false)) {
							game.addMoveAction(man,cell,false,false,SantoriniState.BUILD);
						}
					}
				}
				if (!game.onlyUp) {
					game.addPassAction(player,false,game.thashes[player][2],SantoriniState.BUILD);
				}
			} else {
				// In any other state, a displaced worker or a failed Adonis requirement leaves
				// resignation as the only action.
				if (game.workerOutOfPosition != 0 || game.failedAdonis(player)) {
					// if we've been forced out of position, we can only resign
					game.addResign();			
				} else { 
					// stop moving and go on to build
					long bits = game.fhashes[player][0] ^ game.fhashes[player][game.playerStateFlags[player]&31];
					bits ^= game.thashes[player][2];
					// The stop-moving pass resets the move counter to 0 through fhashes, toggles
					// the thashes term and resets the last-worker term. lhashes is indexed by
					// cell+1, so -1 maps to index 0.
					bits ^= game.lhashes[game.last+1];
					bits ^= game.lhashes[0];
					game.addPassAction(player,false,bits,SantoriniState.BUILD);
				}
			}
		}
	},
	ANTAEUS (1<<4,
			1<<10,
			"Your worker may take a second move (not back to your start) and build from ground level.") {
				@Override int numMoves(SantoriniGame game,int player) { return 2; }
				// Setup calls the overridden endOfTurn, so the low five bits hold 31 at the start
				// and after each turn.
				@Override void setupGame(SantoriniGame game,int player) { endOfTurn(game,player); }
				@Override void endOfTurn(SantoriniGame game,int player) { game.playerStateFlags[player]|=31; }
			},
	ANTAEUS_DOME (1<<4,
			1<<10,
			"From ground level, your worker may take a second move (not back to your start) and build domes at any level.") {
				@Override int numMoves(SantoriniGame game,int player) {return 2; }
				@Override void setupGame(SantoriniGame game,int player) { endOfTurn(game,player); }
			},
	ANTAEUS_DOUBLE (1<<4,
			1<<10,
			"From ground level, your worker may take a second move (not back to your start); you may double build on ground spaces.") {
				@Override int numMoves(SantoriniGame game,int player) { return 2; }
				@Override void setupGame(SantoriniGame game,int player) { endOfTurn(game,player); }
			},
	ANTAEUS2 (1<<4,
			1<<10,
			"Your worker starting its turn at ground level may take a second move (not back to your start) or build a second time.") {
				@Override int numMoves(SantoriniGame game,int player) { return 2; }
			},
	ANTAEUS_BOTH (1<<4,
			1<<10,
			"If all your workers start your turn at ground level, you may take a second move (not back to your start) or build a second time.") {
				@Override int numMoves(SantoriniGame game,int player) { return 2; }
				
			},
	ANTAEUS_OTHER (0,
			1<<10|1<<14|1<<20,
			"End of Turn: If your unmoved worker is at ground level, you may move and build with it.") 
	{
				// we put a "pass" action, so the turn isn't forced.
				@Override void extraMoves(SantoriniGame game,int player) { 
					if ((game.playerStateFlags[player]&31)!=0) game.addPassAction(player,true,game.fhashes[player][0],SantoriniState.END_OF_TURN);
				}
				// The pass above is offered only while the low five bits are non-zero; they are
				// cleared at each end of turn.
				@Override void endOfTurn(SantoriniGame game,int player) { game.playerStateFlags[player]&=~31; }
			},
	PHAETHON (0,1<<10|1<<15,
			"You may take any number of extra moves, but not back to your start space.  You do not win by moving to a space one move away.") {
				@Override int numMoves(SantoriniGame game,int player) {return Integer.MAX_VALUE;}
				@Override void endOfTurn(SantoriniGame game,int player) { game.playerStateFlags[player]&=~31; }
			},
	COMUS (0,1<<18,
			"If you move to a space neighbouring your other worker, you may move again.") 	{
			@Override int numMoves(SantoriniGame game,int player) { return Integer.MAX_VALUE; }
	},
	EIRENE (0,1<<7,
			"After your normal build, your worker may build once in a neighbouring space that also neighbours an opponent worker.") {
			// Clears bit 0 of the player's flags at each end of turn.
			@Override void endOfTurn(SantoriniGame game,int player) { game.playerStateFlags[player]&=~1; }
	},
	CHAOS (2,2,0,0,1<<9,
			1<<5|1<<10|1<<12|1<<13,
			"Draw a new basic power at the end of turns in which a dome was built.") {
		// the deck starts with every chaos power not held by a player, and never Pan
		@Override void setupGame(SantoriniGame game,int player) { 
			// The deck is a bitmask over CHAOS_POWERS, one bit per index; powers already held by a
			// player, and PAN, are removed. With five entries it starts as 0b11111, and if index 2
			// is held it becomes 0b11011.
			int deck = (1<<SantoriniGame.CHAOS_POWERS.length)-1;
			for (int i=0; i<SantoriniGame.CHAOS_POWERS.length; i++) {
				for (int p=1; p<=game.numPlayers; p++) {
					if (game.powers[p]==SantoriniGame.CHAOS_POWERS[i] || SantoriniGame.CHAOS_POWERS[i]==PAN) deck&=~(1<<i);
				}
			}
			// three ints in the extra array, two of them holding the deck
			game.extendedPlayerState[player] = new int[] { 0,deck,deck};
		}
		@Override void setupActionsEarly(SantoriniGame game,int player) {
			// Early setup goes to CHAOS_DRAW instead of NEXT_SETUP.
			game.addPassAction(player, false,0,SantoriniState.CHAOS_DRAW);
		}
	},
	CIRCE (3,
			
			1<<5,
			"If your opponent's workers do not neighbour each other at the start of your turn, steal their power until your next turn.") {
				@Override void setupGame(SantoriniGame game, int player) { 
					// Reads each power's flags field, not powerFlags, and copies bit 20 into that
					// player's state. ERIS is the only constant whose flags carry bit 20, the same
					// bit PERSEPHONE tests alongside ERIS.
					for (int p=1; p<=game.numPlayers; p++) {
						// mark players whose power has this bit
						if ((game.powers[p].flags & (1<<20)) !=0) { 
						game.playerStateFlags[p]|=1<<20;
						}
					}
				}
			},
	ADONIS (1<<13,1<<6,
			"Once, at end of turn choose one of your workers and an opponent worker.  If possible, the workers must neighbour each other at end of the opponent's turn.") {
				@Override protected String inspectStateCustom(SantoriniGame game,int player,int playerState) { 
					int other = 3-player;
					if ((game.playerStateFlags[other]&(1<<21))!=0) {
						// The opponent's bit 21 marks an active lure, the same bit that triggers
						// Adonis pruning in pruneActions. In the stored value v, bits 0-2 give the
						// opponent worker slot, bits 3-5 this player's worker slot, and bit 7 the
						// heroic form.
						int v=game.extendedPlayerState[player][0];
						return ((v&1<<7)!=0?"Heroic ":"")+"Lure="+game.topology().cellToDescription(game.pieces[other][v&7])+" to "+game.topology().cellToDescription(game.pieces[player][(v>>3)&7]);
					}
					return "";
				}
			},
	CASSANDRA (1<<13,1<<15,
			"Once, at end of turn choose a worker.  That worker may not move until the start of your next turn.") {
				@Override protected String inspectStateCustom(SantoriniGame game,int player,int playerState) { 
					// The low five bits pack a player in bits 3-4 and a worker slot in bits 0-2,
					// with 0 meaning none; 10 is player 1, slot 2.
					int f=game.playerStateFlags[player]&31;
					if (f!=0) {
						return "Predict="+game.topology().cellToDescription(game.pieces[f>>3][f&7]);
					}
					return "";
				}
			},
	PROCRUSTES (2,2,1<<5,1<<13,0,1<<20|1<<15,"Once at start of turn, force all opposing workers not at level 1 to neighbouring level 1 spaces, where possible.")
	{
		@Override void extraMoves(SantoriniGame game,int player) {
			// Offered while the hero bit is clear.
			if ((game.playerStateFlags[player]&(1<<13))==0) game.procrustesMoves(player); 
		}
	},
	PROCRUSTES2 (1<<13,1<<15,"Once at start of turn, add or remove blocks so that all opposing workers are at level 1.")
	{
		@Override void extraMoves(SantoriniGame game,int player) { 
			if ((game.playerStateFlags[player]&(1<<13))==0) { 
				// One SpecialTurn whose hash is the full height change from procrustesHeightChange
				// plus the hero term.
				long hrel = game.procrustesHeightChange(player, false) ^ game.fhashes[player][0];
				game.actions.add(new SpecialTurn(hrel,"Adjust Height",SantoriniState.MOVE_BUILDER));
			}
		}
	},
	/**
	 * Theme bit 9 yields the Unimplemented tag.
	 */
	MOERAE (2,
			1<<6|1<<9,
			"Unimplemented"),
	TARTARUS (3,
			1<<6|1<<9,
			"Unimplemented"),
	HECATE (2,
			1<<6|1<<9,
			"Unimplemented")
	;
	// the number of workers that this power can have. 
	final int count;
	
	// the number of workers placed at the start of the game
	final int deploy;
	
	// extra grouping value
	final int tricky;
	
	// flags which affect the state machine
	public final int flags;
	
	// the global flag, which is used for eris and persephone/nyx to affect the basic
	// state machine
	public final int globalFlag;

	
	// power flags which can be used to group up powers by theme
	public final int powerFlags;

	/** the api description of this power, returned to the client. */
	final String powerDescription;
	
	/** the display name of this power, built from the constant name in camel case. */
	public final String displayName;
	
	/**
	 * Lookup by display name, filled by the static block; toPower uses it as its fallback.
	 */
	final static Map<String,SantoriniPowers> NAME_TO_POWER = new HashMap<String,SantoriniPowers>();


	/**
	 * Cached values(), indexed by ordinal when saved powers are restored.
	 */
	static final SantoriniPowers VALUES[]=values();
	
	/**
	 * Shared style arrays returned by styleOwnedBlocks; coinStyle is the default.
	 */
	static final SantoriniTokenStyles noStyle[] = new SantoriniTokenStyles[] { SantoriniTokenStyles.NONE };
	static final SantoriniTokenStyles coinStyle[] = new SantoriniTokenStyles[] { SantoriniTokenStyles.COIN };
	static final SantoriniTokenStyles topBlockStyle[] = new SantoriniTokenStyles[] { SantoriniTokenStyles.TOP_BLOCK };
	static final SantoriniTokenStyles allBlocksStyle[] = new SantoriniTokenStyles[] { SantoriniTokenStyles.ALL_BLOCKS };
	static final SantoriniTokenStyles cubeStyle[] = new SantoriniTokenStyles[] { SantoriniTokenStyles.CUBE }; 
	static final SantoriniTokenStyles mnemosyneStyle[] = new SantoriniTokenStyles[] { 
			SantoriniTokenStyles.COIN_FEMALE, SantoriniTokenStyles.COIN,SantoriniTokenStyles.COIN_SQUARE };
	static final SantoriniTokenStyles khioneStyle[] = new SantoriniTokenStyles[] { 
			SantoriniTokenStyles.COIN_DIAG, SantoriniTokenStyles.COIN_ORTHO };

	static {  
		// Fills NAME_TO_POWER; all constants are constructed before this block runs, so every
		// displayName is set.
		for (SantoriniPowers p:values()) { 
			NAME_TO_POWER.put(p.displayName,p);
		}}
		
		// power constructor used for two player cards with two workers
		SantoriniPowers(int flag,int powerFlags,String powerDescription) { this(2,2,0,flag,0,powerFlags,powerDescription); }
		
		/** main power constructor
		 * 
		 * @param count the number of workers that this player has
		 * 
		 * @param deploy the number of workers placed at the start
		 * @param tricky extra grouping value
		 * @param flags extra bits that are checked by the state machine 
		 * @param globalFlag used to mirror a power for eris or persephone/nyx
		 * @param powerFlags additional bits identifying the power and its group
		 * @param powerDescription information about the power
		 */
	SantoriniPowers(int count,int deploy,int tricky,int flags,int globalFlag,int powerFlags,String powerDescription) { 
		// Checked only when assertions are enabled.
		assert(count<=5);
		assert(deploy<=count);
		StringBuilder name = new StringBuilder();
		// Joins the underscore-separated parts, keeping each first letter and lowercasing the
		// rest: HELIOS_FORDHAM becomes HeliosFordham and IRIS_N_IN_A_ROW becomes IrisNInARow.
		for (String part: toString().split("_")) { 
			name.append(part.charAt(0)).append(part.substring(1).toLowerCase());
		}
		this.displayName = name.toString();
		this.count=count;
		this.deploy=deploy;
		this.tricky=tricky;
		this.powerFlags = powerFlags;
		this.powerDescription = powerDescription;
		
		// this field is internal to the game logic, the bits refer to state transitions 
		this.flags=flags;

		// identifies what bits are used for the global state transition for this god		 
		this.globalFlag=globalFlag;
	}
	
	/** called once at the beginning of the game for each player, prepares the turn state flags */
	void setupGame(SantoriniGame game,int player) { }
	/** called right at the beginning of the game, to create the early setup order actions */
	void setupActionsEarly(SantoriniGame game,int player)  {
		// Default early setup is a single pass to NEXT_SETUP, and so is the late one.
		game.addPassAction(player, true,0, SantoriniState.NEXT_SETUP); }
	/** called right before it's our turn */
	void setupActionsLate(SantoriniGame game,int player)  {
		game.addPassAction(player, true, 0, SantoriniState.NEXT_SETUP); }

	/** 
	 * @param player the player whose turn is starting
	 * @return the initial state of the turn */
	SantoriniState startState(SantoriniGame game,int player) {return SantoriniState.MOVE_BUILDER;}

	/** 
	 * @param q who is stepping
	 * @param from the `from' cell of the step
	 * @param to the `to' cell of the step
	 * @param next the (default) next state
	 * @return the next state
	 */
	SantoriniState stepNextState(SantoriniGame game,int q,int from,int to,SantoriniState next) { return next; }



	/** used to create extra move actions for this power */ 
	void extraMoves(SantoriniGame game,int q) { }

	/** used to create extra build actions for this power */
	void extraBuilds(SantoriniGame game,int q) { }


	/** used to create move actions for most gods */
	void generate(SantoriniGame game) {
		// Builds the basic movements for the current mover, then prunes them.
		game.addBasicMovements(game.mover);
		pruneActions(game,game.mover);
	}

	/** used to decide whether we need to advance the state machine to block a win. */
	protected boolean canStepUpSingle(SantoriniGame game,int player,int freePieces[]) { 
		// Clears onlyUp, then returns true on the first destination stepDest accepts that is
		// higher than the worker's cell. Slots holding -1 are skipped, and an array with no
		// workers gives false.
		game.onlyUp = false;
		for (int man:freePieces) {
			if (man==-1) continue;
			for (int cell:game.moveTopology(player,man)) { 
				int dest = game.stepDest(player,man, cell, true, false,false,false,0);
					if (dest!=-1 && SantoriniGame.height(game.board[man])<SantoriniGame.height(game.board[dest])) return true;
				}
		}
		return false;
	}
	
	/** used to decide whether we need to advance the state machine to block a win. */ 
	boolean canStepUpSingle(SantoriniGame game,int player) { 
		return canStepUpSingle(game,player,game.pieces[player]);
	}

	// for powers with more than one move per turn
	protected boolean canStepUpMulti(SantoriniGame game,int player) {
		// For multi-move powers, multiStepWorker searches up to numMoves steps and reports the
		// depth of an up move, or 0 if there is none.
		game.onlyUp = false;
		for (int man: game.pieces[player]) {
			if (man==-1) continue;
			int upDepth = game.multiStepWorker(player, man,numMoves(game,player), true,null);
			if (upDepth>0) {
				// Hero powers set onlyUpHeroic on any up move, but only a depth of exactly 1
				// returns true; deeper ones are skipped.
				if ((flags&(1<<13))!=0) {
					game.onlyUpHeroic = true;
					if (upDepth>1) continue;
				}
				return true;
			}
		}
		return false;
	}
	
	/** override with false to skip the adonis pruning */
	boolean pruneAdonisSafe(SantoriniGame game,int player) { return true; }
	
	/**
	 * True only for theme bit 20, and false for a hero power whose player has already used it.
	 */
	boolean needPersephonePruning(SantoriniGame game,int player) {
		if ((powerFlags&(1<<20))==0) return false;
		if ((flags&(1<<13))!=0 &&  (game.playerStateFlags[player]&(1<<13))!=0) return false; // hero power already used
		return true;
	}

	/** filter the generated actions according to the player's state flags */
	void pruneActions(SantoriniGame game,int player) {
		// The Ourea filter runs first, before the turnNotes check can skip the other pruning.
		if ((game.playerStateFlags[player]&(1<<14))!=0) game.oureaActionFilter(player);
		// Bit 2 of turnNotes skips both oracle prunings.
		if ((game.turnNotes&(1<<2))!=0) return;
		// Adonis pruning needs state bit 21 and a power that allows it; Persephone pruning then
		// needs state bit 7 and needPersephonePruning.
		if ((game.playerStateFlags[player]&(1<<21))!=0 && pruneAdonisSafe(game,player)) {
			new AdonisOracle(game,player).pruneActions();
		}
		if ((game.playerStateFlags[player]&(1<<7))!=0 && needPersephonePruning(game,player)) 
			new PersephoneOracle(game,player).pruneActions();
	}
	
	/**
	 * One move by default; powers returning more make canStepUp use canStepUpMulti.
	 */
	int numMoves(SantoriniGame game,int player) { return 1; }
	boolean canMoveAgain(SantoriniGame game,int color,int worker) { 
		return numMoves(game,color)>1; 
	}
	boolean canStepUp(SantoriniGame game,int player) {
		// A power subject to Persephone pruning reports no step up here.
		if (needPersephonePruning(game, player)) return false;
		if (numMoves(game, player)>1) return canStepUpMulti(game,player);
		return canStepUpSingle(game, player);
	}
	/**
	 * All bits are kept by default; overrides clear the bits their own marks use.
	 */
	int boardCurseMask() { return -1; }


	/** override to audit the end of turn state and remove marks you no longer need to remember */
	void endOfTurn(SantoriniGame game,int q) { }

	/**
	 * Does nothing by default; ATHENA and AEOLUS override it.
	 */
	void lose(SantoriniGame game,int player) {}

	/** override to adjust the prompt shown to the player */
	void modifyPrompt(SantoriniGame game,int player,SantoriniState state,StringBuilder sb) { }

	protected String inspectStateCustom(SantoriniGame game,int player,int playerState) { return ""; }
	final String inspectState(SantoriniGame game,int color,boolean isAdmin) { 
		int playerState=game.playerStateFlags[color];
		// Bit 12 marks a lost player, and then only "Lost" is shown.
		if ((playerState&0x1000)!=0) return "Lost";
		ArrayList<String> tokens = new ArrayList<String>();
		if (!isAdmin) {
			// disabled powers are displayed with special labels 
			if (game.powers[color]!= game.originalPowers[color]) 
				tokens.add(game.powers[color]==MAN ? "Power Disabled" : "Power="+displayName);
			// Non-admin views also show hero status, taken from the player's bit 13.
			if ((flags&(1<<13))!=0) 
				tokens.add((playerState&(1<<13))==0?"Hero Power=Unused":"Hero Power=Used");
		}
		String s = inspectStateCustom(game,color,playerState);
		if (!s.isEmpty()) tokens.add(s);
		// The parts are joined with commas; a non-admin ATALANTA with its hero power unused shows
		// "Hero Power=Unused".
		return String.join(",", tokens);
	}
	
	/** return the list of description strings for this god: flag descriptions,
	 * group, and the god name */ 
	List<String> customDescriptors() { return new ArrayList<String>(); }
	/**
	 * Tags come in order: custom descriptors, flag tags, theme tags, ExtraWorkers, at most one
	 * group label, then the display name. ATLAS yields 3P, 4P, GF, Basic, Atlas.
	 */
	public List<String> descriptors() {
		List<String> result = customDescriptors();
		if ((flags&(1<<13))!=0) result.add("Hero");
		if ((flags&(1<<4))!=0) result.add("Experimental");
		if ((flags&(1<<2))!=0) result.add("Buggy");
		if ((flags&(1<<3))!=0) result.add("Wrong");
		// 3P is added when neither bit 13 nor bit 0 is set.
		if ((flags&(1<<13|1<<0))==0) result.add("3P");
		if ((flags&(1<<1))==0) result.add("4P");
		if ((powerFlags&(1<<10))!=0) result.add("GF");
		if ((powerFlags&(1<<8))!=0) result.add("Promo");
		if ((powerFlags&(1<<9))!=0) result.add("Unimplemented");
		if ((powerFlags&(1<<12))!=0) result.add("Randomized");
		if (count!=2) result.add("ExtraWorkers");
		// Mask 0xcc8f0 covers bits 4-7, 11, 14, 15, 18 and 19, each a case below, so a label is
		// added only when exactly one of them remains.
		switch (powerFlags&(0xcc8f0)) {
		case 1<<4: result.add("Basic"); break;
		case 1<<5: result.add("Advanced"); break;
		case 1<<6: result.add("GoldenFleece"); break;
		case 1<<7: result.add("Exp2"); break;
		case 1<<11: result.add("Obsolete"); break;
		case 1<<14: result.add("Deluxe"); break;
		case 1<<15: result.add("MLVanBie"); break;
		case 1<<18: result.add("Simon"); break;
		case 1<<19: result.add("Variant"); break;
		} 
		result.add(displayName);
		return result;
	}
	
	SantoriniTokenStyles[] styleOwnedBlocks() { return coinStyle; }
	
	/**
	 * Tries the constant name in upper case first. Any exception, including one from a null
	 * argument, falls back to the display-name map, which gives null for unknown names.
	 * "IcarusCoins" upper-cased matches no constant, so the map returns ICARUS_COINS.
	 */
	public static SantoriniPowers toPower(String power) { 
		try { 
			return SantoriniPowers.valueOf(power.toUpperCase());
		} catch (Exception e) {
			return NAME_TO_POWER.get(power);
		}
	}

	public int getCount() {
		return count;
	}

	public int getDeploy() {
		return deploy;
	}

	public int getTricky() {
		return tricky;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Read by PERSEPHONE_NYX to toggle the opponent's bit in the shared slot.
	 */
	public int getGlobalFlag() {
		return globalFlag;
	}

	public String getPowerDescription() {
		return powerDescription;
	}

	public String getDisplayName() {
		return displayName;
	}
	

}
