/*
 * Finds tables in the schema that MAXTABLE does not list and whose names look like backups.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking for backup tables left in the schema.
 */
public class CheckForBackupTables extends QueryCheck
{
    public CheckForBackupTables(DatabaseInformation mdi, ReportCollector ic)
    {
        // The query reads the current user's table list; a name matches if it contains BAK
        // anywhere or starts with BK, as ASSET_BAK and BKWO both do.
        super(mdi, ic, "Checking for backup tables left in the schema",
              new String[] {"USER_TABLES.TABLE_NAME"},
              "select table_name from user_tables where table_name not in (select tablename from maxtable) and (table_name like '%BAK%' or table_name like 'BK%')",
              "BACKUPTABLE", true);
    }
}
