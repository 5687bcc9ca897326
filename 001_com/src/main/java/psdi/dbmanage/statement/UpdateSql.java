package psdi.dbmanage.statement;

import java.util.ArrayList;
import java.util.List;

/**
 * An update of a table's rows: column values, each set only where the column is null when so
 * added, under a where clause.
 */
public class UpdateSql extends WhereSql
{
    private final String table;
    private final List<String> whenNull = new ArrayList<String>();

    public UpdateSql(String table)
    {
        this.table = table;
    }

    /**
     * Such a column gets a statement of its own with "is null", so its value only fills empty
     * rows.
     */
    public void addColumnValueWhenNull(String column, String sqlValue)
    {
        addColumnValue(column, sqlValue);
        whenNull.add(column);
    }

    /** The update statements: one for the plain values, one per value set only where null. */
    public List<String> generateUpdateSql(String where)
    {
        List<String> list = new ArrayList<String>();
        StringBuilder set = new StringBuilder();
        for (int i = 0; i < columns.size(); i++)
        {
            String c = columns.get(i);
            // Plain A = 1 and when-null B = 2 under "x = 0" give "update t set A = 1 where x = 0"
            // and "update t set B = 2 where B is null and x = 0".
            if (whenNull.contains(c))
                list.add("update " + table + " set " + c + " = " + values.get(i) + " where " + c + " is null"
                    + (where == null ? "" : " and " + where));
            else
                set.append(set.length() > 0 ? ", " : "").append(c).append(" = ").append(values.get(i));
        }
        if (set.length() > 0)
            list.add(0, "update " + table + " set " + set + (where == null ? "" : " where " + where));
        return list;
    }
}
