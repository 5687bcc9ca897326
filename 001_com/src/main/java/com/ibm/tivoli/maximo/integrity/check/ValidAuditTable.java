/*
 * Reports each maxobject object that has audit enabled but a null audit table name as a
 * NOAUDITTABLE error. No repair is offered.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that audited objects name their audit table.
 */
public class ValidAuditTable extends QueryCheck
{
    public ValidAuditTable(DatabaseInformation mdi, ReportCollector ic)
    {
        // False selects MXSystemException. The reported name is the objectname.
        super(mdi, ic, "Checking that audited objects name their audit table",
              new String[] {"MAXOBJECT.EAUDITENABLED", "MAXOBJECT.EAUDITTBNAME"},
              "select objectname from maxobject where eauditenabled = 1 and eaudittbname is null",
              "NOAUDITTABLE", false);
    }
}
