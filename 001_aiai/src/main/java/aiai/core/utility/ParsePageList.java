package aiai.core.utility;

/**
 * Parse a comma separated list of pages to operate on.
 * 
 * This is a string of values like "x-y,z,q"
 * 
 * You can omit the first or last values e.g. "-7" or "12-"
 *
 */
public final class ParsePageList {

    private ParsePageList() {

    }

    /**
     * Returns maxValue+1 flags where index n is true if page n was listed, e.g. "1-3,5" with max 6
     * sets 1,2,3,5. Any bad input, including a value above maxValue, prints the error and returns
     * null instead of a partial result.
     */
    public static final boolean[] parse(String list, int maxValue) {
        try {
            boolean[] results = new boolean[maxValue + 1];

            String[] sections = list.split(",");
            for (String s : sections) {
                if (s == null || s.isEmpty()) {
                    continue;
                }
                if (s.contains("-")) {
                    // keep trailing empty part so an open end like "12-" yields two parts
                    String[] range = s.split("-", -1);
                    // A section with more than one dash, such as "1-2-3", is ignored silently.
                    if (range.length == 2) {
                        // An open start such as "-7" begins at 0, so page 0 is included.
                        int start = 0;
                        if (range[0] != null && !range[0].isEmpty()) {
                            start = Integer.parseInt(range[0]);
                        }

                        int end = maxValue;
                        if (range[1] != null && !range[1].isEmpty()) {
                            end = Integer.parseInt(range[1]);
                        }

                        for (int v = start; v <= end; v++) {
                            results[v] = true;
                        }
                    }
                } else {
                    int v = Integer.parseInt(s);
                    results[v] = true;
                }
            }

            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
