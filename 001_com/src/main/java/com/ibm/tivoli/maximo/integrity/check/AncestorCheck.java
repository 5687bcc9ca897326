/*
 * Finds locations lacking the LOCANCESTOR row that names the location as its own ancestor.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that each location is its own ancestor.
 */
public class AncestorCheck extends QueryCheck
{
    public AncestorCheck(DatabaseInformation mdi, ReportCollector ic)
    {
        // A location such as BR300 passes only if LOCANCESTOR has a row whose LOCATION and
        // ANCESTOR are both BR300; rows naming other ancestors do not count.
        super(mdi, ic, "Checking that each location is its own ancestor",
              new String[] {"LOCATIONS.LOCATION", "LOCANCESTOR.ANCESTOR"},
              "select location from locations l where not exists (select 1 from locancestor a where a.location = l.location and a.ancestor = l.location)",
              "NOSELFANCESTOR", false);
    }
}
