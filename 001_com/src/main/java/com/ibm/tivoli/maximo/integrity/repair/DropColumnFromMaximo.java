/*
 * Deletes one attribute's rows from maxattribute, and from maxattributecfg when that table exists,
 * using the connection it was given.
 */
package com.ibm.tivoli.maximo.integrity.repair;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.Repair;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;

/**
 * Removes an attribute that has no database column from the Maximo metadata.
 */
public class DropColumnFromMaximo implements Repair
{
    private final String objectName;
    private final String attributeName;
    private final DatabaseInformation di;
    private final Connection con;

    public DropColumnFromMaximo(String objectName, String attributeName, DatabaseInformation di, Connection con)
    {
        this.objectName = objectName;
        this.attributeName = attributeName;
        this.di = di;
        this.con = con;
    }

    public void doRepair() throws Exception
    {
        Logger.getLogger("comment").info("drop " + objectName + "." + attributeName + " from maxattribute");
        // maxattributecfg is included only when the database has it. Otherwise only maxattribute
        // is touched.
        String[] tables = di.hasTable("MAXATTRIBUTECFG") ? new String[] {"maxattribute", "maxattributecfg"} : new String[] {"maxattribute"};
        for (String table : tables)
        {
            // The table name is concatenated from the fixed list above, while the object and
            // attribute names are bound as parameters.
            PreparedStatement ps = con.prepareStatement("delete from " + table + " where objectname = ? and attributename = ?");
            try
            {
                ps.setString(1, objectName);
                ps.setString(2, attributeName);
                ps.executeUpdate();
            }
            finally
            {
                // Closing in finally releases each statement even when the delete throws. A
                // failure on maxattribute stops the loop before maxattributecfg.
                ps.close();
            }
        }
    }
}
