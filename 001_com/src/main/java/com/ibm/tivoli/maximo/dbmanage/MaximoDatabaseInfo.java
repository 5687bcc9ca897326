/*
 * Abstract contract for the database facts the tools need: connections, whether default or per
 * context, the server type, schema, multitenant targets, upgrade version and the column sizing
 * settings. It has no fields or code, so every answer and any caching come from a subclass. Many
 * methods declare SQLException, so a subclass may query the database to answer; the sizing getters
 * also declare NumberFormatException, so a setting that is not a number can reach the caller.
 */
package com.ibm.tivoli.maximo.dbmanage;

import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;
import com.ibm.tivoli.maximo.dbmanage.transform.SQLSpecificTransform;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import psdi.configure.Util;
import psdi.util.MXException;

/**
 * What the database tools ask of a Maximo database: its connections, server type, schema, version
 * and the MAXVARS settings that size its columns.
 */
public abstract class MaximoDatabaseInfo
{
    public abstract Connection getConnection();
    /**
     * Connection for one tenant or user context; unlike the no-argument form, it can throw
     * SQLException.
     */
    public abstract Connection getConnection(MTContext c) throws SQLException;
    /**
     * DatabaseType branches on this value for each native type it picks.
     */
    public abstract ServerType getServerType();
    public abstract Set<MTContext> getSelectedTenants() throws SQLException;
    public abstract Set<MTContext> getSelectedUsers() throws SQLException;
    public abstract boolean isMTEnabled() throws SQLException;
    public abstract String getSchema();
    public abstract SQLSpecificTransform getSQLTransform() throws SQLException;
    public abstract String getMaxUpgVersion() throws SQLException;
    public abstract boolean hasPendingChanges();
    public abstract int getIntegerLength() throws NumberFormatException, SQLException;
    public abstract int getSmallIntLength() throws NumberFormatException, SQLException;
    public abstract int getAmountLength() throws NumberFormatException, SQLException;
    public abstract int getAmountScale() throws NumberFormatException, SQLException;
    public abstract boolean isV510();
    /**
     * Read by DatabaseType.getDatabaseTypeOnly to choose vargraphic over varchar on servers other
     * than Oracle.
     */
    public abstract boolean isUsingVarGraphic() throws SQLException;
    /**
     * DatabaseType.getVarCharColumnLength treats a value of 0 or less from here as no limit.
     */
    public abstract int getMaxVarCharLength();
    /**
     * Factor that DatabaseType.getVarCharColumnLength multiplies text lengths by.
     */
    public abstract int getVarCharMultiple() throws SQLException;
    public abstract boolean isImportedTable(String tableName) throws SQLException;
    public abstract String getSynonymMaxValue(String synonym, String domainid) throws SQLException;
    public abstract String getDefaultSynonym(String domainid, String maxvalue) throws SQLException;
    public abstract String getBaseLangCode() throws SQLException;
    public abstract boolean hasExtension(String baseTable) throws SQLException;
    public abstract void resetHasExtension();
    public abstract List<String> getNavtiveViewList() throws SQLException;
    public abstract List<String> getMaximoViewList() throws SQLException;
    public abstract String getNickName();
    public abstract boolean hasTable(String tbname) throws SQLException;
    public abstract boolean hasTableColumn(String objName, String attrName) throws SQLException;
    public abstract Util getUtil() throws Exception;
    public abstract String getMaxVarValueFromCache(String varName);
    public abstract int getSequenceIncrement() throws MXException, SQLException;
    public abstract boolean isMaxInst();
}
