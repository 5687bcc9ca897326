/*
 * Changes an attribute's declared length in the metadata and, for text types, in the physical
 * columns. run writes the length to MAXATTRIBUTE and MAXATTRIBUTECFG, then reads the attribute's
 * table, column and type back from MAXATTRIBUTE, using the object and attribute names when
 * entityname or columnname is null. Only ALN, UPPER and LOWER attributes with a positive length
 * get an alter table, on the base table and on its L_ table, each only where the connection
 * reports the column.
 */
package psdi.dbmanage.statement;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jdom.Element;

/**
 * The "modify_attribute" statement: gives the attribute "attribute" of the object "object" the new
 * "length" in MAXATTRIBUTE and MAXATTRIBUTECFG, and lengthens its text column (and the column of its
 * language table L_&lt;table&gt;) when the table has it.
 */
public class ModifyAttributeStatement extends ChangeStatement
{
    public static final String NODENAME = "modify_attribute";

    public ModifyAttributeStatement(Script script, Element fromElement)
    {
        super(NODENAME, script, fromElement);
    }

    public void validate() throws Exception
    {
        if (isNull("object") || isNull("attribute"))
            throw new Exception("modify_attribute: object and attribute are required.");
    }

    public void run() throws Exception
    {
        String object = getString("object").toUpperCase();
        String attribute = getString("attribute").toUpperCase();
        // Without a length there is nothing to change, so the statement does nothing.
        if (isNull("length"))
            return;
        int length = getInt("length");
        String[] tables = {"maxattribute", "maxattributecfg"};
        for (int i = 0; i < tables.length; i++)
        {
            PreparedStatement ps = getConnection().prepareStatement(
                "update " + tables[i] + " set length = ? where objectname = ? and attributename = ?");
            try
            {
                ps.setInt(1, length);
                ps.setString(2, object);
                ps.setString(3, attribute);
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        String table = null;
        String column = null;
        String maxtype = null;
        // Read after the updates; when no row matches, maxtype stays null and the method returns
        // before any alter.
        PreparedStatement ps = getConnection().prepareStatement(
            "select coalesce(entityname, objectname), coalesce(columnname, attributename), maxtype from maxattribute where objectname = ? and attributename = ?");
        try
        {
            ps.setString(1, object);
            ps.setString(2, attribute);
            ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
                table = rs.getString(1);
                column = rs.getString(2);
                maxtype = rs.getString(3);
            }
        }
        finally
        {
            ps.close();
        }
        // The type comparison ignores case, so "aln" also counts as text.
        boolean text = maxtype != null && (maxtype.equalsIgnoreCase("ALN") || maxtype.equalsIgnoreCase("UPPER")
            || maxtype.equalsIgnoreCase("LOWER"));
        if (!text || length <= 0)
            return;
        // the table's column, and its translations in the language table L_<table> when that has it
        String[] widened = {table, "L_" + table};
        for (int i = 0; i < widened.length; i++)
        {
            if (getConnection().hasColumn(widened[i], column))
                doSql("alter table " + widened[i].toLowerCase() + " modify (" + column.toLowerCase() + " varchar2(" + length + "))");
        }
    }
}
