/*
 * Holds one column's Maximo metadata and database definitions side by side, so the two can be
 * compared. TableData creates one of these per column and fills either side as it reads each
 * source.
 */
package com.ibm.tivoli.maximo.integrity.check;

/**
 * One column of a table as Maximo defines it and as the database holds it.
 */
public class ColumnData
{
    /**
     * The column name as given by TableData, which has already uppercased it.
     */
    private final String tableName;
    private final String columnName;
    private String maxType, dbType;
    /**
     * Boxed so that each side stays null until its setter runs. A getter therefore returns null
     * for a side that was never read.
     */
    private Integer maxLength, maxScale, maxOrdering, dbLength, dbScale, dbOrdering;
    private boolean maxRequired, dbRequired;
    /**
     * These flags show which sources described the column. A column found in only one source keeps
     * the other flag false.
     */
    private boolean hasMaximoDef, hasDatabaseDef;

    public ColumnData(String tableName, String columnName)
    {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    /**
     * Records the Maximo side and marks it present. A second call overwrites the earlier values.
     */
    void setMaximoDefinition(String maxType, int length, int scale, boolean required, int ordering)
    {
        this.maxType = maxType;
        this.maxLength = length;
        this.maxScale = scale;
        this.maxRequired = required;
        this.maxOrdering = ordering;
        hasMaximoDef = true;
    }

    /**
     * The database counterpart of the Maximo setter: it stores the values and sets hasDatabaseDef.
     */
    void setDatabaseDefinition(String dbType, int length, int scale, boolean required, int ordering)
    {
        this.dbType = dbType;
        this.dbLength = length;
        this.dbScale = scale;
        this.dbRequired = required;
        this.dbOrdering = ordering;
        hasDatabaseDef = true;
    }

    public String getTableName() { return tableName; }
    public String getColumnName() { return columnName; }
    public String getMaxType() { return maxType; }
    public Integer getMaxLength() { return maxLength; }
    public Integer getMaxScale() { return maxScale; }
    public Integer getMaxOrdering() { return maxOrdering; }
    public String getDbType() { return dbType; }
    public Integer getDbLength() { return dbLength; }
    public Integer getDbScale() { return dbScale; }
    public Integer getDbOrdering() { return dbOrdering; }
    public boolean hasMaximoDef() { return hasMaximoDef; }
    public boolean hasDatabaseDef() { return hasDatabaseDef; }
}
