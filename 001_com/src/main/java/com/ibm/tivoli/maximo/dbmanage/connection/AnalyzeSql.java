/*
 * Reads the first words of a SQL statement, split on whitespace and '('. The first word,
 * lower-cased, is the verb, and for insert or update the table name comes after it.
 */
package com.ibm.tivoli.maximo.dbmanage.connection;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Tells the kind of a SQL statement (insert, update) and the table it writes to.
 */
public class AnalyzeSql
{
    private String verb = "";
    private String target = null;

    public AnalyzeSql(String sql)
    {
        StringTokenizer st = new StringTokenizer(sql == null ? "" : sql, " \t\r\n(");
        if (!st.hasMoreTokens())
            return;
        verb = st.nextToken().toLowerCase(Locale.ROOT);
        if (verb.equals("insert") && st.hasMoreTokens())
            st.nextToken(); // into
        // For "insert into t(a) values" the target is t, and for "update T set" it is T as
        // written; any other verb leaves it null.
        if ((verb.equals("insert") || verb.equals("update")) && st.hasMoreTokens())
            target = st.nextToken();
    }

    public boolean isInsert()
    {
        return verb.equals("insert");
    }

    public boolean isUpdate()
    {
        return verb.equals("update");
    }

    public String getTargetTable()
    {
        return target;
    }
}
