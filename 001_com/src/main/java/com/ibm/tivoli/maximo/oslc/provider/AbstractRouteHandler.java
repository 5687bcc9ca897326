/*
 * Base class for REST route handlers: the setters fill its fields (route info, path tokens, HTTP
 * method, raw request body, logger, correlator and authenticator) before the subclass's
 * handleRequest reads them. Subclasses read the body through the getRequestData helpers and answer
 * with the response builders. The metadata methods describe which path tokens and query parameters
 * a handler accepts, and which values they may take. The logging and correlation helpers depend on
 * the logger and correlator set beforehand, and validateTransactionId rejects a transaction id
 * already recorded in the oslctransaction table.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.script.ScriptCache;
import com.ibm.tivoli.maximo.script.ScriptInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import psdi.iface.mic.MicService;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.iface.webservices.action.MAXServiceDD;
import psdi.iface.webservices.action.ServiceInfo;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.logging.MXCorrelator;
import psdi.util.logging.MXLogger;

public abstract class AbstractRouteHandler 
{
	/**
	 * Stays null until setRouteInfo is called.
	 */
	protected RouteInfo routeInfo = null;
	/**
	 * Tokens of the request path; setPathTokens also takes the first token as the provider.
	 */
	protected List<String>resPath;

	protected MXLogger logger;

	protected MXCorrelator correlator;

	protected String provider;
	/**
	 * Raw request body as given to setRequestData; while it is null the JSON and text getters
	 * return null.
	 */
	protected byte[] requestData;
	protected String resourceReq;
	protected MaximoAuthenticator maxAuthHandler;
	protected String httpMethod;
	
	public void setRouteInfo(RouteInfo routeInfo) {
		this.routeInfo = routeInfo;
	}
	
	

	/**
	 * Abstract method that will process the request.
	 * 
	 * @param request
	 * @throws MXException
	 * @throws IOException
	 */
	public abstract OslcResourceResponse handleRequest(OslcRequest request) throws MXException, IOException;

	/**
	 * sets the HTTP method of the request
	 * 
	 * @param method
	 */
	public void setMethod(String method) {
		this.httpMethod = method;
	}

	/**
	 * authenticates the request through the configured authenticator. 
	 * 
	 * @param request
	 * @return Sets up and returns a MXSession object
	 * @throws MXException
	 * @throws RemoteException
	 */
	public MXSession authenticateRequest(OslcRequest request) throws MXException, RemoteException {
		// setAuthHandler must have been called first, because the call goes straight to the stored
		// authenticator.
		return this.maxAuthHandler.authenticateRequest(request);
	}
	
	/**
	 * sets the authenticator used by authenticateRequest.
	 * 
	 * @param maxAuthHandler
	 */
	public void setAuthHandler(MaximoAuthenticator maxAuthHandler) {
		this.maxAuthHandler = maxAuthHandler;
	}

	/**
	 * simple method to create an OK 200 response
	 */
	protected OslcResourceResponse okResponse()
	{
		OslcResourceResponse resp = new OslcResourceResponse();
		resp.setResponseCode(200);
		return resp;
	}

	protected OslcResourceResponse okJSONResponse(byte [] data)
	{
		OslcResourceResponse resp = new OslcResourceResponse(data, "application/json", null);
		resp.setResponseCode(200);
		return resp;
	}

	protected OslcResourceResponse errorJSONResponse(JSONObject jo, int status) throws MXException
	{
		OslcResourceResponse resp = new OslcResourceResponse(OslcUtils.jsonToBytes(jo), "application/json", null);
		resp.setResponseCode(status);
		return resp;
	}

	/**
	 * Builds a 202 response with no body, carrying the given value as its Location header.
	 */
	protected OslcResourceResponse acceptedResponse(final String location)
	{
		OslcResourceResponse resp = new OslcResourceResponse();
		resp.setResponseCode(202);
		resp.addHeader("Location", location);
		return resp;
	}

	/**
	 * Picks the overload by runtime type: a JSONObject goes to the object overload, and anything
	 * else is cast to JSONArray.
	 */
	protected OslcResourceResponse okJSONResponse(JSONArtifact ja) throws MXException
	{
		if (ja instanceof JSONObject)
			return okJSONResponse((JSONObject) ja);
		else
			return okJSONResponse((JSONArray) ja);
	}

	protected OslcResourceResponse okJSONResponse(JSONObject ja) throws MXException
	{
		OslcResourceResponse resp = new OslcResourceResponse(OslcUtils.jsonToBytes(ja), "application/json", null);
		resp.setResponseCode(200);
		return resp;
	}

	protected OslcResourceResponse okJSONResponse(JSONArray ja) throws MXException
	{
		OslcResourceResponse resp = new OslcResourceResponse(OslcUtils.jsonarrayToBytes(ja), "application/json", null);
		resp.setResponseCode(200);
		return resp;
	}

	/**
	 * Keeps the status and body already set on data and only marks its MIME type as JSON.
	 */
	protected OslcResourceResponse okJSONResponse(OslcResourceResponse data)
	{
		data.setMimeTypeJSON();
		return data;
	}

	protected OslcResourceResponse okResponse(byte [] data, String contentType)
	{
		OslcResourceResponse resp = new OslcResourceResponse(data, contentType, null);
		resp.setResponseCode(200);
		return resp;
	}

	/**
	 * Returns at once when optionName is null. Otherwise it looks up the user's profile through
	 * the MIC service and checks the option on the LOGGING application. A missing privilege throws
	 * the oslc mmipriv message, with context as its only parameter.
	 */
	protected void checkAuth(UserInfo userInfo, String optionName, String context) throws RemoteException, MXException 
	{
		if (optionName == null)
			return;
		MicService ms = (MicService) MXServer.getMXServer().lookup("MIC");

		ProfileRemote p = ms.getProfile(userInfo);
		boolean hasPriv = p.getAppOptionAuth("LOGGING", optionName, null);
		if (!hasPriv) 
		{
			String[] params = { context };
			throw new MXApplicationException("oslc", "mmipriv", params);
		}
	}

	public void setResReqPath(String resourceReq)
	{
		this.resourceReq = resourceReq;
	}

	/**
	 * The list must hold at least one token, because its first element becomes the provider
	 * returned by getProvider.
	 */
	public void setPathTokens(final List<String> pathTokens)
	{
		this.resPath = pathTokens;
		this.provider = resPath.get(0);
	}

	/**
	 * By default the path tokens are optional and no token or query parameter metadata is given
	 * (null); subclasses override these methods to declare their own.
	 */
	public boolean isPathTokensOptional()
	{
		return true;
	}

	public Map<String,String> getPathTokensMeta()
	{
		return null;
	}

	/**
	 * Matches the token name case-insensitively and returns the set of values it may take; any
	 * token other than the five handled here yields null.
	 */
	public Set<String>getPathTokenAllowedValuesMeta(String token) throws MXException, RemoteException
	{
		if (token.equalsIgnoreCase("osname"))
		{
			Set<String> osSet = new HashSet<String>();
			Map<String,MosInfo>allMos = ObjectStructureCache.getInstance().getAllMos();
			Set<Entry<String, MosInfo>> set = allMos.entrySet();
			for (Entry<String, MosInfo> entry : set)
			{
				String osName = entry.getKey();
				MosInfo mosInfo = entry.getValue();
				// The use-with value is turned into its internal INTUSEWITH value, so the check
				// below compares against OSLC and INTEGRATION. A structure whose value is OSLC is
				// always listed; one whose value is INTEGRATION is listed only when the resource
				// cache allows integration structures as resources.
				String useWith = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("INTUSEWITH",mosInfo.getUseWithApp());
				boolean allowIntOSAsRes = OslcResourceCache.getInstance().isAllowIntegrationOSAsResource();
				if (useWith.equalsIgnoreCase("OSLC") || (allowIntOSAsRes && useWith.equalsIgnoreCase("INTEGRATION"))) 
				{
					osSet.add(osName);
				}
			}
			return osSet;
		}
		else
		if (token.equalsIgnoreCase("cachename"))
		{
			MXServer ms = MXServer.getMXServer();
			Set<String> cacheSet = ms.getMaximoCacheNames();
			return cacheSet;
		}
		else
		if (token.equalsIgnoreCase("scriptname"))
		{
			Set<String> scriptSet = new HashSet<String>();
			Map<String,ScriptInfo>map = ScriptCache.getInstance().getAllScripts();
			Set<Entry<String,ScriptInfo>>set = map.entrySet();
			for (Entry<String,ScriptInfo> entry : set)
			{
				String scriptName = entry.getKey();
				// Only scripts with a RESTGET. or RESTPOST. name prefix qualify, and only when
				// they have no launch points (a null or empty list).
				if (scriptName.startsWith("RESTGET.") || scriptName.startsWith("RESTPOST."))
				{
					if (entry.getValue().getLaunchPoints() == null || entry.getValue().getLaunchPoints().size() == 0) 
					{
						scriptSet.add(scriptName);
					}
				}
			}
			return scriptSet;
		}
		else
		if (token.equalsIgnoreCase("servicename"))
		{
			Map<String,ServiceInfo> map = MAXServiceDD.getAllServiceInfo();
			// Returns the key set of the service map itself rather than a new set.
			return map.keySet();
		}	
		else
		if (token.equalsIgnoreCase("logcmd"))
		{
			// Fixed list of the log commands accepted for the logcmd token.
			Set<String> set = new HashSet<String>();
			set.add("enablealllogs");
			set.add("enablelogs");
			set.add("disablelogs");
			set.add("enabletheselogs");
			return set;
		}		return null;
	}
	
	public Map<String, String> getQueryParamsMeta()
	{
		return null;
	}

	/**
	 * Shared static set of accepted flag values: "0", "1" and an empty value for a flag given
	 * without a value. booleanEnumSet() returns this set itself, so a change made through one
	 * caller is seen by every handler.
	 */
	private static Set<String> booleanEnumSet = new HashSet<String>();

	private static String	falseValue = "0"; 
	private static String	trueValue = "1"; 
	private static String	flagWithoutValue = ""; 

	static
	{
		booleanEnumSet.add(falseValue);
		booleanEnumSet.add(trueValue);
		booleanEnumSet.add(flagWithoutValue);
	}

	protected Set<String> booleanEnumSet() {
		return booleanEnumSet;
	}

	// convenience method in case the path and query params are the same
	public Set<String> getQueryParamAllowedValuesMeta(String qparam) throws RemoteException, MXException
	{
		// Unknown names yield null here too, because the lookup is the same as for path tokens.
		return getPathTokenAllowedValuesMeta(qparam);
	}
	
	public void setRequestData(byte[] resourceBytes) {
		requestData = resourceBytes;		
	}

	protected byte[] getRequestDataAsBytes() throws MXException
	{	
		return requestData;
	}

	/**
	 * Parses the whole body, so the result may be either a JSON object or a JSON array.
	 */
	protected JSONArtifact getRequestDataAsJSON() throws MXException
	{
		if (requestData == null) 
			return null;
		return OslcUtils.bytesToJSON(requestData);
	}

	protected JSONObject getRequestDataAsJSONObject() throws MXException 
	{
		// The body must be a JSON object; an array body makes this cast throw ClassCastException,
		// and the array getter below has the reverse rule.
		return (JSONObject) getRequestDataAsJSON();
	}

	protected JSONArray getRequestDataAsJSONArray() throws MXException
	{
		return (JSONArray) getRequestDataAsJSON();
	}

	protected String getRequestDataAsText() throws MXException
	{
		getRequestDataAsBytes();
		if (requestData == null)
			return null;
		try {
			// The body is always decoded as UTF-8, whatever content type the request declared.
			String dataStr = new String(requestData, "utf-8");

			return dataStr;
		} catch (UnsupportedEncodingException e) {
			throw new MXApplicationException("oslc", "nonutf8data");
		}
	}
	
	/**
	 * add correlation data to the current correlator, if any
	 */
	protected void addCorrelationData(String label, String dataItem)
	{
		if (correlator != null)
		{
			correlator.addCorrelationData(label, dataItem);
		}
	}

	/**
	 * Records the body length under the label "ResourceSize:"; for example, a 512-byte body adds
	 * "512". When a correlator is set, a logger must be set too, because the debug check runs on
	 * it.
	 */
	protected void correlateResponseDataSize(byte[] resourceRep) 
	{
		if (correlator != null) 
		{
			Integer rLength = resourceRep.length;
			if (logger.isDebugEnabled())
				logger.debug("==> doGet() '1': setting resource size: " + rLength);
			correlator.addCorrelationData("ResourceSize:", rLength.toString());
		}		
	}		
	
	public void setLogger(MXLogger logger) 
	{
		this.logger = logger;
	}
	
	public void setCorrelator(MXCorrelator correlator) 
	{
		this.correlator = correlator;
	}	
	
	public String getProvider()
	{
		return provider;
	}
	
	protected void logTransaction(final OslcRequest request, final Long mboId, MXTransaction mxTran) throws MXException, RemoteException 
	{
		OslcUtils.logTransaction(request,  mboId,  mxTran);
	}
	
	/**
	 * Queries oslctransaction for txid. A matching row throws the oslc txconflict message with
	 * txid, the stored resid as text, and osName; for example, a stored resid of 42 gives the
	 * parameters {txid, "42", osName}. With no row, the method returns normally.
	 */
	protected void validateTransactionId(final Connection conn, final String txid, final String osName) throws MXException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try 
		{
			ps = conn.prepareStatement("select resid from oslctransaction where txid=?");
			ps.setString(1,txid);
			rs = ps.executeQuery();
			if (rs.next()) 
			{
				long mboId = rs.getLong(1);
				String [] params = {txid, "" + mboId, osName} ;
				throw new MXApplicationException("oslc","txconflict", params);
			}
		}
		catch (SQLException sqe) 
		{
			logger.error(sqe.getMessage(), sqe);
		}
		finally 
		{
			// The result set and the statement are closed here on every path, but the connection
			// is left open because it belongs to the caller.
			if (rs != null) 
			{
				try { rs.close(); } catch (SQLException e) 
				{
					logger.error(e.getMessage(), e);
				}				
			}
			if (ps != null) 
			{
				try { ps.close(); } catch (SQLException e) 
				{
					logger.error(e.getMessage(), e);
				}				
			}			
		}
	}
}
