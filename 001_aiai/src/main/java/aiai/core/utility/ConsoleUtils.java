/*
 * Prints a question and reads the reply from standard input.
 */
package aiai.core.utility;

import java.util.Scanner;

public class ConsoleUtils {
    private static final Scanner _sc = new Scanner(System.in);

    public static String PromptUser(String query) {
        System.out.println(query);
        // Only the next whitespace-separated token is returned; extra words stay in the shared
        // scanner and answer the next prompt.
        String input = _sc.next();
        return input;
    }
}
