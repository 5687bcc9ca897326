/*
 * Finds system variables stored more than once for the same organization and site.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that system variables are set once.
 */
public class CheckMaxVars extends QueryCheck
{
    public CheckMaxVars(DatabaseInformation mdi, ReportCollector ic)
    {
        // Grouping is by name, ORGID and SITEID, so one row per site passes; SQL groups nulls
        // together, so two site-less, org-less rows for one name are reported.
        super(mdi, ic, "Checking that system variables are set once",
              new String[] {"MAXVARS.VARNAME"},
              "select varname from maxvars group by varname, orgid, siteid having count(*) > 1",
              "DUPMAXVARS", false);
    }
}
