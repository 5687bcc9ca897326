/*
 * Finds object and attribute configurations whose CHANGED flag is not N.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking for configuration changes not yet applied.
 */
public class CheckPendingChanges extends QueryCheck
{
    public CheckPendingChanges(DatabaseInformation mdi, ReportCollector ic)
    {
        // The UNION mixes bare object names with OBJECTNAME.ATTRIBUTENAME values, such as ASSET
        // and ASSET.SERIALNUM, and drops duplicates; a null CHANGED fails the <> 'N' test and is
        // not reported.
        super(mdi, ic, "Checking for configuration changes not yet applied",
              new String[] {"MAXOBJECTCFG.CHANGED", "MAXATTRIBUTECFG.CHANGED"},
              "select objectname from maxobjectcfg where changed <> 'N' union select objectname || '.' || attributename from maxattributecfg where changed <> 'N'",
              "PENDINGCHANGES", false);
    }
}
