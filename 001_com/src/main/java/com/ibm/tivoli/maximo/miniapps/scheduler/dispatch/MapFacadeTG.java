/*
 * Builds the JSON that a map view uses to draw labor and crew routes from the scheduling Gantt
 * model. getUpdateRoutesData walks every resource and keeps those that are labor or crew and whose
 * ID was requested. For each one it picks a shift that touches the visible window, collects
 * route-relevant reservations up to that shift's end, and turns them into stop objects through
 * convertActivityToJson. It then orders the stops with the comparator and returns them with the
 * caller's options. The last serialized result is kept so that an identical request returns empty
 * params, and clearCache resets that state.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.dispatch;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.MXShiftInfo;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.DateRange;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TimeZone;

import psdi.app.common.DateUtility;

public class MapFacadeTG {
	
	/**
	 * Maps FWMTYPE values to MBO names for the mboName field. Start and end locations share
	 * LOCATIONS, and any other type gives a null mboName.
	 */
	private Map<String, String> fwmTypeToMBO = new HashMap<String, String>();
	
	//store the last request to do not repeat requests
	private String lastRequestedRoute = new String();
	
	/**
	 * Holds the latest route object for each resource ID. getUpdateRoutesData overwrites it for
	 * every route it builds, and clearCache replaces it.
	 */
	private Map<String, JSONObject> lastRequestedRoute4Resource = new HashMap<String, JSONObject>();
	
	private ArrayList<String> lastUpdUnassignedWOs = new ArrayList<String>();

	public MapFacadeTG() {
		this.fwmTypeToMBO.put("STARTLOCATION", "LOCATIONS");
		this.fwmTypeToMBO.put("ENDLOCATION", "LOCATIONS");
		this.fwmTypeToMBO.put("ASSIGNMENT", "WORKORDER");		
	}

	/**
	 * Only logs the routing error code; no state changes.
	 */
	public void onRouteError(String errorCode){
		Log.debug("error routing: {}",errorCode);
	}
	
	public void drawCallback(String json) {				
		Log.debug("route ended: {}", json);		
	}
	
	/**
	 * Reads map position and address from an activity's LATITUDEY, LONGITUDEX and ADDRESS
	 * properties. The casts throw ClassCastException if those properties hold other types, and the
	 * GIS data is always reported as read-only.
	 */
	private class GISAbleActivity  { 
		MXActivity activity;
		GISAbleActivity(MXActivity activity) {
			this.activity = activity;
		}
		public Double getLatitudeY() {
			return (Double) activity.getProperty("LATITUDEY");
		}
		public Double getLongitudeX() {
			return (Double) activity.getProperty("LONGITUDEX");
		}
		public String getAddressString() {
			return (String) activity.getProperty("ADDRESS");
		}
		
		public boolean isGISDataReadonly(){
			return true;
		}
	}	
	
	
	/**
	 * Minimal assignment payload, with start and end sent as epoch milliseconds.
	 */
	public JSONObject convertActivityToAssignmentJson(MXActivity activity){
		JSONObject assignment = new JSONObject();
		assignment.put("ASSIGNMENTID", activity.getProperty("ASSIGNMENTID"));
		assignment.put("startTime", activity.getStartTime().getTime());
		assignment.put("endTime", activity.getEndTime().getTime());
		return assignment;
	}
	
	/**
	 * Has two paths. If the activity carries MBO_JSON, that object becomes the entity with
	 * routedata taken from ROUTEINFO. Otherwise gisdata, mxdata and mboInfo are built from the
	 * activity's properties. Both paths end by setting activityid and startTime, which the
	 * comparator relies on.
	 */
	private JSONObject convertActivityToJson(MXActivity activity) {
		Collection<String> propNames = activity.getPropertyNames();
		JSONObject entity = new JSONObject();

		if (activity.getProperty("MBO_JSON") != null) {
			entity = (JSONObject) activity.getProperty("MBO_JSON");
			entity.put("routedata", activity.getProperty("ROUTEINFO"));
		} else {
			
			//TODO: what if it's not a GISABLE?
			JSONObject gisdata = new JSONObject();
			
			//don't bother if FWMTYPE is null
			if(activity.getProperty("FWMTYPE") != null)
			{
				// Because of the unboxing, GISABLE must be a non-null Boolean whenever FWMTYPE is
				// set.
				if ((Boolean) activity.getProperty("GISABLE")) {
					JSONObject mboflags = new JSONObject();
					GISAbleActivity gisact = new GISAbleActivity(activity);
					gisdata.put("lat", gisact.getLatitudeY());
					gisdata.put("lng", gisact.getLongitudeX());
					gisdata.put("address", gisact.getAddressString());
					mboflags.put("readonly", gisact.isGISDataReadonly());
					gisdata.put("flags", mboflags);
				}else
					System.err.println("NO GISABLE INFO FOR "+activity.getID());
			}
			entity.put("gisdata", gisdata);
			JSONObject mxdata = new JSONObject();
			JSONObject mboinfo = new JSONObject();
			for(Iterator pnIter=propNames.iterator();pnIter.hasNext();)
			{
				String propName = (String) pnIter.next();
				// Mouse-over text and Gantt point IDs are left out of mboInfo.
				if("WO_MOUSEOVER".equals(propName)||"GGanttPointsIDs".equals(propName))
					continue;
				Object value= activity.getProperty(propName);
				try{
					// Values are made JSON-friendly. Dates and durations become milliseconds, and
					// an interval becomes its length in milliseconds. A Color becomes hex RGB
					// without alpha: opaque orange 0xFFFF8000 gives "ffff8000", then "ff8000",
					// then "FF8000".
					if(value instanceof Date)
						value=((Date)value).getTime();
					else if (value instanceof IlvDuration )
						value=((IlvDuration)value).getMillis();
					else if (value instanceof IlvTimeInterval )
						value=((IlvTimeInterval)value).getDuration().getMillis();
					else if (value instanceof Color)
						value=Integer.toHexString(((Color)value).getRGB()).substring(2).toUpperCase();
					mboinfo.put(propName, value);
				}catch (Exception e) {
					System.err.println("Failed to convert "+propName +" "+ value);
				}
			}
			
			//don't bother if FWMTYPE is null
			if(activity.getProperty("FWMTYPE") != null)
			{
				//TODO: hardcoded
				mxdata.put("mboName",fwmTypeToMBO.get(activity.getProperty("FWMTYPE")));
				// The UID value is looked up indirectly. If UIDNAME is "WORKORDERID", then value
				// comes from the activity's WORKORDERID property.
				JSONObject uidinfo = new JSONObject();
				uidinfo.put("name",activity.getProperty("UIDNAME"));
				String uidName = (String) activity.getProperty("UIDNAME");
				uidinfo.put("value",activity.getProperty(uidName));
				System.out.println(activity.getProperty("FWMTYPE") + " : " + activity.getProperty("UIDNAME") + " - " + activity.getProperty(uidName));
				mxdata.put("uid",uidinfo);
				mxdata.put("mboInfo", mboinfo);
			}
			
			entity.put("mxdata",mxdata);
		}
	
		// Set on both paths; startTime is a Long from getTime(), which the comparator casts back.
		entity.put("activityid",activity.getID());
		entity.put("startTime",activity.getStartTime().getTime());
		
		return entity;
	}
	
	/**
	 * Copies the resource's properties into a flat JSON object. It skips mouse-over text, the
	 * modified flag, Gantt point IDs and the SHIFTINFO set, and drops any Color-valued property. A
	 * property whose put throws is logged and skipped.
	 */
	public JSONObject convertResourceToJson(MXResource activity) {
		Collection<String> propNames = activity.getPropertyNames();
		JSONObject json = new JSONObject();
		for(Iterator pnIter=propNames.iterator();pnIter.hasNext();)
		{
			String propName = (String) pnIter.next();
			if (propName.equals("RES_MOUSEOVER") 
					|| "_MODIFIED".equals(propName) 
					||"GGanttPointsIDs".equals(propName) 
					||propName.equals("SHIFTINFO"))
				continue;
			Object value= activity.getProperty(propName);
			try{
				if (value instanceof Color )
					continue;				
				json.put(propName, value);
			}catch (Exception e) {
				System.err.println("Failed to convert "+ propName +" "+ value);
			}
		}
		return json;
	}
	
	/**
	 * Returns empty params when the model has no root resource or when the routes serialize
	 * exactly like the last request. Otherwise it returns allRoutes plus refreshOptions.
	 */
	public JSONObject getUpdateRoutesData(List<String> resourceIds, IlvTimeInterval visibleTimeInterval, IlvGanttModel ganttModel, JSONObject refreshOptions) {
		
		JSONObject params=new JSONObject();
		JSONArray allRoutes = new JSONArray();
		
		IlvResource rootResource = ganttModel.getRootResource();
		if (rootResource != null) {
			Iterator<IlvResource> allResIter = ganttModel
					.resourcePreorderIterator(rootResource);
			while (allResIter.hasNext()) {
				IlvResource resource = allResIter.next();
				// The root is only the tree's anchor and never gets a route.
				if (resource.getID().equals(ganttModel.getRootResource().getID()))  
					continue;
					
				MXResource mxResource = (MXResource) resource;
				if (!DispatchUtil.isLaborOrCrew(mxResource))
					continue;
				// A null resourceIds list means no resource is routed at all.
				if(resourceIds == null || !resourceIds.contains(resource.getID()))
					continue;
				JSONObject route = new JSONObject();
				route.put("resource",convertResourceToJson((MXResource) resource));
				
				if (Log.isDebug()) {
					Log.debug("Resource " + resource.getID());
				}
				
				MXGanttModel mxGanttModel = (MXGanttModel) ganttModel;
				
				Date startRange = visibleTimeInterval.getStart();
				Date endRange = visibleTimeInterval.getEnd();

				Iterator<IlvReservation> reservationIterator = ganttModel
						.reservationIterator(resource, visibleTimeInterval);
				
				SortedSet<MXShiftInfo> shiftInfo = (SortedSet<MXShiftInfo>)((MXResource)resource).getProperty("SHIFTINFO");
				// A null result means no shift overlaps the visible window, and the route is
				// marked noroute without stops.
				MXShiftInfo shiftInterval = getStartEndDates(shiftInfo, startRange, endRange);

				if (shiftInterval == null) {
					Log
					.debug("No shift info for " + resource.getID()
							+ " in this time interval");
					route.put("noroute", true);
					
				}else{
					// The shift end is moved from the default time zone to the user's time zone.
					// For this resource only, reservations are then read from the visible
					// start up to the shift end.
					Date shiftEnd = DateUtility.getDate(
							new Date(shiftInterval.getShiftEndTime()), TimeZone
									.getDefault(), mxGanttModel
									.getUserTimezone());
					// Reservations are read from the visible start up to the shift end. With a
					// 08:00 visible start and a 17:00 shift end, activities after 17:00 are not
					// included.
					IlvTimeInterval shiftTimeInterval = new IlvTimeInterval(visibleTimeInterval
							.getStart(), shiftEnd);
					reservationIterator = ganttModel.reservationIterator(resource,
							shiftTimeInterval);
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONArray stops = new JSONArray();
					
					Log.debug("shiftInterval.getStartlocation()" + shiftInterval.getStartlocation());
					//add start location if exists
					if (reservationIterator.hasNext() && shiftInterval.getStartlocation()!=null) {
						list.add(convertActivityToJson(shiftInterval.getStartlocation()));
					}

					//all activity in time interval
					while (reservationIterator.hasNext()) {
						IlvReservation reservation = reservationIterator.next();
						MXActivity act = (MXActivity) reservation.getActivity();//resource all activity		
						String type = (String) act.getProperty("FWMTYPE");
						
						if (Log.isDebug()) {
							Log.debug("Activity " + act.getName() + ": " + type);
						}
						//assignments and locations 
						if (type != null && !type.equals("NONWORKACT") && !type.equals("WORKACT")
								&& act.getProperty("ROUTEINFO") != null)
							list.add(convertActivityToJson(act));
					} 
					
					// Zero entries always means noroute. With exactly one entry, stops stays
					// empty, and noroute is set only when the resource's GISABLE is false, which
					// must then be non-null.
					if (list.size() == 0){
						route.put("noroute", true);
						Log.debug("No activity in this time range for this resoruce.");
					}
					else if(list.size() == 1){
						Boolean resourceIsGisAble = (Boolean) ((MXResource)resource).getProperty("GISABLE");
						if(!resourceIsGisAble){
							route.put("noroute", true);
							Log.debug("the only stop in here is not GISABLE");
						}
					}
					else {
						
						//add end location if exists
						Log.debug("shiftInterval.getEndlocation()" + shiftInterval.getEndlocation());
						// The end location is appended only when there are two or more entries, so
						// it never forms a route by itself.
						if (shiftInterval.getEndlocation() != null) {
							list.add(convertActivityToJson(shiftInterval.getEndlocation()));
						}

						// sort stops: start location first, end location last, the rest by start time
						Collections.sort(list, comparator);
						
						stops.addAll(list);
					}
					route.put("stops",stops);
										
					if (Log.isDebug()) {
						Log.debug("Stops: " + stops.toString());				
					}
				}
				// The color is set whether or not a route was found.
				route.put("color", ((MXResource)resource).getProperty("ACTIVITY_RENDER_COLOR"));
				lastRequestedRoute4Resource.put(resource.getID(), route);
				allRoutes.add(route);
			}
		
			// Only the routes are compared, not refreshOptions. A call with the same routes but
			// new options still returns empty params, and lastRequestedRoute is left unchanged.
			if(allRoutes.toString().equals(lastRequestedRoute)){
				System.out.println("repeated request, won't sent do the applet");
				return params;
			}
			
			lastRequestedRoute = allRoutes.toString();
			
			params.put("allRoutes", allRoutes);
			params.put("options",refreshOptions);			
		}else{
			params = new JSONObject();
		}
		return params;
	}

	/**
	 * Returns the first shift whose start or end lies within the given range, or null if none does.
	 */
	private MXShiftInfo getStartEndDates(SortedSet<MXShiftInfo> shiftInfoArr, Date start, Date end) {
		// shiftInfoArr must not be null because the loop iterates it. Shifts are tried in the
		// set's sort order, so the first qualifying shift wins.
		if (Log.isDebug()){
			Log.debug("range start: " + start);
			Log.debug("range end  : " + end);
			Log.debug("shifts "  + shiftInfoArr.size());
		}
		
		for (MXShiftInfo shiftInfo : shiftInfoArr) {
			Date shiftStartTime = new Date(shiftInfo.getShiftStartTime());
			Date shiftEndTime = new Date(shiftInfo.getShiftEndTime());

			if (Log.isDebug()){
				Log.debug(", " + shiftStartTime + "-" + shiftEndTime);
			}
			
			// Whether the range bounds count as inside is decided by DateRange.intersects. The
			// range is rebuilt on each pass from the same start and end.
			DateRange range = new DateRange(start, end);
			if (range.intersects(shiftStartTime) || range.intersects(shiftEndTime)) {
				
				if (Log.isDebug()){
					Log.debug("* ");
					Log.debug("");
					Log.debug("shift Start: " + shiftStartTime);
					Log.debug("shift End  : " + shiftEndTime);
				}

				return shiftInfo;
			} 
		}
		Log.debug("\nNO INTERVAL");
		return null;
	}

	/**
	 * Orders stops with any activityid starting "SL:" first, any starting "EL:" last, and the rest
	 * by ascending startTime. For example, stops with startTime 900 and 300 plus an "EL:" entry
	 * sort as 300, 900, then the end location. activityid must be a String and startTime a Long.
	 */
	Comparator<JSONObject> comparator = new Comparator<JSONObject>(){
		@Override
		public int compare(JSONObject o1, JSONObject o2) {
			boolean isObject1StartLocation = ((String)o1.get("activityid")).startsWith("SL:");
			boolean isObject2StartLocation = ((String)o2.get("activityid")).startsWith("SL:");
			boolean isObject1EndLocation = ((String)o1.get("activityid")).startsWith("EL:");
			boolean isObject2EndLocation = ((String)o2.get("activityid")).startsWith("EL:");

			if (isObject1StartLocation)
					return -1;
			if (isObject2StartLocation)
					return 1;
			if (isObject1EndLocation)
					return 1;
			if (isObject2EndLocation)
					return -1;
			
			Long s1 = (Long) o1.get("startTime");
			Long s2 = (Long) o2.get("startTime");
			
			return s1.compareTo(s2);
		}
	};

	/**
	 * After this the next getUpdateRoutesData call is never treated as a repeat, because
	 * lastRequestedRoute no longer matches any non-empty route list.
	 */
	public void clearCache(){
		lastRequestedRoute = "";
		lastRequestedRoute4Resource = new HashMap<String, JSONObject>();
		lastUpdUnassignedWOs = new ArrayList<String>();
	}
	
}
