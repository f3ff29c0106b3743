package aiai.core;

import java.util.Map;

/**
 * A class that OUGHT TO accept a java named MGL
 */
public interface MglCompliant {

    /**
     * Initialise from the config or config text you've been provided
     * @param config config text suitable for parsing from XML or JSON
     * @param context any additional info if required
     * @throws Exception in case of errors
     */
    void init(Object config, Object context) throws Exception;

    /**
     * Make a concise description (e.g. 'Minimax-6-4 eval:5-0.5 function:test')
     * @return a text description
     */
    String describeMe();

    /**
     * Defaults, to show in dialogs
     * @return a map of named defaults
     */
    Map<String, Object> mglDefaults();
}
