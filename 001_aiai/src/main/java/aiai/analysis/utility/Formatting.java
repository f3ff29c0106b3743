/*
 * Supplies one fixed CSS block, wrapped in a style element, for HTML reports to include; it
 * defines three table classes plus a few text and box classes.
 */
package aiai.analysis.utility;

/**
 * A few functions for fetching common formatting commands. These don't help you generate semantic HTML, but they can save time.
 */
public class Formatting
{

    /**
     * @return a multi-line string containing a style tag for html reports
     */
    public static final String styleSheet()
    {
        // Each rule is appended on its own line, so the output stays readable when the report
        // source is opened.
        String style = "";
        style += "<style>" + "\n";
        style += "h2 {border-collapse: collapse; margin-top: 0.1em; }" + "\n";
        style += "dt {font-weight: bold; }" + "\n";
        style += "dd {font-style: italic; }" + "\n";

        // The three table classes share borders, padding, even-row striping, a hover shade and a
        // green header row. .report and .wide_report are identical and full width, while
        // .compact_report omits the width so it sizes to its content.
        style += ".report {font-family: \"Trebuchet MS\", Arial, Helvetica, sans-serif; border-collapse: collapse; width: 100%; }" + "\n";
        style += ".report td, .report th { border: 1px solid #ddd; padding: 8px; }" + "\n";
        style += ".report tr:nth-child(even){background-color: #f2f2f2;}" + "\n";
        style += ".report tr:hover {background-color: #ddd;}" + "\n";
        style += ".report th { padding-top: 12px; padding-bottom: 12px; text-align: left; background-color: #4CAF50; color: white; }" + "\n";

        style += ".compact_report {font-family: \"Trebuchet MS\", Arial, Helvetica, sans-serif; border-collapse: collapse; }" + "\n";
        style += ".compact_report td, .compact_report th { border: 1px solid #ddd; padding: 8px; }" + "\n";
        style += ".compact_report tr:nth-child(even){background-color: #f2f2f2;}" + "\n";
        style += ".compact_report tr:hover {background-color: #ddd;}" + "\n";
        style += ".compact_report th { padding-top: 12px; padding-bottom: 12px; text-align: left; background-color: #4CAF50; color: white; }" + "\n";

        style += ".wide_report {font-family: \"Trebuchet MS\", Arial, Helvetica, sans-serif; border-collapse: collapse; width: 100%; }" + "\n";
        style += ".wide_report td, .wide_report th { border: 1px solid #ddd; padding: 8px; }" + "\n";
        style += ".wide_report tr:nth-child(even){background-color: #f2f2f2;}" + "\n";
        style += ".wide_report tr:hover {background-color: #ddd;}" + "\n";
        style += ".wide_report th { padding-top: 12px; padding-bottom: 12px; text-align: left; background-color: #4CAF50; color: white; }" + "\n";
        // Rounded, green-bordered box for grouping a report section, with a small gap below it.
        style += ".section { border-radius: 25px; border: 2px solid #4CAF50; padding: 20px; margin-bottom: 5px; }" + "\n";
        style += ".footnote { font-size: small; font-style: italic; }" + "\n";
        style += ".boring { font-style: italic; color:silver; }" + "\n";

        style += ".warning { font-style: bold; color:red; }" + "\n";
        style += ".description { text-align: center; font-style: italic; }\n";
        style += "</style>" + "\n";

        // The string already includes the opening and closing style tags, so callers insert it as
        // is rather than wrapping it again.
        return style;
    }

}
