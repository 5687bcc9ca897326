/*
 * Collects a view's columns and writes them to the metadata tables. Each column is held as an
 * array of view column, source table, source column and shared-storage reference, all upper-cased.
 * addColumnData and modifyColumn build and adjust the list. insertViewColumnData then writes one
 * MAXVIEWCOLUMN row per column in list order and copies type, length, scale and title from the
 * source attribute into new MAXATTRIBUTE and MAXATTRIBUTECFG rows for the view.
 */
package psdi.dbmanage.statement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a view being defined: each view column with the table column it is selected from
 * (and the column whose storage it shares). insertViewColumnData writes them to MAXVIEWCOLUMN and
 * gives the view its attributes (MAXATTRIBUTE, MAXATTRIBUTECFG) copied from the table columns.
 */
public class ViewColumnInformation
{
    private final String view;
    /**
     * Each entry is [0] view column, [1] table, [2] column, [3] shared-storage reference or null;
     * list position becomes attributeno.
     */
    private final List<String[]> columns = new ArrayList<String[]>();

    private ViewColumnInformation(String view)
    {
        this.view = view.toUpperCase();
    }

    public static ViewColumnInformation createNewView(String view)
    {
        return new ViewColumnInformation(view);
    }

    public void addColumnData(String viewColumn, String table, String column)
    {
        addColumnData(viewColumn, table, column, null);
    }

    /** A view column; a view column of the same name given before is replaced. */
    public void addColumnData(String viewColumn, String table, String column, String sameStorageAs)
    {
        String vc = viewColumn.toUpperCase();
        // Removing the earlier entry moves a redefined column to the end of the list, which
        // changes its attributeno.
        for (int i = 0; i < columns.size(); i++)
            if (columns.get(i)[0].equals(vc))
            {
                columns.remove(i);
                break;
            }
        columns.add(new String[] { vc, table.toUpperCase(), column.toUpperCase(), sameStorageAs == null ? null : sameStorageAs.toUpperCase() });
    }

    /** Gives the column of the table another view column name (and storage); an unknown column is added. */
    public void modifyColumn(String table, String column, String viewColumn, String sameStorageAs)
    {
        // Matches the first entry with that table and column, ignoring case; a null viewColumn or
        // sameStorageAs keeps the current value.
        for (String[] c : columns)
            if (c[1].equalsIgnoreCase(table) && c[2].equalsIgnoreCase(column))
            {
                c[0] = viewColumn == null ? c[0] : viewColumn.toUpperCase();
                c[3] = sameStorageAs == null ? c[3] : sameStorageAs.toUpperCase();
                return;
            }
        // A new column takes the table column's name when no view column name is given.
        addColumnData(viewColumn == null ? column : viewColumn, table, column, sameStorageAs);
    }

    public void insertViewColumnData(Connection con) throws Exception
    {
        int no = 0;
        for (String[] c : columns)
        {
            no++;
            try (PreparedStatement ps = con.prepareStatement("insert into maxviewcolumn (viewname, viewcolumnname, tablename, tablecolumnname, samestorageas) values (?, ?, ?, ?, ?)"))
            {
                ps.setString(1, view);
                ps.setString(2, c[0]);
                ps.setString(3, c[1]);
                ps.setString(4, c[2]);
                ps.setString(5, c[3]);
                ps.executeUpdate();
            }
            String maxtype = null;
            Integer length = null;
            Integer scale = null;
            String title = null;
            try (PreparedStatement ps = con.prepareStatement("select maxtype, length, scale, title from maxattribute where objectname = ? and attributename = ?"))
            {
                // A sameStorageAs of the form OBJECT.ATTRIBUTE takes the type from that attribute
                // instead: ASSET.DESCRIPTION looks up object ASSET, attribute DESCRIPTION. Without
                // a dot after the first character, the source table and column are used.
                ps.setString(1, c[3] != null && c[3].indexOf('.') > 0 ? c[3].substring(0, c[3].indexOf('.')) : c[1]);
                ps.setString(2, c[3] != null && c[3].indexOf('.') > 0 ? c[3].substring(c[3].indexOf('.') + 1) : c[2]);
                try (ResultSet rs = ps.executeQuery())
                {
                    // When no attribute is found, maxtype, length, scale and title stay null and
                    // the inserts still run with them.
                    if (rs.next())
                    {
                        maxtype = rs.getString(1);
                        // getObject with Integer keeps a null length or scale as null instead of
                        // turning it into 0.
                        length = rs.getObject(2, Integer.class);
                        scale = rs.getObject(3, Integer.class);
                        title = rs.getString(4);
                    }
                }
            }
            // Both tables get the same row: the view is both object and entity, the view column is
            // both attribute and column name, and sameasobject and sameasattribute point at the
            // source table column.
            for (String table : new String[] { "maxattribute", "maxattributecfg" })
                try (PreparedStatement ps = con.prepareStatement("insert into " + table
                    + " (objectname, attributename, attributeno, columnname, entityname, maxtype, length, scale, title, persistent, sameasobject, sameasattribute)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, 1, ?, ?)"))
                {
                    ps.setString(1, view);
                    ps.setString(2, c[0]);
                    ps.setInt(3, no);
                    ps.setString(4, c[0]);
                    ps.setString(5, view);
                    ps.setString(6, maxtype);
                    ps.setObject(7, length);
                    ps.setObject(8, scale);
                    ps.setString(9, title);
                    ps.setString(10, c[1]);
                    ps.setString(11, c[2]);
                    ps.executeUpdate();
                }
        }
    }
}
