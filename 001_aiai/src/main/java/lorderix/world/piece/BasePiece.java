/*
 * BasePiece holds the state shared by the pieces here: a name, owner, cell, unique id, image set,
 * skin and a string-keyed property map, with plain accessors over them. Subclasses supply hash().
 * hashInCell and hashWithOwner reuse hash() by briefly swapping the cell or owner field, and the
 * static helpers build the owner-by-cell tables of random keys that subclasses keep. Action
 * generation is empty here, so hasActions is false unless addActions is overridden. Drawing asks
 * skin() for display keys and places them on the piece's own cell.
 */
package lorderix.world.piece;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.GenericFactory;
import aiai.core.domain.game.Game;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.piece.PieceSkin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import lorderix.Stateful;
import lorderix.action.ActionGenerator;
import lorderix.world.board.Board;

public abstract class BasePiece implements Piece, Stateful, ActionGenerator {
    protected String name = "Unknown";
    protected int owner = 0;
    protected int cell = -1;
    protected int id = -1;
    protected ImageSet imageSet = null;
    protected final Map<String, Object> map = new HashMap<>();
    protected PieceSkin renderer = null;

    /**
     * Create the piece.
     * 
     * @param newName the piece name
     */
    public BasePiece(String newName) {
        name = newName;
    }

    /**
     * The copy shares the image set and skin objects. The property map is a new map, so adding
     * keys to the copy leaves the source alone, though the values themselves are shared.
     */
    public BasePiece(BasePiece target) {
        this.name = target.name;
        this.id = target.id;
        this.cell = target.cell;
        this.owner = target.owner;
        this.imageSet = target.imageSet;
        this.renderer = target.renderer;
        this.map.putAll(target.map);
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        // A missing "who" key leaves the owner at -1.
        owner = getOwnerId(resolver, json, "who");
        Object drawOverride =  JSONUtilities.searchValueForKey(json, "renderer");   
        if (drawOverride != null) {
            renderer = (PieceSkin) GenericFactory.instance(resolver, drawOverride, null, null);
        }
    }
    
    /**
     * Reads key from the JSON. A number is used directly as the owner id, a string is looked up as
     * a colour name and its board index is used, and an absent value gives -1.
     */
    protected static final int getOwnerId(Object resolver, Object json, String key) {
        Object pid = JSONUtilities.searchValueForKey(json, key);
        int owner = -1;
        if (pid instanceof Number) {
            owner = ((Number)pid).intValue();
        } else  if (pid != null) {
            owner = AgentColour.forName((String)pid).boardIndex;
        }
        return owner;
    }

    @Override
    public Map<String, Object> mglDefaults() {
        Map<String, Object> defaults = new HashMap<>();
        // The default of -1 matches what getOwnerId returns when "who" is absent.
        defaults.put("who", -1);
        return defaults;
    }

    @Override
    public String describeMe() {
        return JSONUtilities.stringObject(
            JSONUtilities.stringKV("type", "piece"),
            JSONUtilities.stringKV("name", getClass().getCanonicalName()),
            JSONUtilities.stringKV("initParams", JSONUtilities.objectDetail(mglDefaults()))
        );
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public int owner() {
        return owner;
    }

    @Override
    public void setOwner(int who) {
        this.owner = who;
    }

    @Override
    public int cell() {
        return cell;
    }

    @Override
    public void setCell(Board board, int newCell) {
        this.cell = newCell;
    }

    @Override
    public ImageSet imageSet() {
        return this.imageSet;
    }

    @Override
    public void setImageSet(ImageSet imgSet) {
        this.imageSet = imgSet;
    }

    @Override
    public int uid() {
        return id;
    }

    @Override
    public void setUid(int newUid) {
        this.id = newUid;
    }
    
    /**
     * Fills a throwaway list through addActions and reports whether anything was added, so each
     * call costs a full generation; Disc and DraughtsMan override it with cheaper tests.
     */
    @Override
    public boolean hasActions(Domain resolver) {
        Game mover = (Game) resolver;
        List<ActionInstance> actions = new ArrayList<>();
        this.addActions(actions, mover);
        return !actions.isEmpty();
    }

    @Override
    public void setBoardProperties(Game mover) {
    }

    @Override
    public void addActions(List<ActionInstance> actions, Domain resolver) {
    }

    @Override
    public String abbreviation() {
        // Uses the initial of the fully qualified name, so a class in package "lorderix" gives "m".
        return getClass().getName().substring(0, 1);
    }

    @Override
    public Object getProperty(String key) {
        return map.get(key);
    }

    @Override
    public void setProperty(String key, Object value) {
        map.put(key, value);
    }

    protected static final long[][] newOwnerCellHash(int maxPlayerId, int numCells) {
        // One more row than maxPlayerId is allocated, but only rows 0 to maxPlayerId-1 get random
        // keys; with maxPlayerId 3 and 9 cells the result is 4 rows of 9, with rows 0 to 2 filled.
        long[][] hashes = new long[maxPlayerId + 1][numCells];
        for (int p = 0; p < maxPlayerId; p++) {
            for (int c = 0; c < numCells; c++) {
                hashes[p][c] = ThreadLocalRandom.current().nextLong();
            }
        }
        return hashes;
    }

    /**
     * The table grown to at least maxPlayerId owners and numCells cells, keeping every key the old
     * one had, so hashes already made with it stay valid; a null table gives a new one.
     */
    protected static final long[][] grownOwnerCellHash(long[][] old, int maxPlayerId, int numCells) {
        if (old == null)
            return newOwnerCellHash(maxPlayerId, numCells);
        // Example: a 4-row by 9-cell table grown to 4 owners and 16 cells becomes
        // newOwnerCellHash(max(4,3), max(16,9)), which is 5 rows by 16. Rows 0 to 2 then take the
        // old keys in their first 9 columns.
        long[][] hashes = newOwnerCellHash(Math.max(maxPlayerId, old.length - 1), Math.max(numCells, old[0].length));
        // The old table's last row was never filled, so it is not copied.
        for (int p = 0; p < old.length - 1; p++)
            System.arraycopy(old[p], 0, hashes[p], 0, old[p].length);
        return hashes;
    }

    @Override
    public long hashInCell(int testCell) {
        // Gives the hash as if the piece sat on testCell without copying the piece: the cell field
        // is swapped in for the call to hash() and then put back.
        int save = cell;
        cell = testCell;
        long result = hash();
        cell = save;
        return result;
    }

    @Override
    public long hashWithOwner(int testOwner) {
        // Uses the same swap as hashInCell, on the owner field instead.
        int save = owner;
        owner = testOwner;
        long result = hash();
        owner = save;
        return result;
    }

    @Override
    public PieceSkin skin() {
        // An explicit renderer wins. Otherwise a piece that is itself a PieceSkin draws itself,
        // and any other piece has no skin.
        if (renderer != null) {
            return renderer;
        }
        if (this instanceof PieceSkin) {
            return (PieceSkin) this;
        }
        return null;
    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = new ArrayList<>();
        if (skin() != null) {
            skins.add(skin());
        }
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int who, Object resolver) {
        List<DrawableItem> results = new ArrayList<>();
        String[] keys = skin().displayKeys(this);
        // The keys are fetched even for a piece off the board (cell below zero), but such a piece
        // yields an empty list.
        if (cell >= 0) {
            for (String key : keys) {
                results.add(new DrawableItem(cell, key));
            }
            return results;
        }
        return results;
    }
}
