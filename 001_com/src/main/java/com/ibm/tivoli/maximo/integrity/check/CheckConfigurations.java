/*
 * Finds MAXOBJECTCFG rows whose object name has no MAXOBJECT row.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that configured objects exist.
 */
public class CheckConfigurations extends QueryCheck
{
    public CheckConfigurations(DatabaseInformation mdi, ReportCollector ic)
    {
        // Each row returned is one bare MAXOBJECTCFG object name, such as WORKORDER when MAXOBJECT
        // holds no WORKORDER row.
        super(mdi, ic, "Checking that configured objects exist",
              new String[] {"MAXOBJECTCFG.OBJECTNAME"},
              "select objectname from maxobjectcfg c where not exists (select 1 from maxobject o where o.objectname = c.objectname)",
              "CFGNOTMATCH", false);
    }
}
