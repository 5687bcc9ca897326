/*
 * Removes an object in three steps: it drops the table if present, deletes the object's definition
 * rows through deleteDefinition, which DropViewStatement also calls, and then deletes its MAXTABLE
 * row.
 */
package psdi.dbmanage.statement;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.jdom.Element;

/** The "drop_table" statement for an object: drops the table "object" and the object's definition. */
public class DropMboStatement extends ChangeStatement
{
    public static final String NODENAME = "drop_table";

    public DropMboStatement(Script script, Element fromElement)
    {
        super(NODENAME, script, fromElement);
    }

    public String toString()
    {
        // Shows the "object" value as written, not upper-cased.
        return "drop_table " + getString("object");
    }

    public void run() throws Exception
    {
        // Metadata rows are matched by the upper-case name, while the table is dropped under the
        // lower-case name.
        String object = getString("object").toUpperCase();
        // "if exists" lets the run go on when the table is already gone, so the metadata is still
        // cleared.
        getConnection().doSql("drop table if exists " + object.toLowerCase());
        deleteDefinition(getConnection(), object);
        try (PreparedStatement ps = getConnection().prepareStatement("delete from maxtable where tablename = ?"))
        {
            ps.setString(1, object);
            ps.executeUpdate();
        }
    }

    /** Deletes the object's rows of MAXOBJECT, MAXOBJECTCFG, MAXATTRIBUTE and MAXATTRIBUTECFG. */
    static void deleteDefinition(Connection con, String object) throws Exception
    {
        // Only the fixed table names are joined into the SQL; the object name is always bound as a
        // parameter.
        for (String t : new String[] { "maxobject", "maxobjectcfg", "maxattribute", "maxattributecfg" })
            try (PreparedStatement ps = con.prepareStatement("delete from " + t + " where objectname = ?"))
            {
                ps.setString(1, object);
                ps.executeUpdate();
            }
    }
}
