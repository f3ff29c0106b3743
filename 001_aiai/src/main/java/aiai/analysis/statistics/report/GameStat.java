package aiai.analysis.statistics.report;

import aiai.core.domain.DomainWrapper;

import java.io.FileNotFoundException;
import java.util.Map;

import search.WorkerListener;

/*
 * A Stat takes data and mines it for information
 */
public interface GameStat{

    /**
     * Produces the HTML for a report entry (p tag).
     *
     * @param sb The thing we're adding p tags to
     */
    void paragraph(StringBuilder sb);

    /**
     * Produces the HTML for a row in a table, as one or more cells (td tag)
     *
     * @param sb The thing we're adding td tags to
     */
    void tableCells(StringBuilder sb);

    /**
     * Get headers to this stat
     *
     * @param sb The thing we're adding th tags to
     */
    void tableHeaders(StringBuilder sb);

    /**
     * Appends this stat's CSV values for the game; GameReport adds no separators between stats, so
     * each stat supplies its own.
     */
    public void csvCells(StringBuilder sb);

    /**
     * Appends CSV column names, which must match csvCells() in number and order.
     */
    public void csvHeaders(StringBuilder sb);

    /**
     * Calculates this stat
     */
    void calculate(WorkerListener listener, boolean forceUpdate) throws FileNotFoundException;

    /**
     * Get the parameters of this calculation
     */
    Map<String, Object> params();

    /*
     * Set the parameters for this calculation
     */
    void setParams(Map<String, Object> json);

    /**
     * Appends the HTML required to create a Table Of Contents to this stats position in the appropriate list item (li tag)
     */
    void htmlTableOfContents(StringBuilder sb);

    /**
     * Some single stats need a large number of games to calculate their values, others only need one.
     */
    boolean isGameConsumer();

    /**
     * For single stats that can use their history of results, inject a reference to the DomainWrapper
     *
     * @param dw The domain wrapper of which we need access to the history from.
     */
    void setSingleHistory(DomainWrapper dw);
}
