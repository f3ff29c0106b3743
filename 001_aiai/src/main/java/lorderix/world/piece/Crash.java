/*
 * Crash is a piece whose hash depends only on its cell, drawn from a table of random keys shared
 * by all Crash pieces. init sets a default skin, and when the board has more cells than the table
 * it replaces the whole table with fresh keys rather than keeping the old ones.
 */
package lorderix.world.piece;

import aiai.core.domain.game.Game;
import aiai.core.utility.FactoryException;

import java.util.concurrent.ThreadLocalRandom;

import lorderix.Stateful;

import world.piece.skin.CrashSkin;

public class Crash extends BasePiece {

    static long[] hashes;

    public Crash() {
        super("piece.Crash");
    }
    
    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);

        if (renderer == null) {
            renderer = new CrashSkin();
        }
        
        int numCells = ((Game) resolver).topology().cellCount();

        if (hashes == null || hashes.length < numCells) {
            hashes = new long[numCells];
            for (int c = 0; c < numCells; c++) {
                hashes[c] = ThreadLocalRandom.current().nextLong();
            }
        }
    }

    /**
     * This constructor places the piece directly without calling init, so hash() depends on an
     * earlier init having built the table.
     */
    public Crash(int newCell, int newOwner, int newId) {
        super("piece.Wall");
        if (renderer == null) {
            renderer = new CrashSkin();
        }

        cell = newCell;
        owner = newOwner;
        id = newId;
    }

    public Crash(Crash other) {
        super(other);
    }

    @Override
    public Stateful deepCopy() {
        return new Crash(this);
    }
    
    @Override
    public long hash() {
        return hashes[cell];
    }
}
