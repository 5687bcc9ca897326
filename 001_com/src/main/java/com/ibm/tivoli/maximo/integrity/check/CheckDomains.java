/*
 * Checks domain definitions once per connection through CheckTenantData. When di.isPreMerlin() is
 * true it inspects valuelistdomain for rows with no type or length and for domains with no
 * valuelist rows. Otherwise it runs three passes in order: unknown domain types, then domain types
 * whose maxtype does not fit, then whether each remaining domain has any row in its type's value
 * table. The first two passes return the ids they reported, and the third pass skips those ids so
 * the same domain is not flagged twice. Each problem becomes an ICMessage wrapped in a Report and
 * passed to reportProblem.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ICMessage;
import com.ibm.tivoli.maximo.integrity.Report;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.StringUtility;

/**
 * Verifies that the Domains are configured
 */

public class CheckDomains extends CheckTenantData
{

    public CheckDomains( DatabaseInformation mdi, ReportCollector ic)
    {
        super(mdi, ic);
    }

    /**
     * Called by CheckTenantData.check once per selected tenant context, or once with the plain
     * connection when multi-tenancy is off.
     */
    public void checkPerConnection( Connection dc) throws Exception {
        if (di.isPreMerlin())
        {
            preMerlinBadValueListDef(dc);
            preMerlinNoValueListValues(dc);
        }
        else
        {
            // Union of the domain ids already reported by the two validation passes.
            HashSet<String> knownBadDomains = new HashSet<String>();
            Set<String> domainsBadType = validateDomainTypes(dc);
            knownBadDomains.addAll(domainsBadType);
            Set<String> domainsBadDef = validateDomainDef(dc);
            knownBadDomains.addAll(domainsBadDef);
            // This must run after both validations because it relies on the set they fill.
            domainSubRecordCheck(dc,knownBadDomains);
        }
    }
    
    private void preMerlinNoValueListValues(Connection dc) throws Exception
    {
        // Selects domains that have no valuelist row whose listname equals the domainid.
        String query = "select domainid from valuelistdomain where not exists (select 1 from valuelist where listname = domainid) ";
        List<String> badDomains = SQLUtility.listAllStrings(dc, query);
        // All such domains go into one message as a list, instead of one report per domain.
        if (!badDomains.isEmpty()) {
            ICMessage icm = new ICMessage(new MXSystemException("configdb", "NOVALUELISTVALUES"));
            icm.addToList(badDomains);                 
            reportProblem(new Report( icm,di));            
        }
        
        
    }
    private void preMerlinBadValueListDef(Connection dc) throws Exception
    {
        // length is read as an integer and the other two columns as strings.
        AttributeStorageDefinition  asd = new AttributeStorageDefinition(new String[] { "domainid", "maxtype"});
        asd.addDefinition("length", AttributeClass.Integer);
        String query = "select domainid, maxtype, length from valuelistdomain where maxtype is null or length is null";
        List<AttributeStorage> badList = SQLUtility.selectAll(dc,query,asd);
        for (AttributeStorage as : badList) {
            Object[] params = new Object[] {
                as.getString("domainid"), as.getString("maxtype"),String.valueOf(as.getInt("length"))};
            // One report per bad row, with the domain id, maxtype and length as message
            // parameters.
            ICMessage icm = new ICMessage( new MXSystemException("configdb", "NODOMAINVALUES", params));                        
            reportProblem(new Report( icm, di));
        }
    }
    private void domainSubRecordCheck(Connection dc, HashSet<String> knownBadDomains) throws Exception
    {
        HashMap<String,PreparedStatement> psMap = new HashMap<String,PreparedStatement>();
        AttributeStorageDefinition  asd = new AttributeStorageDefinition(new String[] { "domainid", "domaintype"});
        // Joins each domain to the DOMTYPE synonyms so domaintype maps to its internal maxvalue; a
        // domain whose domaintype has no DOMTYPE synonym drops out of the join, and
        // validateDomainTypes reports that case.
        String query = "select maxdomain.domainid as domainid, maxvalue as domaintype from maxdomain, synonymdomain where domaintype = value and synonymdomain.domainid = 'DOMTYPE'  order by 1";
        List<AttributeStorage> domains = SQLUtility.selectAll(dc, query, asd);
        
        try
        {
            for (AttributeStorage as : domains)
            {
                String domainID = as.getString("domainid");
                // A domain already reported by a validation pass is not checked again here.
                if (knownBadDomains.contains(domainID)) continue;
                String domainType = as.getString("domaintype");
                // one prepared statement per domain type value table
                PreparedStatement ps = psMap.get(domainType);
                // Statements are prepared lazily and reused for every later domain with the same
                // type.
                if (ps == null)
                {                
                    // The table name is built as text because an identifier cannot be a bind
                    // parameter, e.g. maxvalue "NUMERIC" gives "Select 1 From numericdomain where
                    // domainid = ? ".
                    String sql = StringUtility.replaceAll("Select 1 From <domainType>domain where domainid = ? ", new Object[] {"<domainType>", domainType.toLowerCase()});
                    ps = dc.prepareStatement(sql);
                    psMap.put(domainType,ps);
                }
                ps.setString(1, domainID);
                ResultSet rs = ps.executeQuery();
                // Only whether a row exists matters; no row means the domain has no values and is
                // reported with its id and type.
                if (!rs.next())
                {
                    Object[] params = new Object[] { domainID, domainType};
                    ICMessage icm = new ICMessage( new MXSystemException("configdb", "NODOMAINVALUES", params));            
                    reportProblem(new Report(icm, di));
                }
            }
        }
        finally 
        {
            // Every cached statement is closed even if a query or a report throws partway through
            // the loop.
            for (PreparedStatement ps : psMap.values())
            {
                ps.close();
            }
        }
    }
    private Set<String> validateDomainDef( Connection dc) throws Exception
    {
        HashSet<String> ret = new HashSet<String>();
        // Flags ALN or SYNONYM domains whose maxtype is not ALN, UPPER or LOWER, and NUMERIC
        // domains whose maxtype is not INTEGER, SMALLINT or DECIMAL; other domain types are not
        // checked here.
        String sql = "select domainid, domaintype, maxtype, length from maxdomain where " +
            "(domaintype in (select value from synonymdomain where domainid = 'DOMTYPE' " +
                "and maxvalue in ('ALN', 'SYNONYM')) and maxtype not in ('ALN', 'UPPER', 'LOWER')) or " +
            "(domaintype in (select value from synonymdomain where domainid = 'DOMTYPE' " +
                "and maxvalue in ('NUMERIC')) and maxtype not in ('INTEGER', 'SMALLINT', 'DECIMAL')) ";
        AttributeStorageDefinition asd = new AttributeStorageDefinition( new String[] { "domainid", "domaintype", "maxtype" });
        asd.addDefinition("length", AttributeClass.Integer);
        List<AttributeStorage> badDomainDef = SQLUtility.selectAll(dc,sql,asd);
        for (AttributeStorage as : badDomainDef)
        {
            Object[] params = new Object[] {
                as.getString("domainid"), as.getString("domaintype"), as.getString("maxtype"), as.getInt("length")
            };
            ICMessage icm = new ICMessage( new MXSystemException("configdb", "BADDOMAINDEF", params));            
            reportProblem(new Report(icm, di));
            // The id is remembered so domainSubRecordCheck skips it; the set keeps a single copy
            // if the same id appears more than once.
            ret.add(as.getString("domainid"));                    
        }
        return ret;
    }

    private Set<String> validateDomainTypes( Connection dc) throws Exception
    {
        HashSet<String> ret = new HashSet<String>();
        // Finds domains whose domaintype is not one of the DOMTYPE synonym values.
        String sql = "select domainid, domaintype from maxdomain where " +
            "domaintype not in (select value from synonymdomain where domainid = 'DOMTYPE') ";
        AttributeStorageDefinition asd = new AttributeStorageDefinition( new String[] { "domainid", "domaintype" });
        List<AttributeStorage> invalidDomainType = SQLUtility.selectAll(dc,sql,asd);
        for (AttributeStorage as : invalidDomainType)
        {
            Object[] params = new Object[] {
                as.getString("domainid"), as.getString("domaintype")
            };            
            ICMessage icm = new ICMessage( new MXSystemException("configdb", "UNKNOWNDOMAINTYPE", params));            
            reportProblem(new Report(icm, di));
            ret.add(as.getString("domainid"));
        }
        return ret;
    }

    public MXException getTitle()
    {
        return new MXSystemException("configdb","verifydomain");
    }

    /**
     * Always returns true, so this check imposes no condition of its own.
     */
    public boolean conditionsCheck() throws SQLException
    {
        return true;
    }

    /**
     * Always returns true; the check declares no prerequisites.
     */
    public boolean prerequisitesCheck()
    {
        return true;
    }

}
