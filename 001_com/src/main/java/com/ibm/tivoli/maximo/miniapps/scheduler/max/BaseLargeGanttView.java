package com.ibm.tivoli.maximo.miniapps.scheduler.max;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEvent;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEventParam;
import com.ibm.tivoli.maximo.miniapps.scheduler.AbstractTreeGridMiniAppBean;
import com.ibm.tivoli.maximo.miniapps.scheduler.MXSerializationHelper;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIOptions;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.ConstraintTextResolver;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.DynamicTooltip;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Constraint;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.model.SKDUIInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.Range;
import com.ibm.tivoli.maximo.util.TextReplacement;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * Base of the web views over a large (paged) schedule: the view's project is loaded once by the
 * scheduler service's large-schedule loader ({@code loadScheduleMax}) and kept until the view is
 * reset; its rows are read page by page through the schedule's paging manager.
 */
public abstract class BaseLargeGanttView extends AbstractTreeGridMiniAppBean {

	/**
	 * Cached with the project id it was loaded for; onReset clears both.
	 */
	private Schedule schedule;
	private String scheduleProjectId;

	@Override
	public void onReset() {
		super.onReset();
		schedule = null;
		scheduleProjectId = null;
	}

	/** The mini-app control that created this view (its files are loaded through it). */
	ControlInstance miniApp() {
		return creator;
	}

	/** The current project's schedule, loaded on first use (and again when the project changes). */
	public synchronized Schedule getSchedule() {
		String projectId = getCurrentProjectId();
		// A null current project id keeps any cached schedule; only a different non-null id
		// reloads.
		if (schedule == null || (projectId != null && !projectId.equals(scheduleProjectId))) {
			try {
				SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
				// get() blocks until the whole load ends; the callback only logs progress. If it
				// throws, the previous schedule and id stay, so the next call tries again.
				schedule = service.loadScheduleMax(projectId, (id, level) -> Log.debug("Large schedule {}: {}", id, level)).get();
				schedule.setCurrentUserInfo(getUserInfo());
				scheduleProjectId = projectId;
				// Runs after the new schedule and id are set. Property failures are only logged.
				initializeProjectData();
			} catch (ExecutionException e) {
				// Unwraps the loader's failure so that the cause is the loader's own exception.
				throw new IllegalStateException("Failed to load the schedule of project " + projectId, e.getCause());
			} catch (Exception e) {
				throw new IllegalStateException("Failed to load the schedule of project " + projectId, e);
			}
		}
		return schedule;
	}

	@Override
	public void initializeProjectData() {
		try {
			loadSchedulerProperties();
		} catch (IOException | MXException e) {
			Log.warn("Failed to load the scheduler properties: {}", e.getMessage());
		}
	}

	@Override
	protected TreeGridUtil.ITGSerializationHelper createSerializationHelper(UserInfo userInfo) {
		// The helper reads the user, time zone, properties and ui.json through this view.
		return new MaxSerializationHelper(this);
	}

	@Override
	public void setSerializationHelper(MXSerializationHelper mxSerializationHelper) {
		helper = mxSerializationHelper;
	}

	@Override
	protected UIOptions getUIOptions(String projectId) throws IOException, MXException {
		// Created on the first call and reused afterwards, whatever project id is passed.
		if (uiOptions == null) {
			uiOptions = createUIOptions(projectId);
		}
		return uiOptions;
	}

	@Override
	public UIOptions getUIOptions() {
		try {
			return getUIOptions(getCurrentProjectId());
		} catch (IOException | MXException e) {
			// Wraps checked failures so callers of the no-argument form need not declare them.
			throw new IllegalStateException("Failed to create the view's options", e);
		}
	}

	@Override
	protected void refreshToolbarItems(UIOptions uiOptions) {
	}

	@Override
	public SKDUIInfo loadSKDUIInfo() throws MXException, IOException {
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		return (SKDUIInfo) service.getSKDUIInfo(getUserInfo(), getAppName());
	}

	/** A row's tool tip, asked by its id: the template "tooltip_template" with the row's values. */
	@Override
	@MXEvent("async_get_tooltip")
	public DynamicTooltip getTooltip(WebClientSession sess, @MXEventParam("projectid") String projectid, @MXEventParam("col") String col,
			@MXEventParam("id") String id) {
		Schedule schedule = getSchedule();
		// A null id is passed on as a null row.
		return getTooltip(schedule, id == null ? null : schedule.getPagingManager().getItemById(id));
	}

	/** A dependency's tool tip, asked by its two rows: the template "cpm_tooltip_template" with its values; null when they have none. */
	@Override
	@MXEvent("async_get_tooltip_cpm")
	public DynamicTooltip getTooltipForCPM(WebClientSession sess, @MXEventParam("projectid") String projectid, @MXEventParam("fromid") String fromId,
			@MXEventParam("toid") String toId) {
		Schedule schedule = getSchedule();
		Activity from = fromId == null ? null : schedule.getPagingManager().getItemById(fromId);
		Activity to = toId == null ? null : schedule.getPagingManager().getItemById(toId);
		// If either id is missing or unknown to the paging manager, there is no tooltip.
		if (from == null || to == null) {
			return null;
		}
		JSONArray rows = new JSONArray();
		rows.add(from);
		rows.add(to);
		// Constraints are asked for just these two rows; a null answer counts as none.
		JSONArray constraints = schedule.getPagingManager().getConstraints(rows);
		for (Object o : constraints == null ? new JSONArray() : constraints) {
			Constraint c = (Constraint) o;
			// Identity comparison: only a constraint from this from row to this to row counts, not
			// the reverse. The first match wins.
			if (c.getFromActivity() == from && c.getToActivity() == to) {
				DynamicTooltip tt = new DynamicTooltip();
				tt.htmlTip = TextReplacement.newPrefixDollarTextReplacement(new ConstraintTextResolver(c, schedule, getUserInfo(), this))
						.doReplacements(loadTooltip("cpm_tooltip_template"));
				return tt;
			}
		}
		return null;
	}

	@Override
	public DynamicTooltip getTooltipForPoint(String id, int pointIndex) {
		return null;
	}

	@Override
	public Range<Date> getCalculatedProjectMinMax() {
		return getSchedule().getCalculatedProjectMinMax();
	}

	@Override
	public Range<Date> getActualStartEnd() {
		return getSchedule().getActualStartEnd();
	}

	/** Sets a whole-number property of the activity from the grid change when the change carries it. */
	public void updateIntProperty(String name, JSONObject change, Activity activity) {
		Object v = change.get(name);
		// An absent or empty value leaves the property unchanged.
		if (v == null || "".equals(v)) {
			return;
		}
		// Text is parsed as a decimal and truncated toward zero: "2.9" sets 2 and "-2.9" sets -2.
		// Text that is not a number throws NumberFormatException.
		activity.setProperty(name, v instanceof Number ? ((Number) v).intValue() : (int) Double.parseDouble(String.valueOf(v)));
	}
}
