/*
 * Gives DB2's form of a sequence's next value, nextval for name, instead of the base class's
 * name.nextval.
 */
package com.ibm.tivoli.maximo.dbmanage.transform;

import com.ibm.tivoli.maximo.dbmanage.ServerType;

/**
 * SQL transform of a DB2 database.
 */
public class DB2SqlTransform extends SQLSpecificTransform
{
    public DB2SqlTransform()
    {
        super(ServerType.DB2);
    }

    public String nextval(String sequence)
    {
        return "nextval for " + sequence;
    }
}
