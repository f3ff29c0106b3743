/*
 * Pairs a domain wrapper with a named search and its configuration. It builds a fresh search
 * instance through SearchUtils, or a fresh domain instance from a seed, whenever one is asked for.
 */
package aiai.analysis.arena;

import aiai.analysis.SearchUtils;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.Map;

import search.Search;

/**
 * Holds references to the game and search under test.
 */
public class Team
{
    public final String searchName;
    public final Map<String, Object> searchConfig;
    public final DomainWrapper dw;

    public Team(String searchName, Map<String, Object> searchConfig, DomainWrapper dw)
    {
        this.searchName = searchName;
        this.searchConfig = searchConfig;
        this.dw = dw;
    }

    public Search searchInstance() throws Exception
    {
        // Each call builds a new search, and the -1 and -1.0 arguments are passed to SearchUtils
        // unchanged.
        Search searchInstance = SearchUtils.getInstance(searchName, -1, -1.0, this.searchConfig);
        return searchInstance;
    }

    public Domain domInstance(long seed)
    {
        return dw.newInstance(seed);
    }

    @Override
    public String toString()
    {
        // If building the search throws, the label falls back to the domain name alone, so
        // toString itself does not throw.
        try
        {
            return dw.domain().name() + "+" + searchInstance().toString();
        } catch (Exception e)
        {
            return dw.domain().name();
        }
    }
}
