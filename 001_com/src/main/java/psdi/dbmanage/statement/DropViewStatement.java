/*
 * Removes a view the way DropMboStatement removes a table. It drops the view if it exists and
 * reuses deleteDefinition for the object and attribute rows. It then deletes the MAXVIEW,
 * MAXVIEWCFG and MAXVIEWCOLUMN rows.
 */
package psdi.dbmanage.statement;

import org.jdom.Element;

/** The "drop_view" statement: drops the view "name" and its definition (view, view columns, object and attributes). */
public class DropViewStatement extends ChangeStatement
{
    public static final String NODENAME = "drop_view";

    public DropViewStatement(Script script, Element fromElement)
    {
        super(NODENAME, script, fromElement);
    }

    public String toString()
    {
        return "drop_view " + getString("name");
    }

    public void run() throws Exception
    {
        String view = getString("name").toUpperCase();
        // With "if exists", a view that is already gone still has its definition rows deleted.
        getConnection().doSql("drop view if exists " + view.toLowerCase());
        DropMboStatement.deleteDefinition(getConnection(), view);
        for (String t : new String[] { "maxview", "maxviewcfg", "maxviewcolumn" })
            try (java.sql.PreparedStatement ps = getConnection().prepareStatement("delete from " + t + " where viewname = ?"))
            {
                // The view rows are matched by the upper-cased name, e.g. "myview" matches MYVIEW.
                ps.setString(1, view);
                ps.executeUpdate();
            }
    }
}
