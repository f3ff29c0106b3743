/*
 * Implements a game with one shared pawn and per-player stones on a grid. On even plies the side
 * to move slides the pawn along radials from its cell. On odd plies that side places a stone on an
 * empty cell next to the pawn. applyAction calls advancePlayer only for the placement, so each
 * turn is a pawn move followed by a stone. Scores count stones in orthogonally connected groups of
 * three or more, and action index 4 fixes the winner from those scores.
 */
package game.barter_paco.siemenet;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.Colours;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.awt.Color;
import java.util.List;
import java.util.Random;

import world.piece.skin.chess.ChessImageSkin;

public final class SiemenetGame extends BaseGame
{
        /** Common pawn location. */
        private int pawnPos;

        /**
         * Built once in init and shared between copies.
         */
        private Context2D context;

        /**
         * Index 0 is null; boards 1 and 2 hold each player's stones.
         */
        private IBitBoard2D[] board;

        //-------------------------------------------------------------------------

        public SiemenetGame()
        {
        }

        /**
         * Stones are deep-copied so copies can diverge; the pawn is a plain int.
         */
        public SiemenetGame(final SiemenetGame that)
        {
            super(that);
            this.pawnPos = that.pawnPos;
            this.context = that.context;

            this.board = new IBitBoard2D[3];
            this.board[1] = that.board[1].deepCopy();
            this.board[2] = that.board[2].deepCopy();
        }

        @Override
        public final SiemenetGame deepCopy()
        {
            return new SiemenetGame(this);
        }

        //-------------------------------------------------------------------------

        @Override
        public final void init(final Object resolver, final Object options) throws FactoryException
        {
            super.init(resolver, options);

            // The pawn starts on the middle cell index; on an 8x8 board that is 64 / 2 = 32.
            this.pawnPos = this.topology.cellCount() / 2;
            this.context = new Context2D(this.topology.dimensions());
            this.board = new IBitBoard2D[3];
            this.board[1] = this.context.createBitBoard2D();
            this.board[2] = this.context.createBitBoard2D();
        }

        //-------------------------------------------------------------------------

        @Override
        public final List<ActionInstance> generateActions()
        {
            if (!this.actions.isEmpty())
            {
                return this.actions;
            }

            // Even plies are pawn moves and odd plies are placements, for the same mover.
            if ((this.histCount & 1) == 0)
            {
                // add actions for moving pawn
            	
                for (int d = 1; d < this.topology.numDirections(); d += 2)
                {
                    // Only odd-numbered directions are scanned, each ray walking outward from the
                    // pawn.
                    for (final int cell : this.topology.radials()[this.pawnPos][d])
                    {
                        // An opponent stone blocks the ray, and cells beyond it are unreachable.
                        if (this.board[this.mover ^ 3].get(cell))
                            break;

                        // The pawn cannot stop on the mover's own stone but may pass over it, so
                        // the scan continues.
                        if (!this.board[this.mover].get(cell))
                            actions.add(new Translate(this.pawnPos, cell));
                    }
                }

                // in case we couldn't move the pawn anywhere
                if (this.actions.isEmpty())
                {
                	// A pass is offered when no ray gives a landing cell, so the list is never
                	// empty.
                	this.actions.add(new ForcedPass());
                }
                return this.actions;
            }

            // add adds for the position of the pawn
            
            for (final int cell : this.topology.neighbours()[this.pawnPos])
            {
                // cell is occupied
                if (this.board[1].get(cell) || this.board[2].get(cell))
                {
                    // Skipped if either player holds the cell; the pawn's own cell is not a
                    // neighbour, so it is never offered.
                    continue;
                }

                this.actions.add(new Add(cell));
            }

            // in case we couldn't add anywhere
            if (this.actions.isEmpty())
            {
            	// A pass is offered when every neighbour of the pawn is occupied.
            	this.actions.add((new ForcedPass()));
            }
            return this.actions;
        }

        //-------------------------------------------------------------------------

        @Override
        public final void applyAction(final ActionInstance ai)
        {
            // Target cell for both the placement and the pawn move.
            final int to = ai.toCell(this);

            switch (ai.idx())
            {
            // The player keys are XORed out and in around advancePlayer, so the hash reflects the
            // stone and the new side to move.
            case 0: // add a piece
                this.board[this.mover].set(to);
                this.hash ^= this.hashes[this.mover][to];
                this.hash ^= this.phashes[this.mover];
                advancePlayer();
                this.hash ^= this.phashes[this.mover];
                break;

            // The pawn is hashed under piece 0 at its old and new cells, and the mover does not
            // change, so the same player places next.
            case 1: // move the common pawn
                this.hash ^= this.hashes[0][this.pawnPos];
                this.pawnPos = to;
                this.hash ^= this.hashes[0][this.pawnPos];
                break;

            // Settles the result from the current scores and XORs player key 0 into the hash.
            case 4:
                checkWinner();
                this.hash ^= this.phashes[0];
                break;

            default:
                break;
            }
        }

        //-------------------------------------------------------------------------

        private final void checkWinner()
        {
            // Higher score wins; equal scores set winner to -1.
            final int[] scores = calcScores();

            if (scores[1] > scores[2])
            {
                this.winner = 1;
            }
            else if (scores[2] > scores[1])
            {
                this.winner = 2;
            }
            else
            {
                this.winner = -1;
            }
        }

        /**
         * Calculate scores of each player; scores are calculated by adding 1 for each
         * stone in an ortho group greater than size 2
         *
         * @return scores indexed by player
         */
        private int[] calcScores()
        {
            // Indexed by player number; index 0 stays 0.
            final int[] scores = new int[this.numPlayers + 1];

            for (int who = 1; who <= this.numPlayers; who++)
            {
                // Works on a copy so removing counted groups leaves the real board intact.
                final IBitBoard2D friends = this.board[who].deepCopy();

                for (int cell = friends.nextSetBit(0); cell >= 0; cell = friends.nextSetBit(cell + 1))
                {
                    // pull of a bitboard of this stone extended ortho
                    final IBitBoard2D island = this.context.createBitBoard2D(cell);
                    // Grows the single-stone seed orthogonally through the copy to its whole
                    // group. The group is then removed from the copy, so later nextSetBit calls
                    // skip its stones and each group is counted once.
                    BitBoard2DUtils.accreteSquareOrtho(this.context, island, friends);

                    // For example, groups of 2 and 4 stones give 4 points; the pair scores
                    // nothing.
                    if (island.cardinality() >= 3)
                    {
                        scores[who] += island.cardinality();
                    }

                    // remove island stones from board so we don't double count
                    friends.andNot(island);
                }
            }

            return scores;
        }

        //-------------------------------------------------------------------------

        @Override
        public final List<Skin> skins()
        {
            // Colours passed to the chess image skin used to draw the common pawn.
            final Color[] COLOURS = new Color[]{Colours.GOLD.getColour(), Colours.IVORY.getColour(), Colours.DARK_BROWN.getColour()};

            final List<Skin> skins = super.skins();
            skins.add(new SquareCounterSkin());
            skins.add(new ChessImageSkin(COLOURS));
            return skins;
        }

        @Override
        public final String stateDescription()
        {
            // Both scores are shown in every phase, including after the game ends.
            final int[] scores = calcScores();

            final StringBuilder sb = new StringBuilder();
            sb.append("\n").append(getPlayerName(1)).append(": ").append(scores[1]).append(" points");
            sb.append("\n").append(getPlayerName(2)).append(": ").append(scores[2]).append(" points");

            if (isTerminal())
            {
                return super.stateDescription() + sb.toString();
            }

            // Uses the same ply parity as generateActions to name the pending step.
            if ((this.histCount & 1) == 0)
            {
                return getOwnerName() + " to move the common pawn" + sb.toString();
            }
            else
            {
                return getOwnerName() + " to add a piece" + sb.toString();
            }
        }

        @Override
        public final List<DrawableItem> drawables(final Object resolver)
        {
            final List<DrawableItem> drawables = super.drawables(resolver);

            for (int who = 1; who <= this.numPlayers; who++)
            {
                for (int cell = this.board[who].nextSetBit(0); cell >= 0; cell = this.board[who].nextSetBit(cell + 1))
                {
                    drawables.add(new DrawableItem(cell, SquareCounterSkin.key(who)));
                }
            }

            if (this.pawnPos != -1)
            {
                // The shared pawn is drawn from the chess skin with key (0, 5).
                drawables.add(new DrawableItem(this.pawnPos, ChessImageSkin.key(0, 5)));
            }

            return drawables;
        }

        @Override
        public int[] getOwnedPieceCounts()
        {
            // Index 0 counts the single shared pawn as 1.
            return new int[]{1, this.board[1].cardinality(), this.board[2].cardinality()};
        }

        @Override
        public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
        {
            Random r = HashGenerator.classRng(getClass());
            // A piece key for each piece and cell (piece 0 is the pawn), plus player keys and
            // playerDim + 2 result keys.
            this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
            this.phashes = HashGenerator.hashArray1D(r, playerDim);
            this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
        }

        @Override
        public void nullMove()
        {
            this.defaultNullMove();
        }

        //-------------------------------------------------------------------------

    }
