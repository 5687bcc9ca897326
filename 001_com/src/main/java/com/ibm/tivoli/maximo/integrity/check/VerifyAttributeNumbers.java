/*
 * Reports as DUPATTRIBUTENO errors the maxattribute attributes whose attributeno is shared with
 * another attribute of the same object.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that attribute numbers are unique within each object.
 */
public class VerifyAttributeNumbers extends QueryCheck
{
    public VerifyAttributeNumbers(DatabaseInformation mdi, ReportCollector ic)
    {
        // Each member of a clash is reported separately. Two attributes sharing number 5 in one
        // object give two names, one for each attribute.
        super(mdi, ic, "Checking that attribute numbers are unique within each object",
              new String[] {"MAXATTRIBUTE.ATTRIBUTENO"},
              "select objectname || '.' || attributename from maxattribute a where exists (select 1 from maxattribute b where b.objectname = a.objectname and b.attributeno = a.attributeno and b.attributename <> a.attributename)",
              "DUPATTRIBUTENO", false);
    }
}
