package psdi.dbmanage.statement;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import com.ibm.tivoli.maximo.dbmanage.ServerType;

/**
 * The "freeform" statement: the SQL text of its "sql" children whose target is "all" or the
 * connection's database (oracle, sqlserver, db2). A statement ends at a line ending in ";".
 * The script records the number of the last statement that ran, so a failed run can resume after it.
 */
public class FreeformStatement extends ChangeStatement
{
    public static final String NODENAME = "freeform";

    public FreeformStatement(Script script, Element fromElement)
    {
        super(NODENAME, script, fromElement);
    }

    public void validate() throws Exception
    {
        if (getChildren("sql").isEmpty())
            throw new Exception("freeform: an sql element is required.");
    }

    private boolean isTarget(String target)
    {
        // An sql child with no target runs on every database.
        if (target == null || target.equalsIgnoreCase("all"))
            return true;
        ServerType t = getConnection().getServerType();
        // On any other server type, only "all" or untargeted text runs.
        return (t == ServerType.Oracle && target.equalsIgnoreCase("oracle"))
            || (t == ServerType.SQLServer && target.equalsIgnoreCase("sqlserver"))
            || (t == ServerType.DB2 && target.equalsIgnoreCase("db2"));
    }

    /** The statements of an SQL text, split where a line ends in ";". */
    public static List<String> splitStatements(String text)
    {
        List<String> list = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        for (String line : text.split("\r?\n"))
        {
            String t = line.trim();
            // Only a ";" at the end of a trimmed line splits. "select 1\nfrom dual;\nupdate t set
            // a = 1;" gives "select 1\nfrom dual" and "update t set a = 1".
            if (t.endsWith(";"))
            {
                cur.append(t, 0, t.length() - 1);
                if (cur.toString().trim().length() > 0)
                    list.add(cur.toString().trim());
                cur.setLength(0);
            }
            else if (t.length() > 0)
                cur.append(t).append('\n');
        }
        // A final statement with no ";" still runs.
        if (cur.toString().trim().length() > 0)
            list.add(cur.toString().trim());
        return list;
    }

    public void run() throws Exception
    {
        run(null);
    }

    /** Runs the statements after the given line number (all of them when null). */
    public void run(Integer lastGoodLine) throws Exception
    {
        // Counts statements, not text lines, across all sql children that match the target. A
        // resume therefore lines up only on the same server type.
        int line = 0;
        for (StatementElement sql : getChildren("sql"))
        {
            if (!isTarget(sql.getString("target")))
                continue;
            for (String stmt : splitStatements(sql.getText()))
            {
                line++;
                // With lastGoodLine 3, statements 1 to 3 are skipped and the run starts at 4.
                if (lastGoodLine != null && line <= lastGoodLine.intValue())
                    continue;
                doSql(stmt);
                // Recorded after each success, so after a failure the script holds the number of
                // the last statement that ran.
                if (script != null)
                    script.setLastGoodFfLine(Integer.valueOf(line));
            }
        }
    }
}
