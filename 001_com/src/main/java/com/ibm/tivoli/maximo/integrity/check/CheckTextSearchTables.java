/*
 * Reports, as NOTEXTINDEX warnings, each maxtable table marked text-search enabled that has no
 * maxsysindexes entry flagged as a text index. Nothing is repaired.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that text search tables have a text index.
 */
public class CheckTextSearchTables extends QueryCheck
{
    public CheckTextSearchTables(DatabaseInformation mdi, ReportCollector ic)
    {
        // The problem name is just the table name. A table counts as indexed as soon as any one of
        // its indexes has textsearch = 1.
        super(mdi, ic, "Checking that text search tables have a text index",
              new String[] {"MAXTABLE.TEXTSEARCHENABLED", "MAXSYSINDEXES.TEXTSEARCH"},
              "select tablename from maxtable t where textsearchenabled = 1 and not exists (select 1 from maxsysindexes i where i.tbname = t.tablename and i.textsearch = 1)",
              "NOTEXTINDEX", true);
    }
}
