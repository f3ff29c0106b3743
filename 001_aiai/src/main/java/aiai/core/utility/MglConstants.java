/*
 * Collects the fixed strings that name settings, metadata fields, rule elements, search options
 * and GUI switches, so other code can refer to a field such as CONFIG instead of spelling out
 * "config" each time. The class holds no state and no methods. Every member is a public static
 * final constant, and all but one are Strings paired with a FieldDescription annotation whose desc
 * text records the intended use. Because the values are compile-time constants, Java copies them
 * into each class that reads them, so a changed value takes effect there only after that class is
 * recompiled.
 */
package aiai.core.utility;

/**
 * CONVENIENT STRING CONSTANTS FOR LORDERIX UTILS.
 * Tagged with meta-information about what they are used for.
 */
public class MglConstants
{
    /**
     * The value is a dotted package path with no trailing dot, so joining it to a simple class
     * name needs a separator: CLASS_PREFIX + "." + "Go" gives "core.domain.game.Go".
     */
    @FieldDescription (desc="Class location, e.g. \"aiai.core.domain.game\"")
    public final static String  CLASS_PREFIX         = "core.domain.game";
    
    @FieldDescription (desc="Class to load, used in various contexts")
    public final static String  CLASS         = "class";
    
    @FieldDescription (desc="Configuration object")
    public final static String  CONFIG        = "config";
    
    /**
     * Most values here are lowercase or camelCase, and String.equals is case-sensitive, so
     * "Extends" or "EXTENDS" would not match this value.
     */
    @FieldDescription (desc="File to load and extend with the contents of this file")
    public final static String  EXTENDS       = "extends";
        
    @FieldDescription (desc="Domain details go here")
    public final static String  DETAIL       = "detail";
    
    /**
     * NAME through IMPLEMENTOR_EMAIL name descriptive text about a game, such as its author,
     * publisher and links; none of them carries a numeric meaning.
     */
    @FieldDescription (desc="Name of game.")
    public final static String  NAME          = "name";
    
    @FieldDescription (desc="Author / Game Designer / Inventor")
    public final static String  AUTHOR        = "author";
    
    @FieldDescription (desc="Description / game summary")
    public final static String  DESCRIPTION   = "description";
    
    @FieldDescription (desc="Instructions - how to play the game.")
    public final static String  INSTRUCTIONS  = "instructions";
        
    @FieldDescription (desc="Implemented by - who wrote this code!")
    public final static String  IMPLEMENTOR  = "implementor";
        
    @FieldDescription (desc="Where to find more information on the game")
    public final static String  URL           = "url";

    @FieldDescription (desc="Board game geek entry")
    public final static String  BGG_URL           = "bgg_url";
    
    @FieldDescription (desc="Artist")
    public final static String  ARTIST           = "artist";
    
    @FieldDescription (desc="Artist URL")
    public final static String  ARTIST_URL           = "artist_url";
    
    @FieldDescription (desc="Who makes it?")
    public final static String  PUBLISHER           = "publisher";
    
    @FieldDescription (desc="Where to buy?")
    public final static String  PUBLISHER_URL           = "publisher_url";
    
    @FieldDescription (desc="Implementor web site")
    public final static String  IMPLEMENTOR_URL           = "implementor_url";
    
    @FieldDescription (desc="Implementor email")
    public final static String  IMPLEMENTOR_EMAIL           = "implementor_email";
    
    /**
     * The identifier and its value differ: the string is "implementationDetails", so a search for
     * the stored name must use that text, not "notes".
     */
    @FieldDescription (desc="Implementation details / liner notes")
    public final static String  NOTES         = "implementationDetails";
    
    /**
     * Mixed case with an underscore, unlike the camelCase values around it; the exact spelling
     * "AiAi_version" must be kept when comparing.
     */
    @FieldDescription (desc="Version of AI this file is written for")
    public final static String  AI_VERSION    = "AiAi_version";
    
    @FieldDescription (desc="Historical information about a game")
    public final static String  HISTORY    = "history";
    
    @FieldDescription (desc="Controls/GUI information")
    public final static String  CONTROLS    = "controls";
    
    /**
     * CATEGORY_PLAY through CATEGORY_COMPONENTS below name the kinds of category that sit under
     * this list; each value is a single lowercase word.
     */
    @FieldDescription (desc="List of categories, used for game categorisation")
    public final static String  CATEGORIES    = "categories";
    
    @FieldDescription (desc="Play category")
    public final static String  CATEGORY_PLAY    = "play";
    
    @FieldDescription (desc="Project GIPF, traditional, you get the idea")
    public final static String  CATEGORY_FAMILY    = "family";
    
    @FieldDescription (desc="Mechanical elements of the game")
    public final static String  CATEGORY_MECHANISM    = "mechanism";
    
    @FieldDescription (desc="Implementation type(s) - AB, UCT")
    public final static String  CATEGORY_IMPLEMENTATION    = "implementation";
    
    @FieldDescription (desc="Physical elements of the game, e.g. dice")
    public final static String  CATEGORY_COMPONENTS    = "components";
    
    @FieldDescription (desc="Beginner, Standard, Advanced")
    public final static String  SKILL_LEVEL    = "skillLevel";
    
    /**
     * The identifier says MGL_PARAMS but the value is "parameters", so the two spellings must not
     * be confused when matching text.
     */
    @FieldDescription (desc="Parameters - allow users to control game settings on game load")
    public final static String  MGL_PARAMS     = "parameters";
    
    @FieldDescription (desc="Heuristics top-level element")
    public final static String  HEURISTICS     = "heuristics";
    
    /**
     * Only the name "explore" is held here; the 0.7 in the description is a typical setting, not a
     * value stored anywhere in this class.
     */
    @FieldDescription (desc="Search/weight given to exploration (vs exploitation), 0.7 being the standard")
    public final static String  EXPLORATION_VALUE     = "explore";
    
    @FieldDescription (desc="ACT Search-specific parameter.")
    public final static String  ACT_A_WEIGHT = "actWeightA";
    
    @FieldDescription (desc="ACT Search-specific parameter.")
    public final static String  ACT_V_WEIGHT = "actWeightV";
    
    /**
     * The description makes -1 the sentinel for no cap, so a reader of this setting must treat -1
     * as unlimited rather than as a count.
     */
    @FieldDescription (desc="Maximum number of iterations, or -1 for unlimited.")
    public final static String  SEARCH_ITERATIONS     = "maxIterations";

    @FieldDescription (desc="Maximum search depth (minimax).")
    public final static String  SEARCH_DEPTH     = "searchDepth";
    
    /**
     * The value names the unit: the setting is counted in seconds, so a two-minute search is 120,
     * and -1 again stands for no limit.
     */
    @FieldDescription (desc="Search duration, or -1 for unlimited.")
    public final static String  SEARCH_DURATION     = "maxSearchSecs";

    /**
     * SEARCH_EXIT_EARLY_TIME and SEARCH_EXIT_EARLY_SCORE are two separate switches, one tied to
     * the time left for another pass and one to a clearly lost game, so each has its own name and
     * can be set apart from the other.
     */
    @FieldDescription (desc="True if the search should exit early (not enough time for another pass).")
    public final static String  SEARCH_EXIT_EARLY_TIME     = "exitEarlyOnTime";

    @FieldDescription (desc="True if the search should exit early (game clearly lost).")
    public final static String  SEARCH_EXIT_EARLY_SCORE     = "exitEarlyOnScore";
    
    /**
     * With 1 a leaf is expanded on its first visit; with 3 it must be visited three times before
     * children are added, which keeps fewer nodes in memory.
     */
    @FieldDescription (desc="Number of visits before expanding a leaf node. Use 1 unless memory is a problem.")
    public final static String  VISITS_BEFORE_EXPANSION     = "visitsBeforeExpansion";
    
    /**
     * The description gives meaning to values above 1 and below -1, so the sign matters and this
     * setting cannot be read as a plain positive count.
     */
    @FieldDescription (desc="Number of simulations per visit. 1 is best unless (a) memory is limited (use > 1), (b) simulations are much cheaper than traversing the tree (use > 1), (c) simulations tend to end in draws (use < -1)")
    public final static String  SIMULATIONS_PER_VISIT     = "simulationsPerVisit";
    
    /**
     * The described choices are the three names below; "UCB" is upper case while "visits" and
     * "score" are lower case.
     */
    @FieldDescription (desc="After search, method of move selection (by visits or by score).")
    public final static String  ROOT_SELECTION     = "rootSelection";
    
    /**
     * "visits" is also the value of COMBINE_BY_VISITS, and "score" is shared by ROOT_SELECT_SCORE
     * and COMBINE_BY_SCORE, so a value alone does not say which setting it came from; read it
     * together with ROOT_SELECTION or COMBINE_METHOD.
     */
    @FieldDescription (desc="Select move with most visits.")
    public final static String  ROOT_SELECT_VISITS = "visits";

    @FieldDescription (desc="Select move with best score (default).")
    public final static String  ROOT_SELECT_SCORE = "score";

    @FieldDescription (desc="Select move with best UCB value.")
    public final static String  ROOT_SELECT_UCB = "UCB";
    
    /**
     * A negative setting counts back from the threads available: with 8 available, -2 asks for 6
     * threads and -1 for 7.
     */
    @FieldDescription (desc="Number of threads; a negative number N is {threads available}-N.")
    public final static String  NUM_THREADS     = "numThreads";
    
    @FieldDescription (desc="List of searches.")
    public final static String  SEARCHES = "searches";
    
    @FieldDescription (desc="List of settings for a search.")
    public final static String  SEARCH = "search";
    
    /**
     * Takes one of COMBINE_BY_VOTE, COMBINE_BY_VISITS or COMBINE_BY_SCORE below, which apply when
     * several searches run in parallel.
     */
    @FieldDescription (desc="Parallel search - method of combining votes.")
    public final static String  COMBINE_METHOD = "combineMethod";

    @FieldDescription (desc="Combine multiple parallel searches by voting.")
    public final static String  COMBINE_BY_VOTE = "vote";

    @FieldDescription (desc="Combine multiple parallel searches by counting visits.")
    public final static String  COMBINE_BY_VISITS = "visits";

    @FieldDescription (desc="Combine multiple parallel searches by best score.")
    public final static String  COMBINE_BY_SCORE = "score";

    /**
     * In a combined search, a depth of 2 would mean descending two levels before Monte Carlo
     * expansion starts.
     */
    @FieldDescription (desc="Combined search - descent to what depth before monte carlo expansion.")
    public final static String  DEPTH_BEFORE_MC = "depthBeforeMC";
    
    /**
     * Starts with a capital letter, unlike most values here, so the exact text "NumberOfRounds"
     * must be used.
     */
    @FieldDescription (desc="Number of games played when comparing AIs or analysing games.")
    public final static String  NUMBER_OF_ROUNDS = "NumberOfRounds";
    
    @FieldDescription (desc="Filter for powers when comparing AIs or analysing Santorini.")
    public final static String  POWER_FILTER = "powerFilter";
    
    /**
     * With a setting of 100, a node visited 100 times gives RAVE and UCT values equal weight.
     */
    @FieldDescription (desc="Number of visits before RAVE and UCT values have equal weight.")
    public final static String  RAVE_WEIGHT     = "raveWeight";
    
    @FieldDescription (desc="Lambda (decay) value used for Temporal Difference (TD) learning")
    public final static String  TD_LAMBDA = "tdLambda";
    
    /**
     * The setting is an exponent, not a count: 20 means 2^20 = 1,048,576 entries, and raising it
     * by 1 doubles the table.
     */
    @FieldDescription (desc="Size of hash table (2^n)")
    public final static String  HASH_TABLE_SIZE = "hashTableSize";
    
    @FieldDescription (desc="Variant of an existing game")
    public final static String  VARIANT     = "variant";
    
    /**
     * EXPERIMENTAL through PLACEHOLDER are status words for a game or file; all are single
     * lowercase words except PERFORMANCE, whose value is "slowPerformance".
     */
    @FieldDescription (desc="Experimental code - not stable/for release")
    public final static String  EXPERIMENTAL   = "experimental";
    
    @FieldDescription (desc="Broken code - not stable/for release")
    public final static String  BUGGED   = "bugged";
    
    @FieldDescription (desc="Embargoed code - not for release, usually because no permission granted")
    public final static String  EMBARGOED   = "embargoed";

    @FieldDescription (desc="Lorderix file (no extra java code)")
    public final static String  LORDERIX   = "lorderix";

    @FieldDescription (desc="External file (not part of the standard code base)")
    public final static String  EXTERNAL   = "external";

    @FieldDescription (desc="Abstract game - cannot be loaded")
    public final static String  ABSTRACT   = "abstract";

    @FieldDescription (desc="Slow performance, not suitable for automated testing")
    public final static String  PERFORMANCE   = "slowPerformance";

    @FieldDescription (desc="Placeholder - used to link to another file elsewhere")
    public final static String  PLACEHOLDER   = "placeholder";
    
    @FieldDescription (desc="Continue to exploit if above a certain threshold")
    public final static String  EXPLOIT_SCORE_THRESHOLD = "exploitScoreThreshold";
    
    /**
     * BOARD groups the size and shape settings that follow it.
     */
    @FieldDescription (desc="Board parameters.")
    public final static String  BOARD         = "board";
    
    /**
     * SIZE gives one number for the board; when COLS or ROWS are set, the description says they
     * take precedence over it.
     */
    @FieldDescription (desc="Board size,overridden by rows and columns.")
    public final static String  SIZE          = "size";

    @FieldDescription (desc="Board size override, when the player has been meddling!")
    public final static String  SIZE_OVERRIDE          = "sizeOverride";

    @FieldDescription (desc="Number of columns.")
    public final static String  COLS          = "cols";

    @FieldDescription (desc="Number of rows.")
    public final static String  ROWS          = "rows";

    @FieldDescription (desc="Number of levels/board height.")
    public final static String  LVLS          = "lvls";

    @FieldDescription (desc="Distance to chop from bottom left corner (hex boards, usually).")
    public final static String  CHOP_BL          = "chopBL";

    @FieldDescription (desc="Distance to chop from top right corner (hex boards, usually).")
    public final static String  CHOP_TR          = "chopTR";

    @FieldDescription (desc="Topology - board connections, etc")
    public final static String  TOPOLOGY      = "topology";
        
    /**
     * TRACK_EMPTIES through GROUP_LIBERTIES are switches for optional bookkeeping; TRACK_GROUPS is
     * described as off unless set.
     */
    @FieldDescription (desc="Track empty spaces? (optimisation).")
    public final static String  TRACK_EMPTIES      = "trackEmpties";
    
    @FieldDescription (desc="Track groups? (off by default)")
    public final static String  TRACK_GROUPS      = "trackGroups";
    
    @FieldDescription (desc="Track pieces?")
    public final static String  TRACK_PIECES      = "trackPieces";
    
    @FieldDescription (desc="Track connections only in certain directions?")
    public final static String  GROUP_DIRECTIONS      = "groupDirections";

    @FieldDescription (desc="Track liberties only in certain directions?")
    public final static String  GROUP_LIBERTIES      = "groupLiberties";
    
    /**
     * The skin and board background colours below come in Hi/Lo pairs for high and low tones,
     * matching COLOUR_HI and COLOUR_LO further down.
     */
    @FieldDescription (desc="Graphical board/piece representation.")
    public final static String  SKIN          = "skin";
    
    @FieldDescription (desc="Graphical board/piece representation - size of border around board.")
    public final static String  SKIN_MARGIN   = "skinMargin";
    
    @FieldDescription (desc="Graphical board/piece representation - felt background colour (high tones).")
    public final static String  SKIN_BACKGROUND_HI          = "skinBackgroundHi";

    @FieldDescription (desc="Graphical board/piece representation - felt background colour (low tones).")
    public final static String  SKIN_BACKGROUND_LO          = "skinBackgroundLo";
    
    @FieldDescription (desc="Graphical board/piece representation - board colour (high tones).")
    public final static String  BOARD_BACKGROUND_HI         = "boardBackgroundHi";

    @FieldDescription (desc="Graphical board/piece representation - board colour (low tones).")
    public final static String  BOARD_BACKGROUND_LO         = "boardBackgroundLo";

    /**
     * This limit and GAME_MOVE_LIMIT below both use -1 for no limit; this one bounds a random
     * playout, while the game limit ends a real game as a draw once reached.
     */
    @FieldDescription (desc="Number of moves to apply in a random playout before giving up. Unless loops are possible, -1 is a good value")
    public final static String  PLAYOUT_MOVE_LIMIT     = "playoutMoveLimit";
    
    @FieldDescription (desc="Number of moves from start of game before declaring it a draw, -1 is a good value")
    public final static String  GAME_MOVE_LIMIT     = "gameMoveLimit";
    
    @FieldDescription (desc="List of board layers, with settings")
    public final static String  BOARD_LAYERS     = "boardLayers";
    
    /**
     * X_OFFSET through ANGLE place one layer from BOARD_LAYERS; width and height are relative to
     * the play area, so 0.5 would be half of it, and the angle turns clockwise.
     */
    @FieldDescription (desc="X Offset from main board")
    public final static String  X_OFFSET     = "xOff";

    @FieldDescription (desc="Y Offset from main board")
    public final static String  Y_OFFSET     = "yOff";

    @FieldDescription (desc="Width (relative to play area)")
    public final static String  WIDTH     = "width";

    @FieldDescription (desc="height (relative to play area)")
    public final static String  HEIGHT     = "height";

    @FieldDescription (desc="Rotation (clockwise)")
    public final static String  ANGLE     = "angle";
    
    @FieldDescription (desc="Colour (lowlight)")
    public final static String  COLOUR_LO     = "colourLo";

    @FieldDescription (desc="Colour (highlight)")
    public final static String  COLOUR_HI     = "colourHi";
    
    @FieldDescription (desc="Table Type")
    public final static String  TABLE_TYPE     = "tableType";

    @FieldDescription (desc="Sides (for connection games)")
    public final static String  SIDES     = "sides";
    
    @FieldDescription (desc="Line thickness")
    public final static String  THICKNESS     = "thickness";

    @FieldDescription (desc="Ordered list of colours")
    public final static String  COLOURS     = "colours";

    /**
     * A true value selects a boundary-based grid and false the centre-based alternative, so the
     * setting has exactly two meanings.
     */
    @FieldDescription (desc="True if grid is boundary based (alternative is centre based)")
    public final static String  GRID_BOUNDARIES     = "boundaries";
    
    @FieldDescription (desc="If present, allow wins by reaching goal area (game-dependant).")
    public final static String  USE_GOALS = "useGoals";

    /**
     * Kept apart from RUNTIME_RANDOM_SEED: this seed fixes a random setup so a saved game can be
     * restored, while the other repeats random choices made during play.
     */
    @FieldDescription (desc="Random seed, for saving and restoring games with random setup or other non-deterministic elements.")
    public final static String  RANDOM_SEED     = "randomSeed";
    
    @FieldDescription (desc="Random seed, for random decisions in-game which can be repeated.")
    public final static String  RUNTIME_RANDOM_SEED     = "runtimeRandomSeed";
    
    @FieldDescription (desc="Type of object - game, puzzle, something else. Games only at present.")
    public final static String  DOMAIN         = "domain";
    
    @FieldDescription (desc="Type of object, context-specific.")
    public final static String  TYPE         = "type";
    
    @FieldDescription (desc="File location")
    public final static String  FILE = "file";

    @FieldDescription (desc="List of actions.")
    public final static String  ACTIONS       = "actions";
    
    @FieldDescription (desc="List of annotations.")
    public final static String  ANNOTATIONS    = "annotations";
    
    @FieldDescription (desc="Annotation index (for sparse array).")
    public final static String  ANNOTATION_INDEX   = "annotationIndex";
    
    @FieldDescription (desc="Annotation value (for sparse array).")
    public final static String  ANNOTATION_VALUE   = "annotationValue";
    
    /**
     * GAME_RESULT_PLAYER and GAME_RESULT_REASON below are written as "gameResult." followed by a
     * field name, so their values begin with this value.
     */
    @FieldDescription (desc="Game result (special cases where cannot be inferred from Domain state, e.g. player resigns)")
    public final static String  GAME_RESULT       = "gameResult";
    
    @FieldDescription (desc="Player to whom game result applies")
    public final static String  GAME_RESULT_PLAYER    = "gameResult.player";
    
    @FieldDescription (desc="Reason for premature end of game")
    public final static String  GAME_RESULT_REASON     = "gameResult.reason";
    
    @FieldDescription (desc="Starting player.")
    public final static String  START_PLAYER         = "startPlayer";

    @FieldDescription (desc="Number of players in the game")
    public final static String  NUM_PLAYERS         = "numPlayers";
    
    /**
     * PLAYER_ID, PIECE_ID and LOCATION below describe one item of the starting layout; their
     * values are the short words "who", "what" and "where", not the identifiers.
     */
    @FieldDescription (desc="Starting configuration/board layout.")
    public final static String  START         = "start";
    
    @FieldDescription (desc="Starting configuration/Piece owner.")
    public final static String  PLAYER_ID       = "who";
    
    @FieldDescription (desc="Starting configuration/Piece name.")
    public final static String  PIECE_ID       = "what";
    
    @FieldDescription (desc="Starting configuration/Piece location.")
    public final static String  LOCATION          = "where";
    
    @FieldDescription (desc="Rule name.")
    public final static String  RULE_ID          = "test";
    
    @FieldDescription (desc="Rule value.")
    public final static String  VALUE   = "value";
    
    @FieldDescription (desc="Override - the class which will render this object.")
    public final static String  RENDERER       = "renderer";
    
    @FieldDescription (desc="Direction this piece should face.")
    public final static String  DIRECTION      = "direction";
    
    /**
     * QUIET_MODE through KEY_DEBUG are described as boolean switches, where true turns on the
     * described behaviour.
     */
    @FieldDescription (desc="If true, suppresses most output to system.out.")
    public final static String  QUIET_MODE      = "quietMode";

    @FieldDescription (desc="If true, search doesn't search when there is only one legal move.")
    public final static String  SHORTCUT_MODE      = "shortcutMode";

    @FieldDescription (desc="If true, all completed games will be logged to disk for analysis.")
    public final static String  KEY_LOG_ALL_PLAYS      = "logAllPlays";

    /**
     * Forced moves, forced passes, random turns and AI turns each have their own KEY_AUTO_* name,
     * so each case is switched by its own setting.
     */
    @FieldDescription (desc="If true, make automatic moves when only one move is available for player.")
    public final static String  KEY_AUTO_FORCED_MOVE      = "autoMoveWhenForced";
    
    @FieldDescription (desc="If true, make automatic passes when only one move is available for player.")
    public final static String  KEY_AUTO_FORCED_PASS      = "autoMoveWhenForcedPass";
    
    @FieldDescription (desc="If true, make automatic moves for random turns.")
    public final static String  KEY_AUTO_RANDOM      = "autoMoveWhenRandom";
    
    @FieldDescription (desc="If true, make automatic moves when it is the AI to play.")
    public final static String  KEY_AUTO_AI_MOVE      = "autoMoveForAI";

    @FieldDescription (desc="If true, enable debugging code.")
    public final static String  KEY_DEBUG      = "debug";
    
    @FieldDescription (desc="Allow game to recommend move ordering/windowing")
    public final static String  USE_GAME_ORDER   = "useGameOrder";
    
    @FieldDescription (desc="Use countermoves")
    public final static String  USE_COUNTERMOVES   = "useCountermoves";
    
    @FieldDescription (desc="Use quiescence")
    public final static String  USE_QUIESCENCE   = "useQuiescence";
    
    @FieldDescription (desc="Fail fast")
    public final static String  FAIL_FAST   = "failFast";
    
    @FieldDescription (desc="Full Move Ordering")
    public final static String  FULL_ORDERING   = "fullOrdering";
    
    @FieldDescription (desc="Use history (butterfly moves)")
    public final static String  USE_BUTTERFLIES   = "useHistory";
    
    /**
     * A percentage, so 25 would mean ignoring a quarter of the moves.
     */
    @FieldDescription (desc="Percentage of moves to ignore")
    public final static String  MOVE_DROP_PERCENTAGE   = "moveDropPercentage";
    
    @FieldDescription (desc="Location of board image, for games with image file for background")
    public final static String  BOARD_FILE   = "boardImage";
    
    @FieldDescription (desc="Rules/List of arguments.")
    public final static String  OPS_ARGS        = "arg";
    
    @FieldDescription (desc="Rules/lists cells.")
    public final static String  CELL_LISTER        = "cellLister";
    
    @FieldDescription (desc="Rules/specifies outcome.")
    public final static String  OUTCOME        = "outcome";
            
    @FieldDescription (desc="Komi (point handicap to offset first player advantage)")
    public final static String  KOMI        = "komi";
        
    @FieldDescription (desc="Ops/specifies divisor.")
    public final static String  DIVISOR        = "divisor";
    
    @FieldDescription (desc="Ops/specifies remainder.")
    public final static String  REMAINDER        = "remainder";
    
    @FieldDescription (desc="Rules/good.")
    public final static String  GOOD        = "good";
    
    @FieldDescription (desc="Rules/bad.")
    public final static String  BAD        = "bad";
    
    @FieldDescription (desc="Rules/cell only.")
    public final static String  CELL_ONLY        = "cellOnly";
    
    /**
     * INITIAL_COUNT, COUNT_TYPE and COUNTER_LOCATION describe one counter: its starting value, its
     * kind and where it is kept.
     */
    @FieldDescription (desc="Ops/counter/initial count.")
    public final static String  INITIAL_COUNT        = "initialCount";
    
    @FieldDescription (desc="Ops/counter/counter type.")
    public final static String  COUNT_TYPE        = "countType";
    
    @FieldDescription (desc="Ops/counter/counter location.")
    public final static String  COUNTER_LOCATION        = "counterLocation";
    
    @FieldDescription (desc="Key for value lookup.")
    public final static String  KEY        = "key";
        
    @FieldDescription (desc="Cases for switch clause")
    public final static String  CASES      = "cases";

    @FieldDescription (desc="Label")
    public final static String  LABEL     = "Key for value lookup";

    @FieldDescription (desc="Task to perform.")
    public final static String  TASK        = "task";

    /**
     * TEST, THEN and ELSE together describe one IF...THEN...ELSE: TEST names the condition, THEN
     * the branch taken when it holds and ELSE the other.
     */
    @FieldDescription (desc="Test/calculation to perform.")
    public final static String  TEST        = "test";

    @FieldDescription (desc="Conditional IF...THEN...ELSE.")
    public final static String  THEN        = "then";

    @FieldDescription (desc="Conditional IF...THEN...ELSE.")
    public final static String  ELSE        = "else";

    /**
     * The value "addNextActorAction" is longer than the identifier, so text matching must use the
     * full string.
     */
    @FieldDescription (desc="Next player after an action")
    public final static String  NEXT_ACTOR      = "addNextActorAction";

    @FieldDescription (desc="Count (depends on context)")    
    public final static String  COUNT       = "count";
    
    @FieldDescription (desc="Upper limit on moves per turn")    
    public final static String  CAP       = "cap";
    
    @FieldDescription (desc="Progressive growth in move order")    
    public final static String  PROGRESSIVE       = "progressive";
    
    @FieldDescription (desc="Order for agents and other lists")    
    public final static String  ORDER       = "order";
    
    /**
     * OWNER_ID accepts either a name or an index, so a reader of it has to handle both forms.
     */
    @FieldDescription (desc="Owner type, e.g. \"all\"")    
    public final static String  OWNER_TYPE     = "ownerType";
    
    @FieldDescription (desc="Owner, name or index")    
    public final static String  OWNER_ID   = "ownerId";
    
    @FieldDescription (desc="Fill - pieces to be added to a random board layout")    
    public final static String  FILL        = "fill";
    
    @FieldDescription (desc="Quantity of pieces to be added to a random board layout")    
    public final static String  QUANTITY        = "quantity";
    
    @FieldDescription (desc="Piece type, fully qualified class name")    
    public final static String  PIECE_TYPE          = "pieceType";
        
    @FieldDescription (desc="Number of moves (e.g. in ko checking)")    
    public final static String  MOVES       = "moves";
    
    @FieldDescription (desc="Directions - automatically generate opposite directions?")    
    public final static String  INCLUDE_OPPOSITES       = "includeOpposites";
    
    @FieldDescription (desc="All of a value?")    
    public final static String  FULL            = "full";

    @FieldDescription (desc="Piece/cell state")    
    public final static String  ORIENT              = "orient";
    
    @FieldDescription (desc="Piece state/colour (distinct from owner)")    
    public final static String  COLOUR              = "colour";

    /**
     * The value is WORLD and PIECE joined by a dot, "world.piece", naming a path from the world
     * down to a piece definition.
     */
    @FieldDescription (desc="Piece path, for skins, offboard generators")    
    public final static String  STATIC_PIECE_PATH   = "world.piece";
    
    @FieldDescription (desc="World, contains furniture and equipment for playing a game")    
    public final static String  WORLD   = "world";
    
    @FieldDescription (desc="Piece, actual piece definition, various contexts")    
    public final static String  PIECE   = "piece";
    
    @FieldDescription (desc="Topology/Wrap around board in these directions")    
    public final static String  WRAP_DIRECTIONS = "wrapDirections";
    
    @FieldDescription (desc="Topology/Connection settings")    
    public final static String  CONNECTIONS = "connections";
    
    @FieldDescription (desc="Topology/Zones (promotion, race, etc)")    
    public final static String  ZONES = "zones";
    
    @FieldDescription (desc="Topology/Directions.")    
    public final static String  DIRECTIONS = "directions";
        
    /**
     * KEY_LAST_X through KEY_LAST_MAXIMISED record the window's last position, width, height and
     * maximised state.
     */
    @FieldDescription (desc="Last x posiion")    
    public final static String  KEY_LAST_X = "formLastX";

    @FieldDescription (desc="Last y posiion")    
    public final static String  KEY_LAST_Y = "formLastY";

    @FieldDescription (desc="Last width")    
    public final static String  KEY_LAST_W = "formLastWidth";

    @FieldDescription (desc="Last height")    
    public final static String  KEY_LAST_H = "formLastHeight";

    @FieldDescription (desc="Last maximised state")    
    public final static String  KEY_LAST_MAXIMISED = "formLastMaximised";
    
    /**
     * The KEY_SHOW_* and KEY_HIGHLIGHT_* names that follow are display switches, each turning on
     * one board feature when enabled.
     */
    @FieldDescription (desc="Show board cell adjacencies if enabled")    
    public final static String  KEY_SHOW_ADJACENCIES = "showAdjacencies";
    
    @FieldDescription (desc="Show board labels if enabled")    
    public final static String  KEY_SHOW_BOARD_LABELS = "showBoardLabels";
    
    @FieldDescription (desc="Show board labels if enabled")    
    public final static String  KEY_SHOW_INNER_BOARD_LABELS = "showInnerBoardLabels";
    
    @FieldDescription (desc="Show player sides on board (e.g. for Hex)")    
    public final static String  KEY_SHOW_PLAYER_SIDES = "showPlayerSides";

    @FieldDescription (desc="Show handicap points on board (e.g. for Go)")    
    public final static String  KEY_SHOW_HANDICAPS = "showHandicapPoints";

    @FieldDescription (desc="Show move order on board (strict placement games only)")    
    public final static String  KEY_SHOW_MOVE_ORDER = "showMoveOrder";

    @FieldDescription (desc="Show board if enabled")    
    public final static String  KEY_SHOW_BOARD = "showBoard";
    
    @FieldDescription (desc="Show board spaces if enabled")    
    public final static String  KEY_SHOW_GRID = "showGrid";

    @FieldDescription (desc="Show board spaces if enabled")    
    public final static String  KEY_SHOW_DIAMOND_GRID = "showGrid";

    @FieldDescription (desc="Rotates board 180 degrees if enabled")    
    public final static String  KEY_FLIP_VIEW = "flipView";
    
    @FieldDescription (desc="Use opening library if enabled")    
    public final static String  KEY_USE_OPENINGS = "useOpenings";
    
    @FieldDescription (desc="Show move order if enabled - may not make sense in all games")    
    public final static String  KEY_SHOW_ORDER = "showOrder";
    
    @FieldDescription (desc="Show available moves in hover text if enabled")    
    public final static String  KEY_SHOW_HOVER = "showHoverText";
    
    @FieldDescription (desc="Highlight previous move if enabled - may not make sense in all games")    
    public final static String  KEY_HIGHLIGHT_PREVIOUS = "highlightPrevious";
    
    @FieldDescription (desc="Highlight available moves from position - may not make sense in all games")    
    public final static String  KEY_HIGHLIGHT_POS_MOVES = "highlightMovesFromPos";
    
    @FieldDescription (desc="Highlight all available moves - start or destination")    
    public final static String  KEY_HIGHLIGHT_AVAILABLE_MOVES = "highlightAvailableMoves";
    
    @FieldDescription (desc="Highlight drag and drop")    
    public final static String  KEY_ANIMATE_DRAG_AND_DROP = "highlightDragAndDrop";
    
    @FieldDescription (desc="If enabled, save current configuration on exit.")    
    public final static String  KEY_SAVE_CONFIG_ON_EXIT = "saveConfigOnExit";
    
    /**
     * The feedback-panel switches KEY_SHOW_HISTORY through KEY_SHOW_AB_FEEDBACK have values
     * starting with a capital letter, such as "ShowHistory", unlike the display switches above.
     */
    @FieldDescription (desc="If enabled, show historical moves in feedback panel.")    
    public final static String  KEY_SHOW_HISTORY = "ShowHistory";
    
    @FieldDescription (desc="If enabled, show rules in feedback panel.")    
    public final static String  KEY_SHOW_RULES = "ShowRules";
    
    @FieldDescription (desc="If enabled, show search table in feedback panel.")    
    public final static String  KEY_SHOW_SEARCH_RESULTS_PANE = "ShowSearchTable";
    
    @FieldDescription (desc="If enabled, show search tree in feedback panel.")    
    public final static String  KEY_SHOW_SEARCH_VISUALISER = "ShowSearchTree";
    
    @FieldDescription (desc="If enabled, show Alpha beta search feedback in feedback panel.")    
    public final static String  KEY_SHOW_AB_FEEDBACK = "ShowABFeedback";
    
    /**
     * Works with KEY_HOPELESS_THRESHHOLD below, which sets how close to zero a value may be before
     * the GUI passes.
     */
    @FieldDescription (desc="If enabled, GUI will select pass when available over a lost move.")    
    public final static String  KEY_PASS_WHEN_HOPELESS = "passWhenHopeless";

    @FieldDescription (desc="Sets a threshhold for passing, when values are very close to zero.")    
    public final static String  KEY_HOPELESS_THRESHHOLD = "passWhenHopelessThreshhold";
    /**
     * The only non-String member and the only one without a FieldDescription: it is a default
     * value for KEY_HOPELESS_THRESHHOLD rather than a name, and as a compile-time constant double
     * it is copied into each class that reads it.
     */
    public final static double  HOPELESS_THRESHHOLD_DEFAULT = -1.0;

    @FieldDescription (desc="Pass when victory is inevitable")    
    public final static String  KEY_PASS_WHEN_INEVITABLE = "passWhenInevitable";

    @FieldDescription (desc="If enabled, GUI will end game when position is hopeless.")    
    public final static String  KEY_RESIGN_WHEN_HOPELESS = "resignWhenHopeless";
    
    /**
     * MIN_VALUE and MAX_VALUE hold the words "min" and "max"; despite the shared identifiers they
     * are names, unrelated to Integer.MIN_VALUE or Double.MAX_VALUE.
     */
    @FieldDescription (desc="Minumum value")    
    public final static String  MIN_VALUE = "min";

    @FieldDescription (desc="Maximum value")    
    public final static String  MAX_VALUE = "max";

    @FieldDescription (desc="Line definitions")    
    public final static String  LINES = "lineDefinitions";

    /**
     * FIRST_TURNS is used once, each entry in turn, and REPEATING_TURNS cycles after it: first [A]
     * with repeating [B, A] gives A, B, A, B, A and so on.
     */
    @FieldDescription (desc="Turn Order")    
    public final static String  TURN_ORDER = "turnOrder";

    @FieldDescription (desc="First few turns, each used once - used by OrthoLineGames")    
    public final static String  FIRST_TURNS = "firstTurns";

    @FieldDescription (desc="Repeating turn order, used after firstTurns")    
    public final static String  REPEATING_TURNS = "repeatingTurns";
    
    @FieldDescription (desc="Animation at end of game")    
    public final static String  ANIMATION = "animation";
    
    @FieldDescription (desc="Length of game end animation")    
    public final static String  ANIMATION_TIME = "animationTime";

    /**
     * NODE_WIDTH_CUTOFF through NODE_MARK_OWNER_BY_LEVEL set how the search tree is drawn: nodes
     * are no wider than NODE_MAX_WIDTH, and any narrower than NODE_WIDTH_CUTOFF are left out.
     */
    @FieldDescription (desc="Node visualiser settings")
    public final static String NODE_VISUALISER_SETTINGS = "nodeVisualiserSettings";
    
    @FieldDescription (desc="Don't display nodes below this size")
    public final static String NODE_WIDTH_CUTOFF = "nodeWidthCutoff";
    
    @FieldDescription (desc="Root node size (all others will be smaller)")
    public final static String NODE_MAX_WIDTH = "nodeWidthMaximum";
    
    @FieldDescription (desc="Maximum number of levels of tree to display")
    public final static String NODE_MAXIMUM_DEPTH = "nodeMaximumDepth";
    
    @FieldDescription (desc="Maximum number of nodes to display")
    public final static String NODE_MAX_DISPLAY = "nodeMaximumDisplay";
    
    @FieldDescription (desc="Scale nodes by visits or by score?")
    public final static String NODE_SCALE_BY_VISITS = "nodeScaleByVisits";
    
    /**
     * NODE_MAX_CHILDREN and NODE_MIN_CHILDREN bound how many children of one node are shown.
     */
    @FieldDescription (desc="Max. children per node")
    public final static String NODE_MAX_CHILDREN = "nodeMaxChildren";
    
    @FieldDescription (desc="Min. children per node")
    public final static String NODE_MIN_CHILDREN = "nodeMinChildren";
    
    /**
     * BY_NODE colours each node by owner, while BY_LEVEL colours whole depths as stripes.
     */
    @FieldDescription (desc="Colour background according to owner at node resolution")
    public final static String NODE_MARK_OWNER_BY_NODE = "nodeMarkOwnerByNode";
    
    @FieldDescription (desc="Colour background according to owner at depth resolution (stripes)")
    public final static String NODE_MARK_OWNER_BY_LEVEL = "nodeMarkOwnerByLevel";
    
    @FieldDescription (desc="Index of the remote game instance")
    public final static String REMOTE_INSTANCE_ID = "remoteInstanceId";

    /**
     * ONLINE_BAN_MSG below holds the reason a game is not suitable for online play, the case where
     * ONLINE is false.
     */
    @FieldDescription (desc="Boolean; suitable for online play?")
    public final static String ONLINE = "online";
       
    @FieldDescription (desc="Reason not suitable for online play")
    public final static String ONLINE_BAN_MSG = "onlineBanMessage";
    
    /**
     * Only -1 and 0 have special meanings in the description: -1 stores full games and 0 turns
     * openings off.
     */
    @FieldDescription (desc="Opening depth, -1 = store full games; 0 = no openings")
    public final static String OPENING_DEPTH = "openingDepth";
}
