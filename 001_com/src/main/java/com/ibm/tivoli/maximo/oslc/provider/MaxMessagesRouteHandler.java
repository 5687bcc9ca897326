/*
 * Serves translated message texts as JSON over three route shapes. With one path segment it
 * returns every message of the groups named in the groups query parameter, with two every message
 * of one group, and with three a single message formatted with optional comma-separated params.
 * When the first segment is bamessages, a new UserInfo is created and given the locale from the
 * _lang parameter or the Accept-Language header; other paths use the request's user. Every
 * response may be cached for 172800 seconds (48 hours).
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.tivoli.maximo.rest.BaseResourceRequest;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import psdi.iface.util.SecurityUtil;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.Message;

public class MaxMessagesRouteHandler extends AbstractRouteHandler {

	@Override
	public OslcResourceResponse handleRequest(OslcRequest request) throws MXException, RemoteException {
		
		UserInfo dfltUserInfo = null;
		// useVary is false only for bamessages, whose responses get setMaxAge instead of
		// setMaxAgeWithVary.
		boolean useVary=true;
		if (resPath.get(0).equalsIgnoreCase("bamessages")) {
			//Get the messages in the locale requested by the caller.
			dfltUserInfo = SecurityUtil.getNewUserInfo();
			setUserLocale(dfltUserInfo,request);
			useVary=false;
		}
		// A missing groups parameter fails with oslc/missinggrpkey.
		if (resPath.size() < 2) {
			String grpsArray = request.getQueryParam("groups");
			if (grpsArray == null) {
				throw new MXApplicationException("oslc","missinggrpkey");
			}
			// Groups are split on commas with no trimming, so 'a, b' looks up 'a' and ' b'.
			String[] grps = grpsArray.split(",");
			OslcResourceResponse resp = okJSONResponse(prepareDataForGroups(grps,dfltUserInfo != null ? dfltUserInfo : request.getUserInfo()));
			
			if (useVary) {
				resp.setMaxAgeWithVary(172800);
			}
			else {
				resp.setMaxAge(172800);
			}
			return resp;
		}

		String msgGrp = resPath.get(1);
		if (resPath.size() == 2) {
			// Keys come from the maxmessages table and each text from the message cache,
			// translated with the chosen user's locale.
			Set<String> set = getKeysForGroup(msgGrp,dfltUserInfo != null ? dfltUserInfo : request.getUserInfo());
			com.ibm.json.java.JSONObject jo = new com.ibm.json.java.JSONObject();
			for (String s : set) {
				String msgKey = s;
				Message msg = MXServer.getMXServer().getMaxMessageCache().getMessage(msgGrp, msgKey,dfltUserInfo != null ? dfltUserInfo : request.getUserInfo());
				
				//tell the message object what locale to use to get the correct translation
				msg.setLocale(dfltUserInfo != null ? dfltUserInfo.getLocale() : request.getUserInfo().getLocale());
				jo.put(msgKey, msg.getMessage());
			}
			OslcResourceResponse resp = okJSONResponse(jo);
			if (useVary) {
				resp.setMaxAgeWithVary(172800);
			}
			else {
				resp.setMaxAge(172800);
			}
			return resp;
		}
		
		// Path segments beyond the third are not read.
		String msgKey = resPath.get(2);
		String paramsAsString = request.getQueryParam("params");
		
		Message msg = MXServer.getMXServer().getMaxMessageCache().getMessage(msgGrp, msgKey,dfltUserInfo != null ? dfltUserInfo : request.getUserInfo());
		Object params[] = null;
		if (paramsAsString != null) {
			// The split strings go to getMessage(Object[]) in the order given; without params the
			// plain getMessage() is used.
			params = paramsAsString.split(",");
		}
		
		//tell the message object what locale to use to get the correct translation
		msg.setLocale(dfltUserInfo != null ? dfltUserInfo.getLocale() : request.getUserInfo().getLocale());
		
		String strMsg = null;
		if (params != null) {
			strMsg = msg.getMessage(params);
		}
		else {
			strMsg = msg.getMessage();
		}
		
		com.ibm.json.java.JSONObject jo = new com.ibm.json.java.JSONObject();
		jo.put("msgtext", strMsg);
		OslcResourceResponse resp = okJSONResponse(jo);
		if (useVary) {
			resp.setMaxAgeWithVary(172800);
		}
		else {
			resp.setMaxAge(172800);
		}
		return resp;
	}

	/**
	 * Sets language and country from _lang, which takes precedence over Accept-Language. A value
	 * longer than two characters gives its first two letters upper-cased as the language. When it
	 * has at least five characters and the third is '-', the next two become the country: 'fr-ca'
	 * gives FR and CA, and 'en-US,en;q=0.9' gives EN and US. With neither source, userInfo is left
	 * unchanged.
	 */
	private void setUserLocale(UserInfo userInfo, BaseResourceRequest request) {
        String langcode=null;
        String countryCode=null;
        TimeZone tz=null;
        if (request.getQueryParams()!=null && request.getQueryParams().containsKey("_lang")){
			String querylangcode=((String[])request.getQueryParams().get("_lang"))[0];
        	//Query params lang if present overrides accept-lang request header
        	if (querylangcode.length()>2){
        		langcode=querylangcode.substring(0,2).toUpperCase();
        		if (querylangcode.length()>=5 & querylangcode.substring(2,3).equals("-")){
        			countryCode=querylangcode.substring(3,5).toUpperCase();
        		}
        	}else{
        		// A _lang of two or fewer characters is used whole here and upper-cased when set
        		// as the language code.
        		langcode=querylangcode;
        	}
        	
		}else{
			//process accept-lang header
			if (request.getHeaderParams()!=null && request.getHeaderParams().getHeader("accept-language")!=null){
				String acceptLang = (String)request.getHeaderParams().getHeader("accept-language").get(0);
				if (logger.isDebugEnabled()){
					logger.debug("request accept-language="+acceptLang);
				}
				if (acceptLang!=null){
					if (acceptLang.length()>2){
						langcode=acceptLang.substring(0,2).toUpperCase();
		        		if (acceptLang.length()>=5 & acceptLang.substring(2,3).equals("-")){
		        			countryCode=acceptLang.substring(3,5).toUpperCase();
		        		}
		        	}else{
						langcode=acceptLang.toUpperCase();
		        	}
				}
			}
		}
		if (langcode!=null){
			userInfo.setLangCode(langcode.toUpperCase());
    		if (countryCode!=null){
	            userInfo.setLocale(new Locale(langcode,countryCode));
    		}else{
		        userInfo.setLocale(new Locale(langcode));
    		}
		}
		
	}
	
	/**
	 * Collects the distinct keys of one group. SQL errors become MXSystemException system/sql, and
	 * the connection is freed in every case.
	 */
	private Set<String> getKeysForGroup(String grpName,UserInfo userInfo) throws RemoteException, MXException {
		Set<String> set = new HashSet<String>();
		Connection connection = MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey());
		PreparedStatement ps=null;
		try {
			ps = connection.prepareStatement("select msgkey from maxmessages where msggroup=?");
			ps.setString(1,grpName);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				set.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}finally {
			try {
				if (ps != null) {
					ps.close();
				}
			}
			catch (Exception e) {}
			MXServer.getMXServer().getDBManager().freeConnection(userInfo.getConnectionKey());
		}
		return set;
	}
	
	private com.ibm.json.java.JSONObject prepareDataForGroups(String[] grps, UserInfo userInfo) throws RemoteException, MXException {
		// One placeholder per group: three groups give '?,?,?,' and the trailing comma is then
		// cut.
		StringBuilder strb = new StringBuilder();
		for (String grp : grps) {
			strb.append("?,");
		}
		com.ibm.json.java.JSONObject jog = new com.ibm.json.java.JSONObject();

		String inclause = strb.toString();
		inclause = inclause.substring(0,inclause.length() -1);
		Connection connection = MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey());
		PreparedStatement ps=null;
		try {
			ps = connection.prepareStatement("select msggroup,msgkey from maxmessages where msggroup in (" + inclause + ")");
			int i=0;
			for (String grp : grps) {
				ps.setString(++i,grp);
			}
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				String grp = rs.getString(1);
				String key = rs.getString(2);
				
				// Only groups with rows in maxmessages appear in the result; each maps key to
				// translated text.
				com.ibm.json.java.JSONObject jok = (com.ibm.json.java.JSONObject)jog.get(grp);
				if (jok == null) {
					jok = new com.ibm.json.java.JSONObject();
					jog.put(grp,jok);
				}
				Message msg = MXServer.getMXServer().getMaxMessageCache().getMessage(grp, key,userInfo);
				msg.setLocale(userInfo.getLocale());
				jok.put(key, msg.getMessage());
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
		finally {
			try {
				if (ps != null) {
					ps.close();
				}
			}
			catch (Exception e) {}
			MXServer.getMXServer().getDBManager().freeConnection(userInfo.getConnectionKey());
		}
		
		return jog;
	}
}
