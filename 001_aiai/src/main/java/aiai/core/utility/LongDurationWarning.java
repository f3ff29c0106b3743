/*
 * Turns an estimated duration in seconds into a warning message chosen by the largest nonzero
 * unit, or null when the wait is short.
 */
package aiai.core.utility;

/**
 * Convert an estimated duration into a warning string
 */
public class LongDurationWarning {
    public static String longOperationMessage(int totalSeconds) {

        int secs = (totalSeconds) % 60;
        int mins = (totalSeconds / 60) % 60;
        // Hours wrap at 24 and days carry the rest, so 90000 s gives days=1 (days message) while
        // 7200 s gives hours=2.
        int hours = (totalSeconds / 3600) % 24;
        int days = totalSeconds / (24 * 3600);
        
        if (days > 0) {
            return "This operation will take approximately " + days 
                    + " days\nYou'll be able to use your computer in the meantime, but processor intensive tasks may affect the results.\nI'd suggest turning off automatic updates, and catporoofing your keyboard.\nGood time for a holiday?";

        } else if (hours > 0) {
            return "This operation will take approximately " + hours 
                    + " hours\nYou'll be able to use your computer in the meantime, but processor intensive tasks may affect the results.\nGood time for a nap?";

        } else if (mins > 5) {
            return "This operation will take approximately " + mins 
                    + " minutes\nTime for a keyboard break?";
            
        } else if (mins > 0) {
            return "This operation will take approximately " + mins 
                    + " minutes\nJust time for a cup of coffee?";
            
        } else if(secs > 10) {
            return "This operation will take approximately " + secs + " seconds"
                    + "\nPlease wait.";
        } else {
            // Reached for 10 seconds or less, including zero and negative input.
            return null;
        }
    }
}
