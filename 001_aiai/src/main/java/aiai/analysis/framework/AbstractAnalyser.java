/*
 * Base Analyser with do-nothing defaults: prepare and startOrResume do nothing, validate returns
 * false without writing any errors, and getDefaults and htmlReport return null. Subclasses
 * override the methods they use.
 */
package aiai.analysis.framework;

import aiai.analysis.Analyser;
import aiai.core.domain.DomainWrapper;

import java.util.Map;

public abstract class AbstractAnalyser implements Analyser
{
    @Override
    public void prepare(DomainWrapper path, Map<String, Object> params)
    {

    }

    @Override
    public boolean validate(StringBuilder errors, Map<String, Object> domainDef)
    {
        return false;
    }

    @Override
    public Map<String, Object> getDefaults(DomainWrapper dd)
    {
        return null;
    }

    @Override
    public void startOrResume()
    {

    }

    @Override
    public String htmlReport()
    {
        return null;
    }

}
