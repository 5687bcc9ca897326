/*
 * Reports as GLLENGTH warnings the GL-typed attributes whose length differs from the longest GL
 * length.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that general ledger attributes have one length.
 */
public class VerifyGLAccountColumns extends QueryCheck
{
    public VerifyGLAccountColumns(DatabaseInformation mdi, ReportCollector ic)
    {
        // For example, with GL lengths 20, 20 and 25, the maximum is 25, so both attributes of
        // length 20 are reported.
        super(mdi, ic, "Checking that general ledger attributes have one length",
              new String[] {"MAXATTRIBUTE.MAXTYPE", "MAXATTRIBUTE.LENGTH"},
              "select objectname || '.' || attributename from maxattribute where maxtype = 'GL' and length <> (select max(length) from maxattribute where maxtype = 'GL')",
              "GLLENGTH", true);
    }
}
