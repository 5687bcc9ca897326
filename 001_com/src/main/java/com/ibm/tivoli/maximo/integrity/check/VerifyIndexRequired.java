/*
 * Reports as NOUNIQUEINDEX warnings each maxtable table with a unique column that no unique
 * maxsysindexes index covers.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that each table has a unique index on its unique column.
 */
public class VerifyIndexRequired extends QueryCheck
{
    public VerifyIndexRequired(DatabaseInformation mdi, ReportCollector ic)
    {
        // The join requires an index with uniquerule 'U' that has a maxsyskeys key on that exact
        // column. A unique index on other columns, or a non-unique index on this one, still leaves
        // the table reported.
        super(mdi, ic, "Checking that each table has a unique index on its unique column",
              new String[] {"MAXTABLE.UNIQUECOLUMNNAME", "MAXSYSINDEXES.UNIQUERULE", "MAXSYSKEYS.COLNAME"},
              "select tablename from maxtable t where uniquecolumnname is not null and not exists (select 1 from maxsysindexes i, maxsyskeys k where i.tbname = t.tablename and i.uniquerule = 'U' and k.ixname = i.name and k.colname = t.uniquecolumnname)",
              "NOUNIQUEINDEX", true);
    }
}
