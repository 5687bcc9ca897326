/*
 * Runs LDAP searches and returns the entries as properties of one result resource. handleRequest
 * replaces an empty or missing where map with the LDAPSYNC01 instance of the LDAPSYNC task.
 * ldapSearchDetail then takes one of two paths. It either loads the saved sync settings for a task
 * instance and runs two searches, one for users and one for groups, or it builds connection
 * settings from request parameters and runs a single search. performSearch opens a context through
 * createSearchLdapContext, takes its scope and attributes from getUserSearchControls, and turns
 * each entry into a resource of string attribute values. It closes the enumeration and the context
 * whichever way the search ends.
 */
package com.ibm.tivoli.maximo.oslc.provider.bus;

import com.sun.jndi.ldap.ctl.PagedResultsControl;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.security.ldap.GroupSettings;
import psdi.security.ldap.LdapContextSettings;
import psdi.security.ldap.LdapSyncException;
import psdi.security.ldap.LoadSyncSettings;
import psdi.security.ldap.LoadSyncSettingsLoader;
import psdi.security.ldap.UserSettings;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/*
 * This class handles resources that represent LDAPSearch.
 */
public class LDAPSearchHandler extends BaseResourceHandler {

	public LDAPSearchHandler(BusResourceInfo resInfo, String contextURI) {
		super (resInfo, contextURI);
	}
	
	@Override
	public BusResource handleRequest (ResourceContext resCtx, BusRequest request) throws MXException, RemoteException {
		// The where map holds parameter names mapped to arrays of values. Most parameters use only
		// the first element, and attr uses the whole array.
		Map<String,String[]> where = request.getWhere();
		if (where == null || where.isEmpty()) { 
			// Local ldap search. Load parameters of the LDAPSYNC01 instance, search user and group as defined by its settings 
			where = new HashMap<String,String[]>();
			String[] taskInstance = new String[]{"LDAPSYNC01"};
			where.put(request.isLeanJson()?"taskInstance":"spi:taskInstance", taskInstance);
			String[] taskName = new String[]{"LDAPSYNC"};
			where.put(request.isLeanJson()?"taskName":"spi:taskName", taskName);			
		}
		return ldapSearchDetail(where,request);
	}
	
	private BusResource ldapSearchDetail(Map<String,String[]> where, BusRequest request) throws MXException,RemoteException {
		// This is the task name used when a task instance is given but no task name.
		String taskName = "LDAPSYNC";
		LdapContextSettings settings = null;
		String searchBase = null;
		String searchFilter = null ;
		String searchScope = null ;
		String[] attributes = null;
		BusResource map = createThisResource(false);
		
		// The presence of a task instance selects the saved-settings path. Otherwise every
		// connection parameter must come from the request.
		if (where.get(request.isLeanJson()?"taskInstance":"spi:taskInstance")!=null) {
			String taskInstance = where.get(request.isLeanJson()?"taskInstance":"spi:taskInstance")[0];
			if (where.get(request.isLeanJson()?"taskName":"spi:taskName")!=null)
			taskName = where.get(request.isLeanJson()?"taskName":"spi:taskName")[0];
			LoadSyncSettings loadSettings = loadSyncParamters(taskName,taskInstance);	
			settings = loadSettings.getLdapContextSettings();
			// The user and group searches share the loaded connection settings. Each has its own
			// base DN, filter, scope and attribute list, and each call opens and closes its own
			// context.
			UserSettings userSettings = loadSettings.getUserSettings();
			searchBase = userSettings.getBaseDN();
			searchFilter = userSettings.getSearchFilter();
			searchScope = userSettings.getSearchScope();	
			attributes = userSettings.getAttributeArray();
			map.setProperty(request.isLeanJson()?"userSearchresults":"spi:userSearchresults",performSearch(settings,searchBase,searchFilter,searchScope,attributes,request));
			
			GroupSettings groupSettings = loadSettings.getGroupSettings();
			searchBase = groupSettings.getBaseDN();
			searchFilter = groupSettings.getSearchFilter();
			searchScope = groupSettings.getSearchScope();
			attributes = groupSettings.getAttributeArray();
			map.setProperty(request.isLeanJson()?"groupSearchResults":"spi:groupSearchResults",performSearch(settings,searchBase,searchFilter,searchScope,attributes,request));
				
		} else {
			// On this path, each of principal, host, port, credential, sslEnabled, baseDN,
			// searchFilter and searchScope must be present. The port is parsed with
			// Integer.valueOf, so a non-numeric value throws. Boolean.valueOf treats anything
			// other than "true" in any case as false.
			settings = new LdapContextSettings();
			settings.setPrincipal(where.get(request.isLeanJson()?"principal":"spi:principal")[0]);
			settings.setHost(where.get(request.isLeanJson()?"host":"spi:host")[0]);
			settings.setPort(Integer.valueOf(where.get(request.isLeanJson()?"port":"spi:port")[0]));
			settings.setCredential(where.get(request.isLeanJson()?"credential":"spi:credential")[0]);
			settings.setSSLEnabled(Boolean.valueOf(where.get(request.isLeanJson()?"sslEnabled":"spi:sslEnabled")[0]));
			searchBase = where.get(request.isLeanJson()?"baseDN":"spi:baseDN")[0];
			searchFilter = where.get(request.isLeanJson()?"searchFilter":"spi:searchFilter")[0];
			searchScope = where.get(request.isLeanJson()?"searchScope":"spi:searchScope")[0];
			// A missing attr key leaves the array null, which under JNDI SearchControls returns
			// every attribute of each entry.
			attributes = where.get(request.isLeanJson()?"attr":"spi:attr");
			map.setProperty(request.isLeanJson()?"searchResults":"spi:searchResults",performSearch(settings,searchBase,searchFilter,searchScope,attributes, request));	
		}
		return map;		
	}
	
	private BusResourceCollection performSearch(LdapContextSettings settings, String searchBase, String searchFilter, String searchScope, String[] attributes, BusRequest request) throws MXException,  RemoteException {
		NamingEnumeration<?> results = null;
		LdapContext ctx = null;
		BusResourceCollection searchResults = new BusResourceCollection();
		try {
			ctx = createSearchLdapContext(settings);
			// The paged-results control asks the server for entries in pages of 500. Setting it on
			// the context before the search makes the search send it.
			Control pageControl = new PagedResultsControl(500);//TODO: use property
			Control[] resultControls = { pageControl };
			ctx.setRequestControls(resultControls);
			// The base DN is added as a single name component, so slashes in it are not taken as
			// composite-name separators.
			Name name = new CompositeName().add(searchBase);
			results = ctx.search(name, searchFilter, getUserSearchControls(searchScope,attributes));
			while (results != null && results.hasMore()) {
					try {
						SearchResult si = (SearchResult)results.next();
						Attributes attrs = si.getAttributes();
						// An entry with null attributes adds no resource. Any other entry's
						// resource is added first and then filled.
						if (attrs != null) {
							NamingEnumeration<?> ae = attrs.getAll();
							BusResource user = new BusResource();
							searchResults.addResource(user);
							while (ae.hasMoreElements() ) {
								Attribute attr = (Attribute)ae.next();
								String attrId = attr.getID();
								// Only the first value of a multi-valued attribute is kept; for
								// example, an entry with two mail values keeps only the first. A
								// non-String value, such as binary data, is recorded as a
								// searchError text instead.
								if (attr.size() == 1){ 
									Object obj = attr.get();
									if (obj instanceof String) {									
										user.setProperty(request.isLeanJson()?attrId:"spi:"+attrId, (String)attr.get());	
									} else {
										user.setProperty(request.isLeanJson()?"searchError":"spi:searchError", "Value not instance of String for attribute "+ attrId +" "+obj);
									}
								} else {
									Object obj = attr.get(0);
									if (obj instanceof String) {
										user.setProperty(request.isLeanJson()?attrId:"spi:"+attrId, (String)attr.get(0));	
									} else {
										user.setProperty(request.isLeanJson()?"searchError":"spi:searchError", "Value not instance of String for attribute "+ attrId +" "+obj);
									}									
								}							
							}
						}			
					} catch (Exception e) {
						// A failure on one entry adds a separate resource holding the
						// abstractldapsynchronizer07 message and moves on to the next entry. This
						// error key is always spi:searchError, even for lean JSON.
						Object[] params_msg = {e.getMessage()};
						BusResource result= new BusResource();
						searchResults.addResource(result);
						result.setProperty("spi:searchError",
				        new MXSystemException("system","abstractldapsynchronizer07",params_msg).getMessage());
					}
			}
			return searchResults;			
		} catch(NamingException ne) {
			ne.printStackTrace();
			// Naming errors from connecting or searching, and IOException from building the paged
			// control, abort the whole search as the abstractldapsynchronizer01 system error.
			throw new MXSystemException("system", "abstractldapsynchronizer01", ne);
		} catch(IOException ioe ) {
			ioe.printStackTrace();
			throw new MXSystemException("system", "abstractldapsynchronizer01", ioe);	
		} finally {
			// The enumeration is closed before its context. Close failures are ignored, so the
			// search's own outcome is what reaches the caller.
			if (results != null) {
				try {
					results.close();
				} catch (NamingException e) {
				}
			}
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
				}
			}
		}
	}
	
	protected LdapContext createSearchLdapContext(LdapContextSettings settings) throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		String url = "ldap://" + settings.getHost() + ":" + settings.getPort();
		env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
		env.put("java.naming.provider.url", url);
		env.put("java.naming.security.authentication", "simple");
		// Principal and credential are added only when non-null, because Hashtable rejects null
		// values with a NullPointerException.
		if (settings.getPrincipal() != null) {
			env.put("java.naming.security.principal", settings.getPrincipal());
		}
		if (settings.getCredential() != null) {
			 env.put("java.naming.security.credentials", settings.getCredential());
		}
		// Referrals returned by the server are not followed.
		env.put("java.naming.referral", "ignore");
		if (settings.isSSLEnabled()) {
			env.put("java.naming.security.protocol", "ssl");
		}
		// No connection controls are passed here; the paging control is set later, on the returned
		// context.
		return new InitialLdapContext(env, null);
	}
	
	protected SearchControls getUserSearchControls(String searchScope, String[] attributes) {
		int searchScopeAsInt = 2; //default subtree
		if (searchScope != null) {
			if (searchScope.equalsIgnoreCase("subtree")) {
				searchScopeAsInt = 2; //default subtree
			} else {
				// Any value other than subtree, in any case, gives a one-level search; "base" and
				// "onelevel" both map here, while null keeps subtree.
				searchScopeAsInt = 1; //one_level
			}
		}
		SearchControls constraints = new SearchControls();
		constraints.setSearchScope(searchScopeAsInt);
		// A null attribute array makes the search return all attributes.
		constraints.setReturningAttributes(attributes);
		return constraints;
	}
	
	/**
	 * The loader reads the task instance's settings through a connection borrowed under the system
	 * user's key. LdapSyncException is wrapped as the abstractldapsynchronizer01 system error.
	 */
	protected LoadSyncSettings loadSyncParamters(String taskName, String instanceName) throws MXException , RemoteException {
		UserInfo systemUserInfo = null;
		try {
			SecurityService secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			LoadSyncSettingsLoader loader = new LoadSyncSettingsLoader(connection, systemUserInfo);
			return loader.load(taskName,instanceName);		
		} catch (LdapSyncException e) {
			throw new MXSystemException("system", "abstractldapsynchronizer01", e);
		} finally {
			// The connection is freed only if the system user was obtained, because its connection
			// key is needed to release it.
			if (systemUserInfo!=null) {
				MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey()); 
			}
		}
	}	
}
