/*
 * Ball is a piece whose single instance draws a ball on every cell its owner holds. Its hash comes
 * from an owner-by-cell table of random keys that all Balls share. init sets a default skin and
 * grows that table to fit the game's agents and board, and it must run before hash can be used.
 */
package lorderix.world.piece;

import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.utility.FactoryException;

import java.util.ArrayList;
import java.util.List;

import lorderix.Stateful;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

import world.piece.skin.BallSkin;

/**
 * Defines a very simple game piece: a Ball.
 */
public class Ball extends BasePiece {

    static long[][] hashes;

    public Ball() {
        super("piece.Ball");
    }

    public Ball(Ball other) {
        super(other);
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        if (renderer == null) {
            renderer = new BallSkin();
        }

        int maxPlayerId = ((Game) resolver).numAgents() + 1;
        int numCells = ((Game) resolver).topology().cellCount();

        // The table only ever grows, and grownOwnerCellHash keeps the earlier keys, so a later
        // game with more agents or cells leaves hash values already made unchanged.
        if (hashes == null || hashes.length < maxPlayerId || hashes[0].length < numCells) {
            hashes = grownOwnerCellHash(hashes, maxPlayerId, numCells);
        }
    }

    @Override
    public Stateful deepCopy() {
        return new Ball(this);
    }

    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int who, Object resolver) {
        List<DrawableItem> results = new ArrayList<>();
        MglGame mover = (MglGame) resolver;
        Board board = mover.board();
        if (board == null) {
            return results;
        }
        int numCells = mover.topology().cellCount();
        for (int cellId = 0; cellId < numCells; cellId++) {
            // A cell is drawn when its owner matches this Ball's owner and it is either empty or
            // holds a Ball; owned cells holding any other piece are skipped.
            if (board.cellOwner(cellId) == owner) {
                Piece p = board.pieceAt(cellId);
                if (p == null || p instanceof Ball) {
                    results.add(new DrawableItem(cellId, BallSkin.key(owner)));
                }
            }
        }
        return results;
    }

    @Override
    public String abbreviation() {
        return "";
    }

    @Override
    public long hash() {
        return hashes[owner][cell];
    }
}
