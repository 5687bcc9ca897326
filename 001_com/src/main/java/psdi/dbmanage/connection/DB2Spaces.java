/*
 * Caches the table spaces of a DB2 database. The first lookup reads syscat.tablespaces once into a
 * map from trimmed upper-case name to whether the type is system-managed. Later lookups use the
 * map until clear() empties it.
 */
package psdi.dbmanage.connection;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * The table spaces of a DB2 database, read once from syscat.tablespaces and kept until cleared.
 */
class DB2Spaces
{
    private final DatabaseConnection dc;
    private HashMap<String, Boolean> systemManaged = null;

    DB2Spaces(DatabaseConnection dc)
    {
        this.dc = dc;
    }

    private HashMap<String, Boolean> spaces() throws SQLException
    {
        if (systemManaged == null)
        {
            HashMap<String, Boolean> m = new HashMap<String, Boolean>();
            java.sql.Statement s = dc.createStatement();
            try
            {
                // Each row's type is compared with "S". A match stores true; any other type stores
                // false but still counts as a space.
                java.sql.ResultSet rs = s.executeQuery("select tbspace, tbspacetype from syscat.tablespaces");
                while (rs.next())
                    m.put(rs.getString(1).trim().toUpperCase(), Boolean.valueOf("S".equals(rs.getString(2))));
            }
            finally
            {
                s.close();
            }
            systemManaged = m;
        }
        return systemManaged;
    }

    public boolean isSpace(String space) throws SQLException
    {
        // A null name is never a space. Names are trimmed and upper-cased, so " userspace1"
        // matches USERSPACE1.
        return space != null && spaces().containsKey(space.trim().toUpperCase());
    }

    public boolean isSystemManaged(String space) throws SQLException
    {
        return space != null && Boolean.TRUE.equals(spaces().get(space.trim().toUpperCase()));
    }

    public void clear()
    {
        // The next isSpace or isSystemManaged call reads the catalog again.
        systemManaged = null;
    }
}
