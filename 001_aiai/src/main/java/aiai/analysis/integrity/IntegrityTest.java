/*
 * Contract for one domain check: a label, a severity colour, a result message, and a run that
 * receives the same game as indices and as notations.
 */
package aiai.analysis.integrity;

import aiai.core.domain.Domain;

public interface IntegrityTest {

    public String RED = "red";
    public String YELLOW = "orange";
    public String GREEN = "green";

    String description();

    String level();

    String message();

    void runTest(Domain dom, int[] ns, String[] moves) throws Exception;
}
