/*
 * Translates between application attribute types and native column types for the server that a
 * MaximoDatabaseInfo reports, and back. getDatabaseTypeOnly goes from an attribute type to a
 * native type name, getMaxDef goes from a native column back to a (maxtype, length, scale) record,
 * and getVarCharColumnLength sizes text columns. needLength, needScale and varCharMultipleAffected
 * tell callers which parts a type declaration takes. No state is kept beyond the constant record
 * layout MAXDEF.
 */
package com.ibm.tivoli.maximo.dbmanage;

import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.sql.SQLException;

/**
 * Maps Maximo attribute types to the native column types of each database server and back.
 */
public class DatabaseType
{
    /**
     * Layout of the records getMaxDef returns: maxtype as a String, then length and scale as
     * Integers, set and read by name.
     */
    private static final AttributeStorageDefinition MAXDEF = new AttributeStorageDefinition(new String[] {"maxtype", "length", "scale"},
        new AttributeClass[] {AttributeClass.String, AttributeClass.Integer, AttributeClass.Integer});

    /** The native type (no length) of a Maximo type on the server of di. */
    public static String getDatabaseTypeOnly(String maxType, int length, MaximoDatabaseInfo di) throws SQLException
    {
        ServerType st = di.getServerType();
        // Matching ignores case because the type is upper-cased first; a null maxType throws
        // NullPointerException here.
        String t = maxType.toUpperCase();
        if (t.equals("ALN") || t.equals("UPPER") || t.equals("LOWER") || t.equals("GL") || t.equals("CRYPTO") || t.equals("CRYPTOX"))
            return st == ServerType.Oracle ? "varchar2" : (di.isUsingVarGraphic() ? "vargraphic" : "varchar");
        if (t.equals("LONGALN"))
            return st == ServerType.Oracle ? "clob" : (st == ServerType.DB2 ? "long varchar" : "varchar");
        if (t.equals("CLOB"))
            return st == ServerType.DB2 ? "clob (1G) logged" : (st == ServerType.SQLServer ? "nvarchar" : "clob");
        if (t.equals("BLOB"))
            return st == ServerType.DB2 ? "blob (1G) logged" : (st == ServerType.SQLServer ? "varbinary" : "blob");
        // Integer-like types all become number on Oracle; on other servers YORN is stored as
        // smallint and the rest keep their own name lower-cased, so BIGINT on DB2 gives bigint.
        if (t.equals("INTEGER") || t.equals("SMALLINT") || t.equals("YORN") || t.equals("BIGINT"))
            return st == ServerType.Oracle ? "number" : (t.equals("YORN") ? "smallint" : t.toLowerCase());
        if (t.equals("DECIMAL") || t.equals("AMOUNT"))
            return st == ServerType.Oracle ? "number" : "decimal";
        if (t.equals("FLOAT") || t.equals("DURATION"))
            return st == ServerType.Oracle ? "float" : "double precision";
        if (t.equals("DATE"))
            return st == ServerType.SQLServer ? "datetime" : "date";
        if (t.equals("TIME"))
            return st == ServerType.Oracle ? "date" : (st == ServerType.SQLServer ? "datetime" : "time");
        if (t.equals("DATETIME"))
            return st == ServerType.Oracle ? "date" : (st == ServerType.SQLServer ? "datetime" : "timestamp");
        // Any type not matched above passes through lower-cased, so XYZ gives xyz.
        return t.toLowerCase();
    }

    /** The Maximo definition (maxtype, length, scale) that fits a native column, or null. */
    public static AttributeStorage getMaxDef(MaximoDatabaseInfo di, String dbType, Integer dbLength, Integer dbScale)
    {
        String t = dbType.toLowerCase();
        // Stays null for any native type not listed below, which makes the method return null.
        String maxtype = null;
        // Text types map back to ALN, and startsWith also catches varchar2 and nvarchar. number,
        // decimal and numeric become DECIMAL only when the scale is above zero, so scale 2 gives
        // DECIMAL while scale 0 or a null scale gives INTEGER.
        if (t.startsWith("varchar") || t.startsWith("nvarchar") || t.equals("vargraphic") || t.equals("char"))
            maxtype = "ALN";
        else if (t.equals("number") || t.equals("decimal") || t.equals("numeric"))
            maxtype = (dbScale != null && dbScale > 0) ? "DECIMAL" : "INTEGER";
        else if (t.equals("integer") || t.equals("int"))
            maxtype = "INTEGER";
        else if (t.equals("smallint"))
            maxtype = "SMALLINT";
        else if (t.equals("bigint"))
            maxtype = "BIGINT";
        else if (t.equals("float") || t.equals("double") || t.equals("double precision"))
            maxtype = "FLOAT";
        else if (t.equals("date") || t.equals("datetime") || t.equals("timestamp"))
            maxtype = "DATETIME";
        else if (t.equals("clob"))
            maxtype = "CLOB";
        if (maxtype == null)
            return null;
        AttributeStorage as = new AttributeStorage(MAXDEF);
        as.set("maxtype", maxtype);
        // A missing length or scale is stored as 0 rather than null, so readers of the record
        // always get an Integer.
        as.set("length", dbLength == null ? 0 : dbLength);
        as.set("scale", dbScale == null ? 0 : dbScale);
        return as;
    }

    /** The column length of a text attribute: its length times the database's VARCHARMULTIPLE, within the server's limit. */
    public static int getVarCharColumnLength(int length, MaximoDatabaseInfo di) throws SQLException
    {
        // Length 100 with a multiple of 3 gives 300; a max of 500 leaves it, a max of 255 caps it
        // at 255, and a max of 0 or less means no cap.
        int columnLength = length * di.getVarCharMultiple();
        int max = di.getMaxVarCharLength();
        return (max > 0 && columnLength > max) ? max : columnLength;
    }

    /**
     * True for the text attribute types, whose declarations take a length; the comparison ignores
     * case.
     */
    public static boolean needLength(String maxtype)
    {
        String t = maxtype.toUpperCase();
        return t.equals("ALN") || t.equals("UPPER") || t.equals("LOWER") || t.equals("GL") || t.equals("LONGALN")
            || t.equals("CRYPTO") || t.equals("CRYPTOX");
    }

    /**
     * True only for DECIMAL and AMOUNT, the types that carry a scale.
     */
    public static boolean needScale(String maxtype)
    {
        String t = maxtype.toUpperCase();
        return t.equals("DECIMAL") || t.equals("AMOUNT");
    }

    /** True for the native text types whose length VARCHARMULTIPLE widens. */
    public static boolean varCharMultipleAffected(String dbType)
    {
        // Exact matches only, so a type text that carries a size such as varchar(100) gives false.
        String t = dbType.toLowerCase();
        return t.equals("varchar") || t.equals("varchar2") || t.equals("nvarchar") || t.equals("vargraphic");
    }
}
