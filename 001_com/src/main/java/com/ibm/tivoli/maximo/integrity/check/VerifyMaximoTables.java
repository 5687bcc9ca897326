/*
 * Reports as TABLENOTINDB errors each maxtable table whose uppercased name is absent from
 * user_tables.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that the tables Maximo knows exist in the database.
 */
public class VerifyMaximoTables extends QueryCheck
{
    public VerifyMaximoTables(DatabaseInformation mdi, ReportCollector ic)
    {
        // Before running, the check confirms that user_tables.table_name exists, so it is skipped
        // where that dictionary view is missing.
        super(mdi, ic, "Checking that the tables Maximo knows exist in the database",
              new String[] {"MAXTABLE.TABLENAME", "USER_TABLES.TABLE_NAME"},
              "select tablename from maxtable where upper(tablename) not in (select table_name from user_tables)",
              "TABLENOTINDB", false);
    }
}
