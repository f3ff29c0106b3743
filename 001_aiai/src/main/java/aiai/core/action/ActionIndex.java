package aiai.core.action;

/**
 * Constants used to name actions for a more or less [game]-independent architecture.
 * <p>
 * Games may define their own local actions but if
 * they are shared between game, their indices must be defined here.
 */
public final class ActionIndex {

    // Shared actions
    public static final int ADD = 0;
    public static final int TRANSLATE = 1;
    public static final int REMOVE = 2;

    public static final int SWAP_SIDES = 3;
    public static final int PASS_FORCED = 4;
    public static final int PASS_VOLUNTARY = 5;
    public static final int PASS_GENERIC = 6;

    public static final int JUMP_CAPTURE = 7;
    public static final int REPLACEMENT_CAPTURE = 8;
    public static final int EXCHANGE = 9;
    public static final int CAPTURE = 10;
    public static final int CHANGE_OWNER = 11;

    public static final int COMPOSITE = 12;

    public static final int OPTION = 13;
    public static final int MODIFY = 14;
    public static final int CHANGE_VALUE = 15;
    public static final int CHOOSE_SIDES = 16;

    // 'GENERIC' actions are custom to undefined games
    public static final int GENERIC_1 = 100;
    public static final int GENERIC_2 = 101;
    public static final int GENERIC_3 = 102;
    public static final int GENERIC_4 = 103;
    public static final int GENERIC_5 = 104;
    public static final int GENERIC_6 = 105;
    public static final int GENERIC_7 = 106;

    // get lowest free integer value here before adding: 17
}
