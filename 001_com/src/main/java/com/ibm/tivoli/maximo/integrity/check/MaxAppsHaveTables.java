/*
 * Reports, as APPNOTABLE warnings, each maxapps application whose main table names no maxobject
 * object. Applications with a null maintbname are skipped.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that applications name existing objects.
 */
public class MaxAppsHaveTables extends QueryCheck
{
    public MaxAppsHaveTables(DatabaseInformation mdi, ReportCollector ic)
    {
        // The name reported is the app value, and only maxapps.maintbname is checked for existence
        // first.
        super(mdi, ic, "Checking that applications name existing objects",
              new String[] {"MAXAPPS.MAINTBNAME"},
              "select app from maxapps a where maintbname is not null and not exists (select 1 from maxobject o where o.objectname = a.maintbname)",
              "APPNOTABLE", true);
    }
}
