/*
 * Builds and runs one create index statement: indexkey children supply the columns in document
 * order, unique adds the unique keyword, and all names are lower-cased. For example name=IX1,
 * object=ASSET and keys SITEID, ASSETNUM give create index ix1 on asset (siteid, assetnum).
 */
package psdi.dbmanage.statement;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * The specify_index statement: creates the index named by "name" on "object" over its "indexkey" columns.
 */
public class SpecifyIndexStatement extends StatementElement
{
    public SpecifyIndexStatement(Script script, Element fromElement)
    {
        super("specify_index", script, fromElement);
    }

    public void run() throws Exception
    {
        List<String> cols = new ArrayList<String>();
        for (StatementElement key : getChildren("indexkey"))
            cols.add(key.getString("column").toLowerCase());
        doSql("create " + (getBoolean("unique") ? "unique " : "") + "index " + getString("name").toLowerCase() + " on "
            + getString("object").toLowerCase() + " (" + String.join(", ", cols) + ")");
    }
}
