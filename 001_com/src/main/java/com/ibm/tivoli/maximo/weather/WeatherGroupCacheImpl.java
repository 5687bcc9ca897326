/*
 * At init, this cache loads the weather organization's client ID, decrypted client secret and
 * server URL, plus every weather group name, from a left outer join of WEATHERORG and
 * WEATHERGROUP. A single WeatherOrgInfo, built from the first row, is shared by every group entry.
 * Both reload variants rebuild the whole cache, and the lookups are synchronized with init so
 * readers wait for a load to finish.
 */
package com.ibm.tivoli.maximo.weather;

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

public class WeatherGroupCacheImpl implements MaximoCache{
	/**
	 * Stays null when the query returns no rows.
	 */
	WeatherOrgInfo orgInfo = null;
	/**
	 * Keyed by group name. An org with no groups produces a null group name from the outer join,
	 * which is stored under the null key.
	 */
	private Map<String, WeatherGroupInfo> weatherGroups = new HashMap<String, WeatherGroupInfo>();  

	/* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#init()
	 */
	@Override
	public synchronized void init() throws MXException {
		// Cleared before loading so that groups deleted from the table do not linger after a
		// reload.
		orgInfo = null;
		weatherGroups.clear();
		loadWeatherOrg();
	}
	private void loadWeatherOrg() throws MXException {
		
		//********************************************************************
		// This code will load a list of weather groups and org info into
		// a Map from the WEATHERORG and WEATHERGROUP table.
		//********************************************************************
		
		Statement stmt = null;
	    UserInfo ui = null;
	    String clientSecret = null;
	    
	 try {
		
	      SecurityService secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
	      ui  = secServ.getSystemUserInfo();
	      Connection connection = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
	      stmt = connection.createStatement();
	      
	      stmt.execute("select wo.org, wo.clientid, wo.clientsecret, wo.serverurl, wg.groupname from weatherorg wo left "
	      		+ "outer join weathergroup wg on wo.org = wg.org");
	      ResultSet rs = stmt.getResultSet();
	     
	      while (rs.next()) {
	    	  String org = rs.getString(1);		//org ID
	    	  // Only the first row's org columns are read, and later rows reuse that object even
	    	  // if their org differs.
	    	  if (orgInfo == null) {
		    	  byte[] encrValue = rs.getBytes(3);		//client secret
		    	  // wasNull is checked right after getBytes, so a null column gives a null secret
		    	  // instead of decrypting.
		    	  if (!rs.wasNull())
		    		  clientSecret = MXServer.getMXServer().getMXCipher().decData(encrValue);
		    	  else
		    		  clientSecret = null;
		    	  
		    	  orgInfo = new WeatherOrgInfo(org, rs.getString(2), clientSecret, rs.getString(4));
	    	  }

	    	  WeatherGroupInfo groupInfo = new WeatherGroupInfo(org, rs.getString(5), orgInfo); //group name
	    	  // A duplicate group name overwrites the earlier entry.
	    	  weatherGroups.put(rs.getString(5), groupInfo);
	      }
	   }
	   catch (Exception ee) {
	     	// MXException passes through unchanged, and any other exception is wrapped as an
	     	// oslcloaderr application error.
	     	if (ee instanceof MXException) {
	     		throw (MXException)ee;
	     	}
	    	throw new MXApplicationException("iface", "oslcloaderr", ee);
	    }
	    finally {
	      if (ui != null) {
	    	try {
	        	MXServer.getMXServer().getDBManager().freeConnection(ui.getConnectionKey());
	    	}
	    	catch (RemoteException re) {
	    		MicUtil.INTEGRATIONLOGGER.error(re.getMessage(),re);
	    	}
	      }
	      try {
	    	  if (stmt != null)
	    		  stmt.close();
	      }
	      catch (Exception eee) {
	    	  MicUtil.INTEGRATIONLOGGER.error(eee);
	      }
	   }
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#reload()
	 */
	@Override
	public void reload() throws MXException {
		init();
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#reload(java.lang.String)
	 */
	@Override
	public void reload(String key) throws MXException {
		// The key is ignored, and the whole cache is rebuilt.
		reload();
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#getName()
	 */
	@Override
	public String getName() {
		return "WETHERGROUP";
	}

	public synchronized WeatherOrgInfo getOrgInfo(){
		 return orgInfo;
	 }

	public synchronized WeatherOrgInfo getOrgInfoForGroup(String groupName){
		WeatherGroupInfo grpInfo = weatherGroups.get(groupName);
		return grpInfo.getOrgInfo();
	}
	
	public synchronized WeatherGroupInfo getGroupInfo(String groupName) {
		return weatherGroups.get(groupName);
	}
}
