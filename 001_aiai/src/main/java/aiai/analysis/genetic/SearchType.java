/*
 * Enumerates five search-type constants, including NONE, for genetic analysis.
 */
package aiai.analysis.genetic;

public enum SearchType {
    MOBILE, AB, FULL, VS_GUCT, NONE;

}
