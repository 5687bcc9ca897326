/*
 * Reports every maxsequence row whose table and column pair matches no maxattribute entity and
 * column as a warning under SEQNOCOLUMN. No repair is offered.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that sequences belong to existing columns.
 */
public class CheckSequences extends QueryCheck
{
    public CheckSequences(DatabaseInformation mdi, ReportCollector ic)
    {
        // Each problem is named TABLE.NAME, for example WORKORDER.WONUM. The check only runs when
        // both listed columns exist in the database.
        super(mdi, ic, "Checking that sequences belong to existing columns",
              new String[] {"MAXSEQUENCE.TBNAME", "MAXSEQUENCE.NAME"},
              "select tbname || '.' || name from maxsequence s where not exists (select 1 from maxattribute a where a.entityname = s.tbname and a.columnname = s.name)",
              "SEQNOCOLUMN", true);
    }
}
