package com.ibm.tivoli.maximo.map;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.map.interfaces.TravelTimeMatrix;
import com.ibm.tivoli.maximo.map.mapman.app.MapManager;
import com.ibm.tivoli.maximo.skd.service.SKDMAPInputParamInfo;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import psdi.iface.router.HTTPHandler;
import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class SpatialTravelTimeMatrix implements TravelTimeMatrix {
	private static final String URLSUFFIX_SOLVE = "solve";
	private static final String URLPARAM_OUTPUT_FORMAT_KEY = "f";
	private static final String URLPARAM_OUTPUT_FORMAT_VALUE = "json";
	private static final String URLPARAM_RETURN_DIRECTIONS_KEY = "returnDirections";
	private static final String URLPARAM_RETURN_DIRECTIONS_VALUE = "true";
	private static final String URLPARAM_RETURN_STOPS_KEY = "returnStops";
	private static final String URLPARAM_RETURN_STOPS_VALUE = "false";
	private static final String URLPARAM_RETURN_BARRIERS_KEY = "returnBarriers";
	private static final String URLPARAM_RETURN_BARRIERS_VALUE = "false";
	private static final String URLPARAM_RETURN_POLYGON_BARRIERS_KEY = "returnPolygonBarriers";
	private static final String URLPARAM_RETURN_POLYGON_BARRIERS_VALUE = "false";
	private static final String URLPARAM_RETURN_POLYLINE_BARRIERS_KEY = "returnPolylineBarriers";
	private static final String URLPARAM_RETURN_POLYLINE_BARRIERS_VALUE = "false";
	private static final String URLPARAM_STOPS_KEY = "stops";
	private static final String URLPARAM_TOKEN_KEY = "token";
	private static final String URLPARAM_ESRI_TOKEN_EXPIRATION_PERIOD_KEY = "expiration";
	private static final String URLPARAM_ESRI_TOKEN_EXPIRATION_PERIOD_VALUE = "720";
	private static final String URLPARAM_ESRI_TOKEN_SERVICE_URL = "https://www.arcgis.com/sharing/generateToken";
	private static final String URLPARAM_ESRI_USERNAME_KEY = "username";
	private static final String URLPARAM_ESRI_PASSWORD_KEY = "password";
	private static final String URLPARAM_CLIENT_KEY = "client";
	private static final String URLPARAM_CLIENT_VALUE = "requestip";
	private static final String URLPARAM_TOKEN_OUTPUT_FORMAT_VALUE = "pjson";

	private static final String JSON_RESPONSE_PROPERTY_DIRECTIONS = "directions";
	private static final String JSON_RESPONSE_PROPERTY_SUMMARY = "summary";
	private static final String JSON_RESPONSE_PROPERTY_TOTAL_TIME = "totalTime";
	private static final String JSON_RESPONSE_PROPERTY_ERROR = "error";
	private static final String JSON_RESPONSE_PROPERTY_ERROR_MESSAGE = "message";
	private static final String JSON_RESPONSE_PROPERTY_ERROR_DETAILS = "details";
	private static final String JSON_RESPONSE_PROPERTY_TOKEN = "token";

	private static final String STOPS_TYPE_KEY = "type";
	private static final String STOPS_TYPE_VALUE = "features";
	private static final String STOPS_FEATURE_KEY = "features";
	private static final String STOPS_GEOMETRY_KEY = "geometry";
	private static final String STOPS_X_KEY = "x";
	private static final String STOPS_Y_KEY = "y";
	private static final String STOPS_SPATIAL_REFERENCE_KEY =  "spatialReference";
	private static final String STOPS_WKID_KEY = "wkid";
	private static final Long SPATIAL_REFERENCE = new Long( 4326 );

	private static final int MAXIMUM_NUMBER_OF_THREADS = 50;

	String baseURL = null;
	String esriUserName = null;
	String esriPassword = null;
	String esriToken = null;

	MapDataUtils mapDataUtils = null;

	private static MXLogger logger = MXLoggerFactory.getLogger("maximo.map");

	public SpatialTravelTimeMatrix() {
		this.mapDataUtils = new MapDataUtils();
	}

	public List<Long> calculateTravelTimeMatrixFor(List<SKDMAPInputParamInfo> originPoints, List<SKDMAPInputParamInfo> destinationPoints, UserInfo userInfo) throws MXException, RemoteException {

		baseURL = getRouteURL(userInfo);

		if (baseURL == null || baseURL.isEmpty()) {
			logger.error("ESRI Maps Route Web Service base URL has not been set. Go to Map Manager to set it.");
			// With no route URL no request is made and null is returned, which is different from
			// an empty list.
			return null;
		}

		// See if we need to authenticate with the given credentials
		esriUserName = getEsriUserName(userInfo);
		esriPassword = getEsriPassword(userInfo);

		// A token is fetched only when both the user name and the password are non-empty;
		// otherwise esriToken keeps whatever value it already had and the solve requests may go
		// without one.
		if (esriUserName != null && !esriUserName.isEmpty()) {
			// Proceed with username and password
			if (esriPassword != null && !esriPassword.isEmpty()) {
				fetchEsriTokenFromCredentials(userInfo);
			}
		}

		ArrayList<Long> travelTimeList = new ArrayList<Long>();

		ExecutorService threadPool = Executors.newFixedThreadPool(MAXIMUM_NUMBER_OF_THREADS);
		Collection<Callable<Long>> esriRequestTasks = new ArrayList<Callable<Long>>();

		Iterator originsIterator = originPoints.iterator();

		while (originsIterator.hasNext()) {

			SKDMAPInputParamInfo originPoint = (SKDMAPInputParamInfo) originsIterator.next();
			Iterator destinationsIterator = destinationPoints.iterator();

			while (destinationsIterator.hasNext()) {

				SKDMAPInputParamInfo destinationPoint = (SKDMAPInputParamInfo) destinationsIterator.next();
				// One task per origin and destination pair, so 10 origins and 10 destinations make
				// 100 route requests, run at most 50 at a time by the pool.
				esriRequestTasks.add(new Callable<Long>() {
					public Long call() throws Exception {
						// The tasks read baseURL and esriToken from instance fields, so they use
						// whatever values the earlier steps of this call stored; two calls sharing
						// one instance can overwrite each other's values.
						return calculateTravelTimeFor(originPoint, destinationPoint);
					}
				});
			}

		}

		try {
			// invokeAll blocks until every task is done and returns futures in submission order,
			// so the flat list is row-major: for 2 origins and 3 destinations, index 4 is origin 2
			// to destination 2. A task that throws still keeps its slot, holding null, so
			// positions never shift.
			List<Future<Long>> results = threadPool.invokeAll(esriRequestTasks);

			for (Future<Long> f : results) {
				Long travelTime = null;
				try {
					travelTime = f.get();
				} catch (ExecutionException e) {
					logger.error("Attempting to retrieve the result of a task that aborted by throwing an exception.", e);
				}

				travelTimeList.add(travelTime);
			}
		} catch (InterruptedException e) {
			logger.error("A thread was interrupted. Could not retrieve any travel time.", e);
			Thread.currentThread().interrupt();
			// After an interruption the caller gets null instead of a partial list, and the
			// interrupt flag is restored first so the caller can still see it.
			travelTimeList = null;
		}

		// Wait until the threads finish execution and then return the values
		shutdownAndAwaitTermination(threadPool);
		return travelTimeList;
	}




	/**
	 * Stores the token in esriToken, or null when the response has none. The expiration value is
	 * passed to the token service unchanged.
	 */
	private void fetchEsriTokenFromCredentials(UserInfo userInfo) throws RemoteException, MXException {


		HTTPHandler handler = new HTTPHandler();
		Map<String, Object> metaData = new HashMap<String, Object>();
		Map<String, String> urlProperties = new HashMap<String, String>();

		metaData.put("HTTPMETHOD", "GET");
		metaData.put("ERRORONSTATUS", false);
		metaData.put("URL", URLPARAM_ESRI_TOKEN_SERVICE_URL );
		urlProperties.put(URLPARAM_ESRI_USERNAME_KEY, esriUserName);
		urlProperties.put(URLPARAM_ESRI_PASSWORD_KEY, esriPassword);
		urlProperties.put(URLPARAM_CLIENT_KEY, URLPARAM_CLIENT_VALUE);
		urlProperties.put(URLPARAM_ESRI_TOKEN_EXPIRATION_PERIOD_KEY, URLPARAM_ESRI_TOKEN_EXPIRATION_PERIOD_VALUE);
		urlProperties.put(URLPARAM_OUTPUT_FORMAT_KEY, URLPARAM_TOKEN_OUTPUT_FORMAT_VALUE );
		metaData.put("GETURLPROPS", urlProperties);


		// ERRORONSTATUS is false, so an HTTP error status does not throw here; the error object in
		// the body is read instead.
		byte[] data = handler.invoke(metaData, null);

		try {
			JSONObject responseJSON = (JSONObject) JSONObject.parse(new String(data, "UTF-8"));
			// Parse the response and extract the token
			esriToken = (String)responseJSON.get(JSON_RESPONSE_PROPERTY_TOKEN);

			// Check for errors with the token generation service
			if (esriToken == null) {
				// Invalid response from ESRI's Token Generation Service
				// Process the error and log it
				JSONObject error = (JSONObject) responseJSON.get(JSON_RESPONSE_PROPERTY_ERROR);
				if (error != null) {
					String errorMessage = (String) error.get(JSON_RESPONSE_PROPERTY_ERROR_MESSAGE);
					logger.error("ESRI's Token Service returned with errors: " + errorMessage);
					JSONArray errorDetails = (JSONArray) error.get(JSON_RESPONSE_PROPERTY_ERROR_DETAILS);
					if (errorDetails != null) {
						for (int i=0; i<errorDetails.size(); i++) {
							logger.error(errorDetails.get(i).toString());
						}
					}
				}
			}
		} catch (IOException e) {
			logger.error("Error converting the ESRI's Token Service response to a JSONObject instance", e);
			logger.error("Ensure that the Maximo server has access to the internet and that the firewall is not blocking the following URL :" + baseURL);
		}
	}


	/**
	 * Returns null when the response has no directions or cannot be parsed; the caller keeps that
	 * null in its slot of the matrix.
	 */
	private Long calculateTravelTimeFor(SKDMAPInputParamInfo originPoint, SKDMAPInputParamInfo destinationPoint) throws MXException {
		Long travelTime = null;

		HTTPHandler handler = new HTTPHandler();
		Map<String, Object> metaData = new HashMap<String, Object>();
		Map<String, String> urlProperties = new HashMap<String, String>();

		metaData.put("HTTPMETHOD", "GET");
		metaData.put("ERRORONSTATUS", false);
		metaData.put("URL", this.baseURL + "/" + SpatialTravelTimeMatrix.URLSUFFIX_SOLVE );

		// The token is optional and only sent when one was obtained from the credentials
		if (esriToken != null && !esriToken.isEmpty()) {
			// Proceed with token
			urlProperties.put(URLPARAM_TOKEN_KEY, esriToken);
		}		

		// Add the mandatory parameters to the URL
		urlProperties.put(URLPARAM_OUTPUT_FORMAT_KEY, URLPARAM_OUTPUT_FORMAT_VALUE);		
		urlProperties.put(URLPARAM_RETURN_DIRECTIONS_KEY, URLPARAM_RETURN_DIRECTIONS_VALUE);		
		urlProperties.put(URLPARAM_RETURN_STOPS_KEY, URLPARAM_RETURN_STOPS_VALUE);		
		urlProperties.put(URLPARAM_RETURN_BARRIERS_KEY, URLPARAM_RETURN_BARRIERS_VALUE);		
		urlProperties.put(URLPARAM_RETURN_POLYGON_BARRIERS_KEY, URLPARAM_RETURN_POLYGON_BARRIERS_VALUE);		
		urlProperties.put(URLPARAM_RETURN_POLYLINE_BARRIERS_KEY, URLPARAM_RETURN_POLYLINE_BARRIERS_VALUE);		

		// Add the stops JSON to the URL
		String formattedStopsString = formatStopsJson(originPoint.getLongitudeX(), originPoint.getLatitudeY(), destinationPoint.getLongitudeX(), destinationPoint.getLatitudeY());
		urlProperties.put(URLPARAM_STOPS_KEY, formattedStopsString);

		metaData.put("GETURLPROPS", urlProperties );


		byte[] data = handler.invoke(metaData, null);

		try {
			JSONObject responseJSON = (JSONObject) JSONObject.parse(new String(data, "UTF-8"));

			JSONArray directions = (JSONArray) responseJSON.get(JSON_RESPONSE_PROPERTY_DIRECTIONS);

			// An empty directions array is treated the same as a missing one and goes to the error
			// branch.
			if (directions != null && directions.size() > 0) {

				// Retrieve the travel time from the first direction of the list, all other elements are not necessary
				JSONObject directionsJson = (JSONObject) directions.get(0);
				JSONObject summary = (JSONObject) directionsJson.get(JSON_RESPONSE_PROPERTY_SUMMARY);

				// totalTime may be parsed as an integer or a floating point number, so it goes
				// through toString and parseDouble to cover both.
				String travelTimeInMinutes = summary.get(JSON_RESPONSE_PROPERTY_TOTAL_TIME).toString();

				// ESRI Route Service unit for totaltime is minutes -- change it to seconds
				// and round to whole seconds
				double travelTimeInSecondsDouble = Double.parseDouble(travelTimeInMinutes) * 60;
				// For example, a totalTime of 12.345 minutes is 740.7 seconds and rounds to 741.
				travelTime = new Long(Math.round(travelTimeInSecondsDouble));
			} else {
				// Invalid response from ESRI Distance Matrix Service. Process the error and log it
				JSONObject error = (JSONObject) responseJSON.get(JSON_RESPONSE_PROPERTY_ERROR);
				String errorMessage = (String) error.get(JSON_RESPONSE_PROPERTY_ERROR_MESSAGE);
				logger.error("ESRI's Distance Matrix Service returned with errors: " + errorMessage);
				JSONArray errorDetails = (JSONArray) error.get(JSON_RESPONSE_PROPERTY_ERROR_DETAILS);

				for (int i=0; i<errorDetails.size(); i++) {
					logger.error(errorDetails.get(i).toString());
				}

			}
		} catch (IOException e) {
			logger.error("Error converting the ESRI's Distance Matrix response to a JSONObject instance", e);
		}

		return travelTime;
	}

	private String getRouteURL(UserInfo userInfo) throws RemoteException, MXException {

		// Route Service URL
		MboRemote mapManager = MapManager.getMapManager(userInfo);
		return mapManager.getString("SPATIALDISTANCEMATRIX");
	}

	/**
	 * Everything after the first "rest/services/" is replaced with "generateToken". If that text
	 * is not found, indexOf returns -1 and the position becomes 13, so the cut is made at a fixed
	 * offset.
	 */
	private String getRouteURLForTokenGeneration(UserInfo userInfo) throws RemoteException, MXException {
		String routeServiceURL = null;

		// In the route service URL, trim the URL up to services/ and add a 'generateToken' after it
		routeServiceURL = getRouteURL(userInfo);
		String urlSuffix = "rest/services/";
		int position = routeServiceURL.indexOf(urlSuffix)+urlSuffix.length();
		routeServiceURL = routeServiceURL.substring(0, position)+"generateToken";
		return routeServiceURL;
	}

	private String getEsriUserName(UserInfo userInfo) throws RemoteException, MXException {

		// Spatial UserName
		MboRemote mapManager = MapManager.getMapManager(userInfo);
		return mapManager.getString("SPATIALUSERNAME");
	}



	private String getEsriPassword(UserInfo userInfo) throws RemoteException, MXException {

		// Spatial Password
		MboRemote mapManager = MapManager.getMapManager(userInfo);
		return mapManager.getString("SPATIALPASSWORD");
	}


	/**
	 * Format the stops JSON for input to ESRI Distance Matrix Service
	 * 
	 * The stops JSON is of the following format -
	 * {"type":"features","features":[
	 * 		{"geometry":{"x":-122.4,"y":37.8,"spatialReference":{"wkid":4326}}},
	 * 		{"geometry":{"x":-122.5,"y":37.8,"spatialReference":{"wkid":4326}}}
	 * ]}
	 * 
	 * @param originX the x value for the origin location
	 * @param originY the y value for the origin location
	 * @param destinationX the x value for the destination location
	 * @param destinationY the y value for the destination location
	 * @return the stops JSON as a string
	 */
	private String formatStopsJson(Double originX, Double originY, Double destinationX, Double destinationY) {

		// Construct the JSONObject instance and keep adding props to it
		JSONObject spatialReferenceJson = new JSONObject();
		spatialReferenceJson.put(STOPS_WKID_KEY, SPATIAL_REFERENCE);

		// Construct the JSONObject instance and keep adding props to it
		JSONObject originJson = new JSONObject();
		originJson.put(STOPS_X_KEY, originX);
		originJson.put(STOPS_Y_KEY, originY);
		originJson.put(STOPS_SPATIAL_REFERENCE_KEY, spatialReferenceJson);

		JSONObject originGeometryJson = new JSONObject();
		originGeometryJson.put(STOPS_GEOMETRY_KEY, originJson);

		// Construct the JSONObject instance and keep adding props to it
		JSONObject destinationJson = new JSONObject();
		destinationJson.put(STOPS_X_KEY, destinationX);
		destinationJson.put(STOPS_Y_KEY, destinationY);
		destinationJson.put(STOPS_SPATIAL_REFERENCE_KEY, spatialReferenceJson);

		JSONObject destinationGeometryJson = new JSONObject();
		destinationGeometryJson.put(STOPS_GEOMETRY_KEY, destinationJson);

		JSONArray featuresJsonArray = new JSONArray();
		featuresJsonArray.add(originGeometryJson);
		featuresJsonArray.add(destinationGeometryJson);

		JSONObject stopsJson = new JSONObject();
		stopsJson.put(STOPS_TYPE_KEY, STOPS_TYPE_VALUE);
		stopsJson.put(STOPS_FEATURE_KEY, featuresJsonArray);

		return stopsJson.toString();
	}



	/**
	 * Waits up to 60 seconds for running tasks, then interrupts them and waits up to 60 seconds
	 * more, so this can block for about two minutes at most.
	 */
	void shutdownAndAwaitTermination(ExecutorService pool) {

		// shutdown stops new tasks from being accepted but lets queued and running tasks finish.
		pool.shutdown();

		// Disable new tasks from being submitted
		try {
			// Wait a while for existing tasks to terminate

			if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
				pool.shutdownNow(); // Cancel currently executing tasks

				// Wait a while for tasks to respond to being cancelled
				if (!pool.awaitTermination(60, TimeUnit.SECONDS))
				{
					logger.error("Pool did not terminate");
				}
			}
		} catch (InterruptedException ie) {
			// (Re-)Cancel if current thread also interrupted
			pool.shutdownNow();

			// Preserve interrupt status
			Thread.currentThread().interrupt();
		}
	}
}
