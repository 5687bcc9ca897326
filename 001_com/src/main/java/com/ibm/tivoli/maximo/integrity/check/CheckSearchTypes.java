/*
 * Finds attributes searched as TEXT whose data type is not a text type, and passes two updates
 * that set them to WILDCARD.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking the search types of the attributes.
 */
public class CheckSearchTypes extends QueryCheck
{
    public CheckSearchTypes(DatabaseInformation mdi, ReportCollector ic)
    {
        // A DECIMAL attribute such as ASSET.PURCHASEPRICE with TEXT is reported; the updates
        // change SEARCHTYPE in MAXATTRIBUTE and in MAXATTRIBUTECFG, each matched through the
        // OBJECTNAME.ATTRIBUTENAME string given as ?.
        super(mdi, ic, "Checking the search types of the attributes",
              new String[] {"MAXATTRIBUTE.SEARCHTYPE"},
              "select objectname || '.' || attributename from maxattribute where searchtype = 'TEXT' and maxtype not in ('ALN', 'UPPER', 'LOWER', 'LONGALN', 'CLOB')",
              "BADSEARCHTYPE", true, "update maxattribute set searchtype = 'WILDCARD' where objectname || '.' || attributename = ?", "update maxattributecfg set searchtype = 'WILDCARD' where objectname || '.' || attributename = ?");
    }
}
