/*
 * Finds persistent attributes whose entity name matches no table known to MAXTABLE, under the code
 * COLUMNNOTABLE.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that persistent attributes belong to tables.
 */
public class AllPersistentColumnsHaveTables extends QueryCheck
{
    public AllPersistentColumnsHaveTables(DatabaseInformation mdi, ReportCollector ic)
    {
        // Returns OBJECTNAME.ATTRIBUTENAME, such as ASSET.SPECIAL, for each MAXATTRIBUTE row with
        // PERSISTENT 1 whose ENTITYNAME equals no MAXTABLE.TABLENAME; a null ENTITYNAME equals
        // none either.
        super(mdi, ic, "Checking that persistent attributes belong to tables",
              new String[] {"MAXATTRIBUTE.PERSISTENT", "MAXATTRIBUTE.ENTITYNAME"},
              "select objectname || '.' || attributename from maxattribute a where persistent = 1 and not exists (select 1 from maxtable t where t.tablename = a.entityname)",
              "COLUMNNOTABLE", false);
    }
}
