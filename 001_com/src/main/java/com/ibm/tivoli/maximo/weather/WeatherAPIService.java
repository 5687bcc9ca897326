/*
 * Serves weather data through web methods and registers alert endpoints and weather zones with a
 * remote weather server. Each weather lookup creates an IntegrationContext, fills it with request
 * properties, and runs an ExternalResourceProcessor for a named resource such as CURWEATHER or
 * HISTWEATHER. It then destroys the context in a finally block. checkConnection,
 * registryEndPointsForAlerts and processAssetsRegistry build HTTP metadata with client id and
 * client secret headers and send it through postPut, which turns the reply into JSON. Any status
 * of 400 or more becomes an MXApplicationException. The two registry calls save an isregistered
 * flag only after the server accepts the request.
 */
package com.ibm.tivoli.maximo.weather;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.fdmbo.ExternalResourceProcessor;
import com.ibm.tivoli.maximo.oslc.OslcUtils;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jws.WebMethod;

import psdi.iface.mic.IntegrationContext;
import psdi.iface.mic.MicUtil;
import psdi.iface.router.HTTPHandler;
import psdi.iface.router.Router;
import psdi.iface.webservices.action.GET;
import psdi.iface.webservices.action.SigOption;
import psdi.iface.webservices.action.WSMboKey;
import psdi.iface.webservices.action.WSMboSet;
import psdi.mbo.MaxSequence;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;

/**
 * Extends AppService, which supplies the getDBConnection and freeDBConnection calls that
 * logWeatherAPICall uses and the init hook that wires up the event listener.
 */
public class WeatherAPIService extends AppService {
	
	private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;

	public WeatherAPIService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}
	
	public WeatherAPIService() throws RemoteException {
		super();
	}
	
	@Override
	public void init() {
		// The base init runs before the listener is registered, so the service is set up before
		// any subscription event can reach it.
		super.init();
		// keeps weather alert events and user subscriptions in step with saved asset subscriptions
		WeatherAssetSubEventListener listener = new WeatherAssetSubEventListener();
		// One listener instance is registered for all three weatherassetsub topics, so add, update
		// and delete events all reach the same object.
		for (String event : new String[] { "add", "update", "delete" })
			MXServer.getEventTopicTree().register("maximo.weatherassetsub." + event, listener, true);
	}
	
	
	/**
	 * Fetches the CURWEATHER resource for a point. The result is cast to JSONObject, so
	 * processResource must yield an object here and not an array.
	 */
	@WebMethod
	@GET
	public Map<String,Object> getCurrentWeatherForGeocode(UserInfo userInfo, double latY, double longX, String productName) throws RemoteException, MXException {
		JSONArtifact ja = null;
		try {
			// The context must exist before any getCurrentContext call below. The finally block
			// destroys it even when the processor throws, so the properties never outlive this
			// call.
			IntegrationContext.createCurrentContext();
			// Marks the request as coordinate-based. The ...ForLocation methods set this to
			// "location" and pass postal code, country and location code instead of longx and
			// laty.
			IntegrationContext.getCurrentContext().setProperty("location", "geocode");
			IntegrationContext.getCurrentContext().setProperty("productname", productName);
			// Coordinates are stored as double properties, not strings; longitude goes under longx
			// and latitude under laty.
			IntegrationContext.getCurrentContext().setDoubleProperty("longx", longX);
			IntegrationContext.getCurrentContext().setDoubleProperty("laty", latY);
			ExternalResourceProcessor processor = new ExternalResourceProcessor("CURWEATHER", userInfo);
			ja = processor.processResource();
			return (JSONObject)ja;
		}
		finally {
			IntegrationContext.destroyCurrentContext();
		}
	}
	
	/**
	 * Same flow as the current-weather lookup, for the DAILYFORECAST resource with an added
	 * duration property.
	 */
	@WebMethod
	@GET
	public Map<String,Object> getDailyForecastForGeocode(UserInfo userInfo, double latY, double longX, int duration, String productName) throws RemoteException, MXException {
		JSONArtifact ja = null;
		try {
			IntegrationContext.createCurrentContext();
			IntegrationContext.getCurrentContext().setProperty("location", "geocode");
			IntegrationContext.getCurrentContext().setProperty("productname", productName);
			// The day count becomes a string with a day suffix; for example, duration 7 is stored
			// as "7day".
			IntegrationContext.getCurrentContext().setProperty("duration",String.valueOf(duration) + "day");
			IntegrationContext.getCurrentContext().setDoubleProperty("longx", longX);
			IntegrationContext.getCurrentContext().setDoubleProperty("laty", latY);
			ExternalResourceProcessor processor = new ExternalResourceProcessor("DAILYFORECAST", userInfo);
			ja = processor.processResource();
			return (JSONObject)ja;
		}
		finally {
			IntegrationContext.destroyCurrentContext();
		}
	}
	
	/**
	 * Same flow for HOURLYFORECAST. The hours value is passed through as given, with no suffix,
	 * unlike the daily duration.
	 */
	@WebMethod
	@GET
	public Map<String,Object> getHourlyForecastForGeocode(UserInfo userInfo, double latY, double longX, String hours, String productName) throws RemoteException, MXException {
		JSONArtifact ja = null;
		try {
			IntegrationContext.createCurrentContext();
			IntegrationContext.getCurrentContext().setProperty("location", "geocode");
			IntegrationContext.getCurrentContext().setProperty("productname", productName);
			IntegrationContext.getCurrentContext().setProperty("hours", hours);
			IntegrationContext.getCurrentContext().setDoubleProperty("longx", longX);
			IntegrationContext.getCurrentContext().setDoubleProperty("laty", latY);
			ExternalResourceProcessor processor = new ExternalResourceProcessor("HOURLYFORECAST", userInfo);
			ja = processor.processResource();
			return (JSONObject)ja;
		}
		finally {
			IntegrationContext.destroyCurrentContext();
		}
	}
	
	@WebMethod
	@GET
	public Map<String,Object> getHistoricalWeatherForGeocode(UserInfo userInfo, double latY, double longX, Date startDate, Date endDate, String productName) throws RemoteException, MXException {
		try {
			IntegrationContext.createCurrentContext();
			IntegrationContext.getCurrentContext().setProperty("location", "geocode");
			IntegrationContext.getCurrentContext().setProperty("productname", productName);
			// Dates are formatted as yyyyMMdd in the caller's locale and time zone, not the
			// server's. An instant just after midnight UTC formats to the previous day for a user
			// whose zone is behind UTC.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd",userInfo.getLocale());
			df.setTimeZone(userInfo.getTimeZone());
			// Either bound may be null. A null bound is simply not set, so the context carries
			// only the dates supplied.
			if (startDate != null)
				IntegrationContext.getCurrentContext().setProperty("startDate", df.format(startDate));
			if (endDate != null)
				IntegrationContext.getCurrentContext().setProperty("endDate", df.format(endDate));
			IntegrationContext.getCurrentContext().setDoubleProperty("longx", longX);
			IntegrationContext.getCurrentContext().setDoubleProperty("laty", latY);
			ExternalResourceProcessor processor = new ExternalResourceProcessor("HISTWEATHER", userInfo);
			JSONArtifact ja = processor.processResource();
			return (JSONObject)ja;
		}
		finally {
			IntegrationContext.destroyCurrentContext();
		}
	}
	
	@WebMethod
	@GET
	public Map<String,Object> getWeatherAlertsForGeocode(UserInfo userInfo, double latY, double longX, String productName) throws RemoteException, MXException {
		JSONArtifact ja = null;
		try {
			IntegrationContext.createCurrentContext();
			IntegrationContext.getCurrentContext().setProperty("location", "geocode");
			IntegrationContext.getCurrentContext().setProperty("productname", productName);
			IntegrationContext.getCurrentContext().setDoubleProperty("longx", longX);
			IntegrationContext.getCurrentContext().setDoubleProperty("laty", latY);
			ExternalResourceProcessor processor = new ExternalResourceProcessor("WEATHERALERT", userInfo);
			ja = processor.processResource();
			return (JSONObject)ja;
		}
		finally {
			IntegrationContext.destroyCurrentContext();
		}
	}
	
	@WebMethod
	@GET
	public Map<String,Object> getWeatherAlertsDetails(UserInfo userInfo, String detailKey, String productName) throws RemoteException, MXException {
		JSONArtifact ja = null;
		try {
			IntegrationContext.createCurrentContext();
			IntegrationContext.getCurrentContext().setProperty("productname", productName);
			IntegrationContext.getCurrentContext().setProperty("detail_key", detailKey);
			ExternalResourceProcessor processor = new ExternalResourceProcessor("WEATHERALERTDET", userInfo);
			ja = processor.processResource();
			return (JSONObject)ja;
		}
		finally {
			IntegrationContext.destroyCurrentContext();
		}
	}
	
	@WebMethod
	@GET
	public Map<String,Object> getCurrentWeatherForLocation(UserInfo userInfo, String postalCode, String locationCode, String country, String productName) throws RemoteException, MXException {
		JSONArtifact ja = null;
		if (locationCode == null)
			locationCode = "4";
		try {
			IntegrationContext.createCurrentContext();
			IntegrationContext.getCurrentContext().setProperty("location", "location");
			IntegrationContext.getCurrentContext().setProperty("productname", productName);
			IntegrationContext.getCurrentContext().setProperty("country", country);
			IntegrationContext.getCurrentContext().setProperty("locationcode", locationCode);
			IntegrationContext.getCurrentContext().setProperty("postalcode", postalCode);
			ExternalResourceProcessor processor = new ExternalResourceProcessor("CURWEATHER", userInfo);
			ja = processor.processResource();
			return (JSONObject)ja;
		}
		finally {
			IntegrationContext.destroyCurrentContext();
		}
	}
	
	@WebMethod
	@GET
	public Map<String,Object> getDailyForecastForLocation(UserInfo userInfo, String postalCode, String locationCode, String country, int duration, String productName) throws RemoteException, MXException {
		JSONArtifact ja = null;
		if (locationCode == null)
			locationCode = "4";
		try {
			IntegrationContext.createCurrentContext();
			IntegrationContext.getCurrentContext().setProperty("location", "location");
			IntegrationContext.getCurrentContext().setProperty("productname", productName);
			IntegrationContext.getCurrentContext().setProperty("country", country);
			IntegrationContext.getCurrentContext().setProperty("locationcode", locationCode);
			IntegrationContext.getCurrentContext().setProperty("postalcode", postalCode);
			IntegrationContext.getCurrentContext().setProperty("duration",String.valueOf(duration) + "day");
			ExternalResourceProcessor processor = new ExternalResourceProcessor("DAILYFORECAST", userInfo);
			ja = processor.processResource();
			return (JSONObject)ja;
		}
		finally {
			IntegrationContext.destroyCurrentContext();
		}
	}
	
	@WebMethod
	@GET
	public Map<String,Object> getHourlyForecastForLocation(UserInfo userInfo, String postalCode, String locationCode, String country, String hours, String productName) throws RemoteException, MXException {
		JSONArtifact ja = null;
		if (locationCode == null)
			locationCode = "4";
		try {
			IntegrationContext.createCurrentContext();
			IntegrationContext.getCurrentContext().setProperty("location", "location");
			IntegrationContext.getCurrentContext().setProperty("productname", productName);
			IntegrationContext.getCurrentContext().setProperty("country", country);
			IntegrationContext.getCurrentContext().setProperty("locationcode", locationCode);
			IntegrationContext.getCurrentContext().setProperty("postalcode", postalCode);
			IntegrationContext.getCurrentContext().setProperty("hours", hours);
			ExternalResourceProcessor processor = new ExternalResourceProcessor("HOURLYFORECAST", userInfo);
			ja = processor.processResource();
			return (JSONObject)ja;
		}
		finally {
			IntegrationContext.destroyCurrentContext();
		}
	}
	
	@WebMethod
	@GET
	public Map<String,Object> getHistoricalWeatherForLocation(UserInfo userInfo, String postalCode, String locationCode, String country, Date startDate, Date endDate, String productName) throws RemoteException, MXException {
		JSONArtifact ja = null;
		if (locationCode == null)
			locationCode = "4";
		try {
			IntegrationContext.createCurrentContext();
			IntegrationContext.getCurrentContext().setProperty("location", "location");
			IntegrationContext.getCurrentContext().setProperty("productname", productName);
			IntegrationContext.getCurrentContext().setProperty("country", country);
			IntegrationContext.getCurrentContext().setProperty("locationcode", locationCode);
			IntegrationContext.getCurrentContext().setProperty("postalcode", postalCode);
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd",userInfo.getLocale());
			df.setTimeZone(userInfo.getTimeZone());
			if (startDate != null)
				IntegrationContext.getCurrentContext().setProperty("startDate", df.format(startDate));
			if (endDate != null)
				IntegrationContext.getCurrentContext().setProperty("endDate", df.format(endDate));
			ExternalResourceProcessor processor = new ExternalResourceProcessor("HISTWEATHER", userInfo);
			ja = processor.processResource();
			return (JSONObject)ja;
		}
		finally {
			IntegrationContext.destroyCurrentContext();
		}
	}
	
	@WebMethod
	@GET
	public Map<String,Object> getWeatherAlertsForLocation(UserInfo userInfo, String postalCode, String locationCode, String country, String productName) throws RemoteException, MXException {
		JSONArtifact ja = null;
		if (locationCode == null)
			locationCode = "4";
		try {
			IntegrationContext.createCurrentContext();
			IntegrationContext.getCurrentContext().setProperty("location", "location");
			IntegrationContext.getCurrentContext().setProperty("productname", productName);
			IntegrationContext.getCurrentContext().setProperty("country", country);
			// Unlike the other location lookups, the location code is stored under areaid rather
			// than locationcode.
			IntegrationContext.getCurrentContext().setProperty("areaid", locationCode);
			IntegrationContext.getCurrentContext().setProperty("postalcode", postalCode);
			ExternalResourceProcessor processor = new ExternalResourceProcessor("WEATHERALERT", userInfo);
			ja = processor.processResource();
			return (JSONObject)ja;
		}
		finally {
			IntegrationContext.destroyCurrentContext();
		}
	}
	
	@WebMethod
	@SigOption("ASSETREG")
	@GET
	public void checkConnection(@WSMboKey("WEATHERORG")MboRemote weatherOrg) throws RemoteException, MXException {
		Map<String, Object> metaData = new HashMap<String,Object>();
		String postUrl = weatherOrg.getString("serverurl") + "/";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-IBM-Client-Id", weatherOrg.getString("clientid"));
		headers.put("X-IBM-Client-Secret", weatherOrg.getString("clientsecret"));
		headers.put("Content-Type", "application/json");
		headers.put("accept", "application/json");
		metaData.put("HEADERPROPS", headers);
		metaData.put("HTTPMETHOD", "GET");
		// No body and no endpoint name are passed, so postPut uses the default HTTP handler and
		// sends no payload.
		JSONArtifact ret = postPut(postUrl, null, null, metaData);
		Object status = null;
		Object statusText = null;
		if (ret instanceof JSONObject) {
			status = ((JSONObject)ret).get("status");
			statusText = ((JSONObject)ret).get("statustext");
		}
		else if (!((JSONArray)ret).isEmpty()) {
			status = ((JSONObject)((JSONArray)ret).get(0)).get("status");
			statusText = ((JSONObject)((JSONArray)ret).get(0)).get("statustext");
		}
		if (status != null) {
			// postPut stores the error status as an int, which boxes to Integer, so this cast
			// holds for the error objects built there.
			Integer stat = (Integer)status;
			if (stat >= 400) {
				String params[] = {status.toString(), (String)statusText};
				throw new MXApplicationException("weather", "connectiontestfail", params);
			}
		}
	}
	
	@WebMethod
	@GET
	@WSMboSet(name="SERVICEADDRESS")
	public MboSetRemote getServiceAddresses() throws RemoteException, MXException {
		MboSetRemote set = MXServer.getMXServer().getMboSet("SERVICEADDRESS", MXServer.getMXServer().getSystemUserInfo());
		set.setWhere("isweatherzone = 1");
		set.setOrderBy("addresscode asc");
		set.moveFirst();
		return set;
	}
	
	@WebMethod
	@SigOption("REGISTER")
	@GET
	public void registryEndPointsForAlerts(boolean register) throws RemoteException, MXException {
		MboSetRemote msr = MXServer.getMXServer().getMboSet("WEATHERORG", MXServer.getMXServer().getSystemUserInfo());
		MboRemote orgMbo = msr.moveFirst();
		if (register && orgMbo.getBoolean("isregistered")) 
			throw new MXApplicationException("weather","endpointregistered");
		if (!register && !orgMbo.getBoolean("isregistered"))
			throw new MXApplicationException("weather","endpointunregistered");
		JSONArray ja = new JSONArray();
		MboSetRemote endPointsSet = orgMbo.getMboSet("WEATHERENDPOINT");
		// Unregistering with no endpoints defined returns without contacting the server, and
		// isregistered stays set.
		if (!register && endPointsSet.isEmpty())
			return;		
		if (register) {
			if (endPointsSet.isEmpty())
				throw new MXApplicationException("weather","noendpointdefined");
			MboRemote endPoint = null;
			// Walks the set by index until getMbo returns null. Each endpoint row becomes an
			// object with username, password and endpoint URL in the array sent to the server.
			for (int j = 0; ; j++) {
				endPoint = endPointsSet.getMbo(j);
				if (endPoint == null)
					break;
				if (register) {
					JSONObject jo = new JSONObject();
					ja.add(jo);
					jo.put("username", endPoint.getString("username"));
					jo.put("password", endPoint.getString("password"));
					jo.put("endpoint", endPoint.getString("endpointurl"));
				}
			}		
		}
		Map<String, Object> metaData = new HashMap<String,Object>();
		String weatherServer = orgMbo.getString("serverurl");
		String postUrl = weatherServer + "/endpoints";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-IBM-Client-Id", orgMbo.getString("clientid"));
		headers.put("X-IBM-Client-Secret", orgMbo.getString("clientsecret"));
		headers.put("Content-Type", "application/json");
		headers.put("accept", "application/json");
		metaData.put("HEADERPROPS", headers);
		metaData.put("HTTPMETHOD", "PUT");
		JSONArtifact jarray = postPut(postUrl, ja, null, metaData);
		Object status = null;
		Object statusText = null;
		// Reads status the same way as checkConnection: from the object itself, or from the first
		// element of a non-empty array.
		if (jarray instanceof JSONObject) {
			status = ((JSONObject)jarray).get("status");
			statusText = ((JSONObject)jarray).get("statustext");
		}
		else if (!((JSONArray)jarray).isEmpty()) {
			status = ((JSONObject)((JSONArray)jarray).get(0)).get("status");
			statusText = ((JSONObject)((JSONArray)jarray).get(0)).get("statustext");
		}
		if (status != null) {
			Integer st = (Integer)status;
			if (st >= 400) {
				// The org set is cleared before the exception, so the failed attempt does not
				// carry on into a later save of that set.
				msr.clear();
				String params[] = {status.toString(), (String)statusText};
				throw new MXApplicationException("weather","orgregisterfail", params);
			}
		}
		// The flag is flipped only after the server accepted the PUT. Saving the owning set
		// persists it; the 2L argument is passed to setValue as given.
		orgMbo.setValue("isregistered", register, 2L);
		msr.save();
	}
	
	@WebMethod
	@SigOption("ASSETREG")
	@GET
	public void processAssetsRegistry(@WSMboKey("WEATHERZONE")MboRemote weatherZone, String actioncode) throws RemoteException, MXException {
		if (actioncode.equals("Add")) {
			if (weatherZone.getBoolean("isregistered"))
				return;
		}
		else if (actioncode.equals("Delete")) {
			if (!weatherZone.getBoolean("isregistered"))
				return;
		}
		// The server URL and credentials come from the cached org info, not from a WEATHERORG
		// record as in the methods above.
		WeatherOrgInfo orgInfo = WeatherGroupCache.getInstance().getOrgInfo();
		JSONObject jo = null;
		Map<String, Object> metaData = new HashMap<String,Object>();
		String postUrl = orgInfo.getServerURL();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-IBM-Client-Id", orgInfo.getClientId());
		headers.put("X-IBM-Client-Secret", orgInfo.getClientSecret());
		headers.put("Content-Type", "application/json");
		headers.put("accept", "application/json");
		metaData.put("HEADERPROPS", headers);
		// The remote asset id joins zone and org with a colon; for example, zone NORTH in org ORG1
		// gives NORTH:ORG1. Delete and update use it in the URL, and Add sends it in the body.
		String id = weatherZone.getString("zone") + ":" + weatherZone.getString("orgid");
		if (actioncode.equals("Delete")) {
			postUrl += "/assets/" + id;
			// Delete sends no body and sets the FIREANDFORGET metadata flag alongside the DELETE
			// method.
			metaData.put("HTTPMETHOD", "DELETE");
			metaData.put("FIREANDFORGET", true);
		}
		else {
			jo = new JSONObject();
			jo.put("id", id);
			JSONObject loc = new JSONObject();
			jo.put("location", loc);
			JSONObject geo = new JSONObject();
			loc.put("geo", geo);
			// Both coordinates are required for Add and update. A zone missing either one throws
			// missingobject with the zone name before any HTTP call.
			if (weatherZone.isNull("longitudex") || weatherZone.isNull("latitudey")) {
				String params[] = {weatherZone.getString("zone")};
				throw new MXApplicationException("weather","missingobject", params);
			}
			geo.put("lon", weatherZone.getDouble("longitudex"));
			geo.put("lat", weatherZone.getDouble("latitudey"));
			jo.put("description", weatherZone.getString("description"));
			jo.put("active", true);
			if (actioncode.equals("Add")) {
				postUrl += "/assets";
				metaData.put("HTTPMETHOD", "POST");
			}
			else {
				postUrl += "/assets/" + id;
				metaData.put("HTTPMETHOD", "PUT");
			}
		}
		// For Delete, jo is still null here, so postPut sends no payload.
		JSONArtifact ret = postPut(postUrl, jo, null, metaData);
		Object status = null;
		Object statusText = null;
		if (ret instanceof JSONObject) {
			status = ((JSONObject)ret).get("status");
			// errortext, which postPut fills with the response body on failure, is preferred over
			// statustext as the message shown to the user.
			if (((JSONObject)ret).containsKey("errortext"))
				statusText = ((JSONObject)ret).get("errortext");
			else
				statusText = ((JSONObject)ret).get("statustext");
		}
		else if (!((JSONArray)ret).isEmpty()) {
			JSONObject joRet = (JSONObject)((JSONArray)ret).get(0);
			status = joRet.get("status");
			if (joRet.containsKey("errortext"))
				statusText = joRet.get("errortext");
			else
				statusText = joRet.get("statustext");
		}
		if (status != null) {
			Integer st = (Integer)status;
			if (st >= 400) {
				// The zone's set is cleared before throwing, so the failed action is not saved
				// with the set.
				weatherZone.getThisMboSet().clear();
				String params[] = {status.toString(), (String)statusText};
				throw new MXApplicationException("weather","assetregisterfail", params);
			}
		}
		// An update leaves isregistered unchanged, but the set is still saved below.
		if (actioncode.equals("Add"))
			weatherZone.setValue("isregistered", true);
		else if (actioncode.equals("Delete"))
			weatherZone.setValue("isregistered", false);
		weatherZone.getThisMboSet().save();
	}
	
	/**
	 * Sends one HTTP request through the integration router and normalizes the reply to JSON. It
	 * writes URL, a Content-Type header string, ERRORONSTATUS=false and a response-header map into
	 * the caller's metadata map, changing it in place. A status of 400 or more, or a null body,
	 * yields a JSONObject with status and statustext; otherwise the body is parsed as JSON.
	 */
	private JSONArtifact postPut(String postUrl, JSONArtifact jo, String endPointName, Map<String, Object> metaData) throws RemoteException, MXException {
		metaData.put("URL", postUrl);
		// An existing HEADERS string gets Content-Type appended after a comma; for example,
		// accept:text/plain becomes accept:text/plain,Content-Type:application/json. The callers
		// in this class put their headers under HEADERPROPS instead.
		String headers = (String)metaData.get("HEADERS");
		if (headers == null)
			metaData.put("HEADERS", "Content-Type:application/json");
		else {
			headers += ",Content-Type:application/json";
			metaData.put("HEADERS", headers);
		}
		// Turned off so that error statuses come back in responseHeaders for the checks below.
		metaData.put("ERRORONSTATUS", false);
		Map<String,String> responseHeaders = new HashMap<String,String>();
		// The handler fills this map during invoke. RESPONSE_STATUS and RESPONSE_STATUS_TEXT are
		// read from it afterwards.
		metaData.put("RESPONSE_HEADERS", responseHeaders);
		HTTPHandler handler = null;
		// The endpoint name is null in every call here, so the generic HTTP handler implementation
		// is used rather than a named endpoint.
		if (endPointName == null)
			handler = (HTTPHandler)Router.getHandlerImpl("HTTP");
		else
			handler = (HTTPHandler)Router.getHandler(endPointName);
		byte[] response = null;
		// The body is serialized by its type: none when null, object bytes for a JSONObject, and
		// array bytes otherwise.
		if (jo == null)
			response = handler.invoke(metaData, null);
		else if (jo instanceof JSONObject)
			response =  handler.invoke(metaData,OslcUtils.jsonToBytes((JSONObject)jo));
		else
			response = handler.invoke(metaData,OslcUtils.jsonarrayToBytes((JSONArray)jo));
		// A missing status header counts as 0 and is treated as success. A non-numeric value makes
		// parseInt throw NumberFormatException.
		String respStatus = responseHeaders.get("RESPONSE_STATUS");
		int status = 0;
		if (respStatus != null)
			status = Integer.parseInt(respStatus);
		if (status >= 400) {
			JSONObject jo1 = new JSONObject();
			jo1.put("status", status);
			jo1.put("statustext",responseHeaders.get("RESPONSE_STATUS_TEXT"));
			if (response != null) {
				try {
					// On failure, the raw body is kept as UTF-8 text under errortext so callers
					// can show the server's message.
					jo1.put("errortext", new String(response,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return jo1;
		}
		// A success with no body still yields an object; for example, status 200 with a null body
		// gives {status:200, statustext:...}, which callers read the same way as an error object.
		if (response == null) {
			JSONObject jo1 = new JSONObject();
			jo1.put("status", status);
			jo1.put("statustext",responseHeaders.get("RESPONSE_STATUS_TEXT"));		
			return jo1;
		}
		// The parsed body may be an object or an array, which is why every caller checks
		// instanceof before reading status.
		return OslcUtils.bytesToJSON(response);
	}
	

	@WebMethod
	@GET
	public List<Object> getProductCatalog(String org) throws RemoteException, MXException {
		String weatherServer = MicUtil.getProperty("weatherapi.alert.server");
		String postUrl = weatherServer + "/catalog";
		JSONArray jo = (JSONArray)invokeService(postUrl, null, true);
		return jo;
	}
	
	/**
	 * GETs a URL and parses the JSON reply as an array or an object, as isArray requests. On a
	 * status of 400 or more it builds an error object with status, statustext and errortext, and
	 * wraps it in a one-element array when isArray is set. Callers then get the type they asked
	 * for either way.
	 */
	private JSONArtifact invokeService(String postUrl, String endPointName, boolean isArray) throws RemoteException, MXException {
		HTTPHandler handler = null;
		Map<String, Object> metaData = new HashMap<String,Object>();
		metaData.put("URL", postUrl);
		metaData.put("HEADERS", "accept:application/json");
		metaData.put("ERRORONSTATUS", false);
		Map<String,String> responseHeaders = new HashMap<String,String>();
		metaData.put("RESPONSE_HEADERS", responseHeaders);
		metaData.put("HTTPMETHOD", "GET");
		if (endPointName == null)
			handler = (HTTPHandler)Router.getHandlerImpl("HTTP");
		else
			handler = (HTTPHandler)Router.getHandler(endPointName);
		// The body is expected to be non-null on success. The parse below uses it directly; the
		// error branch adds it only when present.
		byte[] response = handler.invoke(metaData, null);
		String respStatus = responseHeaders.get("RESPONSE_STATUS");
		int status = 0;
		if (respStatus != null)
			status = Integer.parseInt(respStatus);
		if (status >= 400) {
			JSONObject jo = new JSONObject();
			jo.put("status", status);
			jo.put("statustext",responseHeaders.get("RESPONSE_STATUS_TEXT"));
			if (response != null) {
				try {
					jo.put("errortext", new String(response,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			System.out.println("Error is " + jo);
			if (isArray) {
				JSONArray ja = new JSONArray();
				ja.add(jo);
				return ja;
			}
			return jo;
		}
		if (isArray)
			return OslcUtils.bytesToJSONArray(response);
		return OslcUtils.bytesToJSONObject(response);
	}
	
	/**
	 * Checks licenses in a fixed order. First, a license.wx_<product>.enable property of "0"
	 * returns false. Next, a valid FORINTERNALUSEONLY app returns true. Then a null or ANY product
	 * accepts any license key starting with WX_. Otherwise the exact key is required; for example,
	 * productName Alerts checks property license.wx_alerts.enable but key WX_Alerts, because only
	 * the property name is lowercased.
	 */
	public boolean isWeatherLicenseInstalled(String productName) throws MXException, RemoteException {
		HashSet apps = MXServer.getMXServer().getValidApps();
		if (productName != null) {
			String propName = MXServer.getMXServer().getProperty("license.wx_" + productName.toLowerCase() + ".enable",false);
			if (propName != null && propName.equals("0"))
				return false;
		}
		if (apps.contains("FORINTERNALUSEONLY"))
			return true;
		HashSet<String> licenseKeys = MXServer.getMXServer().getLicenseKeys();
		if (productName == null || productName.equals("ANY")) {
			Iterator itr = licenseKeys.iterator();
			while (itr.hasNext()) {
				String product = (String)itr.next();
				if (product.startsWith("WX_"))
					return true;
			}
			return false;
		}
		return licenseKeys.contains("WX_" + productName);
	}
	
	/**
	 * Counts calls per product and resource in the weatherusage table, but only when
	 * weatherapi.log.calls is set and not "0". A null product is counted under ANY. An update is
	 * tried first, and an insert runs only if no row matched, then the work is committed.
	 */
	public void logWeatherAPICall(String productName, String resourceName, UserInfo userInfo) throws MXException, RemoteException {
		String logCalls = MicUtil.getProperty("weatherapi.log.calls");
		if (logCalls == null || logCalls.equals("0"))
			return;
		if (productName == null)
			productName = "ANY";
		PreparedStatement upd = null;
		PreparedStatement ins = null;
		Connection conn = null;
		try {
			conn = getDBConnection(userInfo.getConnectionKey());
			upd = conn.prepareStatement("update weatherusage set count = count + 1, lastcalldate = ? where productName = ? and resourceName = ?");
			// The timestamp comes from the server date, so it follows MXServer time rather than
			// the JVM clock.
			long time = MXServer.getMXServer().getDate().getTime();
			Timestamp currDate = new Timestamp(time);
			upd.setTimestamp(1,  currDate);
			upd.setString(2,  productName);
			upd.setString(3,  resourceName);
			int count = upd.executeUpdate();
			// Zero updated rows means this product and resource pair has no row yet. It is
			// inserted with count 1 and a new WEATHERUSAGEID from MaxSequence.
			if (count == 0) {
				ins = conn.prepareStatement("insert into weatherusage (productname, resourcename, count, lastcalldate, weatherusageid) values (?,?,?,?,?)");
				ins.setString(1, productName);
				ins.setString(2,  resourceName);
				ins.setInt(3, 1);
				ins.setTimestamp(4,  currDate);
				ins.setLong(5, MaxSequence.generateKey(conn, "WEATHERUSAGE", "WEATHERUSAGEID"));
				ins.executeUpdate();
			}
			conn.commit();
		}
		catch (SQLException e) {
			// The rollback is attempted first. If it fails, its own error code is thrown and the
			// original error is neither logged nor rethrown.
			try {
				if (conn != null)
					conn.rollback();
			}	      
			catch (SQLException se) {
				Object params[] = {new Integer(se.getErrorCode()).toString()};
				throw new MXSystemException("system", "sql", params, se);
			}
			if (MicUtil.INTEGRATIONLOGGER.isErrorEnabled()) { 
				MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e); 
			}
			// The original SQL failure is rethrown as MXSystemException carrying the vendor error
			// code as its parameter.
			Object params[] = {new Integer(e.getErrorCode()).toString()};
			throw new MXSystemException("system", "sql", params, e);
		}
		finally {
			// Statement close failures are only logged, so they never hide an exception already on
			// its way out.
			try {
				if (upd != null)
					upd.close();
				if (ins != null)
					ins.close();
			}	      
			catch (SQLException e) {
				if (MicUtil.INTEGRATIONLOGGER.isErrorEnabled()) { 
					MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e); 
				}
			}
			// The connection is returned by its connection key rather than closed directly.
			if (conn != null)
				freeDBConnection(userInfo.getConnectionKey());
		}
	}
	
	/**
	 * Delegates to WeatherUtils.geoDistance with the unit of measure passed through unchanged.
	 */
	public double distance(double lat1, double lon1, double lat2, double lon2, String uom) throws RemoteException, MXException {
		return WeatherUtils.geoDistance(lat1, lon1, lat2, lon2, uom);
	}
}
