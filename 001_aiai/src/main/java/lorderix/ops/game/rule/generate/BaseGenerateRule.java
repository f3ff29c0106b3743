package lorderix.ops.game.rule.generate;

import aiai.core.graphics.AgentColour;
import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

import lorderix.agent.Agent;
import lorderix.ops.game.rule.BaseRule;
import lorderix.world.piece.Piece;

/**
 * A GenerateActions is a {@link BaseRule} which is used to
 * generate the actions which are relevant to the game.
 *
 *
 */
public abstract class BaseGenerateRule extends BaseRule {

    /*
     * Possible types of owner of the piece
     */
    protected enum OwnerTypes {
        /**
         * The mgl description strings are matched case-insensitively, so "Current" and "CURRENT"
         * both select CURRENT.
         */
        ANY("any"),
        CURRENT("current"),
        NAMED("named");

        final String mglDescription;
        OwnerTypes(final String mglDescription) {
            this.mglDescription = mglDescription;
        }

        static OwnerTypes typeForDescription(final String mglValue) {
            for (final OwnerTypes type : values()) {
                if (type.mglDescription.equalsIgnoreCase(mglValue)) return type;
            }
            // Returns null rather than throwing; getOwnerType turns that null into the error.
            return null;
        }
    }


    /**
     * Read from the "addNextActorAction" key, defaulting to true; when set, the generated actions
     * are followed by a next-player action.
     */
    protected boolean addNextActorAction;

    /**
     * Simplified initialisation so it only has to extract the params.
     * @param resolver
     * @param mgl
     */
    @Override
    public void init(final Object resolver, final Object mgl) {
        super.init(resolver, mgl);
        // Passes the full defaults map so a missing key falls back to true, or to a subclass's
        // override of mglDefaults.
        this.addNextActorAction = JSONUtilities.findBoolean(mgl, "addNextActorAction", mglDefaults());
    }


    /**
     * Sets up parameters for this rule. Subclasses may override this method
     * to define their own parameters, but they should be sure to check the
     * values in the super's map before re-setting the values.
     *
     * @return
     */
    @Override
    public Map<String,Object> mglDefaults()	{
        // Subclasses call this first and add their own keys, so the base key is always present in
        // their defaults.
        final Map<String,Object> map = super.mglDefaults();

        // addNextActorAction
        map.put("addNextActorAction", true);

        return map;
    }

    @Override
    public String describeMe() {
        return JSONUtilities.stringObject(
                JSONUtilities.stringKV("type", "generate rule"),
                JSONUtilities.stringKV("name", this.getClass().getCanonicalName()),
                JSONUtilities.stringKV("return", "actions"),
                JSONUtilities.stringKV("params", JSONUtilities.objectDetail(mglDefaults()))
                );
    }


    /**
     * Support method which determines whether the owning agent for the possible action is
     * the current agent ({@link OwnerTypes#CURRENT}), a named agent ({@link OwnerTypes#NAMED}) or
     * something else.
     *
     * See {@link #getPlayerId(Object, Map, List)} if you are using one of the {@link OwnerTypes#NAMED}
     * types.
     *
     * @param defn
     * @param defaults
     * @return
     */
    protected static OwnerTypes getOwnerType(final Object defn, final Map<String, Object> defaults) {
        // With no "ownerType" in the definition, the defaults map supplies the value, so an
        // unknown or missing default also throws below.
        final String mglType = JSONUtilities.findString(defn, "ownerType", defaults);
        final OwnerTypes ownerType = OwnerTypes.typeForDescription(mglType);
        // An unmatched description fails at init time rather than when moves are generated.
        if (ownerType == null) throw new UnsupportedOperationException("Unrecognised owner type "+mglType);
        return ownerType;
    }


    /**
     * See {@link #getOwnerType(Object, Map)}.
     *
     * @param defn
     * @param defaults
     * @param agents
     * @return
     */
    protected static int getPlayerId(final Object defn, final Map<String, Object> defaults, final List<Agent> agents) {
        final String ownerName = JSONUtilities.findString(defn, "who", defaults);
        // The owner id is the colour's board index, not a position in the agents list.
        final int ownerId = AgentColour.forName(ownerName).boardIndex;
        //TODO check that the agent is valid (playing in this game)
        return ownerId;
    }


    /**
     * Gets the piece type from the definition being parsed. If it is missing then
     * null is returned.
     *
     * @param defn
     * @param defaults
     * @return
     */
    @SuppressWarnings("unchecked")
    protected static Class<? extends Piece> getPiece(final Object defn, final Map<String, Object> defaults) {
        // A null result means no piece filter; MovesForPiece then accepts every generator.
        final String pieceName = JSONUtilities.findString(defn, "pieceType", defaults);
        if (pieceName != null) {
            // The class is looked up through the system class loader, so the name must be a fully
            // qualified class visible to it.
            final ClassLoader loader = ClassLoader.getSystemClassLoader();
            try {
                return (Class<? extends Piece>) loader.loadClass(pieceName);
            } catch (final ClassNotFoundException e) {
                throw new IllegalArgumentException("Cannot create class of type " + pieceName, e);
            }
        }
        return null;
    }
}
