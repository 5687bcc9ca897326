/*
 * Finds MAXVIEWCFG rows whose view has no MAXVIEW row.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that configured views exist.
 */
public class CheckMaxViewConfig extends QueryCheck
{
    public CheckMaxViewConfig(DatabaseInformation mdi, ReportCollector ic)
    {
        // Returns bare view names, such as MYVIEW when MAXVIEWCFG lists it but MAXVIEW does not;
        // views in MAXVIEW that lack a MAXVIEWCFG row are not looked for.
        super(mdi, ic, "Checking that configured views exist",
              new String[] {"MAXVIEWCFG.VIEWNAME", "MAXVIEW.VIEWNAME"},
              "select viewname from maxviewcfg c where not exists (select 1 from maxview v where v.viewname = c.viewname)",
              "VIEWCFGNOTMATCH", false);
    }
}
