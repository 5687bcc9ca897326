/*
 * Caches the apilinkedobject table in memory as a map from parent object name to relation name to
 * the list of match expressions. The table is read through a connection taken with the system
 * user's key. init and reload fill the map and getMatchingExpr reads it. All three are
 * synchronized on the instance, so a lookup cannot see the map half-filled during a reload.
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
import psdi.mbo.MboRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class LinkedResourceCacheImpl implements MaximoCache {
	
	    /**
	     * Map matching expressions
	     * 
	     * Map<parent object, Map<relation, list of expression values>
	     */
	    private Map<String, Map<String, String[]>> _cache = new HashMap<String, Map<String, String[]>>();

	    public LinkedResourceCacheImpl() {
	    }

	    /* (non-Javadoc)
	     * @see psdi.mbo.MaximoCache#init()
	     */
	    public synchronized void init() throws MXException {
	      // init does not clear the map, so a second call merges rows over existing entries;
	      // reload clears first.
	      loadCache();
	    }

	    /**
	     * Returns the expressions for parent and relation, or null when either is unknown. If the
	     * parent name has no entry and its set is a view, the entity name from MicUtil is tried
	     * instead. The relation is upper-cased before lookup, while loadCache stores relation
	     * names exactly as read.
	     */
	    public synchronized String[] getMatchingExpr( MboRemote parent, String relation ) 
	    throws RemoteException, MXException
	    {
	      Map<String,String[]> cache = 
	        _cache.get( parent.getName() );
	      
	      if ( cache == null && parent.getThisMboSet().getMboSetInfo().isView() )
	      {
	        cache =
	        _cache.get( MicUtil.getEntityName( parent.getName() ) );
	      }
	      
	      return (cache != null) ?
	        cache.get( relation.toUpperCase() ) : null;
	    }

	    /** 
	     * Loads the cache from apilinkedobject table.
	     * @throws MXException
	     */
	    private void loadCache() throws MXException
	    {
	      Statement s = null;
	      UserInfo systemUserInfo = null;

	       try
	       {
	    	   // Uses the system user's connection key, independent of any request user.
	    	   SecurityService secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
			   systemUserInfo = secServ.getSystemUserInfo();
			   Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
	         s = connection.createStatement();

	         try
	         {
	           s.execute( "select parent,relation,matchexpr from apilinkedobject" );

	           ResultSet rs = s.getResultSet();
	           while( rs.next() )
	           {
	             String parent = rs.getString( 1 );
	             String relation = rs.getString( 2 );
	             String matchExpr = rs.getString( 3 );
	             Map<String, String[]> cache = _cache.get( parent );

	             if ( cache == null )
	             {
	               cache = new HashMap<String, String[]>();
	               _cache.put(parent, cache);
	             }
	             // A later row for the same parent and relation replaces the earlier one. An
	             // expression 'A,B' is stored as ['A','B'].
	             cache.put( relation, matchExpr.split("," ) );
	           }
	          
	         }
	         finally
	         {
	           if ( s != null )
	           {
	             s.close();
	           }
	         }
	       }
	       catch( Exception e )
	       {
	         // MXExceptions pass through unchanged; anything else, including a null matchexpr
	         // failing in split, is wrapped as iface/dommetaloaderr.
	         if( e instanceof MXException )
	         {
	           throw ( (MXException) e );
	         }
	         else
	         {
	           throw new MXApplicationException( "iface", "dommetaloaderr", e );
	         }
	       }
	       finally
	       {
	         // The connection is freed only when the system user was obtained; errors while
	         // freeing or closing are logged, not thrown.
	         if ( systemUserInfo != null )
	         {
	           try
	           {
	        	   MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
	           }
	           catch( RemoteException re )
	           {
	             MicUtil.INTEGRATIONLOGGER.error( re.getMessage(),re );
	           }
	         }

	         try
	         {
	           if ( s != null )
	           {
	             s.close();
	           }
	         }
	         catch (Exception e)
	         {
	        	 MicUtil.INTEGRATIONLOGGER.error(e);
	         }
	      }
	    }

	  	/* (non-Javadoc)
	  	 * @see psdi.mbo.MaximoCache#reload()
	  	 */
	  	public synchronized void reload() throws MXException {
		   // The map is cleared before loading, so entries removed from the table are dropped.
		   _cache.clear();
		   init();
	  	}

	  	/* (non-Javadoc)
	  	 * @see psdi.mbo.MaximoCache#reload(java.lang.String)
	  	 */
	  	public void reload(String key) throws MXException {
	  	   // The key is ignored and the whole cache is rebuilt.
	  	   reload();
	  	}

	  	/* (non-Javadoc)
	  	 * @see psdi.mbo.MaximoCache#getName()
	  	 */
	  	public String getName() {
		   return "APILINKRES";
	  	}

}
