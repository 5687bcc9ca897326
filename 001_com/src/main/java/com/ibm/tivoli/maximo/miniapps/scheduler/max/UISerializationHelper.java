package com.ibm.tivoli.maximo.miniapps.scheduler.max;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;

/**
 * What building a large schedule's grid layout needs of its view: the user (time zone), the view's
 * properties, and the base layout the view ships (its ui.json) that the schedule's settings complete.
 */
public interface UISerializationHelper extends TreeGridUtil.ITGSerializationHelper, HasProperties {

	/**
	 * Callers may change the answer, since MaxSerializationHelper builds a new object on each
	 * call.
	 */
	JSONObject getBaseUIJson();
}
