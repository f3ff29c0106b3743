/*
 * Lists the kinds of rendering that displayType() can select for an action.
 */
package aiai.core.action;

public enum ActionDisplayType {
    ADD, REMOVE, MODIFY, TRANSLATE, EXCHANGE, SWAP_SIDES, OPTION, COMPOSITE, PASS
}
