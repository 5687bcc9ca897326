/*
 * Opens a JDBC connection with auto-commit off, points the session at the given schema owner on
 * Oracle or DB2, and sets the transaction isolation from a value stored in maxpropvalue. The
 * four-argument form delegates to the full form without SSL settings.
 */
package psdi.util;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * @class DBConnect
 * 
 * A helper class thats creates a new JDBC Connection
 */

public class DBConnect {
    /**
     * Creates the JDBC Connections, and also sets the Auto Commit to false, and
     * also sets the transaction isolation level
     * 
     * @return the connection
     * @exception java.lang.Exception
     */
    public static Connection getConnection(String url, String user,
            String password, String schemaOwner) throws Exception {
        // Passing null for sslConnection means the SSL branch is never taken.
        return getConnection(url, user, password, schemaOwner, null, null, null);
    }

    public static Connection getConnection(String url, String user,
            String password, String schemaOwner, String sslConnection,
            String sslTrustStoreLocation, String sslTrustStorePassword)
            throws Exception {
        Connection con;
        Properties properties = new Properties();
        // These properties, including the message retrieval flag, are passed only for DB2 URLs;
        // any other URL connects with just the user and password.
        properties.put("user", user);
        properties.put("password", password);
        properties.put("retrieveMessagesFromServerOnGetMessage", "true");
        if (url.indexOf("jdbc:db2") != -1) {
            // SSL settings are added only when sslConnection is exactly the string true.
            if (sslConnection != null && sslConnection.equals("true")) {
                properties.put("sslConnection", sslConnection);
                properties.put("sslTrustStoreLocation", sslTrustStoreLocation);
                properties.put("sslTrustStorePassword", sslTrustStorePassword);
            }
            con = DriverManager.getConnection(url, properties);
        } else
            con = DriverManager.getConnection(url, user, password);

        // Callers must commit their own work, as CloneApp.updateDB does.
        con.setAutoCommit(false);
        
        // The vendor name is uppercased so the contains checks below ignore case.
        String dbVendor = con.getMetaData().getDatabaseProductName().toUpperCase();
        // A null or blank schema owner leaves the session's schema unchanged for both vendors.
        if (dbVendor.contains("ORACLE")) { 
            //in some cases the userID and schema owner may be different
            if(schemaOwner != null && schemaOwner.trim().length() > 0) {
                //switch the session to the given schema owner
                String sql = "alter session set current_schema = " + schemaOwner;
                SQLUtility.doSql(con, sql);
              }
        }
        else if (dbVendor.contains("DB2")){
              // On DB2 the schema is first set as given; if the probe query then throws an
              // SQLException, the schema is set again with the name uppercased.
              if(schemaOwner != null && schemaOwner.trim().length() > 0) {
                SQLUtility.doSql(con, "set current schema " + schemaOwner);
                
                try{
                  //execute a synthetic query to evaluate the current schema
                  //if it doesn't exist, we'll see an SQLException
                  SQLUtility.exists(con, "select 1 from dummy_table");
                }
                catch(SQLException ignore)
                {
                  //fall back and set it to upper case.
                  SQLUtility.doSql(con, "set current schema " + schemaOwner.toUpperCase());
                }
              }
        }
        
        // Isolation comes from the mxe.db.transaction_isolation row. With no row, the driver
        // default stays; a null or empty value gives serializable, and so does an unrecognised
        // name, because transIso starts at serializable. E.g. read_committed matches
        // case-insensitively and sets TRANSACTION_READ_COMMITTED.
        PreparedStatement s = con
                .prepareStatement("select propvalue from maxpropvalue where propname = 'mxe.db.transaction_isolation'");
        try {
            ResultSet rs = s.executeQuery();
            if (rs.next()) {

                String transIsoStr = rs.getString(1);
                if (transIsoStr != null && !transIsoStr.equals("")) {
                    int transIso = Connection.TRANSACTION_SERIALIZABLE;

                    if (transIsoStr
                            .equalsIgnoreCase("TRANSACTION_NONE"))
                    transIso = Connection.TRANSACTION_NONE;

                    else if (transIsoStr
                            .equalsIgnoreCase("TRANSACTION_READ_UNCOMMITTED"))
                    transIso = Connection.TRANSACTION_READ_UNCOMMITTED;

                    else if (transIsoStr
                            .equalsIgnoreCase("TRANSACTION_READ_COMMITTED"))
                    transIso = Connection.TRANSACTION_READ_COMMITTED;

                    else if (transIsoStr
                            .equalsIgnoreCase("TRANSACTION_REPEATABLE_READ"))
                    transIso = Connection.TRANSACTION_REPEATABLE_READ;

                    else if (transIsoStr
                            .equalsIgnoreCase("TRANSACTION_SERIALIZABLE"))
                    transIso = Connection.TRANSACTION_SERIALIZABLE;

                    con.setTransactionIsolation(transIso);
                }
                else {
                    con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
                }                
            }
        }
        catch (Exception e) {
            // A failure in the lookup or in setting the level, such as a missing table, falls back
            // to read committed; the finally block still closes the statement before this return.
            con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            return con;
        }
        finally {
            if (s != null) {
                s.close();
            }
        }
        return con;
    }
}
