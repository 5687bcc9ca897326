/*
 * Reports as BADUNIQUECOLUMN errors each maxtable table whose unique column is not a maxattribute
 * column of that table.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that unique columns are attributes of their table.
 */
public class VerifyUniqueColumnIndex extends QueryCheck
{
    public VerifyUniqueColumnIndex(DatabaseInformation mdi, ReportCollector ic)
    {
        // The match is on entityname and columnname. Tables with a null uniquecolumnname are
        // skipped, and no repair is offered.
        super(mdi, ic, "Checking that unique columns are attributes of their table",
              new String[] {"MAXTABLE.UNIQUECOLUMNNAME", "MAXATTRIBUTE.COLUMNNAME"},
              "select tablename from maxtable t where uniquecolumnname is not null and not exists (select 1 from maxattribute a where a.entityname = t.tablename and a.columnname = t.uniquecolumnname)",
              "BADUNIQUECOLUMN", false);
    }
}
