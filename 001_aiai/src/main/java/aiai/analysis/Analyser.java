package aiai.analysis;

import aiai.core.domain.DomainWrapper;

import java.util.Map;

/**
 * A long-running analysis of one game: prepared with parameters, run (or resumed), then reported.
 */
public interface Analyser
{
	/** Sets up the analysis of the game with the given parameters. */
	void prepare(DomainWrapper dw, Map<String, Object> params);

	/** @return true if the parameters are usable; problems are appended to errors */
	boolean validate(StringBuilder errors, Map<String, Object> domainDef);

	/** @return the default parameters for the game */
	Map<String, Object> getDefaults(DomainWrapper dw);

	/** Runs the analysis, continuing from where an earlier run stopped. */
	void startOrResume();

	/** @return the results as HTML */
	String htmlReport();
}
