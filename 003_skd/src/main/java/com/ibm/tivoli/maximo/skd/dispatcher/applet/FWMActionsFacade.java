package com.ibm.tivoli.maximo.skd.dispatcher.applet;

import java.util.ArrayList;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.util.FWMUtility;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXResource;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;

import netscape.javascript.JSObject;

/**
 * The dispatcher window's side of the page: it calls the page's functions under the window's
 * script namespace (e.g. mxn.dispatcher.updateMap) with JSON text, to draw the routes of the
 * labor and crews on the map and to send the assignments moved in the chart.
 */
public class FWMActionsFacade
{
	private final JSObject window;

	private final String namespace;

	private boolean mapReady = false;

	private final List<JSONObject> updatedAssignments = new ArrayList<JSONObject>();

	public FWMActionsFacade(JSObject window, String namespace)
	{
		this.window = window;
		// A null namespace falls back to mxn.dispatcher, so clearRoutes then calls
		// mxn.dispatcher.clearRoutes.
		this.namespace = namespace == null ? "mxn.dispatcher" : namespace;
	}

	private Object callPage(String function, Object... args)
	{
		FWMUtility.getUtility().logDebugMessage("calling page " + namespace + "." + function);
		// The function is named by its full dotted path; whatever the page returns is handed back
		// to the caller.
		return window.call(namespace + "." + function, args);
	}

	private static String text(JSONArtifact json)
	{
		try
		{
			return json.serialize();
		}
		catch (IOException e)
		{
			// The I/O failure is rethrown unchecked so that no caller has to declare it.
			throw new IllegalStateException(e);
		}
	}

	/** True once the page said its map is ready, or answers so when asked. */
	public boolean isInitialized()
	{
		// Once true, the flag is never asked for again; while false, every check asks the page.
		if (!mapReady)
		{
			// Anything but a Boolean true from the page, including null, leaves the map not ready.
			mapReady = Boolean.TRUE.equals(callPage("isMapReady"));
		}
		return mapReady;
	}

	public void setMapReady()
	{
		mapReady = true;
	}

	public void clearRoutes()
	{
		callPage("clearRoutes");
	}

	public void refreshSkdMap()
	{
		callPage("refreshSkdMap");
	}

	public void triggerServerMessages()
	{
		callPage("triggerServerMessages");
	}

	public void refreshResource(MXResource resource)
	{
		JSONObject o = new JSONObject();
		o.put("resource", resource.getID());
		o.put("type", resource.getProperty("FWMTYPE"));
		callPage("refreshResource", text(o));
	}

	public void updateMap(IlvGanttModel model, JSONObject options)
	{
		updateMap(null, model, options);
	}

	/**
	 * Sends the map the labor and crews whose rows are selected for it, each with its color and its
	 * assignments in the interval (all of them when the interval is null), in time order.
	 */
	public void updateMap(IlvTimeInterval interval, IlvGanttModel model, JSONObject options)
	{
		callPage("updateMap", text(routesOf(interval, model, options)));
	}

	public void refreshRoutes(IlvGanttModel model)
	{
		callPage("refreshRoutes", text(routesOf(null, model, new JSONObject())));
	}

	JSONObject routesOf(IlvTimeInterval interval, IlvGanttModel model, JSONObject options)
	{
		JSONObject o = new JSONObject();
		if (options != null)
		{
			// The caller's options go in first, so a routes key among them is always overwritten,
			// and start and end are overwritten when an interval is given.
			o.putAll(options);
		}
		if (interval != null)
		{
			// Times go to the page as milliseconds since the epoch.
			o.put("start", interval.getStart().getTime());
			o.put("end", interval.getEnd().getTime());
		}
		JSONArray routes = new JSONArray();
		if (model != null && model.getRootResource() != null)
		{
			for (Iterator<IlvResource> it = model.resourcePreorderIterator(model.getRootResource()); it.hasNext();)
			{
				IlvResource r = it.next();
				// Only labor and crew rows whose MAPSELECTFLAG is the string "true" get a route; a
				// Boolean true does not match.
				if (!(r instanceof MXResource) || !FWMUtility.isLaborOrCrew((MXResource) r)
						|| !"true".equals(((MXResource) r).getProperty("MAPSELECTFLAG")))
				{
					continue;
				}
				JSONObject route = new JSONObject();
				route.put("id", r.getID());
				route.put("name", r.getName());
				Object color = ((MXResource) r).getProperty("ACTIVITY_RENDER_COLOR");
				if (color instanceof java.awt.Color)
				{
					// For an opaque color getRGB puts FF in the top byte, and dropping the first
					// two hex digits leaves RRGGBB. For example, 0xFF1F77B4 gives 1F77B4.
					route.put("color", Integer.toHexString(((java.awt.Color) color).getRGB()).substring(2).toUpperCase());
				}
				List<IlvActivity> stops = new ArrayList<IlvActivity>();
				for (Iterator<IlvReservation> rs = model.reservationIterator(r); rs.hasNext();)
				{
					IlvActivity a = rs.next().getActivity();
					// Open overlap test: an assignment ending exactly at the interval's start, or
					// starting exactly at its end, is left out.
					if (interval == null || (a.getEndTime().after(interval.getStart()) && a.getStartTime().before(interval.getEnd())))
					{
						stops.add(a);
					}
				}
				// Sorted by start so that each route lists its stops in visit order; the sort is
				// stable, so equal starts keep reservation order.
				stops.sort((a, b) -> a.getStartTime().compareTo(b.getStartTime()));
				JSONArray assignments = new JSONArray();
				for (IlvActivity a : stops)
				{
					assignments.add(assignmentOf(r, a));
				}
				route.put("assignments", assignments);
				routes.add(route);
			}
		}
		o.put("routes", routes);
		return o;
	}

	private static JSONObject assignmentOf(IlvResource r, IlvActivity a)
	{
		JSONObject o = new JSONObject();
		o.put("resource", r.getID());
		o.put("activity", a.getID());
		o.put("name", a.getName());
		o.put("start", a.getStartTime().getTime());
		o.put("end", a.getEndTime().getTime());
		return o;
	}

	/** Queues an assignment moved in the chart; syncUpdatedAssignments sends the queue. */
	public synchronized void addUpdateActivity(MXResource resource, MXActivity activity)
	{
		// Guarded by this object's lock, which syncUpdatedAssignments also takes when it drains
		// the queue.
		updatedAssignments.add(assignmentOf(resource, activity));
	}

	public void syncUpdatedAssignments()
	{
		JSONArray a = new JSONArray();
		synchronized (this)
		{
			// An empty queue sends nothing to the page.
			if (updatedAssignments.isEmpty())
			{
				return;
			}
			// The queue is copied and cleared under the lock, and the page is called after the
			// lock is released, so assignments added during the call go with the next sync.
			a.addAll(updatedAssignments);
			updatedAssignments.clear();
		}
		callPage("syncUpdatedAssignments", text(a));
	}
}
