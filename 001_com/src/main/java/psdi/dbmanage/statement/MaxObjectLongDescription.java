/*
 * Writes the long description of a column of one object's MAXOBJECT row. setLongDescription
 * resolves the row's maxobjectid, assigns max plus one when the lookup yields no id, then deletes
 * any LONGDESCRIPTION rows for that owner column and key and inserts the new text. The object name
 * is upper-cased once in the constructor and the column on each call, so both match upper-case
 * stored names.
 */
package psdi.dbmanage.statement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** The long description of an object's MAXOBJECT row (LONGDESCRIPTION, owner MAXOBJECT, key maxobjectid). */
public class MaxObjectLongDescription
{
    private final Connection con;
    private final String object;

    public MaxObjectLongDescription(Connection con, String object)
    {
        this.con = con;
        this.object = object.toUpperCase();
    }

    /** Replaces the long description of the column; an object row without an id first gets the next id. */
    public void setLongDescription(String column, String text) throws Exception
    {
        Long id = null;
        try (PreparedStatement ps = con.prepareStatement("select maxobjectid from maxobject where objectname = ?"))
        {
            ps.setString(1, object);
            try (ResultSet rs = ps.executeQuery())
            {
                // A null maxobjectid counts as no id; getObject is checked because getLong would
                // give 0 for null.
                if (rs.next() && rs.getObject(1) != null)
                    id = rs.getLong(1);
            }
        }
        if (id == null)
        {
            // E.g. a highest id of 41 gives 42; an empty table gives 1.
            try (ResultSet rs = con.createStatement().executeQuery("select coalesce(max(maxobjectid), 0) + 1 from maxobject"))
            {
                rs.next();
                id = rs.getLong(1);
            }
            try (PreparedStatement ps = con.prepareStatement("update maxobject set maxobjectid = ? where objectname = ?"))
            {
                ps.setLong(1, id);
                ps.setString(2, object);
                ps.executeUpdate();
            }
        }
        // Delete before insert, so repeated calls replace the text rather than adding a second
        // row.
        try (PreparedStatement ps = con.prepareStatement("delete from longdescription where ldownertable = 'MAXOBJECT' and ldownercol = ? and ldkey = ?"))
        {
            ps.setString(1, column.toUpperCase());
            ps.setLong(2, id);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = con.prepareStatement("insert into longdescription (ldownertable, ldownercol, ldkey, ldtext) values ('MAXOBJECT', ?, ?, ?)"))
        {
            ps.setString(1, column.toUpperCase());
            ps.setLong(2, id);
            ps.setString(3, text);
            ps.executeUpdate();
        }
    }
}
