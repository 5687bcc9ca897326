/*
 * Aligns the "BY" attributes ASSET.MOVEDBY and ASSETSTATUSDUMMY.CHANGEBY, plus EAUDITUSERNAME on
 * each object whose entity is a maxtable audit table, with the type and length of PERSON.PERSONID,
 * and sets their sameas link to it. process reads PERSON.PERSONID's maxtype and length, returns
 * without changes unless that type is ALN, UPPER or LOWER, and throws if any object configuration
 * is already pending. It then collects the candidate object/attribute pairs and compares each
 * pair's maxattributecfg settings with the person settings. Depending on the outcome it changes
 * only the sameas link, changes type and length directly for non-persistent attributes, or stages
 * the change in the cfg tables with changed = 'A' for persistent ones. Sameas children of changed
 * attributes are handled in the same way, and runConfigRestoreAndDrop closes the run.
 */
package psdi.script.en;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

public class V7114_19 extends AutoUpgradeTemplate implements UpgConstants
{

    /**
     * All three constructors hand the connection, and optionally the output stream and the parsed
     * command-line map, straight to the template.
     */
    public V7114_19(Connection connection)
        throws Exception
    {
        super(connection);
    }

    public V7114_19(Connection connection, PrintStream out)
        throws Exception
    {
        super(connection, out);
    }

    public V7114_19(Connection connection, HashMap commandLine, PrintStream out)
        throws Exception
    {
        super(connection, commandLine, out);
    }

    public void init()
        throws Exception
    {
        scriptFileName = "V7114_19";
    }

    protected void process()
        throws Exception
    {
        /* Special table/column combos that we always want
         * to be sameas PERSON.PERSONID where possible.
         */
        String[][] attrs = {
                              {"ASSET", "MOVEDBY"},
                              {"ASSETSTATUSDUMMY", "CHANGEBY"}
                           };

        // One Statement variable is reused for every query; each block closes it in finally and
        // resets it to null, so a later finally never closes an already-closed statement when
        // createStatement throws.
        Statement stmt = null;

        /* We want to obtain the settings for PERSON.PERSONID.
         *  We use its definition as the "standard" for all
         * other BY columns, making as many of them sameas
         * PERSON.PERSONID as possible.
         */

        String personType = null;
        // If PERSON.PERSONID has no maxattributecfg row, personType stays null and personLength
        // stays 0, and the type check below then returns before anything is changed.
        int personLength = 0;

        try
        {
            stmt = con.createStatement();
            // Only the first row is read; later rows for the same object and attribute would be
            // ignored.
            ResultSet rs = stmt.executeQuery("select maxtype, length from maxattributecfg where objectname = 'PERSON' and attributename = 'PERSONID'");
            if (rs.next())
            {
                personType = rs.getString(1);
                personLength = rs.getInt(2);
            }
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            stmt = null;
        } // finally

        // If the types aren't right already we cannot proceed
        if (!(personType != null && (personType.equals("ALN") || personType.equals("UPPER") || personType.equals("LOWER"))))
        {
            // Returning here also skips runConfigRestoreAndDrop, so an unsupported PERSONID type
            // leaves the database untouched.
            return;
        }
        else
        {
            // Any maxobjectcfg row whose changed flag is not 'N' counts as pending configuration.
            // In that case the method throws an Exception carrying the ConfigPendingPrePatch text
            // from maxmessages, and none of the updates below run.
            if (util.rowFound("select 1 from maxobjectcfg where changed != 'N'"))
            {
                String msg = util.selectString("select value from maxmessages where msggroup = 'configure' and msgkey = 'ConfigPendingPrePatch'");
                throw new Exception(msg);
            }
        }

        // Prepare our attribute list
        ArrayList attrList = new ArrayList();
        // The fixed pairs are copied into a growable list so the audit-table pairs can be
        // appended; each entry is a two-element {objectname, attributename} array.
        for (int i = 0; i < attrs.length; i++)
            {
            String [] temp = attrs [i];
            attrList.add(temp);
            }


        try
        {
            stmt = con.createStatement();
            // Picks objects whose entity name appears as an eaudittbname in maxtable and that
            // define EAUDITUSERNAME; each becomes a pair {objectname, "EAUDITUSERNAME"} after the
            // fixed ones.
            ResultSet rs = stmt.executeQuery("select objectname from maxattributecfg where " +
                    " objectname in (select objectname from maxobject where entityname in " +
                    " (select eaudittbname from maxtable where eaudittbname is not null)) " +
                    " and attributename = 'EAUDITUSERNAME'");

            while (rs.next())
            {
                String auditTable = rs.getString(1);
                String[] temp = {auditTable, "EAUDITUSERNAME"};
                attrList.add(temp);
            }

        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            stmt = null;
        } // finally

        // For each attribute that meets our criteria
        // we'll set it up sameas PERSON.PERSONID
        // if it it is not already like that.

        for (int i = 0; i < attrList.size(); i++)
        {
            String[] temp = (String[])attrList.get(i);
            String objName = temp[0];
            String attrName = temp[1];

            // Build dynamic sql snippets for child BY attributes which are sameas this BY attribute
            // so that we can upgrade them too
            ArrayList sqlList = new ArrayList();

            // A pair with no maxattribute row is skipped without a message; for existing pairs,
            // the current settings are then read from maxattributecfg.
            if (util.rowFound("select 1 from maxattribute where objectname = '" + objName + "' and attributename = '" + attrName + "'"))
            {
                String attrType = null;
                int attrLength = 0;
                boolean attrPersist = false;
                String attrSameasObj = null;
                String attrSameasAttr = null;

                try
                {
                    stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery("select maxtype, length, persistent, sameasobject, sameasattribute " +
                                                     " from maxattributecfg where objectname = '" + objName + "' and attributename = '" + attrName + "'");
                    if (rs.next())
                    {
                        attrType = rs.getString(1);
                        attrLength = rs.getInt(2);
                        // The persistent column is read as an integer, and only the value 1 counts
                        // as persistent.
                        attrPersist = (rs.getInt(3) == 1);
                        attrSameasObj = rs.getString(4);
                        attrSameasAttr = rs.getString(5);
                    }
                }
                finally
                {
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                    stmt = null;
                } // finally

                // The pair is skipped when it has no cfg row, and also when it already has sameas
                // PERSON.PERSONID with the same type and length. Example: MOVEDBY is ALN, has
                // PERSONID's length and already has that sameas link, so nothing is done for it.
                if (attrType != null &&
                        !(attrSameasObj != null && attrSameasObj.equals("PERSON") &&
                        attrSameasAttr != null && attrSameasAttr.equals("PERSONID") &&
                        attrType.equals(personType) &&
                        attrLength == personLength))
                {
                    // Type and length already match and only the sameas link differs. Both tables
                    // get the new link for the attribute itself and for any attribute whose sameas
                    // points at it, so those children now point at PERSON.PERSONID directly.
                    if (attrType.equals(personType) && attrLength == personLength)
                    {
                        out.println(commentFlag + "*** Setting " + objName + "." + attrName + " sameas PERSON.PERSONID -- maxtype and length already OK.");

                        executeSql("update maxattribute " +
                                   "set sameasobject = 'PERSON', sameasattribute = 'PERSONID' " +
                                   " where objectname = '" + objName + "' and attributename = '" + attrName + "'");

                        executeSql("update maxattributecfg " +
                                   "set sameasobject = 'PERSON', sameasattribute = 'PERSONID' " +
                                   " where objectname = '" + objName + "' and attributename = '" + attrName + "'");

                        executeSql("update maxattribute " +
                                   "set sameasobject = 'PERSON', sameasattribute = 'PERSONID' " +
                                   " where sameasobject is not null and sameasobject = '" + objName + "' and sameasattribute = '" + attrName + "'");

                        executeSql("update maxattributecfg " +
                                   "set sameasobject = 'PERSON', sameasattribute = 'PERSONID' " +
                                   " where sameasobject is not null and sameasobject = '" + objName + "' and sameasattribute = '" + attrName + "'");

                    }
                    else if ((attrType.equals(personType)) ||
                             ((personType.equals("UPPER") || personType.equals("LOWER") || personType.equals("ALN")) &&
                              (attrType.equals("UPPER") || attrType.equals("LOWER") || attrType.equals("ALN"))))
                    {
                        // Reached when both types are in the ALN/UPPER/LOWER family but the type
                        // or length differs. A longer attribute only gets a warning; a shorter or
                        // equal one takes PERSONID's type and length. Example: PERSONID ALN 30 and
                        // attribute UPPER 20 becomes ALN 30, while UPPER 40 gives the warning.
                        if (attrLength > personLength)
                        {
                            out.println(commentFlag + "*** Warning: Cannot set " + objName + "." + attrName + " sameas PERSON.PERSONID because the attribute is longer than PERSONID.");
                        }
                        else
                        {
                            // A non-persistent attribute gets its sameas, type and length written
                            // into both maxattribute and maxattributecfg. A persistent attribute
                            // changes only maxattributecfg, and both the attribute row and its
                            // object row are flagged changed = 'A'.
                            if (!attrPersist)
                            {
                                out.println(commentFlag + "*** Setting non-persistent attribute " + objName + "." + attrName + " sameas PERSON.PERSONID");

                                executeSql("update maxattribute " +
                                           "set sameasobject = 'PERSON', sameasattribute = 'PERSONID', maxtype = '" + personType + "', length = " + personLength +
                                           " where objectname = '" + objName + "' and attributename = '" + attrName + "'");
                                executeSql("update maxattributecfg " +
                                           "set sameasobject = 'PERSON', sameasattribute = 'PERSONID', maxtype = '" + personType + "', length = " + personLength +
                                           " where objectname = '" + objName + "' and attributename = '" + attrName + "'");
                            }
                            else
                            {
                                out.println(commentFlag + "*** Updating Cfg tables for " + objName + "." + attrName + " in preparation for ConfigDB (sameas PERSON.PERSONID)");

                                executeSql("update maxattributecfg " +
                                           "set sameasobject = 'PERSON', sameasattribute = 'PERSONID', maxtype = '" + personType + "', length = " + personLength + ", changed = 'A' " +
                                           " where objectname = '" + objName + "' and attributename = '" + attrName + "'");
                                executeSql("update maxobjectcfg set changed = 'A' where objectname = '" + objName + "'");

                            }

                            /* Some BY attributes have sameas relationships to other fields. We build some dynamic sql so that
                               these related fields are updated to the same values as the new master field.
                            */

                            // Find and build sql for sameas children
                            try
                            {
                                // Children are those whose sameas still names this attribute.
                                // Their updates follow the same persistent/non-persistent split as
                                // the parent and are queued in sqlList, which starts empty for
                                // each pair, rather than run while the result set is open.
                                stmt = con.createStatement();
                                ResultSet rs = stmt.executeQuery("select objectname, attributename, persistent " +
                                                                 " from maxattributecfg where sameasobject = '" + objName + "' and sameasattribute = '" + attrName + "'");
                                boolean childPersist = false;
                                String childObjName = null;
                                String childAttrName = null;
                                while (rs.next())
                                {
                                    childObjName = rs.getString(1);
                                    childAttrName = rs.getString(2);
                                    childPersist = (rs.getInt(3) == 1);

                                    if (!childPersist)
                                    {
                                        out.println(commentFlag + "*** Setting non-persistent attribute " + childObjName + "." + childAttrName + " sameas PERSON.PERSONID");
                                        sqlList.add("update maxattribute " +
                                                    "set sameasobject = 'PERSON', sameasattribute = 'PERSONID', maxtype = '" + personType + "', length = " + personLength +
                                                    " where objectname = '" + childObjName + "' and attributename = '" + childAttrName + "'");

                                        sqlList.add("update maxattributecfg " +
                                                    "set sameasobject = 'PERSON', sameasattribute = 'PERSONID', maxtype = '" + personType + "', length = " + personLength +
                                                    " where objectname = '" + childObjName + "' and attributename = '" + childAttrName + "'");
                                    }
                                    else
                                    {
                                        out.println(commentFlag + "*** Updating Cfg tables for " + childObjName + "." + childAttrName + " in preparation for ConfigDB (sameas PERSON.PERSONID)");
                                        sqlList.add("update maxattributecfg " +
                                                    "set sameasobject = 'PERSON', sameasattribute = 'PERSONID', maxtype = '" + personType + "', length = " + personLength + ", changed = 'A' " +
                                                    " where objectname = '" + childObjName + "' and attributename = '" + childAttrName + "'");
                                        sqlList.add("update maxobjectcfg set changed = 'A' where objectname = '" + childObjName + "'");
                                    }
                                }
                            }
                            finally
                            {
                                if (stmt != null)
                                {
                                    stmt.close();
                                }
                                stmt = null;
                            } // finally

                            // The queued child statements run after the parent's own updates; with
                            // no children the list is empty. This commit only happens in the
                            // type/length-change branch.
                            executeSql(sqlList);

                            executeSql("commit");

                        }
                    }
                    else
                    {
                        // Types outside the ALN/UPPER/LOWER family, for example a numeric type,
                        // leave the attribute unchanged and only log this warning.
                        out.println(commentFlag + "*** Warning: Cannot set " + objName + "." + attrName + " sameas PERSON.PERSONID because their maxtypes are different.");
                    }
                } // attrType null
            } // if attribute exists
        } // attribute loop

        // Finally run ConfigRestore and drop
        runConfigRestoreAndDrop();

    } // process()

    /**
     * Standalone entry point: it parses arguments, opens a database connection from a properties
     * file located two directories above the working directory, and builds the script with a null
     * output stream. It exits with status 0 whether or not an exception was printed.
     */
    public static void main(String argv[])
    {
        HashMap params = new HashMap();

        try
        {
            for (int i = 0; i < argv.length; i++)
            {
                // Each argument is split after its first two characters: "-tX" gives key "-t" and
                // value "X", and a bare "-t" gives "". An argument shorter than two characters
                // makes substring throw, and the catch below prints the exception.
                String paramName = argv[i].substring(0, 2);            // -t, -l, -c
                String paramValue = argv[i].substring(2);            // associated to the -
                if (paramValue == null || paramValue.length() <= 0)
                    paramValue = "";
                params.put(paramName, paramValue);
            }
            if (!params.containsKey("-t"))
                params.put("-t", "");

            // Create a connection to the database
            InputStream in = new FileInputStream(".." + File.separator + ".." + File.separator + "applications" +
                                     File.separator + "maximo" + File.separator + "properties" + File.separator + "maximo.properties");
            Properties properties = MXProperties.loadProperties(in, false);
            String url = properties.getProperty("mxe.db.url", "");
            String user = properties.getProperty("mxe.db.user", "maximo");
            String password = properties.getProperty("mxe.db.password", "maximo");
            Driver dbDrv = null;
            // The class named by mxe.db.driver is loaded reflectively and registered with
            // DriverManager; when the property is absent, the JDBC-ODBC bridge class name is used.
            dbDrv = (Driver)Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
            DriverManager.registerDriver(dbDrv);

            Connection con = null;
            con = DriverManager.getConnection(url, user, password);
            // With auto-commit off, changes persist only where the script issues a commit.
            con.setAutoCommit(false);

            V7114_19 obj = new V7114_19(con, params, null);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.exit(0);
    } // main()


}
