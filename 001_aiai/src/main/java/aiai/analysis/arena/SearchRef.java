/*
 * Immutable holder for a search name, its configuration map and a description, with
 * package-private fields and no accessors.
 */
package aiai.analysis.arena;

import java.util.Map;

public class SearchRef
{
    public SearchRef(String searchName, Map<String, Object> searchConfig, String description)
    {
        this.searchName = searchName;
        this.searchConfig = searchConfig;
        this.description = description;
    }

    final String searchName;
    final Map<String, Object> searchConfig;
    final String description;
}
