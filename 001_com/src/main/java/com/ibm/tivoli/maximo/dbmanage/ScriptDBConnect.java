package com.ibm.tivoli.maximo.dbmanage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens the database connection named by the properties of the installation
 * (mxe.db.driver, mxe.db.url, mxe.db.user, mxe.db.password), auto-commit off.
 */
public class ScriptDBConnect
{
    public static Connection getConnection(Properties props) throws Exception
    {
        String driver = props.getProperty("mxe.db.driver");
        // When no driver is named, DriverManager must find one among the drivers on the class
        // path.
        if (driver != null && driver.length() > 0)
            Class.forName(driver);
        Connection con = DriverManager.getConnection(props.getProperty("mxe.db.url"),
            props.getProperty("mxe.db.user"), props.getProperty("mxe.db.password"));
        // With auto-commit off, nothing is saved until the caller commits.
        con.setAutoCommit(false);
        return con;
    }

    public static Connection getMaximoConnection(Properties props) throws Exception
    {
        return getConnection(props);
    }
}
