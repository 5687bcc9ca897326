package com.ibm.tivoli.maximo.miniapps.scheduler;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.HasOptions;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.DynamicTooltip;
import com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.IMXResource;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.model.SKDUIInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;
import com.ibm.tivoli.maximo.skd.service.SKDState;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.DateRangeWithValue;
import com.ibm.tivoli.maximo.util.Range;
import com.ibm.tivoli.maximo.util.Supplier;
import com.ibm.tivoli.maximo.util.buckets.AbstractShiftBucketDataSet;

import ilog.views.gantt.IlvReservation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpSession;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

/**
 * The TreeGrid mini-app beans' common part: the bean a MiniAppControl's events reach (through MXEventManager), with
 * its scheduler properties, grid options (UIOptions), serialization helper, texts, tool tips, the user's scheduler
 * service bean (where model changes go) and the project it shows.
 */
public abstract class AbstractTreeGridMiniAppBean extends DataBean implements HasOptions {

	/** The message group of the views' labels. */
	public static final String SCHEDULER_MSG_GROUP = "skdminiapps";

	/** The HTTP session attribute the user's scheduler service bean is kept under (as the scheduler's other beans do). */
	public static final String SERVICE_BEAN_ATTRIBUTE = "com.ibm.tivoli.maximo.skd.service.SKDAppServiceBean";

	/** A period of work (or of a break) of a shift on a date. */
	public static class ShiftInfo {
		public String shift;
		public Date start;
		public Date end;

		public ShiftInfo() {
		}

		public ShiftInfo(String shift, Date start, Date end) {
			this.shift = shift;
			this.start = start;
			this.end = end;
		}
	}

	/** A bucket (its range and value) of a shift bucket data set. */
	public static class BucketInfo {
		public DateRangeWithValue dateRange;
		public AbstractShiftBucketDataSet bucketDataSet;
	}

	protected Properties props = new Properties();
	protected UIOptions uiOptions;
	protected TreeGridUtil.ITGSerializationHelper helper;
	protected SKDState lastSavedState;
	/** Context menu actions offered to a user without save access. */
	protected List<String> readOnlyRightClickMenus = new ArrayList<String>();

	public AbstractTreeGridMiniAppBean() {
		// The read-only menu starts with GOTO; subclasses may add more.
		readOnlyRightClickMenus.add("GOTO");
	}

	// ---- life cycle

	/** Back to a fresh state: options are made again on next use. */
	public void onReset() {
		// Only the options are dropped; props, helper and lastSavedState stay until set again.
		uiOptions = null;
	}

	@Override
	public void setupBean(WebClientSession wcs) {
		super.setupBean(wcs);
	}

	/** Sets up what the project's views need (scheduler properties, serialization helper). */
	public abstract void initializeProjectData();

	protected abstract TreeGridUtil.ITGSerializationHelper createSerializationHelper(UserInfo userInfo);

	public TreeGridUtil.ITGSerializationHelper getSerializationHelper() {
		// Built once, with the user of that moment; it is not rebuilt unless helper is set again.
		if (helper == null) {
			helper = createSerializationHelper(getUserInfo());
		}
		return helper;
	}

	public abstract void setSerializationHelper(MXSerializationHelper mxSerializationHelper);

	// ---- session, user, application, project

	public UserInfo getUserInfo() {
		// Before a session is set, this gives null and getTimeZone gives the server's default
		// zone.
		return clientSession == null ? null : clientSession.getUserInfo();
	}

	public TimeZone getTimeZone() {
		return clientSession == null ? TimeZone.getDefault() : clientSession.getTimeZone();
	}

	/** The application's name (upper case), or null. */
	public String getAppName() {
		// Null when there is no application or it has no id.
		String name = app == null ? null : app.getId();
		return name == null ? null : name.toUpperCase();
	}

	/** A string of the application's current record, or null. */
	public String getAppMboString(String attribute) {
		try {
			DataBean appBean = app == null ? null : app.getAppBean();
			return appBean == null || appBean.getMbo() == null ? null : appBean.getMbo().getString(attribute);
		} catch (Exception e) {
			return null;
		}
	}

	/** The project the application shows: its record's SKDPROJECTID. */
	public String getCurrentProjectId() {
		return getAppMboString("skdprojectid");
	}

	/** The project of the request's options ("projectid"), else the current one. */
	public String getProjectId(JSONObject projectOptions) {
		Object id = projectOptions == null ? null : projectOptions.get("projectid");
		// A missing or empty projectid falls back to the current record's; any other value is used
		// as text, so 42 becomes "42".
		return id == null || String.valueOf(id).length() == 0 ? getCurrentProjectId() : String.valueOf(id);
	}

	public JSONObject getPresentationOptions() {
		// Without a MiniAppControl as creator, an empty object is returned, never null.
		return creator instanceof MiniAppControl ? ((MiniAppControl) creator).getPresentationOptions() : new JSONObject();
	}

	public Map<String, ?> getOptions() {
		Map<String, Object> options = new LinkedHashMap<String, Object>();
		options.put("appname", getAppName());
		options.put("projectid", getCurrentProjectId());
		// The most verbose level enabled: 0 debug, 1 info, 2 warn, 3 error, 99 none. With info on
		// and debug off, this gives 1.
		options.put("loglevel", Log.isDebug() ? 0 : Log.isInfo() ? 1 : Log.isWarn() ? 2 : Log.isError() ? 3 : 99);
		return options;
	}

	/** The licence of that name is installed (none is here: no key). */
	public boolean isLicensePresent(String license) {
		try {
			return SKDAppService.isLicensePresent(license);
		} catch (Exception e) {
			// A failing check counts as no licence, so the feature stays off instead of raising an
			// error.
			return false;
		}
	}

	public boolean isAiviationMROLicensePresent(WebClientSession sess) {
		return isLicensePresent("AVIATION_MRO");
	}

	/** The user's scheduler service bean, kept in the HTTP session: the model changes of the views go there. */
	public SKDAppServiceBeanRemote getSKDAppServiceBean(WebClientSession wcs) throws MXException, RemoteException {
		HttpSession session = wcs == null ? null : wcs.getHttpSession();
		Object obj = session == null ? null : session.getAttribute(SERVICE_BEAN_ATTRIBUTE);
		// A cached bean is reused only if it has the remote type; anything else under the
		// attribute is replaced.
		if (obj instanceof SKDAppServiceBeanRemote) {
			return (SKDAppServiceBeanRemote) obj;
		}
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		// Without a session, the bean's own user is used and nothing is cached, so each such call
		// looks the bean up again.
		SKDAppServiceBeanRemote bean = service.getSKDAppServiceBean(wcs == null ? getUserInfo() : wcs.getUserInfo());
		if (session != null) {
			session.setAttribute(SERVICE_BEAN_ATTRIBUTE, bean);
		}
		return bean;
	}

	public SKDAppServiceBeanRemote getSKDAppServiceBean() throws MXException, RemoteException {
		return getSKDAppServiceBean(clientSession);
	}

	// ---- scheduler properties, options

	/** The scheduler's viewer properties (skd.*) of the service. */
	public void loadSchedulerProperties() throws IOException, MXException {
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		Properties p = service.getSKDViewerProperties();
		// A fresh set each time, so keys the service dropped do not linger. putAll copies only p's
		// own entries, not its defaults.
		props = new Properties();
		if (p != null) {
			props.putAll(p);
		}
	}

	public Properties getSchedulerProperties() {
		return props;
	}

	protected abstract UIOptions createUIOptions(String projectId) throws MXException, IOException;

	protected abstract UIOptions getUIOptions(String projectId) throws IOException, MXException;

	public abstract UIOptions getUIOptions();

	protected abstract void refreshToolbarItems(UIOptions uiOptions);

	/**
	 * The supplier reads the options on every get, so it sees the ones rebuilt after onReset.
	 */
	public Supplier<UIOptions> uiOptionsSupplier() {
		return new Supplier<UIOptions>() {
			public UIOptions get() {
				return getUIOptions();
			}
		};
	}

	public Supplier<AbstractTreeGridMiniAppBean> beanSupplier() {
		return new Supplier<AbstractTreeGridMiniAppBean>() {
			public AbstractTreeGridMiniAppBean get() {
				return AbstractTreeGridMiniAppBean.this;
			}
		};
	}

	/** The grid's saved configuration (cookie) id: the name with other than letters, digits and '_' as '_'. */
	public String CfgId(String name) {
		// Each other character becomes '_' on its own: "My View-1" gives "My_View_1", and "A.B"
		// and "A B" share the id "A_B".
		return name == null ? null : name.replaceAll("[^A-Za-z0-9_]", "_");
	}

	public void addQuickSearch(UIOptions opts) {
		UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.addItem("QUICKSEARCH");
		ti.type = "Text";
		ti.tooltip = label("quick_search_tooltip");
		ti.props.put("Width", "150");
		ti.visible = opts.searchVisible;
	}

	public void addToggleDependencies(UIOptions opts, boolean create) {
		// An existing TOGGLEDEPS item is restyled in place; with create false, a missing one is
		// not added.
		UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.getItem("TOGGLEDEPS");
		if (ti == null && !create) {
			return;
		}
		if (ti == null) {
			ti = opts.toolbar.addItem("TOGGLEDEPS");
		}
		ti.type = "Button";
		ti.onCheck = "this._ShowDependenciesAction()";
		ti.onUnCheck = "this._HideDependenciesAction()";
		ti.tooltip = label("toggle_dependencies");
		ti.icon = "miniapps/scheduler/tb_dependencies_off.png";
		ti.iconChecked = "miniapps/scheduler/tb_dependencies_on.png";
		ti.Height = 28;
		ti.width = 30;
		ti.Switch = 1;
		ti.value = 1;
	}

	public void addFilterToggle(UIOptions opts) {
		UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.addItem("FILTERTOGGLE");
		ti.type = "Button";
		ti.onCheck = "this._ShowFilterAction()";
		ti.onUnCheck = "this._HideFilterAction()";
		ti.tooltip = label("toggle_filter");
		ti.icon = "miniapps/scheduler/tb_filter_off.png";
		ti.iconChecked = "miniapps/scheduler/tb_filter_on.png";
		ti.Height = 28;
		ti.width = 30;
		ti.Switch = 1;
		// The toggle starts checked exactly when the filter is visible, so its state matches the
		// grid.
		ti.value = opts.filterVisible ? 1 : 0;
		ti.visible = opts.filterToggleVisible;
	}

	/** The grid's title: the application's description of the project (its record's DESCRIPTION), shown or not. */
	public void setGridTitleInUIOptions(UIOptions opts, boolean show) {
		// A hidden title is null, not empty text.
		opts.gridTitle = show ? getAppMboString("description") : null;
	}

	// ---- texts

	/** The label of key in the views' message group, or dflt when there is none. */
	public String label(String key, String dflt) {
		String text = message(SCHEDULER_MSG_GROUP, key);
		return text == null ? dflt : text;
	}

	/** The label of key in the views' message group ("group#key" when there is none: the UI shows the key). */
	public String label(String key) {
		String text = message(SCHEDULER_MSG_GROUP, key);
		return text == null ? SCHEDULER_MSG_GROUP + "#" + key : text;
	}

	private String message(String group, String key) {
		try {
			String text = MXServer.getMXServer().getMaxMessageCache().getMessage(group, key).getMessage();
			// A text equal to "group#key" counts as missing, as do null and any failure, so
			// label(key, dflt) falls back to dflt.
			return text == null || text.equals(group + "#" + key) ? null : text;
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * A tool tip template of the mini-app (tooltips/&lt;name&gt;.html under the control's mini-app folder, else the
	 * shipped one under webclient/miniapps/scheduler/tooltips), or null.
	 */
	public String loadTooltip(String name) {
		String path = "tooltips/" + name + ".html";
		if (creator instanceof MiniAppControl) {
			// The control's own file wins over the shipped one.
			String s = ((MiniAppControl) creator).loadMiniAppResource(path);
			if (s != null) {
				return s;
			}
		}
		// The shipped copy is read from the class path as UTF-8; a read failure gives null, like a
		// missing file.
		try (InputStream in = AbstractTreeGridMiniAppBean.class.getResourceAsStream("/webclient/miniapps/scheduler/" + path)) {
			return in == null ? null : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	// ---- events common to the grids

	public TMenu async_get_table_context_menu(WebClientSession sess, String projectId, String id, String column, String value)
			throws Exception {
		TMenu menu = new TMenu();
		// id may hold several ids split by commas with any spaces around them: "A1, A2" gives
		// {"A1", "A2"}.
		getContextMenuFor(menu, sess.getUserInfo(), projectId, column, value, id.split("\\s*,\\s*"));
		return menu;
	}

	protected TMenu getContextMenuFor(TMenu menu, UserInfo userInfo, String projectId, String propName, String propValue,
			String[] ids) throws Exception {
		// The base adds no items; subclasses fill the menu.
		return menu;
	}

	public ReplyBuilder async_upload_changes(WebClientSession sess) {
		// The base accepts no changes and sends an empty reply.
		return new ReplyBuilder();
	}

	public abstract SKDUIInfo loadSKDUIInfo() throws MXException, IOException;

	public abstract DynamicTooltip getTooltip(WebClientSession sess, String projectid, String col, String id)
			throws MXException, RemoteException, InterruptedException, ExecutionException;

	public abstract DynamicTooltip getTooltipForCPM(WebClientSession sess, String projectid, String fromId, String toId)
			throws MXException, RemoteException, InterruptedException, ExecutionException;

	public abstract DynamicTooltip getTooltipForDate(WebClientSession sess, String projectid, String col, String id, long date)
			throws MXException, RemoteException, InterruptedException, ExecutionException;

	public abstract DynamicTooltip getTooltipForPoint(String id, int pointIndex)
			throws MXException, RemoteException, InterruptedException, ExecutionException;

	/**
	 * A row's tool tip: the template "tooltip_template" (else the row's name) with the row's properties (${NAME}) and
	 * ${name}, ${startTime}, ${endTime}; null for an unknown row.
	 */
	public DynamicTooltip getTooltip(WebClientSession sess, IMXGanttModel model, String col, String id) throws IOException {
		// A null model or id gives no row, so the tool tip is null.
		return getTooltip(model, model == null || id == null ? null : model.getActivityForId(id));
	}

	/** The tool tip of a row of the model (as above); null for none. */
	public DynamicTooltip getTooltip(IMXGanttModel model, final IMXActivity a) {
		if (a == null) {
			return null;
		}
		com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.GenericTextResolver r = new com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.GenericTextResolver(
				model, getUserInfo()) {
			@Override
			protected Object lookup(String name) {
				// name, startTime and endTime come from the activity itself; every other name is
				// read as the activity's property.
				if ("name".equals(name)) {
					return a.getName();
				}
				if ("startTime".equals(name)) {
					return a.getStartTime();
				}
				if ("endTime".equals(name)) {
					return a.getEndTime();
				}
				return a.getProperty(name);
			}
		};
		String tip = loadTooltip("tooltip_template");
		DynamicTooltip tt = new DynamicTooltip();
		tt.htmlTip = com.ibm.tivoli.maximo.util.TextReplacement.newPrefixDollarTextReplacement(r)
				.doReplacements(tip == null ? "${name}" : tip);
		return tt;
	}

	/** A date's tool tip in a schedule: the working period (merged shifts) the date lies in, or that it is none. */
	public DynamicTooltip getTooltipForDateInSchedule(IMXGanttModel model, Properties schedulerProps, long date) {
		Date d = new Date(date);
		ShiftInfo si = getShiftWorkPeriodInfoForDate(model, d);
		DynamicTooltip tt = new DynamicTooltip();
		java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT,
				getUserInfo() != null && getUserInfo().getLocale() != null ? getUserInfo().getLocale() : java.util.Locale.getDefault());
		df.setTimeZone(getTimeZone());
		tt.htmlTip = si == null ? label("non_working_time", "Non-working time")
				: label("working_time", "Working time") + ": " + df.format(si.start) + " - " + df.format(si.end);
		return tt;
	}

	// ---- shifts of a model

	/** The merged working period of the project that holds d, or null. */
	public ShiftInfo getShiftWorkPeriodInfoForDate(IMXGanttModel model, Date d) {
		List<Date> periods = model == null ? null : model.getMergedWorkPeriods();
		if (periods == null || d == null) {
			return null;
		}
		// The periods are a flat list of start/end pairs, [s0, e0, s1, e1, ...], and an odd last
		// date is ignored. A period includes its start but not its end: for 08:00-12:00, 12:00 is
		// outside.
		for (int i = 0; i + 1 < periods.size(); i += 2) {
			Date s = periods.get(i);
			Date e = periods.get(i + 1);
			if (!d.before(s) && d.before(e)) {
				return new ShiftInfo(null, s, e);
			}
		}
		return null;
	}

	/** The resource's own shift (its SHIFTINFO) that holds d, or null. */
	@SuppressWarnings("unchecked")
	public ShiftInfo getShiftWorkPeriodInfoForDate(IMXResource res, IMXGanttModel model, Date d) {
		Object o = res == null ? null : res.getProperty("SHIFTINFO");
		if (!(o instanceof SortedSet) || d == null) {
			return null;
		}
		for (Object si : (SortedSet<Object>) o) {
			if (si instanceof com.ibm.tivoli.maximo.skd.model.MXShiftInfo) {
				com.ibm.tivoli.maximo.skd.model.MXShiftInfo s = (com.ibm.tivoli.maximo.skd.model.MXShiftInfo) si;
				// Same half-open rule: the shift's start counts and its end does not.
				if (d.getTime() >= s.getShiftStartTime() && d.getTime() < s.getShiftEndTime()) {
					// SHIFTNUM is cast to String; a value of another type throws
					// ClassCastException.
					return new ShiftInfo((String) res.getProperty("SHIFTNUM"), new Date(s.getShiftStartTime()), new Date(s.getShiftEndTime()));
				}
			}
		}
		return null;
	}

	/** The break (gap between two of the resource's shifts on the same day) that holds d, or null. */
	@SuppressWarnings("unchecked")
	public ShiftInfo getShiftBreakInfoForDate(IMXResource res, IMXGanttModel model, Date d) {
		Object o = res == null ? null : res.getProperty("SHIFTINFO");
		if (!(o instanceof SortedSet) || d == null) {
			return null;
		}
		Long prevEnd = null;
		for (Object si : (SortedSet<Object>) o) {
			if (!(si instanceof com.ibm.tivoli.maximo.skd.model.MXShiftInfo)) {
				continue;
			}
			com.ibm.tivoli.maximo.skd.model.MXShiftInfo s = (com.ibm.tivoli.maximo.skd.model.MXShiftInfo) si;
			// Shifts are taken in the set's order, and any gap under 24 hours counts. Shifts 08-12
			// and 13-17 give the break 12-13, and the 15-hour gap from 17:00 to 08:00 the next day
			// counts too.
			if (prevEnd != null && d.getTime() >= prevEnd && d.getTime() < s.getShiftStartTime()
					&& s.getShiftStartTime() - prevEnd < 24L * 3600000L) {
				return new ShiftInfo(null, new Date(prevEnd), new Date(s.getShiftStartTime()));
			}
			// Entries that are not shifts are skipped and leave prevEnd as it was.
			prevEnd = s.getShiftEndTime();
		}
		return null;
	}

	/** The resource's availability change (a MODAVAIL row reserved on it) over d, or null. */
	public IMXActivity getModAvailForDate(IMXResource res, IMXGanttModel model, Date d) {
		if (res == null || model == null || d == null) {
			return null;
		}
		for (Iterator<?> it = model.reservationIteratorForResource(res); it.hasNext();) {
			Object r = it.next();
			Object a = r instanceof IlvReservation ? ((IlvReservation) r).getActivity() : null;
			// Only activities whose _OBJECTNAME is MODAVAIL count; the first reservation covering
			// d wins, under the same half-open rule.
			if (a instanceof IMXActivity && "MODAVAIL".equals(((IMXActivity) a).getProperty("_OBJECTNAME"))) {
				IMXActivity act = (IMXActivity) a;
				if (act.getStartTime() != null && act.getEndTime() != null && !d.before(act.getStartTime()) && d.before(act.getEndTime())) {
					return act;
				}
			}
		}
		return null;
	}

	public abstract Range<Date> getCalculatedProjectMinMax();

	public abstract Range<Date> getActualStartEnd();

	@com.ibm.tivoli.maximo.miniapps.control.annotations.MXEvent("clear_saved_state")
	public void clearSavedState() {
		// Returns nothing, so the control writes no body for this event.
		lastSavedState = null;
	}

	// ---- changes of the grid

	/** A date of a grid change (the grid's milliseconds, a number or its text, in the user's zone), or null. */
	protected Date getDate(JSONObject change, String name) {
		Object v = change == null ? null : change.get(name);
		// Missing and empty values give null rather than the epoch.
		if (v == null || "".equals(v)) {
			return null;
		}
		long ms;
		if (v instanceof Number) {
			ms = ((Number) v).longValue();
		} else {
			try {
				// Text may be a decimal, such as "1.7E12", and the fraction is cut off; text that
				// is not a number gives null.
				ms = (long) Double.parseDouble(String.valueOf(v));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return TreeGridUtil.fromTreeGridDate(ms, getTimeZone());
	}

	/** Sets the activity's property from the change's value of that name (when the change has it); true when set. */
	public boolean updateStringProperty(String name, JSONObject change, MXActivity act) {
		// A key present with a null value sets null; an absent key leaves the property untouched.
		// The same holds for the two methods below.
		if (change == null || !change.containsKey(name)) {
			return false;
		}
		Object v = change.get(name);
		act.setProperty(name, v == null ? null : String.valueOf(v));
		return true;
	}

	public boolean updateBooleanProperty(String name, JSONObject change, MXActivity act) {
		if (change == null || !change.containsKey(name)) {
			return false;
		}
		Object v = change.get(name);
		// Booleans are used as given. A number is true when its intValue is not 0, so 0.5 is
		// false. Text is true only for "1" or "true" in any case, so "yes" is false.
		boolean b = v instanceof Boolean ? (Boolean) v
				: v instanceof Number ? ((Number) v).intValue() != 0 : "1".equals(String.valueOf(v)) || "true".equalsIgnoreCase(String.valueOf(v));
		act.setProperty(name, b);
		return true;
	}

	public boolean updateIntProperty(String name, JSONObject change, MXActivity act) {
		if (change == null || !change.containsKey(name)) {
			return false;
		}
		Object v = change.get(name);
		if (v == null || "".equals(v)) {
			act.setProperty(name, null);
		} else {
			// Decimals are cut toward zero, so 2.9 gives 2; text that is not a number throws
			// NumberFormatException.
			act.setProperty(name, v instanceof Number ? ((Number) v).intValue() : (int) Double.parseDouble(String.valueOf(v)));
		}
		return true;
	}

	/** The reply of a failed request: IO Result -1 with the error's message. */
	public void populateErrorReply(ReplyBuilder reply, Throwable t) {
		Log.error("TreeGrid request failed", t);
		// Result -1 marks the failure; a null message is sent as the text "null".
		reply.IO().put("Result", -1);
		reply.IO().put("Message", t == null ? "" : String.valueOf(t.getMessage()));
	}

	/** The actions of a frame ("A" activity column, "AG" Gantt, "AD" dependency, ...) in their sequence order. */
	public HashMap<String, SKDActionInfo> sortSKDAction(HashMap<String, SKDActionInfo> actions, String frame) {
		// A LinkedHashMap, so the sorted order survives being returned as a HashMap.
		LinkedHashMap<String, SKDActionInfo> sorted = new LinkedHashMap<String, SKDActionInfo>();
		if (actions == null) {
			return sorted;
		}
		List<Map.Entry<String, SKDActionInfo>> list = new ArrayList<Map.Entry<String, SKDActionInfo>>();
		for (Map.Entry<String, SKDActionInfo> e : actions.entrySet()) {
			SKDActionInfo a = e.getValue();
			// An action with no frame fits every frame, as does a null frame argument.
			if (a != null && (frame == null || a.getFrame() == null || frameMatches(a.getFrame(), frame))) {
				list.add(e);
			}
		}
		// The sort is stable, so actions with equal order keep the iteration order of the input
		// map.
		list.sort((x, y) -> Integer.compare(order(x.getValue()), order(y.getValue())));
		for (Map.Entry<String, SKDActionInfo> e : list) {
			sorted.put(e.getKey(), e.getValue());
		}
		return sorted;
	}

	private static int order(SKDActionInfo a) {
		try {
			// Orders compare as numbers, so "3" comes before "10"; a missing or non-numeric order
			// sorts last.
			return a.getMenuOrder() == null ? Integer.MAX_VALUE : Integer.parseInt(a.getMenuOrder().trim());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	private static boolean frameMatches(String frames, String frame) {
		// frames is a comma list compared without case, so "A, AG" matches "ag".
		for (String f : frames.split("\\s*,\\s*")) {
			if (f.equalsIgnoreCase(frame)) {
				return true;
			}
		}
		return false;
	}

	/** Calls this bean's method of that name and parameter types (a context menu item's action). */
	public Object callMethod(String name, Class<?>[] types, Object[] params)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// Finds only public methods, inherited ones included, with exactly these parameter types;
		// an exception the method throws comes wrapped in InvocationTargetException.
		Method m = getClass().getMethod(name, types);
		return m.invoke(this, params);
	}

	public Object callBeanMethod(String name, Class<?>[] types, Object[] params)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return callMethod(name, types, params);
	}
}
