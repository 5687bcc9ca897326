/*
 * Reports as BADMAXTYPE errors the maxattribute attributes whose maxtype is not in the fixed list
 * written into the query.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking the types of the attributes.
 */
public class VerifyAttributeType extends QueryCheck
{
    public VerifyAttributeType(DatabaseInformation mdi, ReportCollector ic)
    {
        // A null maxtype is not reported, since NOT IN does not match null. Adding a type to the
        // list stops it being reported.
        super(mdi, ic, "Checking the types of the attributes",
              new String[] {"MAXATTRIBUTE.MAXTYPE"},
              "select objectname || '.' || attributename from maxattribute where maxtype not in ('ALN', 'UPPER', 'LOWER', 'INTEGER', 'SMALLINT', 'BIGINT', 'DECIMAL', 'FLOAT', 'AMOUNT', 'DURATION', 'DATE', 'DATETIME', 'TIME', 'YORN', 'GL', 'CLOB', 'LONGALN', 'BLOB', 'CRYPTO', 'CRYPTOX')",
              "BADMAXTYPE", false);
    }
}
