/*
 * Reports as AUTOKEYTYPE warnings the attributes marked canautonum whose maxtype is not ALN, UPPER
 * or LOWER.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that autonumbered attributes are text.
 */
public class VerifyAutoKeyColumns extends QueryCheck
{
    public VerifyAutoKeyColumns(DatabaseInformation mdi, ReportCollector ic)
    {
        // The name reported is objectname.attributename. No repair is offered.
        super(mdi, ic, "Checking that autonumbered attributes are text",
              new String[] {"MAXATTRIBUTE.CANAUTONUM"},
              "select objectname || '.' || attributename from maxattribute where canautonum = 1 and maxtype not in ('ALN', 'UPPER', 'LOWER')",
              "AUTOKEYTYPE", true);
    }
}
