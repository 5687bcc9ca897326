package psdi.dbmanage.statement;

import java.util.ArrayList;
import java.util.List;

import psdi.dbmanage.Utility;

/**
 * A where clause of column = value terms joined by "and".
 */
public class WhereSql
{
    /**
     * Both lists grow and are set together, so the value of columns.get(i) is always
     * values.get(i).
     */
    protected final List<String> columns = new ArrayList<String>();
    protected final List<String> values = new ArrayList<String>();

    /** Adds a column and a value already written as SQL. */
    public void addColumnValue(String column, String sqlValue)
    {
        // Adding a column again keeps its first place and takes the last value, so each column
        // appears once in the clause.
        int i = columns.indexOf(column);
        if (i >= 0)
            values.set(i, sqlValue);
        else
        {
            columns.add(column);
            values.add(sqlValue);
        }
    }

    /** Adds a column and a text value, quoted. */
    public void addColumnStringValue(String column, String value)
    {
        addColumnValue(column, Utility.quoteString(value));
    }

    /**
     * Answers an empty string when no column was added. Values are written as given, for example
     * columns a and b with values 1 and 0 give "a = 1 and b = 0".
     */
    public String generateWhereSql()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.size(); i++)
        {
            if (i > 0)
                sb.append(" and ");
            sb.append(columns.get(i)).append(" = ").append(values.get(i));
        }
        return sb.toString();
    }

    /** Adds a column and a yes/no value (1 / 0; null for none). */
    public void addColumnValue(String column, Boolean value)
    {
        // A null Boolean is written as the bare word null.
        addColumnValue(column, value == null ? "null" : value.booleanValue() ? "1" : "0");
    }

    public void addColumnValue(String column, boolean value)
    {
        addColumnValue(column, Boolean.valueOf(value));
    }

    public void addColumnValue(String column, int value)
    {
        addColumnValue(column, String.valueOf(value));
    }
}
