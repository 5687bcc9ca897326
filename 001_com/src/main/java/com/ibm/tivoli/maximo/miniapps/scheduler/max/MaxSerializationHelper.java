package com.ibm.tivoli.maximo.miniapps.scheduler.max;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;
import com.ibm.tivoli.maximo.skd.util.Log;

import java.io.IOException;
import java.util.Properties;
import java.util.TimeZone;

import psdi.security.UserInfo;

/**
 * What the large-schedule serializers need of their view: the user and time zone, the view's
 * properties (the scheduler's settings, then the schedule's own), and the base layout the mini-app
 * ships as its ui.json (an empty layout when it ships none).
 */
public class MaxSerializationHelper implements UISerializationHelper {

	private final BaseLargeGanttView bean;

	public MaxSerializationHelper(BaseLargeGanttView bean) {
		this.bean = bean;
	}

	public BaseLargeGanttView getBean() {
		return bean;
	}

	public TimeZone getUserTimeZone() {
		return bean.getTimeZone();
	}

	public UserInfo getUserInfo() {
		return bean.getUserInfo();
	}

	public Object getProperty(String name) {
		// The scheduler settings win. The schedule's properties are read only when a setting is
		// absent, and reading them may load the schedule.
		Object v = bean.getSchedulerProperties() == null ? null : bean.getSchedulerProperties().get(name);
		if (v == null) {
			Properties p = bean.getSchedule().getProperties();
			v = p == null ? null : p.getProperty(name);
		}
		return v;
	}

	public JSONObject getBaseUIJson() {
		// Only a MiniAppControl can load mini-app files. Any other creator gives the empty layout.
		String text = bean.miniApp() instanceof MiniAppControl ? ((MiniAppControl) bean.miniApp()).loadMiniAppResource("ui.json") : null;
		if (text != null) {
			try {
				return JSONObject.parse(text);
			} catch (IOException e) {
				// Text that cannot be parsed is logged and treated like a missing file.
				Log.warn("The mini-app's ui.json is not JSON: {}", e.getMessage());
			}
		}
		return new JSONObject();
	}
}
