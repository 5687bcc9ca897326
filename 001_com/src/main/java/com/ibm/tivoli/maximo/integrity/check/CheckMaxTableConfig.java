/*
 * Finds MAXTABLECFG rows whose table name has no MAXTABLE row.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that configured tables exist.
 */
public class CheckMaxTableConfig extends QueryCheck
{
    public CheckMaxTableConfig(DatabaseInformation mdi, ReportCollector ic)
    {
        // One table name comes back per unmatched MAXTABLECFG row, such as NEWTAB when MAXTABLE
        // holds no NEWTAB.
        super(mdi, ic, "Checking that configured tables exist",
              new String[] {"MAXTABLECFG.TABLENAME"},
              "select tablename from maxtablecfg c where not exists (select 1 from maxtable t where t.tablename = c.tablename)",
              "TABLECFGNOTMATCH", false);
    }
}
