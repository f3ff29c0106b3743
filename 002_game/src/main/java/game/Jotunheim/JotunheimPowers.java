/*
 * Defines every selectable power of the game as an enum constant with its worker count, deploy
 * count and flag words, and with constant-specific bodies that override hook methods the game
 * object calls during setup, prompt building, move and build generation, step-up checks and end of
 * turn. The base hooks supply the default flow: pass to the next setup step, start with a prize
 * move, allow one prize move and one rescuer move, and add nothing extra. Overrides mostly append
 * ActionInstance objects to game.actions, each carrying a relative hash built by XOR-ing entries
 * of the game's hash tables so the position hash can be updated incrementally. Per-player state is
 * kept in game.playerStateFlags, where the low five bits serve as a small per-power counter, and
 * in game.extendedPlayerState; slot 0 of playerStateFlags holds state shared by all players.
 * Display helpers turn that state and the flag words into status text and descriptor labels.
 */
package game.Jotunheim;

import aiai.core.action.ActionInstance;

import game.Jotunheim.actions.Build;
import game.Jotunheim.actions.CheloneOptions;
import game.Jotunheim.actions.JotunheimCompositeAction;
import game.Jotunheim.actions.PlaceBuilder;
import game.Jotunheim.actions.PlaceToken;
import game.Jotunheim.actions.Push;
import game.Jotunheim.actions.RemoveTile;
import game.Jotunheim.actions.RemoveWorker;
import game.Jotunheim.actions.SisyphusPush;
import game.Jotunheim.actions.SpecialTurn;
import game.Jotunheim.actions.Swap;
import game.Jotunheim.state.JotunheimState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static game.Jotunheim.JotunheimConstants.allCells;
import static game.Jotunheim.JotunheimConstants.directionCells;
import static game.Jotunheim.JotunheimConstants.isAdjacent;
import static game.Jotunheim.JotunheimConstants.middleCell;
import static game.Jotunheim.JotunheimConstants.moveDirection;
import static game.Jotunheim.JotunheimConstants.nextCell;
import static game.Jotunheim.JotunheimConstants.onPerimeter;
import static game.Jotunheim.JotunheimConstants.onboardNeighbours;
import static game.Jotunheim.JotunheimConstants.rowNumber;
import static game.Jotunheim.JotunheimGame.CHAOS_POWERS;
import static game.Jotunheim.JotunheimGame.flags;
import static game.Jotunheim.JotunheimGame.height;
import static game.Jotunheim.JotunheimGame.heightAfterBuild;
import static game.Jotunheim.JotunheimGame.owner;
import static game.Jotunheim.JotunheimGame.pieceIdx;
import static game.Jotunheim.JotunheimGame.value;

/**
 * Constants use one of two constructors: three arguments give (flags, powerFlags, description)
 * with three workers all deployed, and seven arguments give (count, deploy, tricky, flags,
 * globalFlag, powerFlags, description). A constant with a body overrides only the hooks it
 * changes; every other hook keeps the default defined after the constant list.
 */
public enum JotunheimPowers {
          /**
           * Has no body and no flags, so every hook keeps its default; inspectState also compares
           * against MAN to report a disabled power.
           */
          MAN(0,0,"No power."),
          PAN(0,64,"Can also win by jumping down at least two levels."),
          ATLAS(0,0,"May build domes at any level."),
          ATHENA(0,64,"After stepping up a level, no other builders can step up a level until your next turn.") {
            // Losing hands this player to game.athenaUnlock, so any Athena restriction tied to
            // this player is released there.
            void lose(JotunheimGame game,int player) {
                game.athenaUnlock(player);
            }

            // Shared slot 0 stores a player number in its two low bits; the text shows only while
            // someone else is moving and those bits name this player, for example player 2 with
            // (flags[0]&3)==2 while player 1 moves.
            protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                return ((game.mover!=player) && ((game.playerStateFlags[0]&3)==player))?"Moved up last turn":"";
            }
          },
          /**
           * Constants without a body keep every default hook; their behaviour comes only from the
           * flag values passed to the constructor.
           */
          FREYA_APHRODITE(32,0,"If an opponent's rescuer starts the turn neighbouring your prize, its last move must be to a space neighbouring your prize."),
          FREYA(0,16,"If your rescuer vacates a space neighbouring your prize, you may force your prize into that space."),
          HADES(64,64,"Opponent's builders may not jump down. Pan can still win."),
          SURT(4194304,16,"Opponent's pieces may not move from underground spaces."),
          KHIONE_TOKENS(131072,65,"(Weak, retheme) Your builders may place tokens after building.  Opponent's builders may not move diagonally from a male token nor orthogonally from a female token.") {
            // Owned tokens are drawn with two styles, one for each of the two token kinds.
            JotunheimTokenStyles [] styleOwnedBlocks() { return khioneStyle; }
          },
          DAEDALUS(262144,72,"After workers are placed, mark 7 empty spaces as diagonal- or orthogonal-only for your opponents.") {
            // Offers a diagonal and an orthogonal PlaceToken on every cell with no piece and
            // neither flag bit of 0x300 set. When the counter in the low five bits reaches 6 this
            // is the last marker, so the hash also swaps the player-to-move hashes and the next
            // state is NEXT_SETUP; otherwise the state stays SETUP for another marker.
            void setupActionsLate(JotunheimGame game, int player) {
                long baseHash = 0,hdiag;
                JotunheimState next = JotunheimState.SETUP;
                if ((game.playerStateFlags[player]&0x1f)==6) {
                    baseHash = game.phashes[player]^game.phashes[game.peekNextPlayer()];
                    next = JotunheimState.NEXT_SETUP;
                }
                for (int cell : allCells) {
                    int contents = game.board[cell];
                    if ((owner(contents)==0)&&((flags(contents)&0x300)==0)) {
                        // The two token kinds use separate hash tables: thashes[player] for
                        // diagonal and thashes[player|4] for orthogonal, for example tables 2 and
                        // 6 for player 2.
                        hdiag=(baseHash^game.thashes[player][cell]);
                        game.actions.add(new PlaceToken(hdiag,cell,0,"Diagonal",next));
                        long horth=(baseHash^game.thashes[player|4][cell]);
                        game.actions.add(new PlaceToken(horth,cell,1,"Orthogonal",next));
                    }
                }
            }
            // During SETUP the state's own prompt text and the one character before it are cut
            // from the end and replaced by the power's phrase; this relies on the prompt ending
            // with a separator followed by state.prompt, otherwise other text is removed or the
            // delete throws.
            void modifyPrompt(JotunheimGame game,int player,JotunheimState state, StringBuilder prompt) {
                if (state==JotunheimState.SETUP) {
                    int end = prompt.length();
                    prompt.delete(end- state.prompt.length() - 1, end);
                    prompt.append(" to place labryinth marker");
                }
            }
            // -769 equals ~0x300, so the mask keeps every bit except the two token bits this power
            // places.
            int boardCurseMask() { return -769; }
          },
          ARIADNE(0,72,"After workers are placed, mark 5 spaces as diagonal- or orthogonal-only for bonus movement.") {
            // Same generation as DAEDALUS except occupied cells may be marked and the final marker
            // is reached when the counter equals 4.
            void setupActionsLate(JotunheimGame game, int player) {
                long baseHash = 0;
                JotunheimState next = JotunheimState.SETUP;
                if ((game.playerStateFlags[player]&0x1f)==4) {
                    baseHash = game.phashes[player]^game.phashes[game.peekNextPlayer()];
                    next = JotunheimState.NEXT_SETUP;
                }
                for (int cell : allCells) {
                    int contents = game.board[cell];
                    if ((flags(contents)&0x300)==0) {
                        long hdiag=(baseHash^game.thashes[player][cell]);
                        game.actions.add(new PlaceToken(hdiag,cell,0,"Diagonal",next));
                        long horth=(baseHash^game.thashes[player|4][cell]);
                        game.actions.add(new PlaceToken(horth,cell,1,"Orthogonal",next));
                    }
                }
            }
            void modifyPrompt(JotunheimGame game,int player,JotunheimState state, StringBuilder prompt) {
                if (state==JotunheimState.SETUP) {
                    int end = prompt.length();
                    prompt.delete(end- state.prompt.length() - 1, end);
                    prompt.append(" to place thread marker");
                }
            }
            // An unlimited rescuer-move count makes canStepUp use the multi-step check and the
            // default canMoveAgain return true.
            int numRescuerMoves(JotunheimGame game,int player) { return Integer.MAX_VALUE; }
            int boardCurseMask() { return -769; }
          },
            /**
             * Seven-argument form: four workers, all four deployed at setup, with no body.
             */
            GAIA(4,4,0,0,0,2112,"Immediately after a dome is built, you may place one of your two extra workers at ground level next to it."),
          GAEA(4,2,0,0,128,64,"Immediately after a dome is built, you may place one of your two extra workers at ground level next to it.") {
            // ORs the deploy count (2) into the low counter bits, so from a clear counter two
            // workers count as already placed.
            void setupGame(JotunheimGame game,int player) {
                game.playerStateFlags[player]|=deploy;
            }
              protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  // Remaining workers are count minus the counter, for example 4-2 = 2 right after
                  // setup.
                  return "Workers Remaining="+(count-(playerState&0x1f));
              }
          },
          CHARYBDIS(3,3,32,0,256,64,"When both Whirlpool tokens are on the board in unoccupied spaces and your Worker would move onto a space with a Whirlpool token, instead move the Worker onto the other Whirlpool token.  Your move has the direction of the original move, but the elevation change is as if you moved from the Worker's original space to the second Whirlpool token.") {
              // Allocates a two-entry extended state for this player at game start.
              void setupGame(JotunheimGame game,int player) { game.extendedPlayerState[player] = new int[2]; }
          },
          CLIO(0,64,"Place an inspiration marker on first three blocks.  Opponent may not build or move on these blocks until covered.")  {
            JotunheimTokenStyles [] styleOwnedBlocks() { return allBlocksStyle; }
            // Starts the counter at 3 (assuming the low bits were clear), one per block that can
            // still take a marker.
            void setupGame(JotunheimGame game,int player) { game.playerStateFlags[player]|=3; }
          },
          CARYATIDS(0,72,"Opponents treat Caryatids as a ground-level dome, you treat it as a block that can't be built upon.  If you have a worker on it you may force it orthogonally to an unobstructed tokenless adjacent level 0 to 2 space at most one level higher at end of turn.") {
                JotunheimTokenStyles [] styleOwnedBlocks() { return topBlockStyle; }
                // Offers a single PlaceToken on every cell without a piece, including cells that
                // already hold tokens; the hash swaps players and the next state is always
                // NEXT_SETUP, so exactly one Caryatids piece is placed.
                void setupActionsLate(JotunheimGame game, int player) {
                    long baseHash = (game.phashes[player]^game.phashes[game.peekNextPlayer()]);
                    for (int cell : allCells) {
                        if ((owner(game.board[cell])==0)) {
                            long relhash = baseHash^game.thashes[player][cell];
                            game.actions.add(new PlaceToken(relhash,cell, JotunheimState.NEXT_SETUP));
                        }
                    }
                }
                void modifyPrompt(JotunheimGame game,int player,JotunheimState state, StringBuilder prompt) {
                    if (state==JotunheimState.SETUP) {
                        int end = prompt.length();
                        prompt.delete(end- state.prompt.length() - 1, end);
                        prompt.append(" to place Caryatids");
                    }
                }
          },
          CARYATIDS2(0,72,"Treat Caryatids as a block that can't be built upon.  If there is no worker on it you may force it to an unobstructed tokenless neigbouring level 0 to 2 space at most one level higher at end of turn.") {
                JotunheimTokenStyles [] styleOwnedBlocks() { return topBlockStyle; }
                // Generates setup placements exactly as CARYATIDS does.
                void setupActionsLate(JotunheimGame game, int player) {
                    long baseHash = (game.phashes[player]^game.phashes[game.peekNextPlayer()]);
                    for (int cell : allCells) {
                        if ((owner(game.board[cell])==0)) {
                            long relhash = baseHash^game.thashes[player][cell];
                            game.actions.add(new PlaceToken(relhash,cell, JotunheimState.NEXT_SETUP));
                        }
                    }
                }
                void modifyPrompt(JotunheimGame game,int player,JotunheimState state, StringBuilder prompt) {
                    if (state==JotunheimState.SETUP) {
                        int end = prompt.length();
                        prompt.delete(end- state.prompt.length() - 1, end);
                        prompt.append(" to place Caryatids");
                    }
                }
          },
          PERSEPHONE(128,0,"If possible, your opponent must make a rescuer step up move at least once."),
          RATATOSK(8192,16,"Once per game, prize may move to a neighbouring block two levels higher."),
          HELIOS(0,65,"Instead of building, you may force your male worker to any level 1 or 2 space neighbouring an opponent worker.") {
              // Uses the worker in piece slot 1 and returns if it is off the board. For every
              // on-board piece of every other player it scans neighbouring cells, offering a
              // forced move of that worker to each unobstructed cell of height value 1 or 2,
              // ending the turn.
              void extraBuilds(JotunheimGame game,int player) {
                  int man = game.pieces[player][1];
                  if (man==-1) { return; }
                  int done = 0;
                  for (int p=1;p<=game.numPlayers;++p) {
                      if (p==player) { continue; }
                      for (int m : game.pieces[p]) {
                          if (m==-1) { continue; }
                          for (int c: onboardNeighbours[m]) {
                              int bit =1<<c;
                              // The done bitmask marks cells already tested, so a cell beside two
                              // opposing pieces yields only one action.
                              if ((done&bit)!=0) {
                                  continue;
                              }
                              done|=bit;
                              int h = height(game.board[c]);
                              if (((h==1 || h==2)&&!game.obstructedCell(player,c)))
                                  game.addMoveAction(man,c,false,true,true,JotunheimState.END_OF_TURN);
                          }
                      }
                  }
              }
          },
          HERA(1024,64,"Opponent's Workers can only win by moving when they move into one of the 9 central spaces."),
          OLDHERA(2048,2112,"Opponent's winning piece must be next to one of your pieces."),
          CHRONUS(3,3,0,0,64,0,"You also win if there are 8 or more complete towers on the board."),
          NAGLFAR(0,16,"You also win if there are at most 5 ground spaces on the board at the end of your turn.") {
              // Skips the check while Geras still requires passes; otherwise counts cells whose
              // height value is exactly 1 and declares this player the winner when at most five
              // remain, for example 5 cells gives a win and 6 does not.
              void endOfTurn(JotunheimGame game,int player) {
                  if (game.gerasNeedPass(player)) { return; }
                  int gsCount = 0;
                  for (int v:game.board) {
                      if (height(v)==1) { gsCount++; }
                  }
                  if (gsCount<=5) {
                      game.winner=player;
                      game.positionAnnotation="Naglfar launched";
                  }
              }
              // Recounts the board on every call, so the shown number is always current.
              protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  int gsCount = 0;
                  for (int v:game.board) {
                      if (height(v)==1) { gsCount++; }
                  }
                  return "Ground spaces: "+gsCount;
              }
          },
          EROS(0,68,"Your builders start on opposite edges.  You also win if your builders are neighbouring each other and on the first level (3p: same level)."),
          LIMUS(256,64,"Your opponents cannot build neighbouring your builders, except to build domes."),
          HYPNUS(512,0,"Your opponent's single highest rescuer (at start of turn) may not move."),
          HEPHAESTUS(8,0,"You may build twice in a space."),
          MJOLNIR(0,16,"If you build a cap normally or excavate, you may build a cap at any height."),
          ODIN(0,16,"End of Turn: You may excavate all blocks under one of your rescuers that is above ground level to move one of your pieces."),
          FREY(0,16,"You may build blocks under pieces."),
          JORMUNGAND(0,16,"Your prize may move orthogonally over board edges."),
          TYR(0,16,"Your prize may move onto your opponent's prize if it does not neighbour any of your rescuers.  If you do so, you win.")
          {
              // Own prize is slot 0; the opposing prize comes from 3-player, which pairs players 1
              // and 2. Any own rescuer (slot 1 and above) adjacent to that prize cancels the
              // option; otherwise, if the prizes are adjacent and the step is legal, a capturing
              // move onto it is offered that ends the turn.
              void extraPrizeMoves(JotunheimGame game,int player) {
                  int tyr=game.pieces[player][0];
                  if (tyr==-1) { return; }
                  int prize=game.pieces[3-player][0];
                  for (int i=1;i<game.pieces[player].length;++i) {
                      if ((game.pieces[player][i]!=-1)&&
                         isAdjacent[prize][game.pieces[player][i]]) { return; }
                  }
                  if (isAdjacent[prize][tyr]&&game.canStep(player,tyr,prize,false,false)) {
                      game.addMoveAction(tyr,prize,true,true,false,JotunheimState.END_OF_TURN);
                  }
              }
          },
          TROLL(0,16,"Prize Move: You may skip your move, but you must move next turn and will cap the vacated space.")
          {
              void extraPrizeMoves(JotunheimGame game,int player) {
                  // Bit 0 of the player's flags records a skipped prize move; only while it is
                  // clear is the skip offered, and its hash toggles flag-hash entry 1 and goes
                  // straight to moving a rescuer.
                  if ((game.playerStateFlags[player]&1)==0) {
                      game.actions.add(new SpecialTurn(game.fhashes[player][1],"Skip Prize Move",JotunheimState.MOVE_BUILDER));
                  }
              }

              protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  // Status text follows bit 0: clear means the skip is still available, set means
                  // the prize must move and cap.
                  return ((game.playerStateFlags[player]&1)==0)?"Prize May Skip Move":"Prize Must Move & Cap";
              }
          },
          THORS_GOATS(0,16,"Start of turn: you may place removed rescuer neighbouring your prize or remove your neighbouring rescuer if you don't have a removed one.")
          {
              void extraPrizeMoves(JotunheimGame game,int player) {
                  // Does nothing when bit 0 is set. A null extended state means no rescuer is
                  // removed: both rescuers must be on the board, and each one adjacent to the
                  // prize may be removed. A non-null state means one is removed, so placeBuilder
                  // offers putting it back before the prize move.
                  if ((game.playerStateFlags[player]&1)!=0) { return; }
                  if (game.extendedPlayerState[player]==null) {
                      // copyOfRange with end index 3 copies slots 1 and 2, the two rescuers.
                      int []goats=Arrays.copyOfRange(game.pieces[player], 1, 3);
                      for (int g : goats) {
                          if (g==-1) { return; }
                      }
                      int prize = game.pieces[player][0];
                      for (int g : goats) {
                          if (isAdjacent[prize][g]) {
                              game.actions.add(new RemoveWorker(game.moveKey(game.board[g],g,-1),g,JotunheimState.MOVE_PRIZE));
                          }
                      }
                      return;
                  }
                  game.placeBuilder(player,JotunheimState.MOVE_PRIZE);
              }
              protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  return (game.extendedPlayerState[player]!=null)?"Removed Rescuer":"";
              }
          },
          FENRIR(0,16,"Kill an opponent's piece in the next space.  You may move a second time into the next space if that move kills a piece.")
          {
              // Two prize moves per turn instead of one.
              int numPrizeMoves(JotunheimGame game,int player) { return 2; }
          },
          HEIMDALL(0,16,"End of Turn: You may activate your other rescuer if both prizes were on the same half of the board at the start of your turn.")
          {
              void extraRescuerMoves(JotunheimGame game,int player) {
                  // Once a worker has moved this turn (game.last no longer -1), a pass is added so
                  // the second activation can be declined.
                  if (game.last!=-1) { game.addPassAction(player); }
              }
          },
          GJALLARHORN(8192,16,"Start of Turn: Once, your rescuers move up to one time each.") {
              void extraPrizeMoves(JotunheimGame game,int player) {
                  // The hero bit 0x2000 of the player's flags is clear until the power is used;
                  // the horn action toggles flag-hash entries 4 and 1 and jumps straight to
                  // rescuer moves.
                  if ((game.playerStateFlags[player]&0x2000)==0) {
                      long relhash = (game.fhashes[player][4]^game.fhashes[player][1]);
                      game.actions.add(new SpecialTurn(relhash,"Sound Horn",JotunheimState.MOVE_BUILDER));
                  }
              }
              void extraRescuerMoves(JotunheimGame game,int player) {
                  // After a rescuer move, a pass returns to the prize move, toggling flag-hash
                  // entry 1.
                  if (game.last!=-1) {
                      game.addPassAction(player,false,game.fhashes[player][1],JotunheimState.MOVE_PRIZE);
                  }
              }
              JotunheimState stepNextState(JotunheimGame game,int player,int from,int to,JotunheimState next) {
                  // Counter 0 keeps the normal next state; counter 1 returns to MOVE_BUILDER only
                  // if another rescuer exists, otherwise the switch falls through to MOVE_PRIZE,
                  // as does every other counter value.
                  switch (game.playerStateFlags[player]&0x1f) {
                    case 0: return next;
                    case 1: if (game.otherRescuer(player,from)!=-1) { return JotunheimState.MOVE_BUILDER; }
                  }
                  return JotunheimState.MOVE_PRIZE;
              }
          },
          GUNGNIR(0,16,"You also win if at the start of your turn your prize has an unobstructed view of your opponent's prize that is at the same height or lower."),
          HEIMDALL2(8388608,0,"Your opponent's prize may not move to spaces of which your prize has an unobstructed view."),
          THIALFI(8192,16,"Once, you may take an extra rescuer activation."),
          LOKI(8192,16,"Do your prize move, move and action in any order.") {
              // Turns start in the ANYTHING state, so prize move, rescuer move and action may come
              // in any order.
              JotunheimState startState(JotunheimGame game,int player) { return JotunheimState.ANYTHING; }
              void endOfTurn(JotunheimGame game,int player) {
                  // Clears the low five bits, where bits 0, 1 and 2 record which parts of the turn
                  // are done.
                  game.playerStateFlags[player]&=~0x1f;
              }
              protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  // Lists the parts not done yet; for example playerState 0b101 (prize and action
                  // done) gives "Rescuer".
                  ArrayList<String> left = new ArrayList<>(3);
                  if ((playerState&1)==0) { left.add("Prize"); }
                  if ((playerState&2)==0) { left.add("Rescuer"); }
                  if ((playerState&4)==0) { left.add("Action"); }
                  return String.join(",",left);
              }
          },
          EUROPA_TALUS(0,0,"May move Talus to an adjacent space at end of turn.  Treat Talus as an underground dome.") {
            JotunheimTokenStyles [] styleOwnedBlocks() { return cubeStyle; }
              // Sets all five counter bits, giving the counter its maximum value 31.
              void setupGame(JotunheimGame game,int player) { game.playerStateFlags[player]|=0x1f; }
          },
          ARACHNE(0,64,"You also win if the corners of a 3x3 square are obstructed at the end of your turn.")
          {
              // Skips while Geras passes are owed. Otherwise it tests each candidate top-left cell
              // and wins as soon as all four corners of one square are obstructed.
              void endOfTurn(JotunheimGame game,int player) {
                  if (game.gerasNeedPass(player)) { return; }
                  int[] offs = new int[] {0,2,10,12};
                  // Offsets 0, 2, 10 and 12 pick the corners of a 3x3 block on rows five cells
                  // wide, the same stride SIREN uses for one row south; x in 0..2 and corner < 15
                  // give nine top-left cells, for example corner 6 tests cells 6, 8, 16 and 18.
                  // The labelled continue moves to the next candidate on the first unobstructed
                  // corner.
                  for (int x=0;x<3;++x) { nextcorner: for (int corner=x;corner<15;corner+=5) {
                      for (int off : offs) {
                          if (!game.isObstructed(player,corner+off)) { continue nextcorner; }
                      }
                      game.winner=player;
                      game.positionAnnotation="Arachne victory";
                      return;
                  }}
              }
          },
          GLEIPNIR(0,16,"You also win if two of your pieces neighbour the opposing prize on opposite sides at the end of your turn.") {
              // The opposing prize comes from 3-player, so this assumes players 1 and 2. Every
              // pair of this player's on-board pieces, prize included, is tested, and the player
              // wins when the prize is the middleCell entry of that pair.
              void endOfTurn(JotunheimGame game,int player) {
                  int prize = game.pieces[3-player][0];
                  if (game.gerasNeedPass(player) || game.protectedCell(player,prize)) { return; }
                  int[] pieces = game.pieces[player];
                  for (int m1=0;m1<pieces.length-1;++m1) {
                      if (pieces[m1]==-1) { continue; }
                      for (int m2=m1+1;m2<pieces.length;++m2) {
                          if ((pieces[m2]!=-1)&&(prize==middleCell[pieces[m1]][pieces[m2]])) {
                              game.winner=player;
                              game.positionAnnotation="Gleipnir capture";
                              return;
                          }
                      }
                  }
              }
          },
          /**
           * Seven-argument form with three workers, all deployed, and flag 524288 passed in the
           * flags position.
           */
          PAUL_ARACHNE(3,3,0,524288,0,64,"Opposing workers that neighbour your workers on opposite sides may not move."),
          CADMUS(0,64,"When you move out of a space, leave a Dragon's Tooth behind.  Opponent workers may not enter that space.") ,
          OUREA(16384,64,"When building, you must build next to an Ourea worker if possible."),
          OCEANUS(0,64,"At the end of your turn, you may place a token on one of the lowest-level unobstructed spaces without tokens on them.  Opponent workers may not enter that space."),
          GERAS(32768,64,"For each complete tower built by any player, your opponent must pass one turn before they can win.") {
              // The low counter bits hold the number of passes the opponent still owes.
              protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  return "Passes Remaining="+(playerState&0x1f);
              }
          },
          PYGMALION_GALATEA(0,64,"At the start of your turn, you may replace a worker with a dome and replace a complete tower with that worker on one block, then take your turn with the worker.") 
          {
              // Only available before any worker has moved this turn. Each complete tower (height
              // value 7) may be swapped with each of this player's on-board pieces, prize
              // included, and the next state is the up-only or normal rescuer move.
              void extraRescuerMoves(JotunheimGame game,int player) {
                  if (game.last!=-1) { return; }
                  for (int cell : allCells) {
                      if (height(game.board[cell])==7) {
                          for (int man : game.pieces[player]) {
                              if (man==-1) { continue; }
                              int contents = game.board[man];
                              int height=height(contents);
                              // Hash terms: the tower cell goes from 7 to 1, the worker's cell
                              // from h to h+4 (a dome on its level), the piece's move from man to
                              // cell, and the worker cell's token hash entry flags&0xf is
                              // exchanged for entry 0.
                              long hash = game.hashes[7][cell]
                                      ^game.hashes[1][cell]
                                      ^game.hashes[height][man]
                                      ^game.hashes[height+4][man]
                                      ^game.moveKey(contents,man,cell)
                                      ^game.thashes[flags(contents)&0xf][man]
                                      ^game.thashes[0][man];
                              game.actions.add(new Swap(hash,man,cell,game.onlyUp?JotunheimState.MOVE_BUILDER_UP:JotunheimState.MOVE_BUILDER));
                        }
                    }
                }
              }
          },
          ARION(0,64,"After every 3 turns, take an extra turn with your unmoved worker.")
          {
              // Increments the five-bit counter without touching higher bits.
              void endOfTurn(JotunheimGame game,int player) {
                  int turns = game.playerStateFlags[player]&0x1f;
                  // turns^(turns+1) gives the bits that change on increment, masked to five bits:
                  // 3 gives mask 7 so the counter becomes 4, and 31 gives mask 31 so it wraps to
                  // 0.
                  game.playerStateFlags[player]^=(turns^(turns+1))&0x1f;
              }
          },
          ICARUS(0,4160,"At start of turn, throw N coins.  If they are all the same, move N times; otherwise do not move.")
          {
              // Turns open in ICARUS_CHOOSE instead of the prize move.
              JotunheimState startState(JotunheimGame game,int player) { return JotunheimState.ICARUS_CHOOSE; }

              // In MOVE_BUILDER the counter holds the number of allowed moves; elsewhere it
              // reports 1, so canStepUp uses the single-step check outside that state.
              protected int numRescuerMoves(JotunheimGame game,int player) {
                  return (game.state==JotunheimState.MOVE_BUILDER)
                          ? (game.playerStateFlags[player]&0x1f)
                          : 1;
              }
          },
          ICARUS_UNLIMITED(0,4160,"At start of turn flip a coin until you get a tail; you may move one extra time for each head flipped.")
          {
              // When Geras passes are owed, the turn is routed once through START_OF_TURN_GERAS;
              // calls made from that state go on to ICARUS_THROW, which prevents a loop.
              JotunheimState startState(JotunheimGame game,int player) {
                  if (game.gerasNeedPass(player)&&(game.state!=JotunheimState.START_OF_TURN_GERAS)) {
                      return JotunheimState.START_OF_TURN_GERAS;
                  }
                  return JotunheimState.ICARUS_THROW;
              }

              // Outside MOVE_BUILDER it reports 2, so canStepUp there uses the multi-step check.
              protected int numRescuerMoves(JotunheimGame game,int player) {
                  return (game.state==JotunheimState.MOVE_BUILDER)
                          ? (game.playerStateFlags[player]&0x1f)
                          : 2;
              }
          },
          TYCHE(0,4160,"At end of turn, draw a card.  If it is the simple god, shuffle it with 5 other cards and you may take an extra turn (with no draw).") 
          {
          // Starts the counter at 5 (assuming clear low bits).
          void setupGame(JotunheimGame game,int player) { game.playerStateFlags[player]|=5; }
          void extraRescuerMoves(JotunheimGame game,int player) {
              // A counter of exactly 6 is the state in which an extra turn may be ended with a
              // pass.
              if ((game.playerStateFlags[player]&0x1f)==6) { game.addPassAction(player,true,0,JotunheimState.END_OF_TURN); }
          }
          void endOfTurn(JotunheimGame game,int player) {
              // Subtracting 1 from the whole flag word lowers the counter while it is above zero.
              game.playerStateFlags[player]--;
          }

          protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
              // Shows min(5, counter)+1: counter 5 shows 6, counter 0 shows 1, and 6 is capped to
              // also show 6.
              return "Cards Remaining="+(Math.min(5,playerState&0x1f)+1);
          }
          },
          KHIONE(0,4162,"At end of turn, for each opponent worker neighbouring your workers flip two coins (one if neighbouring both); the worker is frozen if all are blue.  Play first on perimeter.")
          {
              // Takes the first move if no mover has been chosen yet (mover 0), and gives the
              // player a non-null, empty extended state.
              void setupGame(JotunheimGame game, int player) {
                  if (game.mover==0) { game.mover=player; }
                  game.extendedPlayerState[player] = new int[0];
              }
              // -1025 equals ~0x400, clearing only that bit.
              int boardCurseMask() { return -1025; }
          },
          CHELONE(0,64,"Pass moving or building to gain a coin.  Spend 3 coins to take an extra turn using your unmoved worker.  Max 4 coins.") 
          {
              // Not offered under the up-only restriction. The counter holds coins; below 4 a pass
              // of the move is offered whose hash moves the flag-hash entry from c to c+1, leading
              // to a build after the pass.
              void extraRescuerMoves(JotunheimGame game,int player) {
                  if (game.onlyUp) { return; }
                  int c = game.playerStateFlags[player]&0x1f;
                  if (c<4) {
                      long relhash = (game.fhashes[player][c]^game.fhashes[player][c+1]);
                      game.actions.add(new CheloneOptions(relhash,1,"Chelone Pass Move", JotunheimState.CHELONE_BUILD_AFTER_PASS));
                  }
              }
              // Below 4 coins, skipping the build earns a coin and ends the turn, so the hash also
              // includes a player change. With at least 2 coins, and when the move was not itself
              // passed and another rescuer exists, passing the build and spending three coins
              // gives an extra turn.
              void extraBuilds(JotunheimGame game,int player) {
                  int c = game.playerStateFlags[player]&0x1f;
                  if (c<4) {
                      long eothash=(game.fhashes[player][c]^game.fhashes[player][c+1])^game.playerChangeHash(-1,0,-1,-1);
                      game.actions.add(new CheloneOptions(eothash,1,"Chelone Pass Build", JotunheimState.END_OF_TURN));
                      if (c>=2) {
                          if ((game.state!=JotunheimState.CHELONE_BUILD_AFTER_PASS)&&(game.otherRescuer(player,game.last)!=-1)) {
                              // Net change is +1-3, so the counter goes from c to c-2; for example
                              // 3 coins become 1.
                              long extraTurnHash=(game.fhashes[player][c]^game.fhashes[player][c-3+1]);
                              game.actions.add(new CheloneOptions(extraTurnHash,-2,"Chelone Pass Build, Extra Turn", JotunheimState.EXTRA_TURN));
                          }
                      }
                  }
              }
              protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  return "Coins="+(playerState&0x1f);
              }
          },
          ATE(0,65,"All workers other than your female worker may only move diagonally.") {
              // While placing workers, the female slot (0) being empty adds a reminder that it
              // must be placed first.
              void modifyPrompt(JotunheimGame game,int player,JotunheimState state, StringBuilder prompt) {
                  if (state==JotunheimState.ADD_BUILDER && (game.pieces[player][0]==-1)) {
                      prompt.append(" (Female Worker first)");
                  }
              }
              // -65 equals ~0x40, clearing only that bit.
              int boardCurseMask() { return -65; }
          },
          MELPOMENE(0,72,"During setup, choose an opponent Worker.  That Worker does not win by moving and cannot complete a tower by building.") 
          {
              // The counter tracks which opponent is being chosen for. p starts at the counter and
              // skips 0 and the player's own number; np is the following opponent. When np passes
              // numPlayers this is the last choice and leads to NEXT_SETUP. For example, with two
              // players and player 1 at counter 0, p becomes 2 and np 3, so the choice is last.
              void setupActionsLate(JotunheimGame game, int player) {
                  int p = (game.playerStateFlags[player]&0x1f);
                  while (p<1 || p==player) { p++; }
                  int np = p+1;
                  if (np==player) { ++np; }
                  boolean last = np>game.numPlayers;
                  JotunheimState next = last ? JotunheimState.NEXT_SETUP : JotunheimState.SETUP;
                  // Every on-board piece of opponent p, prize included, can be selected.
                  for (int man : game.pieces[p]) {
                      if (man>-1) {
                          game.addSelectWorker(player,man,last,next);
                      }
                  }
              }
              int boardCurseMask() { return -129; }
              void modifyPrompt(JotunheimGame game,int player,JotunheimState state, StringBuilder prompt) {
                  if (state==JotunheimState.SETUP) {
                      int end = prompt.length();
                      prompt.delete(end- state.prompt.length() - 1, end);
                      prompt.append(" to choose a tragic Worker");
                  }
              }
          },
          TITHONUS(0,0,"Your rescuers may move over obstructed spaces, ending at any level.") 
          {
              // Adds jump moves over obstructed neighbours as extra rescuer options.
              void extraRescuerMoves(JotunheimGame game,int player) {
                  jumpImpl(game,player,false);
              }
              // The plain step-up check runs first; only if it fails is onlyUp cleared and the
              // jump search run in check-only mode.
              boolean canStepUp(JotunheimGame game,int player) {
                  if (super.canStepUpSingle(game,player)) { return true; }
                  game.onlyUp=false;
                  return jumpImpl(game,player,true);
              }

              // Skips the prize and off-board slots. For each obstructed cell in the worker's move
              // topology, dest is the next cell in the same line and stepDest validates a step
              // there, returning -1 when it is not allowed. Check mode returns true on the first
              // valid landing higher than the worker; otherwise a move to dest is added that leads
              // to the build or remove step.
              boolean jumpImpl(JotunheimGame game,int player,boolean justCheckUp) {
                  for (int man : game.pieces[player]) {
                      if ((man==game.pieces[player][0])||(man==-1)) { continue; }
                      for (int cell:game.moveTopology(player,man)) {
                          if (!game.isObstructed(player,cell)) {
                              continue;
                          }
                          // Jump
                          int dest = nextCell[man][cell];
                          int dest2 = game.stepDest(player,man,dest,true,true,false,false,0);
                          if (dest2==-1) { continue; }
                          if (justCheckUp) {
                              if (height(game.board[dest2])>height(game.board[man])) {
                                  return true;
                              }
                          } else {
                              game.addMoveAction(man,dest,false,false,false,JotunheimState.BUILD_OR_REMOVE);
                          }
                      }
                  }
                  return false;
              }
          },
          MNEMOSYNE(0,65,"Place tokens where you move from and build.  At start of turn, you may undo if tokens remain.") 
          {
              JotunheimState startState(JotunheimGame game,int player) { return JotunheimState.MNEMOSYNE_UNDO; }
              // Continues normally when the vacated cell already has either of the two low token
              // bits set; otherwise it diverts to placing a worker token there first.
              JotunheimState stepNextState(JotunheimGame game,int player,int from,int to,JotunheimState next) {
                  return ((flags(game.board[from])&3)!=0) ? next : JotunheimState.MNEMOSYNE_WORKER_TOKEN;
              }
              JotunheimTokenStyles [] styleOwnedBlocks() { return mnemosyneStyle; }
              // Three -1 entries give three empty slots in the extended state.
              void setupGame(JotunheimGame game,int player) { game.extendedPlayerState[player]=new int[]{-1,-1,-1}; }
          },
          EPIMETHEUS(3,3,32,0,0,64,"After building, your worker may move (but not upwards).")
          {
              // Only in the not-up phase that follows a build may the second move be declined with
              // a pass that ends the turn.
              void extraRescuerMoves(JotunheimGame game,int player) {
                  if (game.state==JotunheimState.MOVE_BUILDER_NOT_UP) { game.addPassAction(player,true,0,JotunheimState.END_OF_TURN); }
              }
              // Only in MOVE_BUILDER may a worker move again, unlike the default, which depends on
              // the move count.
              boolean canMoveAgain(JotunheimGame game,int player,int worker) {
                  if (game.state==JotunheimState.MOVE_BUILDER) { return true; }
                  return false;
              }
          },
          /**
           * Same mask as ATE: every bit except 0x40.
           */
          MANIAE(8192,64,"Once per game at end of turn, choose a worker to make mad.  It can no longer move orthogonally.") { int boardCurseMask() { return -65; } },
          POLYPHEMUS(8192,64,"Once per game at end of turn, build domes on any two spaces at any height."),
          HERACLES(8192,64,"Once per game, instead of your normal build, build domes on any number of spaces neighbouring your workers.") 
          {
              // In BUILD_OR_REMOVE the unused hero power offers a switch to dome building. In
              // BUILD_DOME a pass ends the domes, and the worker other than the one at game.last
              // also gets dome builds that keep the state in BUILD_DOME.
              void extraBuilds(JotunheimGame game,int player) {
                  switch (game.state) {
                    case BUILD_OR_REMOVE:
                      if ((game.playerStateFlags[player]&0x2000)==0) {
                          game.actions.add(new SpecialTurn(game.fhashes[player][1],"Heroic Build",JotunheimState.BUILD_DOME));
                      }
                      break;
                    case BUILD_DOME:
                      game.addPassAction(player);
                      int other = game.otherRescuer(player,game.last);
                      if (other!=-1) {
                          game.buildMoves(player,other,true,JotunheimState.BUILD_DOME);
                      }
                      break;
                  }
              }
          },
          THESEUS(8192,64,"Once per game at end of turn, destroy a neighbouring Worker in a space that is two levels higher."),
          MEDUSA(0,64,"At end of turn, builds on opponent's neighbouring pieces at a lower level, removing them from the game.") 
          {
              // For each of this player's pieces at height value 1 or more, each neighbouring
              // opposing piece at a strictly lower height is covered by one block and removed from
              // its owner's piece list.
              void endOfTurn(JotunheimGame game,int player) {
                  for (int man : game.pieces[player]) {
                      if (man<0) { continue; }
                      int myHeight = height(game.board[man]);
                      if (myHeight<1) { continue; }
                      for (int cell: onboardNeighbours[man]) {
                          int contents = game.board[cell];
                          int p = owner(contents);
                          if ((p==0)||(p==player)) { continue; }
                          int h = height(contents);
                          // Protected and Limus cells are left untouched, as are equal or higher
                          // pieces.
                          if ((h>=myHeight)||game.protectedCell(player,cell)||game.limusCell(player,cell)) { continue; }
                          int pieceIndex = pieceIdx(contents);
                          // 0x3e0 & ~0x4d0 is 0x320, so only those flag bits survive, and the cell
                          // is rewritten with no piece, no owner and height h+1; for example an
                          // opponent at 1 beside a worker at 2 becomes an empty cell of height 2.
                          game.board[cell] = value(flags(contents)&0x3e0&~0x4d0,0,0,h+1);
                          // Slot -1 marks the piece as gone from its owner's list.
                          game.pieces[p][pieceIndex] = -1;
                      }
                  }

              }
          },
          ODYSSEUS(8192,64,"Once per game at start of turn, relocate opponent Workers neighbouring either of you Workers to unobstructed corners.") 
          {
              // Starts with the banishment state only while the hero power is unused and
              // odysseusBanishWorker, in check mode, reports a target; otherwise the turn opens
              // with a rescuer move.
              JotunheimState startState(JotunheimGame game,int player) {
                  return (((game.playerStateFlags[player]&0x2000)==0)&&(game.odysseusBanishWorker(player,true)))
                          ? JotunheimState.MOVE_ODYSSEUS
                          : JotunheimState.MOVE_BUILDER;
              }
              void extraRescuerMoves(JotunheimGame game,int player) {
                  // In either banishment state the same game method is called in generate mode to
                  // add its actions.
                  if ((game.state==JotunheimState.MOVE_ODYSSEUS)||(game.state==JotunheimState.MOVE_ODYSSEUS_UP)) {
                      game.odysseusBanishWorker(player,false);
                  }
              }
          },
          HOENIR(0,16,"Instead of a normal move, rescuer may swap position with a neighbouring opponent rescuer no more than 1 higher.") 
          {
              // Adds swaps with neighbouring opposing rescuers as extra rescuer moves.
              void extraRescuerMoves(JotunheimGame game,int player) {
                  swapImpl(game,player,false);
              }
              // Plain step-up check first; otherwise onlyUp is cleared and a swap onto a higher
              // rescuer counts as stepping up.
              boolean canStepUp(JotunheimGame game,int player) {
                  if (super.canStepUpSingle(game,player)) { return true; }
                  game.onlyUp=false;
                  return swapImpl(game,player,true);
              }

              // Skips the prize and off-board slots. For each cell in the worker's move topology
              // holding an opposing rescuer that the worker may legally step onto, check mode
              // returns true if that rescuer stands higher; otherwise a Swap is added, passed
              // through applyHarpies with the move direction, leading to the state's advanced
              // state.
              boolean swapImpl(JotunheimGame game,int player,boolean justCheckUp) { 
                  for (int man : game.pieces[player]) {
                      if ((man==game.pieces[player][0])||(man==-1)) { continue; }
                      int manHeight = height(game.board[man]);
                      for (int cell:game.moveTopology(player,man)) {
                          int cellContents = game.board[cell];
                          int owner = owner(cellContents);
                          // Piece index 0 covers both a prize and an empty cell, since empty cells
                          // are written with index 0 and owner 0, so either is skipped here.
                          if ((pieceIdx(cellContents)==0)||(owner==player)) { continue; }
                          if (!game.canStep(player,man,cell,false,false)) { continue; }
                          if (justCheckUp) {
                            if (manHeight<height(cellContents)) {
                                return true;
                            }
                          } else {
                                // The hash combines both pieces' moves, each into the other's
                                // cell, plus the move-made term for the target cell.
                                long relhash=game.moveKey(game.board[man],man,cell)^game.moveKey(cellContents,cell,man)^game.moveMadeHash(cell);
                                game.actions.add(game.applyHarpies(player,man,cell,cell,moveDirection[man][cell],
                                      new Swap(relhash,man,cell,game.state.advanceState()),game.state.advanceState()));
                          }
                      }
                  }
                  return false;
              }
          },
          SIGYN(0,16,"After building a cap, you may take an action next to your opponent's prize.") {
            // When the cell at game.last holds piece index 0, a pass is added to the build
            // options.
            void extraBuilds(JotunheimGame game,int player) {
                if (pieceIdx(game.board[game.last])==0) {
                    game.addPassAction(player);
                }
            }
          },
          HEL(0,17,"Your female rescuer may move up to three times (to a different space).  Your male rescuer may build after taking an action.") 
          {
              // Three rescuer moves per turn, which makes canStepUp use the multi-step check.
              int numRescuerMoves(JotunheimGame game,int player) {
                  return 3;
              }
          },
          ODINS_WOLVES(0,16,"Start of Turn: Kill opponent rescuers neighbouring both of your rescuers."),
          MINOTAUR(0,0,"Rescuer can move onto a space with an opponent rescuer if you can push that rescuer back.") 
          {
              // Adds pushes of neighbouring opposing rescuers as extra rescuer moves.
              void extraRescuerMoves(JotunheimGame game,int player) {
                  pushImpl(game,player,false);
              }
              boolean canStepUp(JotunheimGame game,int player) {
                  if (super.canStepUpSingle(game,player)) { return true; }
                  game.onlyUp=false;
                  return pushImpl(game,player,true);
              }

              // For each non-prize worker and each topology cell, pushDest is the next cell in the
              // same line (negative when off the board). Cheap checks run first: empty or own
              // cells and prizes are skipped, and in check mode targets not higher than the worker
              // are skipped. The push cell must be unobstructed and the step legal; check mode
              // then returns true, otherwise a Push with its move and move-made hash is added.
              boolean pushImpl(JotunheimGame game,int player,boolean justCheckUp) { 
                  for (int man : game.pieces[player]) {
                      if ((man==game.pieces[player][0])||(man==-1)) { continue; }
                      int manHeight = height(game.board[man]);
                      for (int cell:game.moveTopology(player,man)) {
                          int pushDest=nextCell[man][cell];
                          if (pushDest<0) { continue; }
                          int cellContents = game.board[cell];
                          int piece = owner(cellContents);
                          if ((piece==0)||(piece==player)) { continue; }
                          if (pieceIdx(cellContents)==0) { continue; }
                          if (justCheckUp&&(!(manHeight<height(cellContents)))) { continue; }
                          if (game.obstructedCell(player,pushDest)) { continue; }
                          if (!game.canStep(player,man,cell,false,false)) { continue; }
                          if (justCheckUp) {
                              return true;
                          }
                          long relhash=game.moveKey(game.board[man],man,cell)^game.moveKey(cellContents,cell,pushDest)^game.moveMadeHash(cell);
                          game.actions.add(new Push(relhash,man,cell,pushDest,false,game.state.advanceState()));
                      }
                  }
                  return false;
              }
          },
          THOR(0,16,"Prize can move onto a space with an opponent piece if you can push that piece back.") 
          {
              // Prize pushes are offered as extra prize moves.
              void extraPrizeMoves(JotunheimGame game,int player) {
                  pushImpl(game,player,false);
              }
              boolean canStepUp(JotunheimGame game,int player) {
                  if (super.canStepUpSingle(game,player)) { return true; }
                  game.onlyUp=false;
                  return pushImpl(game,player,true);
              }

              boolean pushImpl(JotunheimGame game,int player,boolean justCheckUp) { 
                  // Unlike MINOTAUR there is no piece-index check, so opposing prizes as well as
                  // rescuers may be pushed.
                  int man = game.pieces[player][0];
                  int manHeight = height(game.board[man]);
                  for (int cell:game.moveTopology(player,man)) {
                      int pushDest=nextCell[man][cell];
                      if (pushDest<0) { continue; }
                      int cellContents = game.board[cell];
                      int piece = owner(cellContents);
                      if ((piece==0)||(piece==player)) { continue; }
                      if (justCheckUp&&(!(manHeight<height(cellContents)))) { continue; }
                      if (game.obstructedCell(player,pushDest)) { continue; }
                      if (!game.canStep(player,man,cell,false,false)) { continue; }

                      if (justCheckUp) {
                          return true;
                      }
                      // The extra hash term changes the vacated prize cell from manHeight to
                      // heightAfterBuild(manHeight), and the Push is created with its flag set to
                      // true.
                      long relhash=game.moveKey(game.board[man],man,cell)^game.moveKey(cellContents,cell,pushDest)
                              ^(game.hashes[manHeight][man]^game.hashes[heightAfterBuild(manHeight)][man]);
                      game.actions.add(new Push(relhash,man,cell,pushDest,true,game.state.advanceState()));
                  }
                  return false;
              }
          },
          MINOTAUR2(0,0,"Rescuer can move onto a space with an opponent piece if you can push that rescuer back.") 
          {
              // Same as MINOTAUR except that opposing prizes may also be pushed.
              void extraRescuerMoves(JotunheimGame game,int player) {
                  pushImpl(game,player,false);
              }
              boolean canStepUp(JotunheimGame game,int player) {
                  if (super.canStepUpSingle(game,player)) { return true; }
                  game.onlyUp=false;
                  return pushImpl(game,player,true);
              }

              boolean pushImpl(JotunheimGame game,int player,boolean justCheckUp) { 
                  for (int man : game.pieces[player]) {
                      if ((man==game.pieces[player][0])||(man==-1)) { continue; }
                      int manHeight = height(game.board[man]);
                      for (int cell:game.moveTopology(player,man)) {
                          int pushDest=nextCell[man][cell];
                          if (pushDest<0) { continue; }
                          int cellContents = game.board[cell];
                          int piece = owner(cellContents);
                          if ((piece==0)||(piece==player)) { continue; }
                          if (justCheckUp&&(!(manHeight<height(cellContents)))) { continue; }
                          if (game.obstructedCell(player,pushDest)) { continue; }
                          if (!game.canStep(player,man,cell,false,false)) { continue; }
                          if (justCheckUp) {
                              return true;
                          }
                          long relhash=game.moveKey(game.board[man],man,cell)^game.moveKey(cellContents,cell,pushDest)^game.moveMadeHash(cell);
                          game.actions.add(new Push(relhash,man,cell,pushDest,false,game.state.advanceState()));
                      }
                  }
                  return false;
              }
          },
          SISYPHUS(4,0,"Can force into a space with a dome, pushing it back to an unobstructed space.  Otherwise, may pull a dome into vacated space.  Does not affect ground domes.") 
          {
              // After a step, the state diverts to SISYPHUS_PULL when sisyphusPullDome, in check
              // mode, reports a pull from the vacated cell.
              JotunheimState stepNextState(JotunheimGame game,int player,int from,int to,JotunheimState next) {
                  return game.sisyphusPullDome(player,true,from)?JotunheimState.SISYPHUS_PULL:next;
              }
              // For each non-prize worker and each topology cell whose height value exceeds 4 (a
              // dome above the ground), the dome can be pushed one cell further in the same line
              // if that cell exists and is unobstructed.
              void extraRescuerMoves(JotunheimGame game,int player) {
                  for (int man : game.pieces[player]) {
                      if ((man==game.pieces[player][0])||(man==-1)) { continue; }
                      for (int cell:game.moveTopology(player,man)) {
                          int pushDest=nextCell[man][cell];
                          if (pushDest<0) { continue; }
                          int cellContents = game.board[cell];
                          int destHeight = height(cellContents);
                          if (destHeight<=4) { continue; }
                          if (game.obstructedCell(player,pushDest)) { continue; }
                          int pushHeight = height(game.board[pushDest]);
                          // The dome moves by 4 height units: for example a dome on level 2 (6)
                          // pushed onto a cell at 1 leaves the cell at 2 and makes the push cell
                          // 5.
                          long relhash=game.moveKey(game.board[man],man,cell)^game.moveMadeHash(cell)
                                  ^(game.hashes[pushHeight][pushDest]^game.hashes[destHeight][cell])
                                  ^(game.hashes[pushHeight+4][pushDest]^game.hashes[destHeight-4][cell]);
                          game.actions.add(new SisyphusPush(relhash,man,cell,pushDest,game.state.advanceState()));
                      }
                  }
              }
          },
          CHARON_RR(0,0,"Before your normal rescuer move, choose a neighbouring opponent rescuer.  Jump that piece directly over you to an empty space.")
          {
              // Clears the low counter bits; bit 0 marks that the ferry was used this turn.
              void endOfTurn(JotunheimGame game,int player) {
                  game.playerStateFlags[player]&=~0x1f;
              }

              void extraRescuerMoves(JotunheimGame game,int player) {
                  if ((game.playerStateFlags[player]&1)==0) { ferryImpl(game,player,false); }
              }

              // No step-up is reported once the ferry has been used; otherwise the plain check
              // runs first, then the ferry in check mode.
              boolean canStepUp(JotunheimGame game,int player) {
                  if ((game.playerStateFlags[player]&1)!=0) { return false; }
                  if (super.canStepUpSingle(game,player)) { return true; }
                  game.onlyUp=false;
                  return ferryImpl(game,player,true);
              }
              // Each rescuer may jump a neighbouring opposing rescuer over itself: ferryDest is
              // the cell past the rescuer on the line from the neighbour. The destination must
              // have height value below 4, no piece and no protection. Check mode returns true if
              // the rescuer could then step into the neighbour's vacated cell; otherwise the jump
              // is added and the state stays in the rescuer move.
              private boolean ferryImpl(JotunheimGame game,int player,boolean justCheckUp) { 
                  JotunheimState next = game.onlyUp?JotunheimState.MOVE_BUILDER_UP:JotunheimState.MOVE_BUILDER;
                  // Jumps must target a neighbour exactly one level up when only checking, or when
                  // only up-moves are allowed and nothing else was generated yet.
                  boolean mustBeUp = justCheckUp || (game.onlyUp&&game.actions.isEmpty());
                  for (int i=1;i<game.pieces[player].length;++i) {
                      int man = game.pieces[player][i];
                      if (man==-1) { continue; }
                      int desiredHeight = height(game.board[man])+1;
                      for (int cell : onboardNeighbours[man]) {
                          int cellValue = game.board[cell];
                          if ((mustBeUp&&(desiredHeight!=height(cellValue)))
                           || (pieceIdx(cellValue)==0)||(owner(cellValue)==player)) { continue; }
                          int ferryDest = nextCell[cell][man];
                          if (ferryDest<0) { continue; }
                          int ferryContents = game.board[ferryDest];
                          if ((height(ferryContents)<4)&&(owner(ferryContents)==0)) {
                              if (game.protectedCell(player,ferryDest,false,false)) {
                                  continue;
                              }
                              if (justCheckUp) {
                                  if (game.canStep(player,man,cell,false,false)) {
                                      return true;
                                  }
                              } else {
                                  game.addMoveAction(cell,ferryDest,false,false,true,next);
                              }
                          }
                      }
                  }
                  return false;
              }
          },
          CHARON_PA(0,0,"Before your normal prize move, choose a neighbouring opponent piece.  Jump that piece directly over you to an empty space.")
          {
              void endOfTurn(JotunheimGame game,int player) {
                  game.playerStateFlags[player]&=~0x1f;
              }

              // Offered only while bit 0 is clear, before the prize move.
              void extraPrizeMoves(JotunheimGame game,int player) {
                  if ((game.playerStateFlags[player]&1)==0) { ferryImpl(game,player,false); }
              }
              // Prize version of the ferry: the neighbour may be any piece of player 3-player,
              // which pairs players 1 and 2. The jump returns to MOVE_PRIZE so the prize still
              // moves afterwards.
              private boolean ferryImpl(JotunheimGame game,int player,boolean justCheckUp) { 
                  JotunheimState next = JotunheimState.MOVE_PRIZE;
                  boolean mustBeUp = justCheckUp || (game.onlyUp&&game.actions.isEmpty());
                  int man = game.pieces[player][0];
                  int desiredHeight = height(game.board[man])+1;
                  for (int cell : onboardNeighbours[man]) {
                      int cellValue = game.board[cell];
                      if (mustBeUp&&(desiredHeight!=height(cellValue))) { continue; }
                      if (owner(cellValue)!=3-player) { continue; }
                      int ferryDest = nextCell[cell][man];
                      if (ferryDest<0) { continue; }
                      int ferryContents = game.board[ferryDest];
                      if ((height(ferryContents)<4)&&(owner(ferryContents)==0)) {
                          if (game.protectedCell(player,ferryDest,false,false)) {
                              continue;
                          }
                          if (justCheckUp) {
                              if (game.canStep(player,man,cell,false,false)) {
                                  return true;
                              }
                          } else {
                              game.addMoveAction(cell,ferryDest,false,false,true,next);
                          }
                      }
                  }
                  return false;
              }
          },
          PRIZE_RESCUER(0,0,"You may use your prize as a rescuer.") {
            // Lets the prize (slot 0) take an ordinary rescuer step, followed by the build or
            // remove step.
            void extraRescuerMoves(JotunheimGame game,int player) { game.stepWorker(player,game.pieces[player][0],false,JotunheimState.BUILD_OR_REMOVE); }
          },
          /**
           * Four workers, all deployed, with no body.
           */
          PROTEUS(4,4,0,0,0,0,"Rescuer move: you must force another of your rescuers into your vacated space."),
          PROTEUS_TWO_BLOB(5,5,0,0,0,1,"After you move, you must force the other worker of the same sex into your vacated space.") 
          {
              // While placing workers, i is the first empty slot, so this needs at least one empty
              // slot. Nothing is added for the first worker; then odd i asks for a male and even i
              // for a female, with "neighbouring" once two are placed, for example i=1 gives "
              // (Male)" and i=2 gives " (neighbouring Female)".
              void modifyPrompt(JotunheimGame game,int player,JotunheimState state, StringBuilder prompt) {
                  if (state==JotunheimState.ADD_BUILDER) {
                      int i=0; while (game.pieces[player][i]!=-1) { ++i; }
                      if (i==0) { return; }
                      prompt.append((i>1)?" (neighbouring ":" (");
                      prompt.append((i%2)==0?"Female)":"Male)");
                  }
              }

          },
          SKADI(0,16,"After you move you may choose to be forced in the same direction until you would leave the board or hit an obstruction."),
          ULL2(0,0,"You may move extra times if you don't change direction.")
          {
              // Both limits are unbounded, so canStepUp uses the multi-step check and canMoveAgain
              // returns true.
              int numPrizeMoves(JotunheimGame game,int player) { return Integer.MAX_VALUE; }
              int numRescuerMoves(JotunheimGame game,int player) { return Integer.MAX_VALUE; }
          },
          HARPIES(65540,0,"After opponents move, they are forced in the same direction until they would leave the board, hit an obstruction or go up."),
          SIREN(0,64,"Instead of your move, you may lure one or more opposing workers south.  (Move them bottom to top.)") 
          {
              // Lures opposing workers one row south, handling the lowest rows first. After a move
              // only workers in rows above the last moved cell's row qualify; before any move the
              // power is unavailable under the up-only restriction.
              void extraRescuerMoves(JotunheimGame game,int player) {
                  int lastDestRow = 0;
                  if (game.last>=0) {
                      lastDestRow=rowNumber[game.last];
                  } else if (game.onlyUp) {
                      return;
                  }
                  // Five slots per opponent matches the five-worker maximum asserted by the
                  // constructor.
                  int []candidates = new int[5*(game.numPlayers-1)];
                  int c=0;
                  for (int p=1;p<=game.numPlayers;++p) {
                      if (p==player) { continue; }
                      for (int w : game.pieces[p]) {
                          // Because the row must exceed lastDestRow (at least 0), row-0 workers
                          // are never candidates, so w-5 is a valid cell; the south cell must not
                          // hold a dome or own piece, and neither cell may be protected.
                          if ((w<0)||(rowNumber[w]<=lastDestRow)) { continue; }
                          int south=w-5;
                          int southContents = game.board[south];
                          if ((height(southContents)>=4)||(owner(southContents)==player)
                                  ||(game.protectedCell(player,w,false,false))
                                  ||(game.protectedCell(player,south,false,false))) {
                              continue;
                          }
                          candidates[c++]=w;
                      }
                  }
                  if (c==0) { return; }
                  // Sorting cell numbers ascending puts the southern rows first, so workers are
                  // moved bottom to top; only those with an empty south cell are movable now.
                  Arrays.sort(candidates,0,c);
                  int []movable = new int[c];
                  int m=0;
                  for (int i=0;i<c;++i) {
                      int w=candidates[i];
                      int south=w-5;
                      if (owner(game.board[south])==0) {
                          movable[m++]=w;
                      }
                  }
                  if (m==0) { return; }
                  // Every movable worker except the last is lured with a return to MOVE_BUILDER so
                  // further lures can follow.
                  for (int i=0;i<m-1;++i) {
                      int first = movable[i]-5;
                      game.addMoveAction(movable[i],first,  false, false,true,JotunheimState.MOVE_BUILDER);
                  }
                  int w=movable[m-1];
                  // The final lure counts as this player's move, leading to a build, when it is
                  // the only candidate, or when it is alone in its row among the movable workers
                  // and no candidate from index m onward sits directly north of it at w+5;
                  // otherwise more luring continues.
                  boolean toWorker = (c==1)||
                    (((m==1)||(rowNumber[w]!=rowNumber[movable[m-2]]))&&
                    (Arrays.binarySearch(candidates,m,c,w+5)<0));
                  int first = w-5;
                  game.addMoveAction(w,first,false,toWorker,true,toWorker?JotunheimState.BUILD_OR_REMOVE:JotunheimState.MOVE_BUILDER);
                  // After a lure that followed a move, builds that end the turn are also offered.
                  if (game.last!=-1) {
                    game.buildMoves(player,-1,true,JotunheimState.END_OF_TURN);
                  }
              }
          },
          JASON(3,2,0,8192,0,64,"Once per game, add an extra builder to the edge of the board at ground level, then build with that piece.")
          {
              // Only while the hero power is unused and not under the up-only restriction: an
              // extra builder may be placed on any empty perimeter cell at height value 0 that is
              // not protected, and then builds.
              void extraRescuerMoves(JotunheimGame game,int player) {
                  if ((game.playerStateFlags[player]&0x2000)!=0) { return; }
                  if (game.onlyUp) { return; }
                  for (int cell : onPerimeter) {
                      int contents = game.board[cell];
                      if ((owner(contents)==0)&&(height(contents)==0)&&!game.protectedCell(player,cell,true,false))
                      {
                          long relhash = game.hashForPlaceBuilder(cell,true);
                          game.actions.add(new PlaceBuilder(relhash,cell,JotunheimState.BUILD_OR_REMOVE));
                      }
                  }
              }
          },
          ACHILLES(8192,64,"Once per game, additionally build before moving.")
          {
              // Skipped once the hero power is used. With player bit 0x80 set and no up-only
              // restriction, builds are limited to neighbours level with the worker beside them
              // and lead to MOVE_BUILDER_UP; if no such cell exists, or those conditions fail,
              // ordinary pre-move builds are offered.
              void extraRescuerMoves(JotunheimGame game,int player) {
                  int playerFlags = game.playerStateFlags[player];
                  if ((playerFlags&0x2000)!=0) { return; }
                  if (((playerFlags&0x80)!=0)&&(!(game.onlyUp))) {
                      int mask = 0;
                      for (int man : game.pieces[player]) {
                          if (man!=-1) {
                              int h = height(game.board[man]);
                              for (int cell : onboardNeighbours[man]) {
                                  if (h==height(game.board[cell])) {
                                      mask|=1<<cell;
                                  }
                              }
                          }
                      }
                      if (mask!=0) {
                          game.buildMoves(player,-1,false,mask,JotunheimState.MOVE_BUILDER_UP);
                          return;
                      }
                  }
                  JotunheimState next = game.onlyUp?JotunheimState.MOVE_BUILDER_UP:JotunheimState.MOVE_BUILDER;
                  game.buildMoves(player,-1,false,next);
              }
          },
          PANDORA(8192,64,"Once per game at start of turn, remove one block/dome from each space except ground domes and from under your workers.")
          {
              void extraRescuerMoves(JotunheimGame game,int player) {
                  if ((game.playerStateFlags[player]&0x2000)!=0) { return; }
                  long hash=game.fhashes[player][0];
                  for (int cell =0;cell<game.board.length;++cell) {
                      if (game.protectedCell(player,cell)) { continue; }
                      int contents = game.board[cell];
                      int height=height(contents);
                      if ((height==0)||(height==4)||(owner(contents)==player)) { continue; }
                      // Each eligible cell loses one block, or its dome when height exceeds 4:
                      // height 3 becomes 2 and height 6 becomes 2; height 0, ground domes (4),
                      // protected cells and cells with this player's pieces are left alone.
                      hash^= (game.hashes[height][cell]^game.hashes[height-(height>4?4:1)][cell]);
                  }
                  // All removals go into one SpecialTurn, whose hash starts from flag-hash entry
                  // 0.
                  game.actions.add(new SpecialTurn(hash,"Open Box",JotunheimState.MOVE_BUILDER));
              }
          },
          PROMETHEUS(0,64,"May also build before moving if he does not move up.")
          {
            // Before moving, any of this player's pieces, prize included, may build, after which
            // the state forbids stepping up; this is not offered in that state or under the
            // up-only restriction.
            void extraRescuerMoves(JotunheimGame game,int player) {
                if ((game.state!=JotunheimState.MOVE_BUILDER_NOT_UP)&&(!game.onlyUp)) {
                    for (int worker : game.pieces[player]) {
                        if (worker>=0) {
                            game.buildMoves(player,worker,false,JotunheimState.MOVE_BUILDER_NOT_UP);
                        }
                    }
                }
            }
          },
          NEMESIS(0,64,"At end of turn, if none of your  Workers are next to an opponent's Workers, you may swap your Workers.") ,
          GEFION(0,16,"You may excavate blocks of any level from under pieces."),
          EINHERJAR(4,4,0,0,0,16,"Use three rescuers."),
          NORNS(4,4,0,0,0,16,"When using one or more of your three rescuers, only move or only build.")
          {
            // When exactly two counter bits are set, the next step ends the turn; otherwise
            // another rescuer move follows.
            JotunheimState stepNextState(JotunheimGame game,int player,int from,int to,JotunheimState next) {
                if (Integer.bitCount(game.playerStateFlags[player]&0x1f)==2) {
                    return JotunheimState.END_OF_TURN;
                }
                return JotunheimState.MOVE_BUILDER;
            }
            // After a move a pass ends the turn, toggling flag-hash entries 0 and counter (these
            // cancel when the counter is 0); before any move, builds are offered instead that lead
            // to BUILD.
            void extraRescuerMoves(JotunheimGame game,int player) {
                if (game.last!=-1) {
                    game.addPassAction(player,false,game.fhashes[player][0]^game.fhashes[player][game.playerStateFlags[player]&0x1f],JotunheimState.END_OF_TURN);
                } else {
                    game.buildMoves(player,-1,false,JotunheimState.BUILD);
                }
            }
            // After a move, building may likewise be cut short with the same pass.
            void extraBuilds(JotunheimGame game,int player) {
                if (game.last!=-1) {
                    game.addPassAction(player,false,game.fhashes[player][0]^game.fhashes[player][game.playerStateFlags[player]&0x1f],JotunheimState.END_OF_TURN);
                }
            }
          },
            /**
             * Five workers, all deployed, with flag 16 in the flags position.
             */
            FOUR(5,5,0,16,0,0,"4 rescuers."),
            GRAEAE(3,3,0,0,0,64,"3 workers, move then build, not necessarily with the same worker.")
            {
              // Every on-board worker other than the one at game.last may take the build, ending
              // the turn.
              void extraBuilds(JotunheimGame game,int player) {
                  for (int worker : game.pieces[player]) {
                      if ((worker!=game.last) && (worker>=0)) {
                          game.buildMoves(player,worker,true,JotunheimState.END_OF_TURN);
                      }
                  }
              }
            },
            GRAEAE_WEAKER(3,3,0,0,0,64,"Instead of your normal build, you may complete a tower with any worker.")
            {
              // Generates builds the same way as GRAEAE.
              void extraBuilds(JotunheimGame game,int player) {
                  for (int worker : game.pieces[player]) {
                      if ((worker!=game.last) && (worker>=0)) {
                          game.buildMoves(player,worker,true,JotunheimState.END_OF_TURN);
                      }
                  }
              }
            },
            SELENE(0,65,"Instead of your normal build, your female Worker may build a dome at any level regardless of which Worker moved.")
            {
                // The female worker (slot 0) may build when she is on the board and was not the
                // worker that moved.
                void extraBuilds(JotunheimGame game,int player) {
                  int female = game.pieces[player][0];
                  if ((female>=0)&&(female!=game.last)) {
                      game.buildMoves(player,female,true,JotunheimState.END_OF_TURN);
                  }
              }
              void modifyPrompt(JotunheimGame game,int player,JotunheimState state, StringBuilder prompt) {
                  if (state==JotunheimState.ADD_BUILDER && (game.pieces[player][0]==-1)) {
                      prompt.append(" (Female Worker first)");
                  }
              }
            },
            ZEUS(0,64,"Your Workers may build blocks underneath themselves.") {
              // Builds one block under the worker at game.last when its height value is below 3
              // and the cell is not a Limus cell, for example 2 becomes 3.
              void extraBuilds(JotunheimGame game,int player) {
                  int cell=game.last;
                  int height=height(game.board[cell]);
                  if ((height>=3)||(game.limusCell(player,cell))) {
                      return;
                  }
                  long relhash=game.hashForBuild(cell,height+1,-1,true);
                  game.actions.add(new Build(relhash,cell,-1,JotunheimState.END_OF_TURN));
              }
            },
            HECATONCHEIRES(0,64,"Your Workers may build any number of spaces away in a straight line.") {
            // Walks outward along each line from the moved worker using nextCell until -1. Domed,
            // occupied or protected cells are passed over without ending the walk, so cells beyond
            // them remain buildable.
            void extraBuilds(JotunheimGame game,int player) {
                int man=game.last;
                for (int nearCell : onboardNeighbours[man]) {
                    for (int cell=nearCell;cell!=-1;cell=nextCell[man][cell]) {
                        int height = height(game.board[cell]);
                        if ((height>=4)||(owner(game.board[cell])>0)||
                            (game.protectedCell(player,cell))) {
                              continue;
                        }
                        if (cell==nearCell) { continue; } // Already counted
                        // Height 3 receives a dome (value 7); lower heights get one more block
                        // unless the cell is a Limus cell.
                        if (height==3) {
                            game.addBuildDomeAction(-1,cell,7,JotunheimState.END_OF_TURN,true,JotunheimState.END_OF_TURN);
                        } else if (!game.limusCell(player,cell)) {
                            game.addBuildAction(-1,cell,height+1,true,JotunheimState.END_OF_TURN);
                        }
                      }
                    }
                }
            },
            SCYLLA(3,3,0,16,0,0,"Rescuer move: You may choose an opponent rescuer in a neighbouring space.  That rescuer follows into your vacated space."),
            VALKYRIES(0,16,"Rescuer move: You may choose a rescuer in a neighbouring space.  That rescuer follows into your vacated space."),
          SVARTALFAR(0,0,"You may excavate both blocks from a level-1 space or two ground blocks.") {
            // Each neighbour of the moved worker at height value 2 that is empty and unprotected
            // may lose two blocks in one composite action ending the turn.
            void extraBuilds(JotunheimGame game,int player) {
                for (int cell: onboardNeighbours[game.last]) {
                    int cellValue = game.board[cell];
                    int h = height(cellValue);
                    if ((h!=2)||(owner(cellValue)!=0)||(game.protectedCell(player,cell))) {
                        continue;
                    }
                    JotunheimCompositeAction.Builder builder = new JotunheimCompositeAction.Builder();
                    ActionInstance action = new RemoveTile(-1L,cell,-1,JotunheimState.END_OF_TURN);
                    builder.addAction(action);  // Gives h=1
                    builder.addAction(action);  // Gives h=0
                    // The hash takes the cell from 2 to 0 and switches the player to move; the
                    // same RemoveTile instance is added twice, one block each.
                    long relhash=game.hashes[2][cell]^game.hashes[0][cell]
                                        ^game.phashes[player]^game.phashes[game.peekNextPlayer()];
                    game.actions.add(builder.Build(relhash,cell,cell,JotunheimState.END_OF_TURN));
                }
            }
          },
                       /**
                        * Sets the counter to 31 at game start and after every turn.
                        */
                       SVADILFARI(0,16,"After your rescuer action, you may build.") { void endOfTurn(JotunheimGame game,int player) { game.playerStateFlags[player]|=0x1f; } void setupGame(JotunheimGame game,int player) { endOfTurn(game,player); } },
                       SVARTALFAR2(0,0,"After your rescuer action, you may excavate.") {
              // In REMOVE this removal is the last step, so the hash switches players and the
              // action ends the turn; otherwise it leads on to REMOVE.
              void extraRemoves(JotunheimGame game,int player) {
                  boolean isFinal = (game.state==JotunheimState.REMOVE);
                  long baseHash = isFinal?(game.phashes[player]^game.phashes[game.peekNextPlayer()]):0L;
                  for (int cell: onboardNeighbours[game.last]) {
                      int cellValue = game.board[cell];
                      int h = height(cellValue);
                      if ((h!=2)||(owner(cellValue)!=0)||(game.protectedCell(player,cell))) {
                          continue;
                      }
                      JotunheimCompositeAction.Builder builder = new JotunheimCompositeAction.Builder();
                      ActionInstance action = new RemoveTile(-1L,cell,-1,JotunheimState.END_OF_TURN);
                      builder.addAction(action);  // Gives h=1
                      builder.addAction(action);  // Gives h=0
                      long relhash=baseHash^game.hashes[2][cell]^game.hashes[0][cell];
                      game.actions.add(builder.Build(relhash,cell,cell,isFinal?JotunheimState.END_OF_TURN:JotunheimState.REMOVE));
                  }
              }
          },
            BIFROST(0,16,"Place your prize in one of your two end rows.  You also win if your prize moves to one of your opponent's two end rows."),
          UTGARD_LOKI(0,16,"Instead of adding a block to the space your prize vacates, take a build action with your prize after moving."),
          /**
           * Same counter handling as SVADILFARI: 31 at start and after every turn.
           */
          HESTIA(0,64,"You may build twice if the second build is not on the perimeter.")  { void endOfTurn(JotunheimGame game,int player) { game.playerStateFlags[player]|=0x1f; } void setupGame(JotunheimGame game,int player) { endOfTurn(game,player); } },
          /**
           * Resets the counter to exactly 4 at game start and after every turn.
           */
          POSEIDON(0,64,"If the builder you did not move is at ground level, you may build with it up to three times at end of turn.") { void endOfTurn(JotunheimGame game,int player) { game.playerStateFlags[player]&=~0x1f; game.playerStateFlags[player]|=4; } void setupGame(JotunheimGame game,int player) { endOfTurn(game,player); } },
          MORPHEUS(0,64,"At start of each turn, gain a coin.  Build any number of times, spending a coin before each build.")
          {
            // Adds one coin unless the five-bit counter is already 31; coins^(coins+1) only
            // touches bits the increment changes, for example 2 becomes 3 via mask 1.
            void endOfTurn(JotunheimGame game,int player) { 
                int coins = game.playerStateFlags[player]&0x1f;
                if ((coins!=0x1f)) {
                    game.playerStateFlags[player]^=(coins^(coins+1));
                }
            }
            void setupGame(JotunheimGame game,int player) { endOfTurn(game,player); }
              // Shows the counter during this player's own turn, and one less at other times and
              // during setup.
              protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  int coins = playerState&0x1f;
                  return "Coins="+((game.mover==player)&&(game.state!=JotunheimState.ADD_BUILDER)&&(game.state!=JotunheimState.SETUP)?coins:coins-1);
              }
          },
          ARES(0,0,"At the end of your turn, you may remove an unoccupied block next to your unmoved piece (including tokens)."),
          CASTOR_POLLUX(4,0,"Instead of a normal turn, you may move all your workers (without building) or build with all your workers (without moving).") 
          {
            // Number of set bits for each value 0 to 7 of the three low flag bits.
            final int [] bits_set={0, 1, 1, 2, 1, 2, 2, 3};
            // total counts this player's on-board rescuers. With just one, the build-or-pass state
            // follows. done is the number of bits already set plus one: the first step goes to
            // CASTOR_POLLUX_BUILD_OR_MOVE, or to MOVE_BUILDER_UP if only up-moves are allowed and
            // this step did not go up; when done equals total the turn ends, for example two
            // rescuers with one bit set.
            JotunheimState stepNextState(JotunheimGame game,int player,int from,int to,JotunheimState next) {
                int total=0;
                for (int p : game.pieces[player]) {
                    if ((p>-1)&&(p!=game.pieces[player][0])) {
                        total++;
                    }
                }
                if (total==1) { return JotunheimState.CASTOR_POLLUX_BUILD_OR_PASS; }
                int done = bits_set[game.playerStateFlags[player]&7]+1;
                if (done==1) {
                    return (game.onlyUp&&(height(game.board[from])>=height(game.board[to])))
                            ?JotunheimState.MOVE_BUILDER_UP
                            :JotunheimState.CASTOR_POLLUX_BUILD_OR_MOVE;
                }
                if (total==done) { return JotunheimState.END_OF_TURN; }
                return JotunheimState.MOVE_BUILDER;
            }

            // Build-with-all-workers is offered only before any worker has moved and not under the
            // up-only restriction.
            void extraRescuerMoves(JotunheimGame game,int player) {
                if (((game.playerStateFlags[player]&7)==0)&&(!(game.onlyUp))) {
                    game.castorPolluxBuilds(player);
                }
            }
            void endOfTurn(JotunheimGame game,int player) {
                game.playerStateFlags[player]&=~0x1f;
            }
              // Shares TERPSICHORE's step-up test.
              boolean canStepUp(JotunheimGame game,int player) { return TERPSICHORE.canStepUp(game,player); }
          },
          TERPSICHORE(4,0,"Move all Workers, then build with all Workers.")
          {
              // No step-up once the counter is nonzero. Beyond the plain check, rescuers 1 and 2
              // may count if they are adjacent and exactly one level apart: the lower must be able
              // to step onto the upper's cell and the upper must have some legal step. game.last
              // is then set to the upper worker.
              boolean canStepUp(JotunheimGame game,int player) {
                  if ((game.playerStateFlags[player]&0x1f)!=0) { return false; }
                  int a=game.pieces[player][2],b=game.pieces[player][1];
                  if (super.canStepUpSingle(game,player)) { return true; }
                  if ((a<0)||(b<0)) { return false; }
                  if (!isAdjacent[a][b]) { return false; }
                  int ha=height(game.board[a]),hb=height(game.board[b]);
                  if (((ha-hb)!=1)&&((hb-ha)!=1)) { return false; }
                  int upper=(ha>hb)?a:b;
                  int lower=(ha<hb)?a:b;
                  game.onlyUp=false;
                  if (!game.canStep(player,lower,upper,false,false)) {
                      return false;
                  }
                  for (int cell : game.moveTopology(player,upper)) {
                      if (game.canStep(player,upper,cell,true,false)) {
                          game.last=upper;
                          return true;
                      }
                  }
                  return false;
              }

            JotunheimState stepNextState(JotunheimGame game,int player,int from,int to,JotunheimState next) {
                // a|b is non-negative only if both are, so both rescuers must be on the board (for
                // example -1|5 is -1). While bit 0 is clear another move follows, up-only if this
                // step did not go up.
                if (((game.playerStateFlags[player]&1)==0)
                  &&((game.pieces[player][2]|game.pieces[player][1])>=0)
                  ) {
                        return (game.onlyUp&&(height(game.board[from])>=height(game.board[to])))?JotunheimState.MOVE_BUILDER_UP:JotunheimState.MOVE_BUILDER;
                  }
                return next;
            }
            void endOfTurn(JotunheimGame game,int player) {
                game.playerStateFlags[player]&=~0x1f;
            }
          },
          DIONYSUS(0,64,"If you build a dome, you may take an additional turn using an opponent Worker.  Nobody can win on this extra turn.") 
          {
              boolean canStepUp(JotunheimGame game,int player) {
                // Checks the pieces of dionysusPlayerToMove, or this player's when it is 0.
                // Against a CLIO player, pieces on protected cells are treated as absent before
                // the single-step test, which skips slot 0.
                int who = game.dionysusPlayerToMove;
                if (who==0) { who=player; }
                int[] pieces = game.pieces[who];
                if (game.powers[who]==CLIO) {
                  int []workers = new int[pieces.length];
                  for (int w=0;w<pieces.length;++w) {
                      int man=pieces[w];
                      workers[w]=(man>=0)&&!game.protectedCell(player,man,false,false)?man:-1;
                  }
                  pieces=workers;
                }
                return canStepUpSingle(game,player,pieces);
              }
            },
            ERIS(1048576,64,"You may move and build with an opponent worker if it was not the last of your opponent's workers that they moved.") 
            {
              void setupGame(JotunheimGame game,int player) {
                  // One slot per player, indexed by player-1, starts at -1 and holds the piece
                  // index that may not be used.
                  int[] last = game.extendedPlayerState[player] = new int[game.numPlayers];
                  for (int i=0;i<last.length;++i) { last[i]=-1; }
              }
              int []playerPieces(JotunheimGame game,int player,int otherPlayer) {
                  // Copies the opponent's pieces, then hides the recorded piece and the prize, so
                  // the result lists only usable opposing rescuers.
                  int skipIdx = game.extendedPlayerState[player][otherPlayer-1];
                  int []result = Arrays.copyOf(game.pieces[otherPlayer],game.pieces[otherPlayer].length);
                  if (skipIdx>=0) { result[skipIdx]=-1; }
                  result[0]=-1;
                  return result;
              }
              // True if this player's own workers or any opponent's usable rescuers can step up.
              boolean canStepUp(JotunheimGame game,int player) {
                  if (canStepUpSingle(game,player)) { return true; }
                  for (int p=1;p<=game.numPlayers;++p) {
                      if ((p==player)) { continue; }
                      if (canStepUpSingle(game,player,playerPieces(game, player, p))) { return true; }
                  }
                  return false;
              }
              void extraRescuerMoves(JotunheimGame game,int player) {
                  // For each opponent, prepareForStep sets the step context with dionysusFlags,
                  // then each usable, unprotected rescuer is stepped, leading to build or remove.
                  for (int p=1;p<=game.numPlayers;++p) {
                      if (player==p) { continue; }
                      game.prepareForStep(p,game.dionysusFlags(player,p),false,game.onlyUp?JotunheimState.MOVE_BUILDER_UP:JotunheimState.MOVE_BUILDER);
                      for (int man:playerPieces(game, player, p)) {
                          if ((man==-1)||game.protectedCell(player,man)) { continue; }
                          game.stepWorker(player,man,false,JotunheimState.BUILD_OR_REMOVE);
                      }
                  }
              }
          },
            ERIS_NOT_DOWN(1048576,64,"You may move and build with an opponent worker if it does not move down and was not the last of your opponent's workers that they moved.") 
            {
              void setupGame(JotunheimGame game,int player) {
                  int[] last = game.extendedPlayerState[player] = new int[game.numPlayers];
                  for (int i=0;i<last.length;++i) { last[i]=-1; }
              }
              int []playerPieces(JotunheimGame game,int player,int otherPlayer) {
                  int skipIdx = game.extendedPlayerState[player][otherPlayer-1];
                  int []result = Arrays.copyOf(game.pieces[otherPlayer],game.pieces[otherPlayer].length);
                  if (skipIdx>=0) { result[skipIdx]=-1; }
                  result[0]=-1;
                  return result;
              }
              boolean canStepUp(JotunheimGame game,int player) {
                  if (canStepUpSingle(game,player)) { return true; }
                  for (int p=1;p<=game.numPlayers;++p) {
                      if ((p==player)) { continue; }
                      if (canStepUpSingle(game,player,playerPieces(game, player, p))) { return true; }
                  }
                  return false;
              }
              void extraRescuerMoves(JotunheimGame game,int player) {
                  for (int p=1;p<=game.numPlayers;++p) {
                      if (player==p) { continue; }
                      // Same as ERIS except that bit 0x40 is added to the flags passed to
                      // prepareForStep.
                      game.prepareForStep(p,game.dionysusFlags(player,p)|0x40,false,game.onlyUp?JotunheimState.MOVE_BUILDER_UP:JotunheimState.MOVE_BUILDER);
                      for (int man:playerPieces(game, player, p)) {
                          if ((man==-1)||game.protectedCell(player,man)) { continue; }
                          game.stepWorker(player,man,false,JotunheimState.BUILD_OR_REMOVE);
                      }
                  }
              }
          },
            AEOLUS(0,64,"At end of turn, set the wind source.  No-one can move toward the wind source.") 
            {
                // The wind stays while another player who has not lost (bit 0x1000 clear) holds
                // AEOLUS. Otherwise the direction field, bits 3 to 6 of shared slot 0, selects the
                // marked cell whose 0x20 flag is toggled, and the field is then set to 8.
                void lose(JotunheimGame game,int player) {
                    for (int p=1;p<=game.numPlayers;++p) {
                        if ((p!=player)&&(game.powers[p]==AEOLUS)&&(((game.playerStateFlags[p]&0x1000)==0))) { return; }
                    }
                    int cell = directionCells[(game.playerStateFlags[0]&0x78)>>3];
                    int contents = game.board[cell];
                    game.board[cell]=value(flags(contents)^0x20,pieceIdx(contents),owner(contents),height(contents));
                    // XOR-ing with d^8 turns any direction d into 8: for example 2 XOR 10 gives 8.
                    game.playerStateFlags[0]^=(((game.playerStateFlags[0]&0x78)>>3)^8)<<3;
                }
                void setupGame(JotunheimGame game,int player) {
                    // At setup the cell for direction 8 gets flag 0x20 and is rewritten with no
                    // piece, no owner and height 0.
                    game.board[directionCells[8]]=value(flags(game.board[directionCells[8]])|0x20,0,0,0);
                }
              protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  // Direction 8 prints nothing; any other value prints the topology's name for it.
                  int direction=(game.playerStateFlags[0]&0x78)>>3;
                  return (direction==8)?"":"Wind Direction="+game.topology().directionName(direction);
              }
            },
            AEOLUS_LULL(0,64,"At end of turn, you may set the wind source if unset or unset it if set.  No-one can move toward the wind source.") 
            {
                // Same as AEOLUS; the check for a remaining holder looks only for AEOLUS.
                void lose(JotunheimGame game,int player) {
                    for (int p=1;p<=game.numPlayers;++p) {
                        if ((p!=player)&&(game.powers[p]==AEOLUS)&&(((game.playerStateFlags[p]&0x1000)==0))) { return; }
                    }
                    int cell = directionCells[(game.playerStateFlags[0]&0x78)>>3];
                    int contents = game.board[cell];
                    game.board[cell]=value(flags(contents)^0x20,pieceIdx(contents),owner(contents),height(contents));
                    game.playerStateFlags[0]^=(((game.playerStateFlags[0]&0x78)>>3)^8)<<3;
                }
                void setupGame(JotunheimGame game,int player) {
                    game.board[directionCells[8]]=value(flags(game.board[directionCells[8]])|0x20,0,0,0);
                }
                protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  int direction=(game.playerStateFlags[0]&0x78)>>3;
                  return (direction==8)?"":"Wind Direction="+game.topology().directionName(direction);
                }
            },
            AEOLUS_TURN(0,64,"At end of turn, you may set the wind source if unset or turn it 45 degrees.  No-one can move toward the wind source.") 
            {
                // Same as AEOLUS; the check for a remaining holder looks only for AEOLUS.
                void lose(JotunheimGame game,int player) {
                    for (int p=1;p<=game.numPlayers;++p) {
                        if ((p!=player)&&(game.powers[p]==AEOLUS)&&(((game.playerStateFlags[p]&0x1000)==0))) { return; }
                    }
                    int cell = directionCells[(game.playerStateFlags[0]&0x78)>>3];
                    int contents = game.board[cell];
                    game.board[cell]=value(flags(contents)^0x20,pieceIdx(contents),owner(contents),height(contents));
                    game.playerStateFlags[0]^=(((game.playerStateFlags[0]&0x78)>>3)^8)<<3;
                }
                void setupGame(JotunheimGame game,int player) {
                    game.board[directionCells[8]]=value(flags(game.board[directionCells[8]])|0x20,0,0,0);
                }
                protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  int direction=(game.playerStateFlags[0]&0x78)>>3;
                  return (direction==8)?"":"Wind Direction="+game.topology().directionName(direction);
                }
            },
                 ARTEMIS(8,0,"You may move a rescuer a second time, but not back to your original position.")
                 {
                     // Two rescuer moves; after the first, a pass goes straight to build or
                     // remove.
                     int numRescuerMoves(JotunheimGame game,int player) {
                         return 2;
                     }
                     void extraRescuerMoves(JotunheimGame game,int player) {
                        if (game.last!=-1) { game.addPassAction(player,false,0L,JotunheimState.BUILD_OR_REMOVE); }
                     }
                 },
          FALCON_CLOAK(0,0,"You may move a rescuer any number times if it starts adjacent to your prize, but not back to your original position.")
          {
              // A limit of 25 makes canStepUp use the multi-step check.
              int numRescuerMoves(JotunheimGame game,int player) {
                  return 25;
              }
          },
                 VOLUR(8192,16,"Once, at end of turn choose a rescuer.  That rescuer may not move until the start of your next turn.")
                 {
              protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  // A nonzero counter encodes the chosen rescuer: bits 3 and 4 give the player and
                  // bits 0 to 2 the piece slot, for example 10 names player 1, slot 2.
                  int f = (game.playerStateFlags[player]&0x1f);
                  if (f!=0) {
                      return "Prophecy="+game.topology().cellToDescription(game.pieces[f>>3][f&7]);
                  }
                  return "";
              }
                 },
          ODINS_RAVENS(0,16,"You may move up to two times, and may split this between rescuers (take action with last).")
          {
              // After the prize moves, the turn continues in MOVE_BUILDER_2; in plain MOVE_BUILDER
              // only one move is allowed, elsewhere two, and a pass after a move goes to build or
              // remove.
              JotunheimState afterPrizeState(JotunheimGame game,int player) {
                  return JotunheimState.MOVE_BUILDER_2;
              }
              int numRescuerMoves(JotunheimGame game,int player) { return (game.state==JotunheimState.MOVE_BUILDER)?1:2; }
              void extraRescuerMoves(JotunheimGame game,int player) {
                  if (game.last!=-1) { game.addPassAction(player,false,0L,JotunheimState.BUILD_OR_REMOVE); }
              }
          },
          SLEIPNIR(0,16,"You may move your prize a second time, but not back to your original space.")
          {
              // Two prize moves per turn.
              int numPrizeMoves(JotunheimGame game,int player) {
                  return 2;
              }
          },
          HRIMTHURSAR(0,16,"Frost giants. When your rescuer moves, you may cap the vacated space.") {
            // The counter holds the vacated cell; if its height value is below 4, a dome
            // (height+4) may be built there from the moved worker, ending the turn, for example
            // height 2 becomes 6.
            void extraBuilds(JotunheimGame game,int player) {
                int cell = (game.playerStateFlags[player]&0x1f);
                if (height(game.board[cell])<4) {
                    game.addBuildDomeAction(game.last,cell,height(game.board[cell])+4,JotunheimState.END_OF_TURN,true,JotunheimState.END_OF_TURN);
                }
            }
          },
            /**
             * Unbounded rescuer and prize limits respectively; other code decides when a further
             * move is allowed.
             */
            TRITON_RESCUER(0,0,"You may move your rescuer again whenever you move it onto a perimeter space (weak).") { int numRescuerMoves(JotunheimGame game,int player) { return Integer.MAX_VALUE; } },
            TRITON_PRIZE(0,0,"You may move your prize again whenever you move it onto a perimeter space (a bit strong).") { int numPrizeMoves(JotunheimGame game,int player) { return Integer.MAX_VALUE; } },
            ATALANTA(8200,0,"Once, your prize may move any number of additional times.")
            {
                // Flags 8200 include the hero bit 0x2000: unlimited prize moves until the hero
                // power is used, then one, and a worker may always move again.
                int numPrizeMoves(JotunheimGame game, int player) { return (game.playerStateFlags[player]&0x2000)!=0 ? 1 : Integer.MAX_VALUE; }
                boolean canMoveAgain(JotunheimGame game,int player,int worker) { return true; }
                void endOfTurn(JotunheimGame game,int player) {
                    game.playerStateFlags[player]&=~0x1f;
                }
            },
            VITHAR(8192,16,"Once, your prize may move into spaces containing opposing pieces.  When you are in an occupied space, move again.")
            {
                // Same move limits and repeat rule as ATALANTA.
                int numPrizeMoves(JotunheimGame game, int player) { return (game.playerStateFlags[player]&0x2000)!=0 ? 1 : Integer.MAX_VALUE; }
                boolean canMoveAgain(JotunheimGame game,int player,int worker) { return true; }
            },
             NYX(0,64,"At start of turn, if there are an odd number of complete towers your opponents lose their power until your next turn.")
             {
             // A null extended state reads as day and non-null as night, when two rescuer moves
             // are allowed instead of one.
             protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  return (game.extendedPlayerState[player]==null)?"Day":"Night";
                 }
                int numRescuerMoves(JotunheimGame game, int player) {
                    return (game.extendedPlayerState[player]==null)?1:2;
                }
            },
          HERMES(8,0,"You may move your rescuers any number of times if they don't move up or down.")
          {
              // After the prize move the turn enters MOVE_BUILDER_HERMES, and the rescuer limit is
              // unbounded.
              JotunheimState afterPrizeState(JotunheimGame game,int player) {
                  return JotunheimState.MOVE_BUILDER_HERMES;
              }
              int numRescuerMoves(JotunheimGame game, int player) {
                  return Integer.MAX_VALUE;
              }
              // Without this override the unbounded limit would select the multi-step check; here
              // the plain check is used and nothing is reported once the counter is nonzero.
              boolean canStepUp(JotunheimGame game, int player) {
                  if ((game.playerStateFlags[player]&0x1f)!=0) { return false; }
                  return canStepUpSingle(game,player);
              }
              void endOfTurn(JotunheimGame game,int player) { game.playerStateFlags[player]&=~0x1f; }
                // A worker may move again only while the counter is nonzero.
                boolean canMoveAgain(JotunheimGame game,int player,int worker) {
                    if ((game.playerStateFlags[player]&0x1f)!=0) { return true; }
                    return false;
                }
                void extraRescuerMoves(JotunheimGame game,int player) {
                  // In the Hermes state every on-board piece, prize included, may make one legal
                  // move that changes height and ends the moving, plus a pass unless only up-moves
                  // are allowed. Outside it a pass is offered if no worker is out of position;
                  // otherwise the only option is to resign.
                  if (game.state==JotunheimState.MOVE_BUILDER_HERMES) {
                    for (int man:game.pieces[player]) {
                        if (man==-1) { continue; }
                        int h = height(game.board[man]);
                        for (int cell:game.moveTopology(player,man)) {
                            if ((height(game.board[cell])!=h)&&game.canStep(player,man,cell,true,false)) {
                                game.addMoveAction(man,cell,false,false,false,JotunheimState.BUILD_OR_REMOVE);
                            }
                        }
                    }
                    if (!game.onlyUp) { game.addPassAction(player,false,0L,JotunheimState.BUILD_OR_REMOVE); }
                  } else if (game.workerOutOfPosition==0) { 
                    game.addPassAction(player,false,0L,JotunheimState.BUILD_OR_REMOVE);
                  } else {
                    game.addResign();
                  }
                }
          },
          ANTAEUS(0,64,"Your worker may take a second move (not back to your start) and build from ground level.")
          {
            // Two rescuer moves; the counter is set to 31 at start and after every turn.
            int numRescuerMoves(JotunheimGame game,int player) { return 2; }
            void setupGame(JotunheimGame game,int player) { endOfTurn(game,player); }
            void endOfTurn(JotunheimGame game,int player) { game.playerStateFlags[player]|=0x1f; }
          },
            PHAETHON(0,64,"You may take any number of extra moves, but not back to your start space.  You cannot win by moving to a space one move away.")
            {
                // Both allow unbounded rescuer moves.
                int numRescuerMoves(JotunheimGame game,int player) { return Integer.MAX_VALUE; }
            },
            COMUS(0,64,"If you move to a space neighbouring your other worker, you may move again.")
            {
                int numRescuerMoves(JotunheimGame game,int player) { return Integer.MAX_VALUE; }
            },
            CHAOS(3,3,0,0,512,12352,"Draw a new basic power at the end of turns in which a dome was built.")
            {
                // The deck holds one bit per CHAOS_POWERS entry, so that array needs fewer than 32
                // entries. Bits are cleared for powers any player holds and for PAN, and the
                // extended state stores {0, deck, deck}.
                void setupGame(JotunheimGame game,int player) {
                    int deck = (1<<CHAOS_POWERS.length)-1;
                    for (int i=0;i<CHAOS_POWERS.length;++i) {
                        for (int p=1;p<=game.numPlayers;++p) {
                            if ((game.powers[p]==CHAOS_POWERS[i])|| (CHAOS_POWERS[i]==PAN))
                            {
                                deck&=~(1<<i);
                            }
                        }
                    }
                    game.extendedPlayerState[player]=new int[]{0,deck,deck};
                }

                // The early setup pass leads to CHAOS_DRAW instead of the next setup step.
                void setupActionsEarly(JotunheimGame game, int player) {
                    game.addPassAction(player,false,0L,JotunheimState.CHAOS_DRAW);
                }
            },
            CIRCE(0,64,"If your opponent's workers do not neighbour each other at the start of your turn, steal their power until your next turn.") {
                // Each player whose power has bit 0x100000 in its flags gets the same bit set in
                // playerStateFlags at game start.
                void setupGame(JotunheimGame game, int player) {
                    for (int p=1;p<=game.numPlayers;++p) {
                        if ((game.powers[p].flags&0x100000)!=0) {
                            game.playerStateFlags[p]|=0x100000;
                        }
                    }
                }
            },
            ADONIS(8192,64,"Once, at end of turn choose an opponent worker.  If possible, that worker must neighbour one of yours at end of its turn.")
            {
              // The opponent is 3-player. When its flags carry 0x200000, the lure text names the
              // cell of the opponent's piece in slot (own flags & 7), prefixed "Heroic " when that
              // slot is nonzero.
              protected String inspectStateCustom(JotunheimGame game, int player,int playerState) {
                  int other=3-player;
                  if ((game.playerStateFlags[other]&0x200000)!=0) {
                      return (((game.playerStateFlags[player]&7)!=0)?"Heroic ":"")+"Lure=" + game.topology().cellToDescription(game.pieces[other][game.playerStateFlags[player]&7]);
                  }
                  return "";
              }
            }
;
    
    /**
     * Total workers for the power; the constructor asserts at most five.
     */
    final int count;
    /**
     * Workers placed during setup, asserted not to exceed count.
     */
    final int deploy;
    final int tricky;
    /**
     * Per-power flag word; descriptors reads its bits, and 0x2000 marks a once-per-game hero power
     * whose use is recorded in the same bit of playerStateFlags.
     */
    public final int flags;
    /**
     * Passed only through the seven-argument constructor; the three-argument form sets it to 0.
     */
    public final int globalFlag;
    /**
     * Category flag word that descriptors turns into labels such as Legacy, Basic or Randomized.
     */
    final int powerFlags;
    final String powerDescription;
    public final String displayName;
    /**
     * Filled in the static block below, which runs after every constant has been built, so
     * values() is complete.
     */
    static final Map<String,JotunheimPowers> NAME_TO_POWER = new HashMap<>();
    static { for (JotunheimPowers p:JotunheimPowers.values()) { NAME_TO_POWER.put(p.displayName,p); } }
    /**
     * Style arrays returned by styleOwnedBlocks; coinStyle is the default.
     */
    static final JotunheimTokenStyles [] noStyle = { JotunheimTokenStyles.NONE };
    static final JotunheimTokenStyles [] coinStyle = { JotunheimTokenStyles.COIN };
    static final JotunheimTokenStyles [] topBlockStyle = { JotunheimTokenStyles.TOP_BLOCK };
    static final JotunheimTokenStyles [] allBlocksStyle = { JotunheimTokenStyles.ALL_BLOCKS };
    static final JotunheimTokenStyles [] cubeStyle = { JotunheimTokenStyles.CUBE };
    static final JotunheimTokenStyles [] mnemosyneStyle = { JotunheimTokenStyles.COIN_FEMALE, JotunheimTokenStyles.COIN, JotunheimTokenStyles.COIN_SQUARE };
    static final JotunheimTokenStyles [] khioneStyle = { JotunheimTokenStyles.COIN_DIAG, JotunheimTokenStyles.COIN_ORTHO };

    /**
     * Three-argument form: three workers, all deployed, tricky 0, and global flag 0.
     */
    JotunheimPowers(int flag,int powerFlags,String powerDescription) { this(3,3,0,flag,0,powerFlags,powerDescription); }
    JotunheimPowers(int count,int deploy,int tricky, int flags,int globalFlag, int powerFlags,String powerDescription) {
        // These assertions run only when the JVM has assertions enabled.
        assert count<=5;
        assert deploy<=count;
        StringBuilder name=new StringBuilder();
        // The display name joins the underscore-separated parts with each capitalised, for example
        // THORS_GOATS becomes "ThorsGoats".
        for (String n:toString().split("_")) {
            name.append(n.charAt(0)).append(n.substring(1).toLowerCase());
        }
        displayName=name.toString();
        this.count=count;
        this.deploy=deploy;
        this.tricky=tricky;
        this.powerFlags=powerFlags;
        this.powerDescription=powerDescription;
        this.flags=flags;
        this.globalFlag=globalFlag;
    }

    void setupGame(JotunheimGame game,int player) { }
    /**
     * Default setup offers a single pass that ends the setup step.
     */
    void setupActionsEarly(JotunheimGame game,int player) {
        game.addPassAction(player,true,0L,JotunheimState.NEXT_SETUP);
    }
    void setupActionsLate(JotunheimGame game,int player) {
        game.addPassAction(player,true,0L,JotunheimState.NEXT_SETUP);
    }
    /**
     * By default a turn starts with the prize move and continues with a rescuer move.
     */
    JotunheimState startState(JotunheimGame game,int player) { return JotunheimState.MOVE_PRIZE; }
    JotunheimState afterPrizeState(JotunheimGame game,int player) { return JotunheimState.MOVE_BUILDER; }
    /**
     * By default the next state after a step is whatever the caller passes.
     */
    JotunheimState stepNextState(JotunheimGame game,int player,int from,int to,JotunheimState next) {
        return next;
    }

    void generate(JotunheimGame game) {
        // Default generation delegates to the game's basic movements for the current mover.
        game.addBasicMovements(game.mover);
    }
    boolean canStepUp(JotunheimGame game,int player) {
        // Chooses the single-step check for one rescuer move, otherwise the multi-step check;
        // since numRescuerMoves may depend on game.state, the choice can differ by state.
        if (numRescuerMoves(game,player)>1) {
            return canStepUpMulti(game,player);
        } else {
            return canStepUpSingle(game,player);
        }
    }
    boolean canStepUpSingle(JotunheimGame game,int player) {
        return canStepUpSingle(game,player,game.pieces[player]);
    }
    protected boolean canStepUpSingle(JotunheimGame game,int player,int []pieces) {
        // Clears game.onlyUp before testing, so a call changes that flag even when it returns
        // false.
        game.onlyUp=false;
        for (int man:pieces) {
            // Skips off-board slots and any entry equal to slot 0, which is the prize or -1 once a
            // caller has hidden it.
            if ((man==pieces[0])||(man==-1)) { continue; }
            for (int cell:game.moveTopology(player,man)) {
                int dest = game.stepDest(player,man,cell,true,false,false,false,0);
                // A move counts as up when the stepDest landing is higher than the worker's cell.
                if ((dest!=-1)&&(height(game.board[man])<height(game.board[dest]))) {
                    return true;
                }
            }
        }
        return false;
    }
    protected boolean canStepUpMulti(JotunheimGame game,int player) {
        game.onlyUp=false;
        for (int man:game.pieces[player]) {
            if (man==-1) { continue; }
            // multiStepWorker returns how many steps it takes to reach a higher level, or 0 if
            // none; unlike the single check, this loop includes the prize.
            int upDepth=game.multiStepWorker(player,man,false,numRescuerMoves(game,player),true,null);
            if (upDepth>0) {
                // For hero powers onlyUpHeroic is set, and only an up-move reached in one step
                // counts; a worker needing more steps is skipped.
                if ((flags&0x2000)!=0) {
                    game.onlyUpHeroic = true;
                    if (upDepth>1) {
                        continue;
                    }
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Default limits of one prize move and one rescuer move; the extra hooks below add nothing by
     * default.
     */
    int numPrizeMoves(JotunheimGame game,int player) { return 1; }
    int numRescuerMoves(JotunheimGame game,int player) { return 1; }
    void extraRescuerMoves(JotunheimGame game,int player) { }
    void extraPrizeMoves(JotunheimGame game,int player) { }
    void extraBuilds(JotunheimGame game,int player) { }
    void extraRemoves(JotunheimGame game,int player) { }
    void endOfTurn(JotunheimGame game,int player) { }
    void lose(JotunheimGame game,int player) { }
    /**
     * -1 keeps every bit; overrides return masks with selected bits cleared.
     */
    int boardCurseMask() { return -1; }

    boolean canMoveAgain(JotunheimGame game,int player,int worker) {
        // By default a worker may move again exactly when more than one rescuer move is allowed.
        if (numRescuerMoves(game,player)>1) { return true; }
        return false;
    }

    void modifyPrompt(JotunheimGame game,int player,JotunheimState state, StringBuilder prompt) {
    }

    protected String inspectStateCustom(JotunheimGame game,int player,int playerState) { return ""; }
    final String inspectState(JotunheimGame game,int player,boolean forUI) {
        int playerState = game.playerStateFlags[player];
        // Bit 0x1000 means the player has lost, which replaces all other status text.
        if ((playerState&0x1000)!=0) { return "Lost"; }
        ArrayList <String>tokens = new ArrayList<>();

        // The power-change note and hero status appear only in non-UI output.
        if (!forUI) {
          // When the current power differs from the starting one, MAN is reported as a disabled
          // power and anything else by its name.
          if (game.powers[player]!=game.originalPowers[player]) {
              tokens.add((game.powers[player]==MAN)?"Power Disabled":("Power="+displayName));
          }
          if ((flags&0x2000)!=0) {
              tokens.add((playerState&0x2000)==0?"Hero Power=Unused":"Hero Power=Used");
          }
        }
        // Power-specific text is appended last, and only when non-empty.
        String s = inspectStateCustom(game,player,playerState);
        if (!s.isEmpty()) { tokens.add(s); }
        return String.join(",",tokens);
    }

    List<String> customDescriptors() {
        // A new list on each call, so descriptors can append to it without changing anything
        // shared.
        return new ArrayList<String>();
    }
    /**
     * Flag bits map to labels in a fixed order, then the display name comes last; for example
     * EINHERJAR (count 4, powerFlags 16) yields "ExtraWorkers", "Basic", "Einherjar".
     */
    public List<String> descriptors() {
        List <String> result = customDescriptors();
        if ((flags&0x2000)!=0) { result.add("Hero"); }
        if ((flags&0x10)!=0) { result.add("Experimental"); }
        if ((flags&4)!=0) { result.add("Buggy"); }
        if ((flags&8)!=0) { result.add("Wrong"); }
        if ((powerFlags&0x40)!=0) { result.add("Legacy"); }
        if ((powerFlags&0x200)!=0) { result.add("Unimplemented"); }
        if ((powerFlags&0x1000)!=0) { result.add("Randomized"); }
        if (count!=3) { result.add("ExtraWorkers"); }
        // Only when exactly one of 0x10, 0x20 or 0x800 is set among those three bits is a category
        // added; ICARUS with 0x1040 gets none here.
        switch (powerFlags&0x830) {
            default: break;
            case 0x10: result.add("Basic"); break;
            case 0x20: result.add("Advanced"); break;
            case 0x800: result.add("Obsolete"); break;
        }

        result.add(displayName);
        return result;
    }

    JotunheimTokenStyles [] styleOwnedBlocks() { return coinStyle; }
    
    /**
     * Tries the enum name after upper-casing and falls back to display names: "thor" finds THOR,
     * while "ThorsGoats" fails valueOf and is found in NAME_TO_POWER. Null input makes toUpperCase
     * throw, which is caught, and the map then returns null.
     */
    public static JotunheimPowers toPower(String power) {
        try { return JotunheimPowers.valueOf(power.toUpperCase()); } catch (Exception e) { }
        return NAME_TO_POWER.get(power);
    }

    /**
     * Plain accessors for the constructor values.
     */
    public int getCount() { return count; }
    public int getDeploy() { return deploy; }
    public int getTricky() { return tricky; }
    public int getFlags() { return flags; }
    public int getGlobalFlag() { return globalFlag; }
    public String getPowerDescription() { return powerDescription; }
    public String getDisplayName() { return displayName; }
}
