/*
 * Reports as NOAUTOKEY warnings the attributes whose default value starts with &AUTOKEY& and for
 * which no autokey row is named after the attribute.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that autokeyed attributes have their autokey.
 */
public class VerifyAutoKeys extends QueryCheck
{
    public VerifyAutoKeys(DatabaseInformation mdi, ReportCollector ic)
    {
        // The LIKE pattern matches any default beginning with &AUTOKEY&. The autokey is looked up
        // by attributename, not by the text that follows the prefix.
        super(mdi, ic, "Checking that autokeyed attributes have their autokey",
              new String[] {"MAXATTRIBUTE.DEFAULTVALUE", "AUTOKEY.AUTOKEYNAME"},
              "select objectname || '.' || attributename from maxattribute a where defaultvalue like '&AUTOKEY&%' and not exists (select 1 from autokey k where k.autokeyname = a.attributename)",
              "NOAUTOKEY", true);
    }
}
