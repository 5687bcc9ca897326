/*
 * Caches value lists by their uppercase list name. Each list is read from synonymdomain, or from
 * alndomain for LOCALE, and the class uses it to translate between internal values (maxvalue) and
 * external values (value). A cached list is either a Vector of String[3] rows {internal, external,
 * defaults flag} or, once its rows carry more than one site/org key, a HashMap from DomainInfo key
 * to such Vectors. getValuesVector picks the Vector that fits a site and org, falling back from
 * site to org to global, and every translation method scans that Vector in row order. In
 * multitenant mode, a list with no tenant-specific row is stored in a shared master Translate and
 * recorded in useMaster; remove and reload drop entries so the next lookup queries the database
 * again.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import psdi.security.ConnectionKey;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;

public class Translate implements MaximoCache
{

    /**
     * Keys are always uppercased by loadList and remove. A missing entry, or an entry holding an
     * empty Vector or empty HashMap, is treated as not cached, so a list with no rows is queried
     * again on every lookup.
     */
    protected HashMap<String, Object> lists;
    /**
     * Holds the language of the last mbo passed to toInternalString(listName, value, mbo) and is
     * never cleared, so later calls without an mbo still use it. It is used only to wrap the
     * offending value in the error parameters when bidi is enabled.
     */
    private String langCode;
    
    //cache objects for mt
    private Translate masterList;
    /**
     * Contains the names of lists whose rows were placed in masterList because none of them had a
     * nonzero tenant id. loadList reads masterList only for names in this set.
     */
    private HashSet<String> useMaster;

    /**
     * masterList stays null until setMasterList is called, and loadList reads it only when it is
     * non-null.
     */
    public Translate() {
        lists = new HashMap<>();
        langCode = null;
        masterList = null;
        useMaster = new HashSet<>();
    }

    /**
     * Does nothing, because lists are loaded lazily on their first lookup.
     */
    @Override
    public void init()
    {
    }
    
    /**
     * Stores the reference itself, so every translator given the same master shares one set of
     * tenant-independent lists.
     */
    void setMasterList(Translate currentMasterlist)
    {
    	this.masterList = currentMasterlist;
    }

    /**
     * Passes no site or org, so for a list split by site/org, getValuesVector merges every group
     * before the scan.
     */
    public String toInternalString(String listName, String value)
        throws MXException
    {
        return toInternalString(listName, value, null, null);
    }

    /**
     * Site and org come from getSiteOrg and are both null when mbo is null or the remote call
     * fails. If getUserInfo throws RemoteException, langCode keeps its previous value.
     */
    public String toInternalString(String listName, String value, MboRemote mbo)
        throws MXException
    {
        String siteOrg[] = getSiteOrg(mbo);
        String siteId = siteOrg[0];
        String orgId = siteOrg[1];
        try
        {
            if(mbo != null)
                langCode = mbo.getUserInfo().getLangCode();
        }
        catch(RemoteException remoteexception) { }
        return toInternalString(listName, value, siteId, orgId);
    }

    /**
     * Turns every failure into null, including a missing list and an unknown value, so a caller
     * cannot tell "not found" apart from an error.
     */
    public String toInternalStringNoException(String listName, String value, MboRemote mbo)
    {
        try
        {
            return toInternalString(listName, value, mbo);
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    /**
     * Returns values[0] of the first row whose values[1] equals value exactly, which is
     * case-sensitive. For example, with rows {APPR, APPROVED} and {APPR, OK}, the value "OK" gives
     * "APPR". If no Vector resolves, it throws noValuesInDomain.
     */
    public String toInternalString(String listName, String value, String siteId, String orgId)
        throws MXException
    {
        Vector realV = getValuesVector(listName, siteId, orgId);
        if(realV == null)
        {
            // Builds the error description. For example, list "mylist" with site S1 and org O1
            // gives "MYLIST, siteid=S1, orgid=O1", and a null or empty site or org is left out.
            String domainDesc = listName.toUpperCase();
            domainDesc = siteId != null && !siteId.equals("") ? domainDesc + ", siteid=" + siteId : domainDesc;
            domainDesc = orgId != null && !orgId.equals("") ? domainDesc + ", orgid=" + orgId : domainDesc;
            Object params[] = {
                domainDesc
            };
            throw new MXSystemException("system", "noValuesInDomain", params);
        }
        for(Enumeration enumeration = realV.elements(); enumeration.hasMoreElements();)
        {
            String values[] = (String[])enumeration.nextElement();
            if(values[1].equals(value))
                return values[0];
        }

        // A null or empty value is treated as "no value" and returns null instead of throwing
        // extValueNotInDomain.
        if(listName != null && !listName.equals("") && value != null && !value.equals(""))
        {
            String domainDesc = listName.toUpperCase();
            domainDesc = siteId != null && !siteId.equals("") ? domainDesc + ", siteid=" + siteId : domainDesc;
            domainDesc = orgId != null && !orgId.equals("") ? domainDesc + ", orgid=" + orgId : domainDesc;
            Object params[] = {
                value, domainDesc
            };
            // Wraps only the bad value, not the domain description, in bidi markers for the
            // recorded language.
            if(BidiUtils.isBidiEnabled() && langCode != null)
                params[0] = BidiUtils.buildAndPush("", "", (String)params[0], langCode);
            throw new MXSystemException("system", "extValueNotInDomain", params);
        } else
        {
            return null;
        }
    }

    /**
     * Returns the cached Vector itself, not a copy, except in the merged case, so callers must not
     * change it. A plain cached Vector is returned whatever site and org are passed.
     */
    public Vector getValuesVector(String listName, String siteId, String orgId)
        throws MXException
    {
        Object cached = loadList(listName);
        if(cached == null)
            return null;
        Vector realV = null;
        if(cached instanceof HashMap)
        {
            // With neither site nor org, it concatenates every group into a new Vector. The group
            // order follows HashMap iteration, so the same row can appear twice and first-match
            // results may depend on that order.
            if((siteId == null || siteId.equals("")) && (orgId == null || orgId.equals("")))
            {
                Vector combinedV = new Vector();
                for(Iterator iterator = ((HashMap)cached).values().iterator(); iterator.hasNext();)
                    combinedV.addAll((Vector)iterator.next());

                return combinedV;
            }
            // The exact site+org key is tried first, then the org-only key, then the global key.
            // For example, with site S1 and org O1, if the map holds keys only for (null, O1) and
            // (null, null), the org-only group is used.
            if(siteId != null && !siteId.equals(""))
                realV = (Vector)((HashMap)cached).get(DomainInfo.getKey(siteId, orgId));
            if(realV == null && orgId != null && !orgId.equals(""))
                realV = (Vector)((HashMap)cached).get(DomainInfo.getKey(null, orgId));
            // This can still be null when the list has no global group, and callers then treat the
            // list as having no values.
            if(realV == null)
                realV = (Vector)((HashMap)cached).get(DomainInfo.getKey(null, null));
        }
        else
            realV = (Vector)cached;
        return realV;
    }
    
	/**
	 * Static, so one lock is shared by every Translate instance, including the master. Database
	 * loads and removals in any instance therefore run one at a time.
	 */
	private static Object syncObject = new Object();

    /**
     * The cache checks run without taking the lock, and only the database load and the storing
     * step are inside it.
     */
    private Object loadList(String listName)
        throws MXException
    {
        listName = listName.toUpperCase();
        Object result = null;
        boolean isMTEnable = MXServer.isMTEnabled();
        
        result=this.lists.get(listName);
	if (result != null) {
	    if (result instanceof HashMap) {
		if (!((HashMap)result).isEmpty()) {
		    return result;
		}
	    } else if (result instanceof Vector) {
		if (!((Vector)result).isEmpty()) {
		    return result;
		}
	    }
	}
        
        // Reads the master only in multitenant mode and only for lists that an earlier load sent
        // to the master.
        if(isMTEnable && this.masterList != null && this.useMaster.contains(listName) )
        {
        	result = masterList.lists.get(listName);
        	if (result != null) {
        		if (result instanceof HashMap) {
        			if (!((HashMap)result).isEmpty()) {
        				return result;
        			}
        		} else if (result instanceof Vector) {
        			if (!((Vector)result).isEmpty()) {
        				return result;
        			}
        		}
        	}
        }
        
        synchronized(syncObject)
        {
            // result starts as a flat Vector and is replaced by a HashMap once a row with a
            // second, different site/org key appears.
            result = new Vector();
            String sqlString;
            String tableName;
            // LOCALE rows use value as both the internal and the external value, with the constant
            // 1 in the defaults column.
            if(listName.equals("LOCALE"))
            {
                tableName = "alndomain";
                if (isMTEnable)
                	sqlString = "select value, value, 1, siteid, orgid, tenantid from alndomain where domainid=:1";	
                else
                	sqlString = "select value, value, 1, siteid, orgid from alndomain where domainid=:1";                
            } else 
            {
                tableName = "synonymdomain";
                if (isMTEnable)
                	sqlString = "select maxvalue, value, defaults, siteid, orgid, tenantid from synonymdomain where domainid=:1";	              
                else
                	sqlString = "select maxvalue, value, defaults, siteid, orgid from synonymdomain where domainid=:1";
                	
            }
            Statement statement = null;
            ResultSet resultset = null;
            Connection connection = null;
            ConnectionKey connectionkey = null;
            // Set if any row has a nonzero tenant id, and it decides where the loaded list is
            // cached.
            boolean tenantCheck = false;
            try
            {
                // The system connection key is kept so the finally block can free the connection
                // through it.
                connectionkey = MXServer.getMXServer().getDBManager().getSystemConnectionKey();
                connection = MXServer.getMXServer().getDBManager().getConnection(connectionkey);
                if (connection != null)
                {
                	statement = connection.createStatement();
                	// the domain id is bound as a parameter so it is quoted and escaped
                	SqlFormat sqlformat = new SqlFormat(sqlString);
                	sqlformat.setObject(1, tableName, "domainid", listName);
                	statement.execute(sqlformat.format());
                	resultset = statement.getResultSet(); 
                	
                	String lastKey = null;
                	String key = null;
                	HashMap<String, Vector> secondaryHash = null;
	                while (resultset.next()) 
	                {
	                	String[] values = new String[3];
	                    values[0] = resultset.getString(1);
	                    values[1] = resultset.getString(2);
	                    
	                    // ResultSet.getInt returns 0 for SQL NULL, so a null tenant id counts as
	                    // "no tenant".
	                    if(isMTEnable && resultset.getInt("tenantid") != 0)
	                    	tenantCheck = true;
	                    
	                    String siteid = resultset.getString(4);
	                    String orgid = resultset.getString(5);
	                    key = DomainInfo.getKey(siteid, orgid);

	                    try {
	                        // A null defaults column is stored as the store-no value, so
	                        // toExternalDefaultValue never picks that row.
	                        values[2] = resultset.getString(3);
	                        if (values[2] == null) {
	                            values[2] = MXFormat.getStoreNoValue();
	                        }
	                    } 
	                    catch (NullPointerException e) {
	                        values[2] = MXFormat.getStoreNoValue();
	                    }
	                    
	                    // A row with no internal value uses its external value as the internal
	                    // one.
	                    if (values[0] == null)
	                    	values[0] = values[1];
	                    
	                    // lastKey is the first row's key and is never updated. For example, with
	                    // rows keyed A, A, B, A, the first two go into the flat Vector. At B a map
	                    // is created with A mapped to that Vector and B mapped to a new one, and
	                    // the last A row joins the existing A Vector.
	                    if (lastKey == null)
	                    	lastKey = key;
	                    
	                    if (!lastKey.equals(key) && (secondaryHash == null)) {
	                    	secondaryHash = new HashMap<>();
	                    	secondaryHash.put(lastKey, (Vector) result);
	                    }
	                    
	                    if (secondaryHash != null) {
	                    	Vector v = secondaryHash.get(key);
	                    	if (v == null) {
	                    		v = new Vector();
	                    		secondaryHash.put(key, v);
	                    	}
	                    	v.add(values);         
	                    	result = secondaryHash;
	                    } else {
	                    	((Vector) result).addElement(values);
	                    }
	                }
                }   
	        
                // Without multitenancy, or when a tenant row exists, or in the master context, the
                // list goes into this.lists. Otherwise it goes into the master's lists and its
                // name is added to useMaster. An empty result is stored too, including when no
                // connection was obtained.
                if (isMTEnable) {
                	if (tenantCheck) { 	// tenant value found - add to tenant list
                		this.lists.put(listName, result);
                	} 
                	else {
	                	if (!MXServer.isMasterContext()) { // no tenant value found - add to master
	                    	this.masterList.lists.put(listName, result);
	                    	this.useMaster.add(listName);
	                	} 
	                	else {
	                		this.lists.put(listName, result); // master context - add to master
	                	}
                	}
                } 
                else
                	this.lists.put(listName, result);
            }
            catch(SQLException sqlexception)
            {
                // Logs the error and rethrows it with the database vendor error code, and nothing
                // is cached for the list.
                Object params[] = {
                    Integer.toString(sqlexception.getErrorCode())
                };
                FixedLoggers.MAXIMOLOGGER.error(sqlexception);
                throw new MXSystemException("system", "sql", params);
            }
            catch(RemoteException remoteexception)
            {
                throw new MXSystemException("system", "major", remoteexception);
            }
            finally
            {
                // Each close is in its own try block, so one failure does not stop the others. The
                // connection is returned through its key, not closed.
                try
                {
                    if(resultset != null)
                        resultset.close();
                }
                catch(Exception exception) { }
                try
                {
                    if(statement != null)
                        statement.close();
                }
                catch(Exception exception) { }
                try
                {
                    if(connection != null)
                        MXServer.getMXServer().getDBManager().freeConnection(connectionkey);
                }
                catch(Exception exception) { }
            }
        }
        return result;
    }

    /**
     * Passes no site or org, so for a list split by site/org the groups are merged.
     */
    public String toExternalList(String listName, String value)
        throws MXException
    {
        return toExternalList(listName, value, null, null);
    }

    public String toExternalList(String listName, String value, MboRemote mbo)
        throws MXException
    {
        String siteOrg[] = getSiteOrg(mbo);
        String siteId = siteOrg[0];
        String orgId = siteOrg[1];
        return toExternalList(listName, value, siteId, orgId);
    }

    /**
     * Joins, with ",", the SQL-formatted external values of every row whose internal value equals
     * value, keeping only the first copy of each external value. For example, rows {APPR,
     * APPROVED}, {APPR, OK}, {APPR, APPROVED} with value APPR give two formatted values. It
     * returns null if the list is missing or nothing matches.
     */
    public String toExternalList(String listName, String value, String siteId, String orgId)
        throws MXException
    {
        Vector realV = getValuesVector(listName, siteId, orgId);
        if(realV == null)
            return null;
        int count = 0;
        String result = "";
        HashSet hashset = new HashSet();
        for(Enumeration enumeration = realV.elements(); enumeration.hasMoreElements();)
        {
            String values[] = (String[])enumeration.nextElement();
            if(values[0].equals(value))
            {
                if(!hashset.contains(values[1]))
                {
                    // count also counts skipped duplicates, but a comma is only added before a new
                    // value, and by then at least one value has already been written.
                    if(count > 0)
                        result = result + ",";
                    // Formats each external value using the type of the synonymdomain.value
                    // column, even for lists that were loaded from alndomain.
                    SqlFormat sqlformat = new SqlFormat(":1");
                    try
                    {
                        sqlformat.setObject(1, "synonymdomain", "value", values[1]);
                    }
                    catch(RemoteException remoteexception)
                    {
                        throw new MXApplicationException("system", "remote", remoteexception);
                    }
                    result = result + sqlformat.format();
                    hashset.add(values[1]);
                }
                count++;
            }
        }

        if(result.length() == 0)
            return null;
        else
            return result;
    }

    /**
     * The array holds the distinct external values in HashSet order, not row order. It returns
     * null when the list is missing or no row matches.
     */
    public String[] getExternalValues(String listName, String internalValue, String siteId, String orgId)
        throws MXException
    {
        Vector realV = getValuesVector(listName, siteId, orgId);
        if(realV == null)
            return null;
        HashSet hashset = new HashSet();
        for(Enumeration enumeration = realV.elements(); enumeration.hasMoreElements();)
        {
            String values[] = (String[])enumeration.nextElement();
            if(values[0].equals(internalValue) && !hashset.contains(values[1]))
                hashset.add(values[1]);
        }

        if(hashset.isEmpty())
            return null;
        else
            return (String[])hashset.toArray(new String[hashset.size()]);
    }

    public String[] getExternalValues(String listName, String internalValue, MboRemote mbo)
        throws MXException
    {
        String siteOrg[] = getSiteOrg(mbo);
        String siteId = siteOrg[0];
        String orgId = siteOrg[1];
        return getExternalValues(listName, internalValue, siteId, orgId);
    }

    public String toExternalList(String listName, String value[])
        throws MXException
    {
        return toExternalList(listName, value, null, null);
    }

    public String toExternalList(String listName, String value[], MboRemote mbo)
        throws MXException
    {
        String siteOrg[] = getSiteOrg(mbo);
        String siteId = siteOrg[0];
        String orgId = siteOrg[1];
        return toExternalList(listName, value, siteId, orgId);
    }

    /**
     * Joins each value's non-null list with ", " (a comma and a space), while entries inside one
     * list are joined with a plain comma. For example, if value A gives two entries and value B
     * matches nothing, the result is A's list alone. It returns an empty string, not null, when
     * nothing matches.
     */
    public String toExternalList(String listName, String value[], String siteId, String orgId)
        throws MXException
    {
        String result = "";
        for(int i = 0; i < value.length; i++)
        {
            String list = toExternalList(listName, value[i], siteId, orgId);
            if(list != null && result.length() > 0)
                result = result + ", ";
            if(list != null)
                result = result + list;
        }

        return result;
    }

    public String toExternalDefaultValue(String listName, String value)
        throws MXException
    {
        return toExternalDefaultValue(listName, value, null, null);
    }

    /**
     * A null mbo goes straight to the lookup with no site or org, which gives the same result that
     * getSiteOrg would give.
     */
    public String toExternalDefaultValue(String listName, String value, MboRemote mbo)
        throws MXException
    {
        if(mbo == null)
            return toExternalDefaultValue(listName, value, null, null);
        String siteOrg[] = getSiteOrg(mbo);
        String siteId = siteOrg[0];
        String orgId = siteOrg[1];
        return toExternalDefaultValue(listName, value, siteId, orgId);
    }

    /**
     * Returns the external value of the first row whose internal value equals value and whose
     * defaults flag equals the store-yes value. For example, with rows {APPR, APPROVED, N} and
     * {APPR, OK, Y}, the value APPR gives "OK". Unlike toInternalString, an empty value still
     * throws intValueDfltNotInDomain.
     */
    public String toExternalDefaultValue(String listName, String value, String siteId, String orgId)
        throws MXException
    {
        Vector realV = getValuesVector(listName, siteId, orgId);
        if(realV == null)
        {
            String domainDesc = listName.toUpperCase();
            domainDesc = siteId != null && !siteId.equals("") ? domainDesc + ", siteid=" + siteId : domainDesc;
            domainDesc = orgId != null && !orgId.equals("") ? domainDesc + ", orgid=" + orgId : domainDesc;
            Object params[] = {
                domainDesc
            };
            throw new MXSystemException("system", "noValuesInDomain", params);
        }
        for(Enumeration enumeration = realV.elements(); enumeration.hasMoreElements();)
        {
            String values[] = (String[])enumeration.nextElement();
            if(values[0].equals(value) && values[2].equals(MXFormat.getStoreYesValue()))
                return values[1];
        }

        String domainDesc = listName.toUpperCase();
        domainDesc = siteId != null && !siteId.equals("") ? domainDesc + ", siteid=" + siteId : domainDesc;
        domainDesc = orgId != null && !orgId.equals("") ? domainDesc + ", orgid=" + orgId : domainDesc;
        Object params[] = {
            value, domainDesc
        };
        if(BidiUtils.isBidiEnabled() && langCode != null)
            params[0] = BidiUtils.buildAndPush("", "", (String)params[0], langCode);
        throw new MXSystemException("system", "intValueDfltNotInDomain", params);
    }

    /**
     * Runs under the shared lock. The master's copy of the list is kept, but once the name leaves
     * useMaster, loadList stops reading it and queries the database instead.
     */
    public void remove(String listName)
    {
        listName = listName.toUpperCase();
        synchronized(syncObject)
        {
            this.lists.remove(listName);
            this.useMaster.remove(listName);
        }
    }

    /**
     * Always returns a two-element array. Both entries are null when mbo is null or the remote
     * call fails, and lookups then merge every site/org group.
     */
    public String[] getSiteOrg(MboRemote mbo)
        throws MXException
    {
        try
        {
            if(mbo != null)
            {
                return mbo.getSiteOrg();
            } else
            {
                String siteOrg[] = new String[2];
                siteOrg[0] = null;
                siteOrg[1] = null;
                return siteOrg;
            }
        }
        catch(RemoteException remoteexception)
        {
            String siteOrg[] = new String[2];
            siteOrg[0] = null;
            siteOrg[1] = null;
            return siteOrg;
        }
    }

    @Override
    public String getName()
    {
        return "DOMAINCACHE";
    }

    /**
     * Empties this translator's lists and its set of master-routed names. The master's lists stay
     * but are not read for these names until a later load sends them there again.
     */
    @Override
    public void reload()
            throws MXException
    {
        this.lists.clear();
        this.useMaster.clear();
    }

    /**
     * Behaves like remove, so the key is uppercased and only that one list is dropped.
     */
    @Override
    public void reload(String cacheKey)
            throws MXException
    {
        remove(cacheKey);
    }
}
