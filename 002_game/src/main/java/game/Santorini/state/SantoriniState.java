package game.Santorini.state;

/**
 * The steps of a Santorini turn. The prompt is appended to the player's name to tell them what to do.
 */
public enum SantoriniState {
	SETUP("to choose"),
	NEXT_SETUP("to continue setup"),
	ADD_BUILDER("to place a worker"),
	MOVE_BUILDER("to move"),
	MOVE_BUILDER_UP("to move up"),
	MOVE_BUILDER_NOT_UP("to move (not up)"),
	MOVE_BUILDER_HERMES("to move"),
	MOVE_ODYSSEUS("to banish a worker"),
	BUILD("to build"),
	BUILD_DOME("to build a dome"),
	END_OF_TURN("to finish the turn"),
	EXTRA_TURN("to take an extra turn"),
	ICARUS_CHOOSE("to choose how many tokens to draw"),
	ICARUS_THROW("to throw"),
	METIS("to select the next worker"),
	CHELONE_BUILD_AFTER_PASS("to build"),
	CASTOR_POLLUX_BUILD_OR_MOVE("to build or move"),
	CASTOR_POLLUX_BUILD_OR_PASS("to build or pass"),
	CHAOS_DRAW("to draw a power"),
	MNEMOSYNE_UNDO("to undo or move"),
	MNEMOSYNE_WORKER_TOKEN("to place a token"),
	SISYPHUS_PULL("to pull a dome"),
	START_OF_TURN_GERAS("to pass (Geras)"),
	END_POWER("to use your power or pass"),
	PHILOTES("to switch power or retrieve all");

	public final String prompt;

	SantoriniState(String prompt) {
		this.prompt = prompt;
	}

	/** the state after a move made in this state: moves lead to a build, builds end the turn */
	public SantoriniState advanceState() {
		// States not listed here, such as NEXT_SETUP, END_OF_TURN or CHAOS_DRAW, map to
		// themselves.
		switch (this) {
		case MOVE_BUILDER: case MOVE_BUILDER_UP: case MOVE_BUILDER_NOT_UP: case MOVE_BUILDER_HERMES:
		// Odysseus's banish, Mnemosyne's undo, an extra turn and Castor/Pollux's build-or-move all
		// count as moves here.
		case MOVE_ODYSSEUS: case MNEMOSYNE_UNDO: case EXTRA_TURN: case CASTOR_POLLUX_BUILD_OR_MOVE:
			return BUILD;
		case BUILD: case BUILD_DOME: case CHELONE_BUILD_AFTER_PASS: case CASTOR_POLLUX_BUILD_OR_PASS:
		case SISYPHUS_PULL: case MNEMOSYNE_WORKER_TOKEN:
			return END_OF_TURN;
		// Setup moves on only one step; NEXT_SETUP then stays where it is.
		case SETUP:
			return NEXT_SETUP;
		default:
			return this;
		}
	}
}
