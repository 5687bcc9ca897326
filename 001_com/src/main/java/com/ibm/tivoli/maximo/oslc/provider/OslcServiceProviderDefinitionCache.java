/*
 * Holds one process-wide map from provider object name to the title, description and id attribute
 * names read from the oslcspdefn table. The static initializer builds the single instance, whose
 * constructor loads the table and then registers the instance with the server cache under SPDEFN,
 * so the server's cache reload calls can refresh it. If construction throws, the error is only
 * logged and getInstance returns null. Lookups and reloads are synchronized on the instance.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

@Deprecated
public class OslcServiceProviderDefinitionCache  implements MaximoCache{

	private static OslcServiceProviderDefinitionCache oslcCache = null;
	private Map<String, OslcServiceProviderDefnInfo> spDefnMap = new HashMap<String, OslcServiceProviderDefnInfo>();
	
	static {
		try {
			oslcCache = new OslcServiceProviderDefinitionCache();
		} catch (Exception e) {
			MicUtil.INTEGRATIONLOGGER.error(e.getMessage(),e);
		}
	}
	
	public final static OslcServiceProviderDefinitionCache getInstance() {
		return oslcCache;
	}
	
	/**
	 * Returns the internal map itself, not a copy, so a caller iterating it can see a reload clear
	 * and refill it.
	 */
	public synchronized Map<String, OslcServiceProviderDefnInfo> getAllServiceProviderConfig() {
		return spDefnMap;
	}
	
	public synchronized OslcServiceProviderDefnInfo getServiceProviderConfig(String spName) {
		return spDefnMap.get(spName);
	}
	
	
	private OslcServiceProviderDefinitionCache() throws MXException, RemoteException {
        init();
        MXServer.getMXServer().addToMaximoCache(getName(), this);
	}
	
	private void loadProviderDefn() throws MXException {
        Statement s = null;
        UserInfo systemUserInfo = null;
        try
        {

            // Reads run on the system user's connection, which the finally block frees by the same
            // connection key whether the load succeeds or fails.
            SecurityService secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
            systemUserInfo = secServ.getSystemUserInfo();

            Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
            s = connection.createStatement();
            s.execute("select providerobjname, titleattr, descriptionattr, idattr from oslcspdefn");
            ResultSet rs = s.getResultSet();
            while (rs.next()) {
            	String providerobjname = rs.getString(1);
            	String titleattr = rs.getString(2);
            	String descriptionattr = rs.getString(3);
            	String idAttr = rs.getString(4);		
	            OslcServiceProviderDefnInfo info = new OslcServiceProviderDefnInfo(providerobjname,titleattr,descriptionattr,idAttr);
	            // Keyed by providerobjname, so a name repeated in the table keeps only the last
	            // row returned.
	            spDefnMap.put(providerobjname, info);
            }
        }
        catch (Exception e)
        {
        	// An MXException passes through unchanged; any other failure, including SQL errors, is
        	// wrapped with group iface and key oslcloaderr.
        	if(e instanceof MXException)
        		throw (MXException )e;
            throw new MXApplicationException("iface","oslcloaderr", e);
        }
        finally
        {
        	if(systemUserInfo != null) {
        		try {
    				MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
    			} catch (RemoteException re) {
    				MicUtil.INTEGRATIONLOGGER.error(re.getMessage(),re);
    			}
        	}
        	try {
        		if(s != null)
        			s.close();
        	} catch (Exception e) {
        		MicUtil.INTEGRATIONLOGGER.error(e);
        	}
        }
	}
	
	@Override
	public synchronized void init() throws MXException {
		loadProviderDefn();
	}

	@Override
	public synchronized void reload() throws MXException {
        // The map is cleared first, so rows deleted from the table are dropped.
        spDefnMap.clear();
        init(); 
	}

	@Override
	public void reload(String string) throws MXException {
		// The key is ignored; any targeted reload rebuilds the whole map.
		reload();				
	}

	@Override
	public String getName() {
		return "SPDEFN";
	}
}
