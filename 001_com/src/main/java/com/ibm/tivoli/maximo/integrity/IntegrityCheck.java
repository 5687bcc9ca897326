package com.ibm.tivoli.maximo.integrity;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import psdi.util.MXException;

/**
 * One check of the integrity checker: runs when its prerequisites and conditions hold, and hands
 * each problem it finds to the collector.
 */
public abstract class IntegrityCheck
{
    protected DatabaseInformation di;
    protected ReportCollector collector;

    public IntegrityCheck(DatabaseInformation mdi, ReportCollector ic)
    {
        this.di = mdi;
        this.collector = ic;
    }

    public abstract void check() throws Exception;

    /** The message that names the check in the log. */
    public abstract MXException getTitle();

    /** True when the database holds what the check looks at. */
    public abstract boolean conditionsCheck() throws SQLException;

    /** True when the checks this one relies on have passed. */
    public abstract boolean prerequisitesCheck();

    public void doCheck() throws Exception
    {
        // Prerequisites are tested first; conditionsCheck, which may query the database, runs only
        // when they pass.
        if (!prerequisitesCheck() || !conditionsCheck())
        {
            // Skips are logged at debug only, below the INFO level ICLogger sets.
            Logger.getLogger("comment").debug("skipped: " + getTitle().getMessage());
            return;
        }
        // The title is logged before check runs, so anything the check logs follows its title.
        Logger.getLogger("comment").info(getTitle().getMessage());
        check();
    }

    protected void reportProblem(Report report) throws Exception
    {
        // Exceptions from the collector pass up through check and doCheck.
        collector.report(report);
    }
}
