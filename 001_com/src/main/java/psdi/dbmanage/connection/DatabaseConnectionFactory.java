/*
 * Turns a database handle into a DatabaseConnection along one path. The file form reads its five
 * settings and passes them to the five-value form. The five-value form loads the driver, opens a
 * JDBC connection with auto-commit off, wraps it through the Connection form and then sets the
 * schema owner. The six-value form does the same with extra driver settings, and falls back to the
 * five-value form when those settings are null or empty.
 */
package psdi.dbmanage.connection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import psdi.util.MXProperties;

/**
 * Makes the DatabaseConnection a script runs on: from a JDBC connection, from the settings of a
 * properties file (mxe.db.driver, mxe.db.url, mxe.db.user, mxe.db.password, mxe.db.schemaowner),
 * or from the driver, URL, user, password and schema given one by one. Auto-commit is off.
 */
public class DatabaseConnectionFactory
{
    public static DatabaseConnection getDatabaseConnection(Connection con) throws Exception
    {
        // A DatabaseConnection passed in is returned as is, so it is never wrapped a second time.
        if (con instanceof DatabaseConnection)
            return (DatabaseConnection) con;
        // SQL Server connections get their own subclass; every other server type gets the base
        // class.
        if (com.ibm.tivoli.maximo.dbmanage.ServerType.findServerType(con) == com.ibm.tivoli.maximo.dbmanage.ServerType.SQLServer)
            return new SQLServerDatabaseConnection(con);
        return new DatabaseConnection(con);
    }

    public static DatabaseConnection getDatabaseConnection(File propertiesFile) throws Exception
    {
        InputStream in = new FileInputStream(propertiesFile);
        Properties p;
        try
        {
            p = MXProperties.loadProperties(in, false);
        }
        finally
        {
            // The stream is closed in finally, so it is released even when loading the properties
            // fails.
            in.close();
        }
        // A missing key reads as null: a null driver skips class loading below, and a null schema
        // owner is passed on as is.
        return getDatabaseConnection(p.getProperty("mxe.db.driver"), p.getProperty("mxe.db.url"),
            p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"), p.getProperty("mxe.db.schemaowner"));
    }

    public static DatabaseConnection getDatabaseConnection(String driverClass, String url, String user,
        String password, String schemaOwner) throws Exception
    {
        // With a null or empty driver class nothing is loaded explicitly, and DriverManager must
        // already know a driver for the URL.
        if (driverClass != null && driverClass.length() > 0)
            Class.forName(driverClass);
        Connection con = DriverManager.getConnection(url, user, password);
        // Auto-commit is turned off before wrapping, so changes made on the connection stay
        // uncommitted until a commit is issued.
        con.setAutoCommit(false);
        DatabaseConnection dc = getDatabaseConnection(con);
        dc.setSchemaOwner(schemaOwner);
        return dc;
    }

    /** As the five-value form; extra driver settings (may be null) go with the user and password. */
    public static DatabaseConnection getDatabaseConnection(String driverClass, String url, String user,
        String password, String schemaOwner, Properties driverProps) throws Exception
    {
        if (driverProps == null || driverProps.isEmpty())
            return getDatabaseConnection(driverClass, url, user, password, schemaOwner);
        if (driverClass != null && driverClass.length() > 0)
            Class.forName(driverClass);
        // The settings are copied into a new Properties, so adding user and password never changes
        // the caller's object.
        Properties info = new Properties();
        info.putAll(driverProps);
        // A non-null user or password replaces the same key from driverProps; a null one keeps the
        // driverProps value, e.g. user=a there and a null user give "a".
        if (user != null)
            info.setProperty("user", user);
        if (password != null)
            info.setProperty("password", password);
        Connection con = DriverManager.getConnection(url, info);
        con.setAutoCommit(false);
        DatabaseConnection dc = getDatabaseConnection(con);
        dc.setSchemaOwner(schemaOwner);
        return dc;
    }
}
