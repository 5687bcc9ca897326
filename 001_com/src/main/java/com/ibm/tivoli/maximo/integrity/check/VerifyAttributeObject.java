/*
 * Reports maxattribute attributes whose object is missing from maxobject as ATTRNOOBJECT errors,
 * and offers to delete them.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that attributes belong to existing objects.
 */
public class VerifyAttributeObject extends QueryCheck
{
    public VerifyAttributeObject(DatabaseInformation mdi, ReportCollector ic)
    {
        // The delete binds the reported objectname.attributename string and removes the
        // maxattribute rows whose concatenated key equals it.
        super(mdi, ic, "Checking that attributes belong to existing objects",
              new String[] {"MAXATTRIBUTE.OBJECTNAME"},
              "select objectname || '.' || attributename from maxattribute a where not exists (select 1 from maxobject o where o.objectname = a.objectname)",
              "ATTRNOOBJECT", false, "delete from maxattribute where objectname || '.' || attributename = ?");
    }
}
