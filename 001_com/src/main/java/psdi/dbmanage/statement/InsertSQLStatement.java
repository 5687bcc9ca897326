/*
 * Runs the insert statement of a database change script. For each row child it gathers column
 * names and typed values from the column children, builds a parameterized insert with one
 * placeholder per column, binds the values in order and executes it on the script's connection.
 * Each row gets its own prepared statement, so a failing row stops the loop after the earlier rows
 * have already been executed. With ignore_duplicates set, a failure whose SQL state is in class 23
 * (integrity constraint violation) is swallowed and the next row runs.
 */
package psdi.dbmanage.statement;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * The "insert" statement: inserts its "row" children into "table". Each "column" child names the
 * column and gives its value as "string", "number", "boolean" or "date" ("sysdate" for now).
 * With "ignore_duplicates" a row that breaks a unique key is passed over.
 */
public class InsertSQLStatement extends ChangeStatement
{
    public static final String NODENAME = "insert";

    public InsertSQLStatement(Script script, Element fromElement)
    {
        super(NODENAME, script, fromElement);
    }

    /**
     * Static, so switching it on affects every insert statement in the process; only trace reads
     * it.
     */
    public static boolean enableTrace = false;

    public static void trace(String text)
    {
        if (enableTrace)
            Logger.getLogger("script.trace").debug(text);
    }

    public void validate() throws Exception
    {
        if (isNull("table"))
            throw new Exception("insert: table is required.");
    }

    public String toString()
    {
        return "insert " + getString("table");
    }

    public void run() throws Exception
    {
        // Read once before the loop; getBoolean gives false when the attribute is absent, so
        // duplicates raise an error by default.
        boolean ignoreDuplicates = getBoolean("ignore_duplicates");
        for (StatementElement row : getChildren("row"))
        {
            List<String> cols = new ArrayList<String>();
            List<Object> vals = new ArrayList<Object>();
            for (StatementElement c : row.getChildren("column"))
            {
                cols.add(c.getString("column"));
                // The first attribute set wins, in the order string, number, boolean, date, and a
                // column with none binds null; for example boolean="y" binds 1 and date="SYSDATE"
                // binds the current time.
                if (c.isSet("string"))
                    vals.add(c.getString("string"));
                else if (c.isSet("number"))
                    vals.add(new java.math.BigDecimal(c.getString("number")));
                else if (c.isSet("boolean"))
                    vals.add(Integer.valueOf(c.getBoolean("boolean") ? 1 : 0));
                else if (c.isSet("date"))
                    vals.add("sysdate".equalsIgnoreCase(c.getString("date")) ? new Timestamp(System.currentTimeMillis())
                        : Timestamp.valueOf(c.getString("date")));
                else
                    vals.add(null);
            }
            // One ? per gathered column, e.g. three columns give "?, ?, ?"; this always matches
            // the number of values, because cols and vals grow together.
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < cols.size(); i++)
                marks.append(i > 0 ? ", ?" : "?");
            String sql = "insert into " + getString("table") + " (" + String.join(", ", cols) + ") values (" + marks + ")";
            Logger.getLogger("sql").info(sql + " " + vals);
            PreparedStatement ps = getConnection().prepareStatement(sql);
            try
            {
                for (int i = 0; i < vals.size(); i++)
                    ps.setObject(i + 1, vals.get(i));
                ps.executeUpdate();
            }
            catch (SQLException e)
            {
                boolean duplicate = e.getSQLState() != null && e.getSQLState().startsWith("23");
                if (!(ignoreDuplicates && duplicate))
                    throw e;
            }
            finally
            {
                // Closed in finally so the statement is released whether the row succeeded, was
                // skipped as a duplicate or rethrew.
                ps.close();
            }
        }
    }
}
