package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews;

import com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data.AlternateAvailHashMap;
import com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data.ResourceData;
import com.ibm.tivoli.maximo.skd.model.IMXResource;
import com.ibm.tivoli.maximo.skd.util.Log;

import psdi.security.ConnectionKey;

/**
 * The resource hours view's data of a resource: its load and availability data (kept on the
 * resource, CHARTDATA, as the load calculator keeps it) and the project's alternate availability.
 */
public class ResourceHoursViewModelHelper {

	/**
	 * Holds static helpers only, so it is never instantiated.
	 */
	private ResourceHoursViewModelHelper() {
	}

	/** The resource's chart data, made and kept on the resource on first use. */
	public static ResourceData getResourceChartData(IMXResource res) {
		// The same ResourceData stays on the resource, so later calls see what earlier ones put in
		// it.
		ResourceData chartData = (ResourceData) res.getUserData("CHARTDATA");
		if (chartData == null) {
			chartData = new ResourceData();
			res.setUserData("CHARTDATA", chartData);
		}
		return chartData;
	}

	/** The project's alternate availability (its override rows, read when the project uses them). */
	public static AlternateAvailHashMap getAlternateAvailHashMap(String projectName, ConnectionKey key, boolean enabled) {
		AlternateAvailHashMap map = new AlternateAvailHashMap(projectName);
		map.setEnabled(enabled);
		// A disabled map is never read from the database.
		if (enabled) {
			try {
				map.populateFromDd(key);
			} catch (Exception e) {
				Log.error("Failed to read the alternate availability of project " + projectName, e);
				map.setEnabled(false);
			}
		}
		return map;
	}

	/**
	 * A resource's cells on a streamed grid row: its name and its plain properties; a summary row (a parent, or the
	 * merged row of a compare view) gets its name only.
	 */
	public static void applyResourceProperties(com.ibm.tivoli.maximo.miniapps.treegrid.TGJsonWriter writer, IMXResource res,
			com.ibm.tivoli.maximo.miniapps.treegrid.TGJsonWriter cells, boolean summary) throws java.io.IOException {
		// A resource with no name gets an empty name.
		writer.name("name").value(res.getName() == null ? "" : res.getName());
		// The name goes to writer and the properties go to cells.
		if (summary) {
			return;
		}
		// Only numbers, booleans and strings are written. Null values and properties of other
		// types are skipped.
		for (String name : res.getPropertyNames()) {
			Object v = res.getProperty(name);
			if (v instanceof Number) {
				cells.name(name).value((Number) v);
			} else if (v instanceof Boolean) {
				cells.name(name).value(((Boolean) v).booleanValue());
			} else if (v instanceof String) {
				cells.name(name).value((String) v);
			}
		}
	}
}
