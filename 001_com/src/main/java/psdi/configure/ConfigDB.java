/*
 * process() collects the objects marked changed in MAXOBJECTCFG and alters each one's changed
 * persistent columns. It then clears both tables' marks and commits, once per object. clearChanged
 * and doCommit act on the database only when execute is set. rebuildTable recreates a table from
 * its configured columns through a backup copy. Text-type lengths are scaled by VARCHARMULTIPLE
 * and capped at util.getMaxVarcharLength().
 */
package psdi.configure;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Applies pending database configuration: for every object whose MAXOBJECTCFG row is marked
 * changed, the columns whose MAXATTRIBUTECFG rows are marked changed are altered to their
 * configured type and length (text lengths times the VARCHARMULTIPLE setting), then the marks
 * are cleared.
 */
public class ConfigDB extends CommonShell
{
    private boolean changingVarcharMultiplier = false;
    private boolean srTableExists = false;

    public void changingVarcharMultiplier(boolean value)
    {
        changingVarcharMultiplier = value;
    }

    /** Records whether the table of the text search jobs is present. */
    public void setSRTableExists() throws Exception
    {
        srTableExists = util.nativeTableExists("MAXSYSINDEXES");
    }

    public void doCommit() throws Exception
    {
        // With execute off nothing is committed, which matches clearChanged, since it then only
        // logs.
        if (execute)
            con.commit();
    }

    public void process() throws Exception
    {
        List<String> objects = new ArrayList<String>();
        Statement s = util.createStatement();
        try
        {
            // Names are read into a list and the statement is closed before any object is handled.
            // This keeps the result set closed while the per-object queries and updates run.
            ResultSet rs = s.executeQuery("select objectname from maxobjectcfg where changed <> 'N' order by objectname");
            while (rs.next())
                objects.add(rs.getString(1));
        }
        finally
        {
            s.close();
        }
        for (String objectname : objects)
        {
            TreeMap meta = util.getObjectMeta(objectname, true, true, false, false, false, false, false);
            HashMap objInfo = (HashMap) meta.get(objectname);
            // An object with no metadata entry is not altered, but its marks are still cleared, so
            // the next run does not pick it up again.
            if (objInfo != null)
                alterTable(objInfo);
            // Marks are cleared only after alterTable returns, with a commit per object. An
            // exception in one object therefore leaves that object and later ones still marked.
            clearChanged("maxattributecfg", objectname);
            clearChanged("maxobjectcfg", objectname);
            doCommit();
        }
        showMsg("ConfigDB: " + objects.size() + " object(s) configured.");
    }

    /** Clears the changed mark of the object's rows in the table (the name bound; the logged script gives it as text). */
    private void clearChanged(String table, String objectname) throws Exception
    {
        // When executed, the object name is bound as a parameter. The logged form writes it as a
        // quoted literal through util.singleToDoubleQuotes.
        String sql = "update " + table + " set changed = 'N' where objectname = ";
        if (log)
            logSql(sql + "'" + util.singleToDoubleQuotes(objectname) + "'");
        // Without execute, the update is at most logged and never run.
        if (!execute)
            return;
        PreparedStatement ps = util.getConnection().prepareStatement(sql + "?");
        try
        {
            ps.setString(1, objectname);
            ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }

    /** Alters each changed column of the object's table to its configured type and length. */
    public void alterTable(HashMap objInfo) throws Exception
    {
        String objectname = (String) objInfo.get("OBJECTNAME");
        String tbname = (String) objInfo.get("TABLENAME");
        // Reads only persistent attributes still marked changed. The persistent test concatenates
        // util.getYes() into the text instead of binding it.
        PreparedStatement s = util.getConnection().prepareStatement("select columnname, maxtype, length from maxattributecfg where objectname = ?"
            + " and changed <> 'N' and persistent = " + util.getYes());
        List<String> sqls = new ArrayList<String>();
        try
        {
            s.setString(1, objectname);
            ResultSet rs = s.executeQuery();
            String m = util.getMaxvar("VARCHARMULTIPLE", false);
            // An unset or blank VARCHARMULTIPLE means 1. A non-numeric value throws
            // NumberFormatException before any alter statement is run.
            int multiple = m == null || m.trim().length() == 0 ? 1 : Integer.parseInt(m.trim());
            while (rs.next())
            {
                String column = rs.getString(1);
                String maxtype = rs.getString(2);
                int length = rs.getInt(3);
                if ("ALN".equals(maxtype) || "UPPER".equals(maxtype) || "LOWER".equals(maxtype) || "GL".equals(maxtype))
                    length = Math.min(length * multiple, util.getMaxVarcharLength());
                String type = util.getNativeType(maxtype, String.valueOf(length));
                // An existing column is modified, and a missing one is added.
                if (util.nativeColumnExists(tbname, column))
                    sqls.add("alter table " + tbname + " modify (" + column + " " + type + ")");
                else
                    sqls.add("alter table " + tbname + " add (" + column + " " + type + ")");
            }
        }
        finally
        {
            s.close();
        }
        // Statements are gathered while the query is open and run together after it closes.
        doSql(sqls);
    }

    /**
     * Rebuilds a table from its configured columns: its rows are kept in the backup table,
     * the table is created again and the rows of the columns both have are copied back.
     */
    public void rebuildTable(String backupName, HashMap objInfo) throws Exception
    {
        String tbname = (String) objInfo.get("TABLENAME");
        String objectname = (String) objInfo.get("OBJECTNAME");
        // The backup copy is made before the drop, so the rows are held in backupName while the
        // table is created again.
        doSql("create table " + backupName + " as select * from " + tbname);
        doSql("drop table " + tbname);
        List<String> cols = new ArrayList<String>();
        StringBuilder create = new StringBuilder("create table " + tbname + " (");
        // All persistent columns, changed or not, are created in attribute order.
        PreparedStatement s = util.getConnection().prepareStatement("select columnname, maxtype, length from maxattributecfg where objectname = ?"
            + " and persistent = " + util.getYes() + " order by attributeno");
        try
        {
            s.setString(1, objectname);
            ResultSet rs = s.executeQuery();
            String m = util.getMaxvar("VARCHARMULTIPLE", false);
            int multiple = m == null || m.trim().length() == 0 ? 1 : Integer.parseInt(m.trim());
            while (rs.next())
            {
                // Adds a separator before every column but the first.
                if (!cols.isEmpty())
                    create.append(", ");
                cols.add(rs.getString(1));
                String maxtype = rs.getString(2);
                String length = rs.getString(3);
                if ("ALN".equals(maxtype) || "UPPER".equals(maxtype) || "LOWER".equals(maxtype) || "GL".equals(maxtype))
                    length = String.valueOf(Math.min(rs.getInt(3) * multiple, util.getMaxVarcharLength()));
                create.append(rs.getString(1)).append(' ').append(util.getNativeType(maxtype, length));
            }
        }
        finally
        {
            s.close();
        }
        doSql(create.append(")").toString());
        StringBuilder copy = new StringBuilder();
        for (Iterator<String> i = cols.iterator(); i.hasNext();)
        {
            String c = i.next();
            // Only columns present in the backup are copied; a newly configured column is left out
            // of the insert.
            if (!util.nativeColumnExists(backupName, c))
                continue;
            if (copy.length() > 0)
                copy.append(", ");
            copy.append(c);
        }
        // With no shared column, no insert runs, and the rebuilt table stays empty once the backup
        // is dropped.
        if (copy.length() > 0)
            doSql("insert into " + tbname + " (" + copy + ") select " + copy + " from " + backupName);
        doSql("drop table " + backupName);
    }
}
