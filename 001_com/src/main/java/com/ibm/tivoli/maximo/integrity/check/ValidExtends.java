/*
 * Reports each maxobject object whose extendsobject names no other maxobject object as a
 * BADEXTENDS error. Objects that extend nothing are skipped.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that extended objects exist.
 */
public class ValidExtends extends QueryCheck
{
    public ValidExtends(DatabaseInformation mdi, ReportCollector ic)
    {
        // This is a self-join on maxobject: p is the parent that o claims to extend. No repair is
        // offered.
        super(mdi, ic, "Checking that extended objects exist",
              new String[] {"MAXOBJECT.EXTENDSOBJECT"},
              "select objectname from maxobject o where extendsobject is not null and not exists (select 1 from maxobject p where p.objectname = o.extendsobject)",
              "BADEXTENDS", false);
    }
}
