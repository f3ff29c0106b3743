/*
 * Base for the integrity tests. It holds the result message, which subclasses overwrite, and sets
 * the default severity to RED. It also builds the move-list text that tests append to their
 * errors.
 */
package aiai.analysis.integrity;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public abstract class AbstractIntegrityTest implements IntegrityTest {


    /**
     * Package-private so subclasses assign it directly; message() returns whatever the last run
     * left.
     */
    String message = "FAIL";

    @Override
    public String level() {
        return RED;
    }

    @Override
    public final String message() {
        return message;
    }

    /**
     * Lists each move with its relative hash. Any exception is printed and the partial text is
     * returned, so building error text never throws.
     */
    static final String stateDescription(Domain dom) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("\nMoves {");
            for (ActionInstance ai : dom.generateActions()) {
                sb.append(ai.notation(dom)).append("(#").append(ai.relativeHash(dom)).append("),");
            }
            sb.append("}\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
