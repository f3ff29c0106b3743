package lorderix.ops.game.rule;

import java.util.HashMap;
import java.util.Map;

import lorderix.domain.GenericTask;

/**
 * Holds the raw rule definition given at init and returns it through data(); the default set of
 * JSON parameters is empty.
 */
public abstract class BaseRule implements GenericTask {
/**
 * names for common return constants when rule tests whether a game is over.
 */
protected final static Boolean GAME_OVER = true;
/**
 * Boxed constants, so end rules return Boolean objects from act().
 */
protected final static Boolean NOT_OVER = false;

private Object data;
////////////////////////////////////////////////////////////////////////////////////////////////////////
@Override public String name() {
    return getClass().getName();
}

/**
 * store the rule definition when the game object is instantiated.
 * @param resolver  game being initialized
 * @param defn  json representation of the rule.
 */
@Override public void init(Object resolver, Object defn) {
    this.data = defn;
}

@Override public Object data() {
    return data;
}

@Override public Map<String, Object> mglDefaults() {
    // A fresh map on every call, so subclasses can add their own keys without affecting one
    // another.
    return new HashMap<>();
}

} // class
