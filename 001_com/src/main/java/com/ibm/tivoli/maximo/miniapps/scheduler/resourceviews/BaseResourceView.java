package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.scheduler.BaseTreeGridMiniAppBean;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIOptions;
import com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import java.util.concurrent.Future;

import psdi.webclient.system.session.WebClientSession;

/**
 * Base of the resource-side web views of a project (resources with their assignments): a grid
 * change is applied to the activity (assignment) it names, and the tool bar can link the view's
 * filter to the work view's.
 */
public abstract class BaseResourceView extends BaseTreeGridMiniAppBean {

	/** Finds the changed row's activity in the project's model and applies the change to it; unknown rows are ignored. */
	@Override
	public void processChange(Future<MXGanttModel> modelFuture, JSONObject change, WebClientSession sess, ReplyBuilder reply)
			throws Exception {
		// A change without an id names no row, so it is dropped before the model is read.
		if (change == null || change.get("id") == null) {
			return;
		}
		// Blocks until the project's model has been loaded.
		MXGanttModel model = modelFuture.get();
		// A row id that matches no activity leaves the model untouched.
		MXActivity mxa = (MXActivity) GanttUtil.findActivityById((String) change.get("id"), model.getRootActivity(), model);
		if (mxa == null) {
			return;
		}
		processChange(sess, model, reply, change, mxa);
	}

	/** Applies one grid change to its activity (the view's own rules). */
	protected abstract void processChange(WebClientSession sess, MXGanttModel model, ReplyBuilder reply, JSONObject change,
			MXActivity mxa) throws Exception;

	/** The view's options (a map the view adds its own to). */
	@SuppressWarnings("rawtypes")
	@Override
	public java.util.Map getOptions() {
		return super.getOptions();
	}

	/** The tool bar's switch that links this view's filter to the work view's (on when checked). */
	public void addLinkToWorkViewFilter(UIOptions opts, boolean create, boolean checked) {
		// With create false, a missing switch stays missing. An existing switch is always reset
		// below.
		UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.getItem("TOGGLELINKWORKVIEWFILTER");
		if (ti == null && !create) {
			return;
		}
		if (ti == null) {
			ti = opts.toolbar.addItem("TOGGLELINKWORKVIEWFILTER");
		}
		// Every attribute is set on each call, so calling this on an existing switch refreshes its
		// tool tip, icons and state.
		ti.type = "Button";
		ti.onCheck = "this._LinkWorkViewFilterAction(true)";
		ti.onUnCheck = "this._LinkWorkViewFilterAction(false)";
		ti.tooltip = label("toggle_link_workview_filter");
		ti.icon = "miniapps/scheduler/tb_filter_link_off.png";
		ti.iconChecked = "miniapps/scheduler/tb_filter_link_on.png";
		ti.Height = 28;
		ti.width = 30;
		// Switch 1 makes the button keep a checked state, and value 1 shows it checked.
		ti.Switch = 1;
		ti.value = checked ? 1 : 0;
	}
}
