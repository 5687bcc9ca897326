/*
 * Reports as DUPPKSEQ errors the primary key sequence numbers used by more than one attribute of
 * an object.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that primary key column sequences are unique.
 */
public class VerifyPrimaryKeyColumnSequence extends QueryCheck
{
    public VerifyPrimaryKeyColumnSequence(DatabaseInformation mdi, ReportCollector ic)
    {
        // Grouping yields one row per clash. Two attributes of an object both at sequence 1 give
        // one name, objectname.1.
        super(mdi, ic, "Checking that primary key column sequences are unique",
              new String[] {"MAXATTRIBUTE.PRIMARYKEYCOLSEQ"},
              "select objectname || '.' || primarykeycolseq from maxattribute where primarykeycolseq is not null group by objectname, primarykeycolseq having count(*) > 1",
              "DUPPKSEQ", false);
    }
}
