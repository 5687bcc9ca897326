/*
 * Collects one table's columns by name and pairs Maximo attribute definitions with database column
 * definitions. Callers feed both sides through the add methods. Those calls create a ColumnData on
 * first mention and fill one side on each call, and the result can then be iterated or tested for
 * full pairing.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.util.Collection;
import java.util.TreeMap;

/**
 * The columns of one table, Maximo's and the database's definitions side by side.
 */
public class TableData
{
    /** The maxattribute columns read for each attribute. */
    public static final AttributeStorageDefinition MAXTYPEDEF = new AttributeStorageDefinition(
        new String[] {"entityname", "columnname", "maxtype", "length", "scale", "required", "attributeno"},
        new AttributeClass[] {AttributeClass.String, AttributeClass.String, AttributeClass.String, AttributeClass.Integer,
                              AttributeClass.Integer, AttributeClass.Boolean, AttributeClass.Integer});

    /**
     * The table name is stored as given; only column names are uppercased.
     */
    private final String tableName;
    /**
     * The keys are uppercased column names, so iteration runs in alphabetical order of those
     * names.
     */
    private final TreeMap<String, ColumnData> columns = new TreeMap<String, ColumnData>();

    public TableData(String tableName)
    {
        this.tableName = tableName;
    }

    /**
     * Returns the entry for a column, creating it on first use. Uppercasing lets "wonum" from one
     * source and "WONUM" from the other land in the same ColumnData.
     */
    private ColumnData column(String columnName)
    {
        String name = columnName.toUpperCase();
        ColumnData cd = columns.get(name);
        if (cd == null)
        {
            cd = new ColumnData(tableName, name);
            columns.put(name, cd);
        }
        return cd;
    }

    /**
     * The Maximo side can arrive before or after the database side, because either call creates
     * the entry if it is missing.
     */
    public void addMaximoDefinition(String columnName, String maxType, int length, int scale, boolean required, int ordering)
    {
        column(columnName).setMaximoDefinition(maxType, length, scale, required, ordering);
    }

    public void addDatabaseDefinition(String columnName, String dbType, int length, int scale, boolean required, int ordering)
    {
        column(columnName).setDatabaseDefinition(dbType, length, scale, required, ordering);
    }

    public String getTableName()
    {
        return tableName;
    }

    /**
     * Returns the map's live values view, ordered by uppercased column name.
     */
    public Collection<ColumnData> getColumnData()
    {
        return columns.values();
    }

    /** True when every column has both definitions. */
    public boolean columnDataPaired()
    {
        // Returns false at the first column that lacks either side. An empty table has no columns
        // to fail on and yields true.
        for (ColumnData cd : columns.values())
            if (!cd.hasMaximoDef() || !cd.hasDatabaseDef())
                return false;
        return true;
    }
}
