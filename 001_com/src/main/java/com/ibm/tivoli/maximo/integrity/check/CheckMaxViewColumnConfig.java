/*
 * Finds MAXVIEWCOLUMNCFG rows whose view has no MAXVIEWCFG row, and passes a delete statement for
 * them.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that configured view columns belong to configured views.
 */
public class CheckMaxViewColumnConfig extends QueryCheck
{
    public CheckMaxViewColumnConfig(DatabaseInformation mdi, ReportCollector ic)
    {
        // Rows come back as VIEWNAME.VIEWCOLUMNNAME, such as MYVIEW.COL1; the delete compares that
        // same joined string to its ? parameter, so it addresses exactly the column configuration
        // reported.
        super(mdi, ic, "Checking that configured view columns belong to configured views",
              new String[] {"MAXVIEWCOLUMNCFG.VIEWCOLUMNNAME", "MAXVIEWCFG.VIEWNAME"},
              "select viewname || '.' || viewcolumnname from maxviewcolumncfg c where not exists (select 1 from maxviewcfg v where v.viewname = c.viewname)",
              "VIEWCOLNOVIEW", false, "delete from maxviewcolumncfg where viewname || '.' || viewcolumnname = ?");
    }
}
