/*
 * Implements a two-player connection game on a grid whose live cells are split into three planes
 * by (2x + y) mod 3. Every placement must go into the current plane, and the plane cycles 0, 1, 2
 * after each stone. generateActions, numActions and applyNthAction all derive the legal cells the
 * same way: empty cells ANDed with the current plane. An action index is therefore the nth such
 * cell, with one extra index for the swap on the second ply. After a placement the mover is tested
 * for a chain joining their two edges, then advancePlayer flips the turn unless the twoMoves
 * option holds it back.
 */
package game.back.larry;

import aiai.core.Definitions;
import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.SwapSides;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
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
import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

public final class Hox extends BaseGame
{
          /**
         * Bitboards representing the various regions that a player must have a stone
         * in to win.
         */
        private IBitBoard2D[] side1;
        /**
         * Goal edges matching side1, indexed by colour with index 0 left null. Colour 1 must join
         * the first column to the last column, and colour 2 the first row to the last row.
         */
        private IBitBoard2D[] side2;
        /**
         * Letters drawn on the cells of planes 0, 1 and 2.
         */
        private static final String[] PLANE_NAMES = new String[]{"H", "O", "X"};

        /**
         * Three disjoint masks covering the live cells; only cells in planes[plane] may be played.
         */
        private IBitBoard2D[] planes;
        /**
         * board[0] marks empty cells and board[1] and board[2] hold each colour's stones; setCell
         * moves a cell out of board[0] as it fills it.
         */
        private IBitBoard2D[] board;
        private Context2D context;

        /**
         * Cell of the latest placement, -1 before any, passed to SwapSides when the swap is
         * offered.
         */
        private int lastCell;
        /**
         * Stays equal to mover until a swap; afterwards the two differ, which is what isSwap
         * reports.
         */
        private int colour; // current colour
        /**
         * Index into planes; it advances after each placement but not after a swap.
         */
        private int plane;  // which plane to play in
        private boolean swapAllowed;
        private boolean smartPlayouts;

        /**
         * When set, advancePlayer skips the turn change on odd plies, so after the opening stone
         * each side plays twice.
         */
        private boolean twoMoves;

        //-------------------------------------------------------------------------

        public Hox()
        {
        }

        /**
         * Only board changes after init, so only it is deep-copied; context, side1, side2 and
         * planes are built once in init and shared between copies.
         */
        public Hox(final Hox that)
        {
            super(that);
            this.board = new IBitBoard2D[that.board.length];
            for (int ii = 0; ii < that.board.length; ++ii)
            {
                this.board[ii] = that.board[ii].deepCopy();
            }
            this.lastCell = that.lastCell;
            this.colour = that.colour;
            this.swapAllowed = that.swapAllowed;
            this.smartPlayouts = that.smartPlayouts;
            this.context = that.context;
            this.side1 = that.side1;
            this.side2 = that.side2;
            this.planes = that.planes;
            this.plane = that.plane;
            this.twoMoves = that.twoMoves;
        }

        @Override
        public final Hox deepCopy()
        {
            return new Hox(this);
        }

        //-------------------------------------------------------------------------

        @Override
        public final void init(final Object resolver, final Object options) throws FactoryException
        {
            super.init(resolver, options);

            this.context = new Context2D(this.topology.dimensions());

            // Three boards for empty, colour 1 and colour 2; index 0 is filled by the flip below,
            // the others start empty.
            this.board = new IBitBoard2D[]{context.createBitBoard2D(), context.createBitBoard2D(), context.createBitBoard2D()};

            // Index 0 is left null because these arrays are only read with colour.
            this.side1 = new IBitBoard2D[3];
            this.side1[1] = context.createBitBoard2D();
            this.side1[2] = context.createBitBoard2D();

            this.side2 = new IBitBoard2D[3];
            this.side2[1] = context.createBitBoard2D();
            this.side2[2] = context.createBitBoard2D();

            this.planes = new IBitBoard2D[]{context.createBitBoard2D(), context.createBitBoard2D(), context.createBitBoard2D()};

            // set board to all alive
            this.board[0].flip(this.context);

            final int COLS = this.topology.dimensions()[0];
            final int ROWS = this.topology.dimensions()[1];

            // Colour 2's start edge is cells 0 to COLS-1, and its goal edge is the same count of
            // cells taken back from the last cell, which is the final row.
            for (int col = 0; col < COLS; ++col)
            {
                this.side1[2].set(col);
                this.side2[2].set(this.topology.cellCount() - 1 - col);
            }

            // Cells row * COLS form column 0 for colour 1, and the mirrored cells form the last
            // column. On a 5x5 grid, row 1 gives cell 5 on the left edge and 24 - 5 = 19 on the
            // right edge.
            for (int row = 0; row < ROWS; ++row)
            {
                final int cell = row * COLS;
                this.side1[1].set(cell);
                this.side2[1].set(this.topology.cellCount() - 1 - cell);
            }

            // partition cells into three distinct planes
            int cell;
            for (final int liveCell : this.topology.liveCells())
            {
                cell = liveCell;
                final int[] coords = this.topology.getCell(cell).gridPos;
                // For example, grid position (1, 2) gives (2 + 2) mod 3 = 1, so that cell is in
                // plane 1. Only live cells get a plane, so dead cells never appear in a move list
                // even though board[0] covers the whole context.
                final int planeIndex = (2 * coords[0] + coords[1]) % 3;
                this.planes[planeIndex].set(cell);
            }

            // No placement yet; the first stone is placed in the mover's colour.
            this.lastCell = -1;
            this.colour = this.mover;
            // Swap and smart playouts default to on, and two moves per turn defaults to off.
            this.swapAllowed = JSONUtilities.findBoolean(options, "swapAllowed", true);
            this.smartPlayouts = JSONUtilities.findBoolean(options, "smartPlayouts", true);
            this.twoMoves = JSONUtilities.findBoolean(options, "twoMoves", false);
        }

        //-------------------------------------------------------------------------

        private void setCell(int who, final int cell)
        {
            // Marks the stone for who, removes the cell from the empty set so it drops out of
            // later move lists, and XORs that cell's key for who into the hash.
            this.board[who].set(cell);
            this.board[0].clear(cell);
            this.hash ^= this.hashes[who][cell];
        }

        /**
         * The list is cached in actions until resetActions clears it, so repeated calls on one
         * position build it once.
         */
        @Override
        public final List<ActionInstance> generateActions()
        {
            if (!this.actions.isEmpty())
            {
                return this.actions;
            }

            final IBitBoard2D valid = this.board[0].deepCopy();
            valid.and(this.planes[this.plane]);

            // Cells are added in ascending order, which is the order nthSetBit uses in
            // applyNthAction, so list position n and index n name the same cell.
            for (int cell = valid.nextSetBit(0); cell >= 0; cell = valid.nextSetBit(cell + 1))
            {
                this.actions.add(new Add(cell));
            }

            // allow swapping
            if ((this.histCount == 1) && this.swapAllowed)
            {
                // Offered only on the second ply, and always as the last entry after every cell.
                this.actions.add(new SwapSides(this.lastCell));
            }

            return this.actions;
        }

        /**
         * Counts the same moves as generateActions without building the list.
         */
        @Override
        public int numActions()
        {
            final IBitBoard2D valid = this.board[0].deepCopy();
            valid.and(this.planes[this.plane]);

            // With 10 empty cells in the current plane on ply 1 and swap allowed, this gives 11.
            return ((this.histCount == 1) && this.swapAllowed) ? valid.cardinality() + 1 : valid.cardinality();
        }

        @Override
        public void applyNthAction(final int n)
        {
            // Kept so lastHashDelta can cover every XOR made below, including the turn keys.
            final long oldHash = this.hash;

            final IBitBoard2D valid = this.board[0].deepCopy();
            valid.and(this.planes[this.plane]);

            // Index n equal to the number of valid cells is the one just past the last cell, which
            // is the swap.
            if ((this.histCount == 1) && n == valid.cardinality())
            {
                // We swap
                this.hash ^= phashes[0];
                // colour flips here and again in advancePlayer while mover flips only once. After
                // player 1's opening stone colour and mover are both 2; the swap sets colour to 1,
                // and advancePlayer then leaves colour 2 with mover 1, so player 1 continues
                // placing colour 2 stones.
                this.colour ^= 3;
            }
            else
            {
                // Maps the index to a cell in the same ascending order generateActions lists them.
                final int cell = valid.nthSetBit(n);
                setCell(this.colour, cell);
                this.lastCell = cell;

                // advance the plane
                this.plane = this.plane >= 2 ? 0 : this.plane + 1;
            }

            // Checked before advancePlayer, so colour still names the stones just placed and
            // winner takes the mover who made them.
            checkWinner();
            advancePlayer();
            ++this.histCount;
            this.lastHashDelta = oldHash ^ this.hash;
            // Clears the cached move list, since the empty set, plane or turn has changed.
            this.resetActions();
        }

        /**
         * With twoMoves, plies 0 and 2 switch the turn but ply 1 does not. Player 1 therefore
         * places once, then player 2 places on plies 1 and 2, player 1 on plies 3 and 4, and so
         * on.
         */
        @Override
        protected void advancePlayer()
        {
            // we add an extra null move here, so each player gets two turns.
            if (this.twoMoves && (this.histCount & 1) != 0)
            {
                return;
            }

            this.lastPlayer = this.mover;
            // The old colour key is XORed out and the new one in, so the hash tracks the colour to
            // place. colour and mover flip together, so a difference made by a swap persists.
            this.hash ^= this.phashes[this.colour];
            this.colour ^= 3;
            this.mover ^= 3;
            this.hash ^= this.phashes[this.colour];
        }

        //-------------------------------------------------------------------------

        @Override
        public void applyActionOrIndex(final int n, final ActionInstance action)
        {
            // Only the index is used; the action object is ignored.
            applyNthAction(n);
        }

        @Override
        public final void applyAction(final ActionInstance ai)
        {
            throw new UnsupportedOperationException("use applyNthAction instead");
        }

        private void checkWinner()
        {
            // Tests the colour just placed, using that colour's start edge, goal edge and stones.
            if (checkWinner(this.context, this.side1[this.colour], this.side2[this.colour], this.board[this.colour]))
            {
                this.winner = this.mover;
                // The winner's key is XORed into the hash so terminal positions hash apart from
                // otherwise equal ones.
                this.hash ^= this.chashes[this.winner];
            }
        }

        /**
         * Seeds with the player's stones that lie on the start edge and expands that set across
         * the player's stones with accreteHex. It reports a win when the grown set touches any
         * goal-edge cell.
         */
        private static boolean checkWinner(final Context2D context, final IBitBoard2D start, final IBitBoard2D end, final IBitBoard2D plane)
        {
            final IBitBoard2D test = start.deepCopy();
            test.and(plane);

            BitBoard2DUtils.accreteHex(context, test, plane);

            return test.intersects(end);
        }

        //-------------------------------------------------------------------------

        @Override
        public String getPlayerName(final int who)
        {
            if (who == 1)
            {
                // Names reflect which colour each player holds, so both names change once a swap
                // has happened.
                return "Player 1 (" + (isSwap() ? "White" : "Black") + ")";
            }
            else
            {
                return "Player 2 (" + (isSwap() ? "Black" : "White") + ")";
            }
        }

        private boolean isSwap()
        {
            // True once a swap has left mover and colour out of step.
            if (this.mover != this.colour)
            {
                return true;
            }

            return false;
        }

        //-------------------------------------------------------------------------

        @Override
        public final List<Skin> skins()
        {
            final List<Skin> skins = super.skins();
            skins.add(new GoStoneSkin());
            return skins;
        }

        /**
         * Hue is index * 2 * PHI wrapped into [0, 1), drawn at full saturation and brightness 0.6;
         * index 0 gives hue 0.
         */
        private static final Color getExactColour(final int index)
        {
            float hue = (float) (index * 2 * Definitions.PHI);
            hue %= 1.f;
            final int rgb = Color.HSBtoRGB(hue, 1.f, 0.6f);
            return new Color(rgb);
        }

        @Override
        public final List<DrawableItem> drawables(final Object resolver)
        {
            final List<DrawableItem> drawables = super.drawables(resolver);

            // Labels every cell with the letter of its plane, so players can see where the current
            // plane allows moves.
            for (int pidx = 0; pidx < 3; ++pidx)
            {
                for (int cell = this.planes[pidx].nextSetBit(0); cell >= 0; cell = this.planes[pidx].nextSetBit(cell + 1))
                {
                    drawText(drawables, (Drawer) resolver, PLANE_NAMES[pidx], cell, getExactColour(pidx));
                }
            }

            for (int col = 1; col <= 2; ++col)
            {
                for (int cell = this.board[col].nextSetBit(0); cell >= 0; cell = this.board[col].nextSetBit(cell + 1))
                {
                    // Board index col is drawn with skin key col ^ 3, so board 1 uses key 2 and
                    // board 2 uses key 1.
                    drawables.add(new DrawableItem(cell, GoStoneSkin.key(col ^ 3)));
                }
            }

            return drawables;
        }

        @Override
        protected void drawText(final List<DrawableItem> result, final Drawer drawer, final String text, final int cell, final Color color)
        {
            // The key combines the text and colour, so each letter and colour pair is rendered
            // once per drawer and reused for every cell.
            final String key = text + "#" + color.getRGB();

            if (!drawer.containsKey(key))
            {
                // Images use 90% of the cell; for example, a cell size of 40 gives 36.
                final int cellSize = drawer.cellSize() * 9 / 10;

                BufferedImage img1 = FontUtilities.createTextImage(text, 1.0, Color.WHITE, cellSize, cellSize);
                // A white copy shifted up and left by 2 and a black copy shifted down and right by
                // 2 frame the coloured face, which is centred.
                drawer.add(key + ".hi", new ImageSet(-img1.getWidth() / 2 - 2, -img1.getHeight() / 2 - 2, 16, img1));
                img1 = FontUtilities.createTextImage(text, 1.0, Color.BLACK, cellSize, cellSize);
                drawer.add(key + ".lo", new ImageSet(-img1.getWidth() / 2 + 2, -img1.getHeight() / 2 + 2, 16, img1));
                img1 = FontUtilities.createTextImage(text, 1.0, color, cellSize, cellSize);
                drawer.add(key + ".f", new ImageSet(-img1.getWidth() / 2, -img1.getHeight() / 2, 16, img1));
            }

            // Three items per cell, with the face added after the two offset copies.
            result.add(new DrawableItem(cell, key + ".hi"));
            result.add(new DrawableItem(cell, key + ".lo"));
            result.add(new DrawableItem(cell, key + ".f"));
        }

        //-------------------------------------------------------------------------

        @Override
        public int[] getOwnedPieceCounts()
        {
            // Index 0 stays 0; only the two colours have stones.
            final int[] counts = new int[3];
            counts[1] = this.board[1].cardinality();
            counts[2] = this.board[2].cardinality();
            return counts;
        }

        //-------------------------------------------------------------------------

        @Override
        public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
        {
            Random r = HashGenerator.classRng(getClass());
            // A piece key for each piece and cell, a key per player, and playerDim + 2 keys
            // indexed by the winner.
            this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
            this.phashes = HashGenerator.hashArray1D(r, playerDim);
            this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
        }

        //-------------------------------------------------------------------------

        @Override
        public void nullMove()
        {
            // Goes through advancePlayer, so under twoMoves a null move on an odd ply also keeps
            // the same player to move.
            advancePlayer();
            ++this.histCount;
            this.resetActions();
        }

        //-------------------------------------------------------------------------

    }
