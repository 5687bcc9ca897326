package com.ibm.tivoli.maximo.miniapps.scheduler.max;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.scheduler.AbstractTreeGridMiniAppBean;
import com.ibm.tivoli.maximo.miniapps.scheduler.MXSerializationHelper;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIOptions;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.DynamicTooltip;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.model.SKDUIInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.Range;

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
		if (schedule == null || (projectId != null && !projectId.equals(scheduleProjectId))) {
			try {
				SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
				schedule = service.loadScheduleMax(projectId, (id, level) -> Log.debug("Large schedule {}: {}", id, level)).get();
				schedule.setCurrentUserInfo(getUserInfo());
				scheduleProjectId = projectId;
				initializeProjectData();
			} catch (ExecutionException e) {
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
		return new MaxSerializationHelper(this);
	}

	@Override
	public void setSerializationHelper(MXSerializationHelper mxSerializationHelper) {
		helper = mxSerializationHelper;
	}

	@Override
	protected UIOptions getUIOptions(String projectId) throws IOException, MXException {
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

	/** Activity tool tips are the page's own (from the row's cells): none from the server. */
	@Override
	public DynamicTooltip getTooltip(WebClientSession sess, String projectid, String col, String id) {
		return null;
	}

	@Override
	public DynamicTooltip getTooltipForCPM(WebClientSession sess, String projectid, String fromId, String toId) {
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
		if (v == null || "".equals(v)) {
			return;
		}
		activity.setProperty(name, v instanceof Number ? ((Number) v).intValue() : (int) Double.parseDouble(String.valueOf(v)));
	}
}
