/*
 * Holds the message templates from NOTFMSGTEMPLATE, keyed by name, and turns them into
 * notification content for a given record. Text templates are filled with the record's values
 * through SqlFormat. The property template and the default template build a GET OslcRequest for
 * the record's path os/<structure>/<encoded id> and serialize the record to JSON with
 * OSOslcJsonSerializer. init and both reload methods replace the whole template map with a freshly
 * loaded volatile reference.
 */
package com.ibm.tivoli.maximo.notification;

import com.ibm.json.java.JSONObject;
import com.ibm.oslc.query.parser.select.ParseException;
import com.ibm.tivoli.maximo.oslc.provider.LocalURIGenerator;
import com.ibm.tivoli.maximo.oslc.provider.OSOslcJsonSerializer;
import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceCache;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceInfo;
import com.ibm.tivoli.oslc.InvalidPageSizeException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.SqlFormat;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MessageTemplateCacheImpl implements MaximoCache {

	/**
	 * Keyed by template name. If two rows share a name, the later row read replaces the earlier
	 * one.
	 */
	private volatile Map<String, MessageTemplateInfo> msgTmpMap = new HashMap<>();
	
	/* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#init()
	 */
	@Override
	public void init() throws MXException {
		loadMessageTemplateInfo();
	}

	/*
	 * populate from NOTFMSGTEMPLATE table
	 */
	private void loadMessageTemplateInfo() throws MXException {
		Statement s = null;
		UserInfo systemUserInfo = null;		
		try {
			SecurityService secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();			
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			s = connection.createStatement();
			String sql = "select name, messagetext, messageprops from notfmsgtemplate";
			s.execute(sql);
			ResultSet rs = s.getResultSet();
			// The map is filled aside, so readers keep using the old map until the full result set
			// has been read. If the load fails, msgTmpMap is left unchanged.
			Map<String, MessageTemplateInfo> newMap = new HashMap<>();
			while (rs.next()) {
			    String name = rs.getString(1);
				String msgText = rs.getString(2);
				String mspProps = rs.getString(3);
				MessageTemplateInfo info = new MessageTemplateInfo(name, msgText, mspProps);
				newMap.put(name, info);				
			}
			this.msgTmpMap = newMap;
		}catch(Exception e) {
			// An MXException is rethrown as is, and any other exception is wrapped under the iface
			// group with the notfmsgloaderr key.
			if (e instanceof MXException) {
				throw (MXException)e;
			}
			throw new MXApplicationException("iface", "notfmsgloaderr", e);
		}finally {
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				} catch (RemoteException re) {
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
				}				
			}
			try {
				if(s != null) {
					s.close();
				}
			}catch(Exception e) {
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}
	
	public MessageTemplateInfo getMessageTemplate(String name) {
		return this.msgTmpMap.get(name);
	}
	
	
	/**
	 * Returns null when no template has this name or the template has no message text. Otherwise
	 * the text is resolved against the given record's attributes.
	 */
	public String resolveMessageTextTemplate(String name, MboRemote mbo, String osName) {
		MessageTemplateInfo info = getMessageTemplate(name);
		if (info == null || info.getMessageText() == null) {
			return null;
		}
		SqlFormat sqf = new SqlFormat(mbo, info.getMessageText());
        // Unresolved references in the text do not stop resolution.
        sqf.setIgnoreUnresolved(true);
        sqf.setNoSpaces(true);
        String ret = sqf.resolveContent();
		return ret;
	}
	
	/**
	 * Serializes the record as its object structure resource with no headers and no query
	 * parameters. osName must not be null, because it is lowercased to build the resource path.
	 */
	public JSONObject resolveMessagePerDefaultTemplate(MboRemote mbo, String osName) throws RemoteException, MXException {
		Map<String, List<String>> headers = new HashMap<>();
		Map<String, String[]> queryParams = new HashMap<>();
		String httpMethod = "GET";
		String clientAddr = null;
		String clientHost = null;
		List<String> resPath = new ArrayList<>();
		LocalURIGenerator lug = new LocalURIGenerator();
		resPath.add("os");
		resPath.add(osName.toLowerCase());
		// The third path segment is the record's encoded identifier, derived from the record and
		// the structure's OSLC resource info.
		resPath.add(lug.getEncodedMboID((Mbo)mbo, OslcResourceCache.getInstance().getOslcResourceInfo(osName)));
		OslcRequest req = new OslcRequest(headers, queryParams, httpMethod, clientAddr, clientHost, resPath, null);
		OSOslcJsonSerializer osJson = new OSOslcJsonSerializer(osName, req, null);
		return osJson.serializeResourceAsObject((Mbo)mbo);						
	}
	
	/**
	 * Returns null when no template has this name. Otherwise the template's messageprops value, if
	 * it is not empty, picks which parts of the record are serialized, either as a query template
	 * or as an oslc.properties list.
	 */
	public JSONObject resolveMessagePropTemplate(String name, MboRemote mbo, String osName) throws RemoteException, MXException {
		MessageTemplateInfo info = getMessageTemplate(name);
		if (info == null) {
			return null;
		}
		String eventProps = info.getMessageProps();
		Map<String, List<String>> headers = new HashMap<>();
		Map<String, String[]> queryParams = new HashMap<>();
		OslcResourceInfo resInfo = OslcResourceCache.getInstance().getOslcResourceInfo(osName);
		if (eventProps != null && !eventProps.isEmpty()) {
			// For example, "<MYQT>" becomes the querytemplate parameter MYQT, while "a,b" is
			// passed unchanged as oslc.properties.
			if (eventProps.startsWith("<") && eventProps.endsWith(">")) {
				String qt = eventProps.trim().substring(1, eventProps.trim().length()-1);
				queryParams.put("querytemplate", new String[] {qt});				
			}else {
				queryParams.put("oslc.properties", new String[] {eventProps});				
			}
		}
		// internalvalues=1 is added whatever the props value is.
		queryParams.put("internalvalues", new String[] {"1"});
		String httpMethod = "GET";
		String clientAddr = null;
		String clientHost = null;
		List<String> resPath = new ArrayList<>();
		LocalURIGenerator lug = new LocalURIGenerator();
		resPath.add("os");
		resPath.add(osName.toLowerCase());
		resPath.add(lug.getEncodedMboID((Mbo)mbo, OslcResourceCache.getInstance().getOslcResourceInfo(osName)));
		OslcRequest req = new OslcRequest(headers, queryParams, httpMethod, clientAddr, clientHost, resPath, null);
		// The request runs as the record's user, and that user's person id is the one passed when
		// the query template is applied.
		req.setProcessUserInfo(mbo.getUserInfo());
		// Only requests that carry a querytemplate parameter take this branch. A parse or
		// page-size failure is printed, and serialization still goes ahead.
		if (req.isQueryTemplate()) {
			try {
				// Use target user info
				req.getOslcQuery().applyQueryTemplate(req.getUserInfo().getPersonId(), osName);
			} catch (ParseException | com.ibm.oslc.query.parser.orderBy.ParseException | InvalidPageSizeException e) {
				e.printStackTrace();
			}
		}
		// When the structure is exposed as a resource, the third constructor argument is null;
		// otherwise it is false.
		OSOslcJsonSerializer osJson = resInfo.isOSAsResource() ? new OSOslcJsonSerializer(osName, req, null) : new OSOslcJsonSerializer(osName, req, false);
		// Collection references and prefix metadata are left out of the returned JSON.
		osJson.setIgnoreCollectionRefs(true);
		osJson.setIgnorePrefixMeta(true);
		JSONObject jo = osJson.serializeResourceAsObject((Mbo)mbo);
		return jo;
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
		// The key is ignored and the whole template map is reloaded.
		reload();
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#getName()
	 */
	@Override
	public String getName() {
		return "NOTFMSG";
	}

}
