/*
 * Serves a Gantt/TreeGrid scheduling view over one Schedule model, taken from getSchedule() in
 * each handler. Client events arrive as MXEvent methods, mostly with JSON in the HTML-encoded
 * "Data" request parameter, and are answered with JSON built by ReplyBuilder or DataBuilder. Page
 * and child loads go through ModelSerializer. Row edits go from async_upload_changes through
 * processChange to updateStartEndTimes, updateDuration and updateConstraints, and are then saved,
 * constraints before activities. The CPM toolbar events call ConstraintUtil, and context menus are
 * built from the schedule's SKD action info. The selectedLevel field is set by _expandToLevel and
 * is read by every later child load.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.max;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEvent;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEventParam;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.MXSerializationHelper;
import com.ibm.tivoli.maximo.miniapps.scheduler.TMenu;
import com.ibm.tivoli.maximo.miniapps.scheduler.TMenuItem;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIOptions;
import com.ibm.tivoli.maximo.miniapps.scheduler.constraint.ConstraintUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.max.export.MaxExcelExport;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.DynamicTooltip;
import com.ibm.tivoli.maximo.miniapps.scheduler.util.SKDActivityDuration;
import com.ibm.tivoli.maximo.miniapps.treegrid.DataBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.DataRow;
import com.ibm.tivoli.maximo.miniapps.treegrid.Dependency;
import com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.skd.SchedulerLicenses;
import com.ibm.tivoli.maximo.skd.applet.util.DateTimeUtility;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Constraint;
import com.ibm.tivoli.maximo.skd.max.model.ConstraintBuilder;
import com.ibm.tivoli.maximo.skd.max.model.GanttConfig;
import com.ibm.tivoli.maximo.skd.max.model.MaxActivityModelProcessor;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXPropertyUtil;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.model.SKDUIInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.PerfTimer;
import com.ibm.tivoli.maximo.util.DateRange;
import com.ibm.tivoli.maximo.util.Range;

import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeInterval;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServletResponse;

import psdi.app.common.DateUtility;
import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.HTML;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.StringUtility;
import psdi.webclient.system.session.WebClientSession;

/**
 * Event handler for the scheduler Gantt view. The three serializer fields are built once per
 * instance, and the expand level chosen by the user is kept between requests.
 */
public class SchedulerMaxWorkView extends BaseLargeGanttView {

	/**
	 * Set as UIOptions.syncId in createUIOptions, with syncEnabled turned on.
	 */
	public static final String SCHEDMAX_SYNC_ID = "schedmax_sync";
	

	/**
	 * Menu item value key whose value is the HTTP session attribute name written by
	 * addMultipleDependencyInfo. The client reads the stored dependency lists back through that
	 * name.
	 */
	public static final String SESSION_VALUES_REF = "session_values_ref";

	/**
	 * Serves both as the MXEvent name of _expandToLevel and as the action name that
	 * addActionMenuItems checks before it builds the per-level submenu.
	 */
	private static final String EXPAND_TO_LEVEL_ACTION = "_expandToLevel";

	/**
	 * Built with this view, then handed to ModelSerializer and to UISerializer.buildUI, so both
	 * serialize through the same helper.
	 */
	MaxSerializationHelper helper;
	UISerializer ui;
	ModelSerializer modelSerializer;

	// Level the selected nodes should be expanded to; -1 when none was chosen
	Integer selectedLevel = -1;
	
	/**
	 * helper must be created first, because the ModelSerializer built two lines later takes it as
	 * a constructor argument.
	 */
	public SchedulerMaxWorkView() {
		helper = new MaxSerializationHelper(this);
		ui = new UISerializer(uiOptionsSupplier(), beanSupplier());
		modelSerializer = new ModelSerializer(uiOptionsSupplier(), helper);
	}

	/**
	 * The projectid argument is ignored and the setting applies to the current schedule.
	 * refreshToolbarItems later copies this flag into the COMPLIANCE toolbar item as 1 or 0.
	 */
	@MXEvent("async_set_compliance")
	public boolean async_set_compliance(@MXEventParam("projectid") String id, @MXEventParam("state") boolean state) {
		Log.debug("Enabling Compliance Mode: {}", state);
		getSchedule().setComplianceEnabled(state);
		return true;
	}

	/**
	 * appName and projectId are not used; the layout always comes from the current schedule.
	 */
	@MXEvent(value = "async_load_gantt_project_ui", produces = "text/json")
	public JSONObject getLayoutUI(WebClientSession sess, @MXEventParam("appname") String appName, @MXEventParam("projectid") String projectId) throws Exception {
		Schedule schedule = getSchedule();
		return ui.buildUI(schedule, helper);
	}

	/**
	 * Builds toolbar, grid title, sync and info-row settings from the schedule's properties and
	 * toolbar actions. projectId only feeds the configuration id.
	 */
	@Override
	public UIOptions createUIOptions(String projectId) {
		Schedule schedule = getSchedule();
		List<SKDActionInfo> actions = schedule.getToolbarActions();
		Log.debug("Adding {} Icons to the Toolbar", actions.size());
		UIOptions opts = new UIOptions(schedule.getProperties());
		// For example, project id P100 gives the configuration id built from "SCHEDMAX_P100".
		opts.cfgId = CfgId("SCHEDMAX_" + projectId);
		opts.toolbarVisible = true;
		opts.searchVisible = false;
		opts.filterToggleVisible = false;
		addFilterToggle(opts);
		for (SKDActionInfo tb : actions) {
			if (tb.getActionName().equals("CPMFILTER") && !SchedulerLicenses.get().isSchedulerPlusEnabled()) {
				// CPM filter is only offered with a Scheduler Plus license
				continue;
			}
			
			// Each remaining action becomes one toolbar item keyed by its action name, with the
			// action title as tooltip.
			UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.addItem(tb.getActionName());
			ti.tooltip = tb.getTitle();
			// The icon and its size are copied only when an icon is configured. Otherwise the item
			// keeps the defaults from addItem.
			if (!StringUtility.isEmpty(tb.getIcon())) {
				ti.icon = tb.getIcon();
				ti.width = tb.getIconwidth();
				ti.Height = tb.getIconHeigth();
			}

			ti.type = tb.getIconType();
			// The icon config is parsed as JSON and merged into the item's props. A "Value" key is
			// then moved out of props into ti.value. If parsing fails the error is logged and the
			// "Value" check still runs on whatever props already held.
			if (tb.getIconConfig() != null) {
				try {
					ti.props.putAll(JSONObject.parse(tb.getIconConfig()));
				} catch (IOException e) {
					Log.error("MALFORMED TOOLBAR ICON CONFIG: " + tb.getIconConfig(), e);
				}
				if (ti.props.containsKey("Value")) {
					ti.value = ti.props.get("Value");
					ti.props.remove("Value");
				}
			}

			Log.debug("Adding Toolbar Icon for {}", tb);

			// Only these four CPM action names get client handlers. For CPMALL the icon is chosen
			// by license and replaces any icon configured above.
			if (tb.getActionName().equals("CPMALL")) {
				ti.onclick = "this._runCPM()";
				if (SchedulerLicenses.get().isSchedulerPlusEnabled()) {
					ti.icon = "miniapps/scheduler/tb_CPM_bidirectional.png";
				} else {
					ti.icon = "miniapps/scheduler/tb_CPM.gif";
				}
			} else if (tb.getActionName().equals("CPMSEL")) {
				ti.onclick = "this._runCPMSelected()";
			} else if (tb.getActionName().equals("CPMCREATE")) {
				ti.onclick = "this._createLinksCPM()";
			} else if (tb.getActionName().equals("CPMFILTER")) {
				// CPMFILTER is a two-state switch: checking calls the enable handler and
				// unchecking calls the disable handler, with its own icon for the checked state.
				ti.Switch = 1;
				ti.onCheck = "this._enableFilterCPM()";
				ti.onUnCheck = "this._disableFilterCPM()";
				ti.iconChecked = "miniapps/scheduler/tb_CPM_filter_on.png";
			}

		}

		opts.gridTitle = schedule.getNonEmptyTitleForProject();

		opts.syncEnabled = true;
		opts.syncId = SCHEDMAX_SYNC_ID;
		opts.resizeOptions = 1;
		opts.saveExpanded = false;
		opts.saveSelected = false;

		// The info row is off unless gsmax.inforow.enabled is set to a true value.
		opts.infoRowEnbled = MXPropertyUtil.getBoolean(opts.getBooleanProperty("gsmax.inforow.enabled", false));
		// The localized label replaces the {{...}} placeholders on the client. The English text
		// here is only the fallback when the label key has no translation.
		opts.infoRowTextTemplate = label("skd.inforow.gslp", "Start {{start}} / End {{end}} / {{rows}}"
						+ " Rows / {{pages}} Pages / {{pagesize}} Rows per Page {{pc:percentcomplete,/ [pc]% Complete}}");

		// if expand levels > 0 show the expand icon when layer > 0
		if (opts.getIntProperty("gslp.expandlevels", 0) > 0) {
			// With gslp.expandlevels set to 3, for example, tree expand icons are shown in the
			// header, with the minimum set to 3.
			opts.treeIconsInHeader = 1;
			opts.minTreeIconsInHeader = opts.getIntProperty("gslp.expandlevels", 0);
		}

		return opts;
	}

	@Override
	public Map<String, ?> getOptions() {
		// Adds showCriticalPathImpactWarning, which is true only when the session property is
		// exactly "1". If reading the property throws, the key is left unset in the parent's
		// options.
		Map options = super.getOptions();

		try {
			String showCriticalPathImpactWarning = getMXSession().getProperty("skd.cp.impactwarning.enabled");
			boolean showMessage = showCriticalPathImpactWarning != null && showCriticalPathImpactWarning.equals("1");
			options.put("showCriticalPathImpactWarning", showMessage);
		} catch (RemoteException e) {
			// none, will just default
		} catch (MXException e) {
			// none, will just default
		}

		return options;
	}

	@MXEvent(value = "async_export_xls", produces = "application/vnd.ms-excel")
	public void async_export_xls(WebClientSession sess) throws IOException, InterruptedException, ExecutionException, MXException {
		// Nothing is written when Data is absent. Otherwise the decoded JSON is the export
		// configuration given to MaxExcelExport.
		HttpServletResponse response = sess.getResponse();
		String data = sess.getRequest().getParameter("Data");
		data = HTML.decode(data);

		if (data != null) {
			JSONObject exportConfiguration = (JSONObject) JSONObject.parse(data);
			Log.debug("Performing Excel Export:: JSON {}", exportConfiguration);

			String encoding = "UTF-8";
			response.setContentType("application/vnd.ms-excel; charset=" + encoding);
			response.setHeader("Pragma", "public");
			response.setHeader("Cache-Control", "max-age=0");
			// The filename comes from the project name: a project named Outage downloads as
			// "Scheduler Export - Outage.xls".
			String filename = "Scheduler Export - " + getSchedule().getProjectName() + ".xls";
			response.setHeader("Content-Disposition", "attachment; filename=" + filename);
			OutputStream os = response.getOutputStream();

			try {
				// The export gets schedule.clone(), not the live schedule object. If cloning is
				// not supported, the stack trace is printed and the response is flushed with
				// headers but no body.
				MaxExcelExport export = new MaxExcelExport(getSchedule().clone(), exportConfiguration);
				export.export(os);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			os.flush();
		}
	}

	@MXEvent(value = "async_load_gantt_pages", produces = "text/json")
	public synchronized JSONObject async_load_gantt_pages(WebClientSession sess) throws Exception {
		String data = sess.getRequest().getParameter("Data");
		data = HTML.decode(data);
		if (Log.isDebug()) {
			Log.debug("[{}]Handling TreeGrid Load Root Pages: {}", creator.getId(), data);
		}
		Schedule schedule = getSchedule();
		// Configuration sent with the request is applied before serializing. A failure is logged
		// and the pages are still built from the previous configuration.
		if (!StringUtility.isEmpty(data)) {
			try {
				schedule.applyConfigurationChange((JSONObject) JSONObject.parse(data));
			} catch (Throwable t) {
				Log.error("Failed to Apply Configuration from TreeGrid UI", t);
			}
		}
		return modelSerializer.serializeRootPages(schedule);
	}

	@MXEvent(value = "async_load_gantt_page", produces = "text/json")
	public synchronized JSONObject async_load_gantt_page(WebClientSession sess) throws Exception {
		String data = sess.getRequest().getParameter("Data");
		data = HTML.decode(data);
		if (Log.isDebug()) {
			Log.debug("[{}]Handling TreeGrid Load Page: {}", creator.getId(), data);
		}
		boolean loadingPage = true;
		int page = 1;
		String id = null;
		if (!StringUtility.isEmpty(data)) {
			try {
				JSONObject jo = (JSONObject) JSONObject.parse(data);
				DataBuilder query = new DataBuilder(jo);
				JSONArray body = query.Body();
				id = String.valueOf(((JSONObject) body.get(0)).get("id"));
				try {
					page = Integer.parseInt(id);
				} catch (Exception e) {
					loadingPage = false;
				}
			} catch (Throwable t) {
				Log.debug("Failed to parse PAGE info from the TreeGrid Request Configuration", t);
			}
		}

		Schedule schedule = getSchedule();

		JSONObject result;
		if (loadingPage) {
			result = modelSerializer.serializePage(schedule, page);
		} else {
			// Once _expandToLevel has stored a level, every later child load passes it, so the
			// children come back expanded to that level until another level is chosen.
			if(selectedLevel > -1){
				result = modelSerializer.serializeChildren(schedule, id,selectedLevel);
			}else{
                result = modelSerializer.serializeChildren(schedule, id);
			}
		}
		return result;
	}

	@Override
	@MXEvent("async_get_tooltip_for_date")
	public DynamicTooltip getTooltipForDate(WebClientSession sess, @MXEventParam("projectid") String projectid, @MXEventParam("col") String col, @MXEventParam("id") String id, @MXEventParam("date") long date) throws MXException, RemoteException, InterruptedException, ExecutionException {
		Schedule schedule = getSchedule();
		return getTooltipForDateInSchedule(schedule, schedule.getProperties(), date);
	}

	@Override
	@MXEvent(value = "async_upload_changes", produces = "text/json")
	public ReplyBuilder async_upload_changes(WebClientSession sess) {
		ReplyBuilder reply = new ReplyBuilder();

		String data = sess.getRequest().getParameter("Data");
		data = HTML.decode(data);

		if (Log.isDebug()) {
			Log.debug("[{}]Handling TreeGrid Changes: {}", creator.getId(), data);
		}
		try {

			System.out.println("Data Received: " + data);

			Schedule schedule = getSchedule();

			JSONObject jo = (JSONObject) JSONObject.parse(data);
			JSONArray changes = (JSONArray) jo.get("Changes");
			List<String> parents = new ArrayList<>();
			List<String> changedActivitiesIDs = new ArrayList<>();

			// If the change carries dependency information then we
			// skip invalidating the TreeGrid Cache as we need to retain the
			// current Paging model
			boolean skipCacheInvalidation = false;

			if ((changes != null) && (changes.size() > 0)) {
				boolean changed = false;
				// Changes are walked from the last element to the first.
				for (int i = changes.size() - 1; i >= 0; i--) {
					JSONObject change = (JSONObject) changes.get(i);

					// This flag is reassigned for every change, so the value that counts is the
					// one from index 0, the last change visited.
					skipCacheInvalidation = change.containsKey("_TG_DESENDANTS") || change.containsKey("_TG_DESENDANTS_EnforceLeadLag");

					// A change holding at most two keys, both of them id and Changed, carries no
					// field values and is skipped.
					if ((change.size() <= 2) && (change.get("id") != null) && (change.get("Changed") != null)) {
						Log.debug("Skipping Empty Change: {}", change);

					} else if (((change.get("Changed") != null) || (change.get("Deleted") != null) || (change.get("Added") != null)) && change.get("RUN") == null) {
						this.processChange(change, sess, reply);
						changed = true;
						String id = (String) change.get("id");
						if (id != null) {

							changedActivitiesIDs.add(id);

							// A row with Count > 0 has children, so its ID is kept for the child
							// refresh done after saving.
							Activity activity = (Activity) schedule.getPagingManager().getItemById(id);
							if (activity != null) {
								if (activity.getInt("Count") > 0) {
									// parent change
									parents.add(activity.getID());
								}
							}
						}
					}
				}
				if (changed) {
					// Constraints are saved before activities. The paging cache is dropped unless
					// the batch carried dependency data, which keeps the client's current paging.
					schedule.saveChangedConstraints();
					schedule.saveChangedActivities();
					if (!skipCacheInvalidation) {
						schedule.getPagingManager().invalidate();	
					}					

					// for an parent changed apply those into the reply..
					for (String parentID : parents) {
						DataBuilder dataBuilder = (DataBuilder) modelSerializer.serializeChildren(schedule, parentID);
						DataRow dataRow = (dataBuilder != null) && (dataBuilder.Body() != null) && (!dataBuilder.Body().isEmpty()) ? (DataRow) dataBuilder.Body().get(0) : null;
						JSONArray children = dataRow != null ? (JSONArray) dataRow.get("Items") : null;
						if (children != null) {
							for (int i = 0; i < children.size(); i++) {
								JSONObject child = (JSONObject) children.get(i);
								String childID = (String) child.get("id");
								Number count = (Number) child.get("Count");
								if (childID != null && !changedActivitiesIDs.contains(childID)) {
									// send back the child's times and duration
									JSONObject newChild = new JSONObject();
									newChild.put("id", childID);
									if (count != null && count.intValue() > 0) {
										newChild.put("Expanded", 1);
									}
									newChild.put("startTime", child.get("startTime"));
									newChild.put("endTime", child.get("endTime"));
									newChild.put("MXDURATION", child.get("MXDURATION"));
									reply.Changes().add(newChild);
								}
							}
						}
					}
				}
			}

		} catch (Throwable e) {
			// Any failure becomes an error reply. Changes processed before the failure are not
			// rolled back here.
			populateErrorReply(reply, e);
		}

		if (Log.isDebug()) {
			Log.debug("[{}]Change Response : {}", creator.getId(), reply);
		}
		return reply;
	}

	/**
	 * CPMALL command issued from the press of the toolbar
	 */
	@MXEvent("_cpmall")
	public JSONObject _cpmall(WebClientSession sess, String ids, String values) throws Exception {
		Log.debug("Handling Server side CPMALL Event");

		try {

			boolean result = ConstraintUtil.performCPMALL(getSchedule(), this, app.getAppBean());
			Log.debug("Finished CPM All");
			getSchedule().saveChangedActivities();
			getSchedule().getPagingManager().clearCachedData(); // invalidate
																// the current
																// model!
			ReplyBuilder cpmResult = ReplyBuilder.OK_RELOAD_MODEL_INSTANCE_READONLY;
			cpmResult.setValue("HasCritical", result);
			return cpmResult;

		} catch (Throwable t) {
			Log.error("CPM ALL FAILED", t);
			return ReplyBuilder.newErrorReply(t.getMessage());
		}
	}

	/**
	 * CPMSELECTED (selected rows) command issued from the press of the toolbar
	 */
	@MXEvent("_cpmselected")
	public JSONObject _cpmselected(WebClientSession sess, @MXEventParam("ids") String ids, String values) throws Exception {
		ReplyBuilder builder = new ReplyBuilder();
		Log.debug("Handling Server side CPMSELECTED Event with Selected {}", ids);
		TreeGridUtil.ITGSerializationHelper helper = new MXSerializationHelper(sess.getUserInfo());
		IMXActivity[] modified = ConstraintUtil.performCPMSelected(getSchedule(), this, Arrays.asList(ids.split("\\s*,\\s*")), app.getAppBean());
		getSchedule().saveChangedActivities();

		if (modified != null) {
			for (IMXActivity act : modified) {
				LargeGanttUtil.encodeFields(act, new String[] { "startTime", "endTime", "_UNCOMMITTED", "MXDURATION" }, getSchedule(), builder, helper);
			}
		}
		Log.debug("CPMSELECTED Event Completed with Selected {}", ids);
		return builder;
	}

	/**
	 * CPM Create Links, issued from the press of the toolbar
	 */
	@MXEvent("_cpmcreatelinks")
	public JSONObject _cpmcreatelinks(WebClientSession sess, @MXEventParam("ids") String ids, String values) throws Exception {
		Log.debug("Handling Server side CPM Create Links Event for {}", ids);

		try {
			ReplyBuilder builder = new ReplyBuilder();

			Log.debug("Creating Links...");
			ConstraintUtil.createLinkedConstraints(getSchedule(), this, Arrays.asList(ids.split("\\s*,\\s*")), getCurrentProjectId());

			Log.debug("Performing CPM...");
			IMXActivity[] modified = ConstraintUtil.performCPMSelected(getSchedule(), this, Arrays.asList(ids.split("\\s*,\\s*")), app.getAppBean());

			TreeGridUtil.ITGSerializationHelper helper = new MXSerializationHelper(sess.getUserInfo());
			if (modified != null) {
				for (IMXActivity act : modified) {
					LargeGanttUtil.encodeFields(act, new String[] { "startTime", "endTime", "_TG_DESENDANTS" }, getSchedule(), builder, helper);
				}
			}
			getOptions();
			getSchedule().saveChangedActivities();
			getSchedule().saveChangedConstraints();

			Log.debug("Finished CPM CREATE");
			return builder;

		} catch (Throwable t) {
			Log.error("CPM CREATE FAILED", t);
			return ReplyBuilder.newErrorReply("CPM CREATE Failed", t);
		}
	}

	/**
	 * CPM filter, issued from the press of the toolbar
	 */
	@MXEvent("_cpmfilter")
	public JSONObject _cpmfilter(WebClientSession sess, @MXEventParam("filteredByCriticalPath") boolean filteredByCriticalPath) throws Exception {
		Log.debug("Handling Server side CPM Filter Event");

		ReplyBuilder builder = new ReplyBuilder();
		TreeGridUtil.ITGSerializationHelper helper = new MXSerializationHelper(sess.getUserInfo());
		try {
			// FOR EACH ACTIVITY in the Schedule inspect its critical below
			Schedule schedule = getSchedule();

			MaxActivityModelProcessor modelProcessor = new MaxActivityModelProcessor(schedule);
			Iterator<IMXActivity> iterator = modelProcessor.activityPreorderIterator();

			while (iterator.hasNext()) {
				boolean modifiedActivity = false;
				IMXActivity activity = iterator.next();

				boolean hasChildrenInCriticalPath = false;
				Iterator<IMXActivity> childrenIterator  = modelProcessor.activityPreorderIterator(activity);
				
				while (childrenIterator.hasNext()) {
						IMXActivity child = childrenIterator.next();
						
						// A missing CRITICAL counts as critical. So a non-critical parent with one
						// child whose CRITICAL is true or unset stays visible.
						if(child.getProperty("CRITICAL") == null || child.getBoolean("CRITICAL")) {
							hasChildrenInCriticalPath = true;
							break;
						}
				}
				
				if (filteredByCriticalPath) {
					if(activity.getProperty("CRITICAL") != null && !activity.getBoolean("CRITICAL")) {
						if(!hasChildrenInCriticalPath){
							activity.setProperty("Visible", 0);
							modifiedActivity = true;
						}
					}
				} else {							 
					// turn on all the VISIBLE flags to TRUE
					activity.setProperty("Visible", 1);
					modifiedActivity = true;

				}
				if (modifiedActivity) {
					LargeGanttUtil.encodeFields(activity, new String[] { "Visible" }, getSchedule(), builder, helper);
				}
				
			} 

			Log.debug("Finished CPM Filter");
			return builder;

		} catch (Throwable t) {
			Log.error("CPM ALL FAILED", t);
			return ReplyBuilder.newErrorReply("CPM Failed", t);
		}
	}
	
	
	@MXEvent("_discardRefreshSelected")
	public JSONObject _discardRefreshSelected(WebClientSession sess, @MXEventParam("ids") String ids) throws Exception {

		SKDAppService skdService = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		ReplyBuilder builder = new ReplyBuilder();

		Log.debug("Handling Server side Discard and Refresh Selected event with selected {}", ids);
		TreeGridUtil.ITGSerializationHelper helper = new MXSerializationHelper(sess.getUserInfo());

		Schedule schedule = getSchedule();
		// get the selected activites and store them in the list
		List<IMXActivity> selectedActivities = new ArrayList<IMXActivity>();
		List<String> selectedIDs = Arrays.asList(ids.split("\\s*,\\s*"));
		for (String id : selectedIDs) {
			IMXActivity activity = GanttUtil.findActivityById(id, schedule);
			selectedActivities.add(activity);
		}

		MboRemote skdProject = (MboRemote) app.getAppBean().getMbo();

		List<IMXActivity> updatedActivities = skdService.refreshSelectedActivities(schedule, getUserInfo(), skdProject, selectedActivities, false);

		for (IMXActivity updatedActivity : updatedActivities) {
			List<String> propertyNameList = new ArrayList<String>(updatedActivity.getPropertyNames());
			propertyNameList.remove("id");
			String[] propertyNames = propertyNameList.toArray(new String[0]);
			LargeGanttUtil.encodeFields(updatedActivity, propertyNames, getSchedule(), builder, helper);
		}

		Log.debug("Discard and Refresh Selected Event completed with selected {}", ids);
		return builder;
	}
	
	
	@MXEvent("_refreshSelected")
	public JSONObject _refreshSelected(WebClientSession sess, @MXEventParam("ids") String ids) throws Exception {

		SKDAppService skdService = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		ReplyBuilder builder = new ReplyBuilder();

		Log.debug("Handling Server side Refresh Selected event with selected {}", ids);
		TreeGridUtil.ITGSerializationHelper helper = new MXSerializationHelper(sess.getUserInfo());

		Schedule schedule = getSchedule();
		// get the selected activities and store them in the list
		List<IMXActivity> selectedActivities = new ArrayList<IMXActivity>();
		List<String> selectedIDs = Arrays.asList(ids.split("\\s*,\\s*"));
		for (String id : selectedIDs) {
			IMXActivity activity = GanttUtil.findActivityById(id, schedule);
			selectedActivities.add(activity);
		}

		MboRemote skdProject = (MboRemote) app.getAppBean().getMbo();

		List<IMXActivity> updatedActivities = skdService.refreshSelectedActivities(schedule, getUserInfo(), skdProject, selectedActivities, true);

		for (IMXActivity updatedActivity : updatedActivities) {
			List<String> propertyNameList = new ArrayList<String>(updatedActivity.getPropertyNames());
			propertyNameList.remove("id");
			String[] propertyNames = propertyNameList.toArray(new String[0]);
			LargeGanttUtil.encodeFields(updatedActivity, propertyNames, getSchedule(), builder, helper);
		}

		Log.debug("Refresh Selected Event completed with selected {}", ids);
		return builder;
	}
	
	/**
	 * Stores the level that the children of selected nodes are expanded to when they are loaded.
	 */

	@MXEvent(EXPAND_TO_LEVEL_ACTION)
	public JSONObject _expandToLevel(WebClientSession sess, @MXEventParam("level") Integer level) throws Exception{
		Log.debug("Handling Server side Expand To Level Event with Selected {}",id);
		selectedLevel = level;
		Log.debug("Expand To Level Event Completed with Selected {}",id);		
		return ReplyBuilder.OK_INSTANCE_READONLY;
	}

	/**
	 * Returns without touching the reply when the change, its id or its activity in the paging
	 * manager is missing. Otherwise, with a Changed key, times and other fields are applied. In
	 * every case that reaches the activity, the INFO row is refreshed and the activity is merged
	 * into the schedule.
	 */
	public void processChange(JSONObject change, WebClientSession sess, ReplyBuilder reply) throws Exception {

		if (change == null) {
			return;
		}

		String id = (String) change.get("id");
		if (id == null) {
			return;
		}

		Schedule schedule = getSchedule(); // todo we should not get this every
											// time may need to cache?

		Activity activity = (Activity) schedule.getPagingManager().getItemById(id);
		if (activity == null) {
			return;
		}

		if (change.get("Changed") != null) {
			// process the change

			int timesupdated = 0;
			// A result of -1 means the times could not be applied. The activity's current times
			// are then sent back so the client row reverts, and the status, constraint and range
			// updates below are skipped.
			if ((timesupdated = updateStartEndTimes(schedule, change, sess, activity)) == -1) {
				reply.addChange(GanttUtil.getTreeGridID(activity.getId()), "startTime", Long.valueOf(GanttUtil.toTreeGridDate(activity.getStartTime(),getTimeZone())));
				reply.addChange(GanttUtil.getTreeGridID(activity.getId()), "endTime", Long.valueOf(GanttUtil.toTreeGridDate(activity.getEndTime(),getTimeZone())));
			} else {
				if (timesupdated > 0) {
					// Times are sent in the TreeGrid date form for the view's time zone. The
					// formatted MXDURATION goes only to rows that have an _OBJECTNAME.
					reply.addChange(GanttUtil.getTreeGridID(activity.getId()), "startTime",	Long.valueOf(GanttUtil.toTreeGridDate(activity.getStartTime(), getTimeZone())));
					reply.addChange(GanttUtil.getTreeGridID(activity.getId()), "endTime",	Long.valueOf(GanttUtil.toTreeGridDate(activity.getEndTime(),getTimeZone())));
					
					if(activity.getProperty("_OBJECTNAME") != null) {
					  Double duration = activity.getDouble("MXDURATION");
					  String formattedDuration = MXFormat.doubleToDuration(duration);
					  
					  reply.addChange(GanttUtil.getTreeGridID(activity.getID()), "MXDURATION", formattedDuration);					  
					} 
				  
					
					reply.addChange(GanttUtil.getTreeGridID(activity.getId()), "Expanded", Integer.valueOf(1));		 				  
					
				}

				// STATUS and _INTERNALSTATUS change only when the change carries a non-empty
				// string for them.
				updateStringProperty("STATUS", change, activity);
				updateStringProperty("_INTERNALSTATUS", change, activity);
				updateIntProperty("PCPHYS", change, activity);
				
				/*
				 * If we are performing a set CPM link event then update the
				 * dependencies of the activity
				 */
				if (change.containsKey("_TG_DESENDANTS")) {
					updateConstraints((String) change.get("_TG_DESENDANTS"), activity, schedule, reply, false);
				} else if (change.containsKey("_TG_DESENDANTS_EnforceLeadLag")) {
					String descendants = (String) change.get("_TG_DESENDANTS_EnforceLeadLag");
					// Only the text before the first '|' is used, so "A1|x" becomes "A1".
					// forceUpdate=true then reprocesses every listed dependency as modified.
					descendants = descendants.split("\\|")[0];
					updateConstraints(descendants, activity, schedule, reply, true);
				}

				// update the actual start end if needbe
				DateRange r = new DateRange(schedule.getActualStartEnd());
				r.ensureRange(activity.getTimeInterval());
				schedule.getActualStartEnd().set((Range) r);
			}
		}

		// A separate INFO change row carries the refreshed info-row text built from the schedule
		// and the current UI options.
		JSONObject info = reply.addChange("INFO");
		info.put("INFO", GanttUtil.getInfoRowText(schedule, getUIOptions()));

		// merge the activity into the schedule
		schedule.mergeChangedActivity(activity);
	}

	/**
	 * Returns -1 on any failure, 0 when neither startTime nor endTime was sent, and otherwise 3.
	 * When only one date arrives, the blocks below fill in the other from the old times and then
	 * the final block runs, so the values 1 and 2 are overwritten.
	 */
	public int updateStartEndTimes(Schedule schedule, JSONObject change, WebClientSession sess, Activity activity) throws Exception {
		// update the value in the IMXActivity!s

		try {
			int updated = 0;
			Date st = getDate(change, "startTime");
			Date et = getDate(change, "endTime");
			
						
			      Date oldStartTime = activity.getStartTime();
				  Date oldEndTime = activity.getEndTime();
				  
				  double previousDuration = DateTimeUtility.durationBetweenTwoDates(oldStartTime, oldEndTime);
				  
				  // Zero-length activities stay zero-length: if only a new start arrives and the
				  // old start and end were equal, the end is moved to the same instant.
				  if(et == null && st != null && previousDuration == 0.0) {				  
					  et = st;
								  
				  } 
			
			if ((st == null) && (et != null)) {
				// end changed only, set end
				activity.setEndTime(et);
				st = oldStartTime;
				updated = 1;
			}

			if ((st != null) && (et == null)) {
				// START CHANGED ONLY SET START ...
				activity.setStartTime(st);
				et = oldEndTime;
				updated = 2;
			}

			if ((st != null) && (et != null)) {
				// Duration is recomputed for every activity except one whose id is exactly
				// "WORKORDER".
				if (!activity.getId().equals("WORKORDER")) {
					  updateDuration(schedule, oldStartTime, oldEndTime,   st, et, activity);					  
				}
				  
				 
				// update the start and end
				st = DateUtility.getDate(st, clientSession.getTimeZone(), TimeZone.getDefault());
				et = DateUtility.getDate(et, clientSession.getTimeZone(), TimeZone.getDefault());
					
				activity.setTimeInterval(st, et);

				Log.debug("Updated Date Interval Property for {} with Start '{}' and End '{}'", activity.getId(), st, et);
				updated = 3;
			}
						
			// For parents, the shift from the old start to the new start is kept as
			// _STARTTIME_DIFF.
			if(activity.getLong("Count")> 0){
				Double timeDiff = DateTimeUtility.durationBetweenTwoDates(oldStartTime, st); 
				activity.setProperty("_STARTTIME_DIFF", timeDiff);
				
			}
			
			if(updated > 0){
				// Any applied change marks the activity _UNCOMMITTED.
				activity.setProperty("_UNCOMMITTED", 1);
			}			
			
			return updated;	

		} catch (Throwable t) {
			// The caller answers -1 by sending the activity's current start and end back to the
			// client.
			Log.error("Failed to update start and end times from treegrid, will send back alternate orginal times", t);
			return -1;
		}
	}

	
	/**
	 * Recomputes MXDURATION from the new interval. Non-working time is subtracted in some cases,
	 * and for parents the non-working time of qualifying children is added back. Nothing happens
	 * unless both old times are set.
	 */
	public void updateDuration(Schedule schedule, Date oldStartTime, Date oldEndTime,  
										Date newStartTime, Date newEndTime,Activity activity ) throws Exception {	
		
		if(oldStartTime != null && oldEndTime != null) {
											
			  UserInfo userInfo = getUserInfo();						  
			  SKDActivityDuration skdActivityDuration = new SKDActivityDuration(userInfo, schedule);						   
			  boolean isActivityInterruptible = false;
			  boolean isParentActivity = (activity.getLong("Count") > 0) ? true : false;			  
			  boolean durationIncludeNonWorkingTime = true;			  
			  // Non-working time counts toward duration unless the
			  // skd.duration.includeNonWorkingTime property is present and false.
			  String propertyValue = getMXSession().getProperty("skd.duration.includeNonWorkingTime");
				if (propertyValue != null) {
					durationIncludeNonWorkingTime = MXPropertyUtil.getBoolean(propertyValue);
				}		
				isActivityInterruptible = activity.getBoolean("_INTERRUPTIBLE");
			  
			  String intshift = (String)activity.getProperty("INTSHIFT");
			  double oldDuration = (Double) activity.getProperty("MXDURATION");
			  IlvDuration activityDuration = new IlvTimeInterval(newStartTime, newEndTime).getDuration();		 
			  double durationInDouble = 0.0;	  
			  durationInDouble  = GanttUtil.IlvDurationToDouble(activityDuration, userInfo);
			  
			 double nwTime  = 0.0;		
			 
			       // Non-working hours are subtracted for an interruptible leaf, for any
			       // interruptible activity when non-working time is excluded, and for a
			       // non-interruptible parent when it is excluded. A non-empty INTSHIFT selects
			       // that shift's calendar. Example: a 48-hour interruptible leaf with 16
			       // non-working hours gives 32.
			       if((isActivityInterruptible && (!isParentActivity)) ||
						  (isActivityInterruptible && (!durationIncludeNonWorkingTime)) ||
						  ((!isActivityInterruptible) && (isParentActivity)&& (!durationIncludeNonWorkingTime))){							  
								if((intshift !=null) && (!intshift.equals(""))){		                                           
		                                   nwTime = skdActivityDuration.getNonWorkingHoursBetweenStartAndEndDatesForShift(intshift, newStartTime, newEndTime);
		                            }
									else{					
									   nwTime = skdActivityDuration.getNonWorkingHoursBetweenStartAndEndDates(newStartTime , newEndTime);			
				                     }
		                         durationInDouble = durationInDouble - nwTime;						  
						  }			 
	            			  
		  
		// Each non-interruptible child whose start falls on a working date adds its own
		// non-working hours, using its shift when INTSHIFT is set. Children come from the paging
		// manager.
		if(isParentActivity){
			double childrenNonWorkingDuration=0.0;
			JSONArray children = schedule.getPagingManager().getChildren(activity, false);
			for (Object child : children) {
				Activity childAct = (Activity) child;
				String childIntshift = childAct.getString("INTSHIFT");				
				if((!childAct.getBoolean("_INTERRUPTIBLE")) && (skdActivityDuration.isWorkingDate(childAct.getStartTime()))){
					   if((childIntshift !=null) && (!childIntshift.equals(""))){
		                 childrenNonWorkingDuration = childrenNonWorkingDuration + skdActivityDuration.getNonWorkingHoursBetweenStartAndEndDatesForShift(childIntshift, childAct.getStartTime(), childAct.getEndTime());
		                }
						else{							
							 childrenNonWorkingDuration = childrenNonWorkingDuration + skdActivityDuration.getNonWorkingHoursBetweenStartAndEndDates(childAct.getStartTime() , childAct.getEndTime());							
		                 }					        
				}
			}
			
			durationInDouble = durationInDouble + childrenNonWorkingDuration;
			
		}
		
		// If subtraction drives the value below zero, the raw span of the new interval is used
		// instead.
		if(durationInDouble < 0.0){
			durationInDouble  = GanttUtil.IlvDurationToDouble(activityDuration, userInfo);
			
		}
			  
		  if(oldDuration != durationInDouble){
			  // The factor 3.6E06 converts hours to milliseconds. MXDURATION is written only when
			  // the new value differs from the stored one.
			  activityDuration = new IlvDuration(Math.abs((long) (durationInDouble * 3.6E06))); 
			  activity.setProperty("MXDURATION", new Double(durationInDouble));
		  }
		  
		 
	  }
	}
	
	@Override
	protected Date getDate(JSONObject o, String prop) {
		Date result = null;
		if (o.containsKey(prop)) {
			Object oet = o.get(prop);
			long val = 0;
			if (oet instanceof Number) {
				val = ((Number) oet).longValue();
			} else {
				if ((oet != null) && (oet.toString().trim().length() > 0)) {
					// Dates normally arrive as milliseconds, but a value typed
					// into an empty cell arrives as a MM/dd/yyyy string,
					// optionally followed by HH:mm
					boolean inDateFormat = oet.toString().contains("/") && !oet.toString().contains(":");
					boolean inDateTimeFormat = oet.toString().contains("/") && oet.toString().contains(":");

					if (inDateFormat || inDateTimeFormat) {
						try {
							String dateMask;
							if (inDateTimeFormat) {
								dateMask = "MM/dd/yyyy HH:mm";
							} else {
								dateMask = "MM/dd/yyyy";
							}
							Date value = DateTimeUtility.parseDate(dateMask, oet.toString());
							val = value.getTime();
						} catch (Throwable t) {
							// val stays 0 and is rejected below
						}
					} else {
						val = Double.valueOf(oet.toString()).longValue();
					}
				}
			}

			if (val <= 0) {
				Log.warn("Invalid Date From TreeGrid {}", oet);
				throw new RuntimeException("Invalid Date From TreeGrid " + oet);
			}
			result = new Date(val);
		}
		return result;
	}

	/**
	 * Absent, null or empty values leave the property unchanged, so a blank cell cannot clear it.
	 */
	protected void updateStringProperty(String prop, JSONObject obj, Activity act) {
		if (obj.containsKey(prop)) {
			String val = (String) obj.get(prop);
			if ((val != null) && (val.length() > 0)) {
				act.put(prop, val);
				Log.debug("Updated String Property for {} '{}' with '{}'", act.getId(), prop, val);
			}
		}
	}

	// TODO THIS SHOULD BECOME AN EVENT!
	public ReplyBuilder _DELETECONSTRAINTS(WebClientSession session, String value, String valueList, JSONObject selection) throws IOException, MXException, InterruptedException, ExecutionException {
		ReplyBuilder builder = new ReplyBuilder();
		Schedule model = getSchedule();
		Log.debug("Deleting Constraints for ", selection);
		List<Activity> selectedActivities = LargeGanttUtil.resolveSelectedActivitiesById(model, (JSONArray) selection.get("activities"));
		List<Constraint> selectedConstraints = new ArrayList<Constraint>();
		if (!selectedActivities.isEmpty()) {

			for (Activity act : selectedActivities) {
				for (Constraint c : act.getFromConstraints()) {
					if (!selectedConstraints.contains(c)) {
						selectedConstraints.add(c);
					}
				}
				for (Constraint c : act.getToConstraints()) {
					if (!selectedConstraints.contains(c)) {
						selectedConstraints.add(c);
					}
				}
			}

			List<IMXActivity> affected = new ArrayList<IMXActivity>();
			for (Constraint c : selectedConstraints) {
				if (!affected.contains(c.getFromActivity())) {
					affected.add(c.getFromActivity());
				}
				if (!affected.contains(c.getToActivity())) {
					affected.add(c.getToActivity());
				}
				try {
					// Marked CONSTRAINTREMOVED and merged before remove(), so the save below still
					// sees it. A failure only logs at debug level and the loop moves on.
					c.put("OPERATION", "CONSTRAINTREMOVED");
					model.mergeChangedConstraint(c);
					c.remove();
				} catch (Throwable t) {
					// should not need to log this, as we could be working with the same activity set
					Log.debug("Constaint: {} has likely alreay been removed", c);
				}
			}

			if (affected.size() > 0) {
				Schedule schedule = getSchedule();
				schedule.saveChangedConstraints();
				schedule.saveChangedActivities();
				for (IMXActivity a : affected) {
					JSONObject o = builder.addChange(a.getID());
					String des = a.getString("_TG_DESENDANTS");
					if (des == null) {
						des = "";
					}
					o.put("_TG_DESENDANTS", des);
				}
			}
		}
		return builder;
	}

	/**
	 * A CPM link will contain one single additional from link, if its missing then it needs to be deleted, if its there for an existing link, then that value should be applied in the constraint.
	 */
	protected void updateConstraints(String treeGridDescendents, Activity from, Schedule schedule, ReplyBuilder reply, boolean forceUpdate) throws RemoteException, MXException, IOException {
		List<Dependency> newDeps = Dependency.parseAll(treeGridDescendents);
		String currentCPM = (String) from.get("_TG_DESENDANTS");
		List<Dependency> oldDeps = Dependency.parseAll(currentCPM);

		// delete
		processDeletedConstraints(ConstraintUtil.getDeletedDependencies(oldDeps, newDeps), from, schedule);

		// insert
		processInsertedConstraints(ConstraintUtil.getInsertedDependencies(oldDeps, newDeps), from, schedule);

		// modified
		List<Dependency> modifiedDependencies;

		if (forceUpdate) {
			modifiedDependencies = newDeps;
		} else {
			modifiedDependencies = ConstraintUtil.getModifiedDependencies(oldDeps, newDeps);
		}

		processModifiedConstraints(modifiedDependencies, from, schedule);

		// update the from dependencies.. as it will be used on subsequent
		// calls..
		from.put("_TG_DESENDANTS", treeGridDescendents);
	}

	/**
	 * Rows that cannot be found are skipped. For a valid pair with an existing constraint, the
	 * type is changed only if it differs, and LEADLAGHOURS is always rewritten from the
	 * dependency's lag before the constraint is merged as CONSTRAINTCHANGED.
	 */
	private void processModifiedConstraints(List<Dependency> modifiedDeps, Activity from, Schedule schedule) throws RemoteException, MXException, IOException {
		if (modifiedDeps.size() == 0) {
			return;
		}

		for (Dependency dep : modifiedDeps) {
			Activity to = (Activity) schedule.getPagingManager().getItemById(dep.getRow());
			if (to == null) {
				// can not find the Activity and the ID we can not find the
				// change, so we can not respond to any VALIDE client call
				// we should never really land in here
				Log.debug("MODIFIED: Failed to find Dependency Row for {}", dep);
				continue;
			}

			if (LargeGanttUtil.isValid(from, to, getUserInfo())) {
				IlvConstraintType type = ConstraintUtil.getConstraintType(dep);
				Constraint constraint = LargeGanttUtil.findConstraintFor(from, to);
				if (constraint == null) {
					Log.debug("Attempting to modify a Constraint that does not exist {}", dep);
				} else {
					Log.debug("Modifying Constraint for {}", dep);
					if (!type.equals(constraint.getType())) {
						constraint.setType(type);
					}
					constraint.put("LEADLAGHOURS", ConstraintUtil.parseLeadLagHrs(dep.getLag()));
					constraint.put("OPERATION", "CONSTRAINTCHANGED");
					schedule.mergeChangedConstraint(constraint);
				}
			} else {
				// just log this for now as could be changing a link on invalid situation
				Log.debug("Attempting to modify a Constraint that is not Valid {}", dep);
			}
		}
	}

	/**
	 * Unlike insert and modify, deletion does not check LargeGanttUtil.isValid. A dependency with
	 * no matching constraint only logs at debug level.
	 */
	private void processDeletedConstraints(List<Dependency> deletedDeps, Activity from, Schedule schedule) throws RemoteException, MXException, IOException {
		if (deletedDeps.size() == 0) {
			return;
		}
		for (Dependency dep : deletedDeps) {
			Activity to = (Activity) schedule.getPagingManager().getItemById(dep.getRow());
			if (to == null) {
				// can not find the Activity and the ID we can not find the
				// change, so we can not respond to any VALIDE client call
				// we should never really land in here
				Log.debug("DELETED: Failed to find Dependency Row for {}", dep);
				continue;
			}
			Constraint constraint = LargeGanttUtil.findConstraintFor(from, to);
			if (constraint == null) {
				// a client may try to delete a constraint that has already been removed
				Log.debug("Attempting to delete Constraint for {} but it does not exist", dep);
			} else {
				Log.debug("Deleting Constraint for {}", dep);
				constraint.put("OPERATION", "CONSTRAINTREMOVED");
				schedule.mergeChangedConstraint(constraint);
				constraint.remove();
			}
		}
	}

	/**
	 * A constraint is built only for a valid pair that has none yet. It is flagged
	 * CONSTRAINTINSERTED and _NEWCONSTRAINT and merged; an existing constraint is left as it is.
	 */
	private void processInsertedConstraints(List<Dependency> newDeps, Activity from, Schedule schedule) throws RemoteException, MXException, IOException {
		if (newDeps.size() == 0) {
			return;
		}
		ConstraintBuilder builder = new ConstraintBuilder(MXServer.getMXServer());

		for (Dependency dep : newDeps) {
			Activity to = (Activity) schedule.getPagingManager().getItemById(dep.getRow());
			if (to == null) {
				// can not find the Activity and the ID we can not find the
				// change, so we can not respond to any VALIDE client call
				// we should never really land in here!
				Log.debug("INSERT: Failed to find Dependency Row for {}", dep);
				continue;
			}

			if (LargeGanttUtil.isValid(from, to, getUserInfo())) {
				IlvConstraintType type = ConstraintUtil.getConstraintType(dep);
				Constraint constraint = LargeGanttUtil.findConstraintFor(from, to);
				if (constraint == null) {
					// new constraint
					Log.debug("Creating new Constrain for {}", dep);
					constraint = builder.build(from, to, type);
					constraint.put("OPERATION", "CONSTRAINTINSERTED");
					constraint.put("_NEWCONSTRAINT", Boolean.TRUE);
					schedule.mergeChangedConstraint(constraint);
				} else {
					// fyi constraint already exists!
					Log.debug("Updating Existing Constraint", constraint);
				}

			} else {
				Log.debug("Invalid Constrain for {}", dep);
			}
		}

	}

	@Override
	protected TMenu getContextMenuFor(TMenu menu, UserInfo userInfo, String projectId, String propName, String propValue, String[] ids) throws Exception {

		PerfTimer timer = PerfTimer.create("SchedulerMaxWorkView.getContextMenuFor(): project: " + projectId + "; col: " + propName);

		Schedule schedule = getSchedule();

		timer.tick();

		GanttConfig ganttConfig = schedule.getGanttConfig();
		IMXActivityPropertyInfo actproptinfo = ganttConfig.getActivityPropertyInfo(propName);

		timer.tick();

		if (actproptinfo == null) {
			Log.warn("getContextMenuFor(): No Menu for Project: {}, AppName: {}, Column: {}", projectId, getAppName(), propName);
		}
		if ("dependency".equals(propName)) {
			Log.debug("Adding Dependency Menu Items for {}", propValue);
			addActionMenuItems(menu, ids, schedule, actproptinfo, projectId, propName, propValue, "AD");
		} else if ("multiple-dependency".equals(propName)) {
			Log.debug("Adding Dependency Menu Items for {}", propValue);
			addActionMenuItems(menu, ids, schedule, actproptinfo, projectId, propName, propValue, "MD");
		} else {
			if (actproptinfo != null) {
				if (propValue == null) {
					propValue = "";
				}
				addActionMenuItems(menu, ids, schedule, actproptinfo, projectId, propName, propValue, "A");
			}
			if ("G".equalsIgnoreCase(propName) || (propName.equals("name"))) {
				addActionMenuItems(menu, ids, schedule, actproptinfo, projectId, propName, propValue, "AG");
			}

		}

		timer.tick();

		return menu;
	}

	@MXEvent(value = "on_handle_context_menu_item", produces = "text/json")
	public Object on_handle_applink_menu_item(WebClientSession sess, @MXEventParam("id") String id, @MXEventParam("value") String action, @MXEventParam("values") String values, @MXEventParam("selection") JSONObject selection) throws MXException, RemoteException {
		try {
			Log.debug("CONTEXT MENU ITEM ACTION: {}; Action: {}; Values; {}; Selection: {}", id, action, values, selection);
			Object reply = null;

			Object[] params = new Object[] { sess, id, values };
			String actionMethod = action;
			Class[] paramTypes = new Class[] { WebClientSession.class, String.class, String.class };

			try {
				reply = callBeanMethod(actionMethod, paramTypes, params);
			} catch (NoSuchMethodException nsme) {
				Log.debug("No Method for: {}, will try same method with different args", actionMethod);
				params = new Object[] { sess, id, values, selection };
				paramTypes = new Class[] { WebClientSession.class, String.class, String.class, JSONObject.class };
				reply = callBeanMethod(actionMethod, paramTypes, params);
			}

			return reply;

		} catch (Throwable t) {
			return ReplyBuilder.newErrorReply("Failed to process event action " + action, t);
		}
	}

	/**
	 * Adds SKDACTIVITY actions for the frame, then app links when a single row is selected. The
	 * first selected id supplies the activity. Snapshot projects and a missing first activity add
	 * nothing, and any exception ends the method silently, keeping the items added so far.
	 */
	public void addActionMenuItems(TMenu popupmenu, String[] selectedactivitys, Schedule schedule, IMXActivityPropertyInfo actproptinfo, String projectId, String propName, String propValue, String frame) throws Exception {

		try {

			MboRemote pro = ((MboRemote) app.getAppBean().getMbo());
			if (pro.getBoolean("snapshot")) {
				//return if it is a snapshot
				return;
			}

			HashMap<String, HashMap<String, SKDActionInfo>> skdactioninfo = schedule.getSkdActionInfo();

			if (skdactioninfo.isEmpty()) {
				Log.warn("Missing SKDACTIONs for Project: {}", projectId);
				return;
			}

			HashMap<String, SKDActionInfo> skdactivityactions = sortSKDAction(skdactioninfo.get("SKDACTIVITY"), frame);

			// Retrieve activity name and objectname
			Activity act = (Activity) schedule.getPagingManager().getItemById(selectedactivitys[0]);
			if (act == null) {
				return;
			}

			if (skdactivityactions.size() == 0) {
				Log.warn("Failed to get ACTIONS for Project: {}, Frame: {}", projectId, frame);
				Log.debug("SKDACTIONINFO: {}", skdactioninfo);
				Log.debug("SKDACTIONS: {}", skdactivityactions.values());
			}

			Iterator actions = skdactivityactions.values().iterator();
			while (actions.hasNext()) {
				SKDActionInfo actionsValue = (SKDActionInfo) actions.next();
				if (actionsValue == null) {
					continue;
				} else if (!app.hasSaveAccess() && !readOnlyRightClickMenus.contains(actionsValue.getActionName())) {
					continue; // don't enable for read only users any other menu than travesal
				} else if (actionsValue.getActionName().equals(EXPAND_TO_LEVEL_ACTION) && act.getLong("Count") == 0) {
					continue; // don't enable for childless nodes
				} else if (!"true".equals(actionsValue.getMultiRec()) && (!"false".equals(actionsValue.getMultiRec()) || selectedactivitys.length != 1)) {
					continue;
				} else if ((actionsValue.getLicense() != null) && !(actionsValue.getLicense().equalsIgnoreCase("")) && !(isLicensePresent(actionsValue.getLicense()))) {
					continue;
				}

				TMenuItem item = popupmenu.newItem(actionsValue.getTitle(), actionsValue.getActionName());
				item.Values.put("eventtargetid", creator.getId());
				item.Values.put("projectid", projectId);
				item.Values.put("activityid", act.getId());
				item.Values.put("skdobjectname", actionsValue.getSKDObjectName());
				item.Values.put("objectname", actionsValue.getObjectName());
				item.Values.put("actionname", actionsValue.getActionName());
				item.Values.put("multirec", actionsValue.getMultiRec());
				item.Values.put("title", actionsValue.getTitle());
				item.Values.put("selectedrows", selectedactivitys.length + "");

				// A single selection gets the dialog name, times and dependency details. A
				// multi-selection prefixes the dialog with "LIST_", so EDIT becomes LIST_EDIT.
				if (selectedactivitys.length == 1) {

					if (!StringUtility.isEmpty(actionsValue.getDialogName())) {
						item.Values.put("dialogname", actionsValue.getDialogName());
					}
					item.Values.put("startTime", new Long(act.getStartTime().getTime()));
					item.Values.put("endTime", new Long(act.getEndTime().getTime()));

					if ("AD".equals(frame)) {
						try {
							addDependencyInfo(item.Values, selectedactivitys[0], propValue, schedule);
						} catch (Throwable t) {
							// not able to resolve the dependency info.. dont throw!
							Log.warn("Failed to resolve dependency info for {} and {}", selectedactivitys, propValue);
						}
					} else if ("MD".equals(frame)) {
						try {
							addMultipleDependencyInfo(item.Values, selectedactivitys[0], propValue, schedule);
						} catch (Throwable t) {
							// not able to resolve the dependency info.. dont throw!
							Log.warn("Failed to resolve dependency info for {} and {}", selectedactivitys, propValue);
						}
					}

				} else {
					if (!StringUtility.isEmpty(actionsValue.getDialogName())) {
						item.Values.put("dialogname", "LIST_" + actionsValue.getDialogName());
					}
				}

				item.Values.put("uniqueid", String.valueOf(act.get("_OBJECTID")));

				List<String> selectionAct = new ArrayList<String>();

				// Lists the _OBJECTIDs of selected rows whose object name matches the first row's,
				// in Arrays.toString form such as "[101, 102]".
				for (int i = 0; i < selectedactivitys.length; i++) {
					Activity act1 = (Activity) schedule.getPagingManager().getItemById(selectedactivitys[i]);
					if (act.getObjectName().equals(act1.get("_OBJECTNAME"))) {
						selectionAct.add(String.valueOf(act1.get("_OBJECTID")));
					}
				}

				item.Values.put("selection", Arrays.toString(selectionAct.toArray()));
				item.Values.put("linkedapp", actionsValue.getActionName());

				// the expand to level action gets a submenu with one entry per level
				if(item.Values.get("actionname") != null) {
					String actionName = (String)item.Values.get("actionname");
					if(actionName.equals(EXPAND_TO_LEVEL_ACTION)){

						createExpandToLevelSubmenu(selectedactivitys, projectId, actionsValue,
								act, item, selectionAct);
					}

				}

			}

			SKDUIInfo skdUIInfo = loadSKDUIInfo();
			// MENU FOR APPLINKS
			if (selectedactivitys.length == 1) {
				try {
					String title;
					HashMap<String, String> linkedApps;

					boolean smartFindLink = false;
					// Links come from the activity's own map for the column. When that map has no
					// entry, the property's app list for the object name is used and the item also
					// carries the column's value and attribute name as linkedvalue and
					// linkedattribute.
					HashMap<String, HashMap<String, String>> linkedAppMap = act.getApplinkMap();

					linkedApps = linkedAppMap.get(propName);

					if (linkedApps == null) {
						linkedApps = actproptinfo.getApplinkAppList(String.valueOf(act.get("_OBJECTNAME")));
						smartFindLink = true;
					}

					title = skdUIInfo.getSKDUserLocaleData().getSKDMessage("PopupmenuCaptionHYPERLINK").getMessageValue();

					for (Iterator<Map.Entry<String, String>> it = linkedApps.entrySet().iterator(); it.hasNext();) {
						Map.Entry<String, String> map = it.next();
						TMenuItem item = popupmenu.newItem(title + " " + (String) map.getValue(), "GOTO");

						item.Values.put("title", title + " " + map.getValue());
						item.Values.put("dialogname", "GOTO");
						item.Values.put("uniqueid", act.get("_OBJECTID"));
						item.Values.put("objectname", act.get("_OBJECTNAME"));
						if (!smartFindLink) {
							item.Values.put("linkedvalue", "");
							item.Values.put("linkedattribute", "");
						} else {
							item.Values.put(new String("linkedvalue"), act.get(actproptinfo.getPropertyName()));
							item.Values.put(new String("linkedattribute"), actproptinfo.getAttrName((String) act.get("_OBJECTNAME")));
						}
						item.Values.put("linkedapp", map.getKey());
					}

				} catch (Throwable e) {
					// we will not add applinks
				}

			}
		} catch (Throwable e) {
			// no menu items are added
		}
	}

	/**
	 * Clears the item's value and values and turns it into a menu with one entry per level, from
	 * the activity's Level + 1 up to gslp.expandlevels. Level 1 with expandlevels 4 gives entries
	 * 2, 3 and 4; when Level + 1 is above the limit the submenu is empty.
	 */
	private void createExpandToLevelSubmenu(String[] selectedactivitys,
			String projectId, SKDActionInfo actionsValue, Activity act,
			TMenuItem item, List<String> selectionAct) {
		item.Value = null;
		item.Values = null;

		item.Menu = 1;
		int expandLevels = getUIOptions().getIntProperty("gslp.expandlevels", 0);
		int currentLevel = (int) act.getLong("Level")+1;
		for (int i = currentLevel; i <= expandLevels; i++) {
			TMenuItem subitem = item.newItem(String.valueOf(i), actionsValue.getActionName());
			//Updates are done to subitems instead of items

			subitem.Values.put("eventtargetid", creator.getId());
			subitem.Values.put("projectid", projectId);
			subitem.Values.put("activityid", act.getId());
			subitem.Values.put("skdobjectname", actionsValue.getSKDObjectName());
			subitem.Values.put("objectname", actionsValue.getObjectName());
			subitem.Values.put("actionname", actionsValue.getActionName());
			subitem.Values.put("multirec", actionsValue.getMultiRec());
			subitem.Values.put("title", actionsValue.getTitle());
			subitem.Values.put("selectedrows", selectedactivitys.length
					+ "");
			subitem.Values.put("uniqueid", String.valueOf(act.get("_OBJECTID")));
			subitem.Values.put("selection", Arrays.toString(selectionAct
					.toArray()));
		}
	}

	/**
	 * Parses one dependency from the clicked cell and fills predecessor and successor details,
	 * with task ids and parent WONUMs when TASKID is set. A failure, such as no matching
	 * constraint, propagates to addActionMenuItems, which logs it. Entries added before the
	 * failure stay in values.
	 */
	private void addDependencyInfo(Map<String, Object> values, String fromId, String depInfo, Schedule schedule) throws InterruptedException, ExecutionException {

		Dependency dep = Dependency.parseOne(depInfo);
		Activity aFrom = (Activity) schedule.getPagingManager().getItemById(fromId);
		Activity aTo = (Activity) schedule.getPagingManager().getItemById(dep.getRow());

		values.put("depFrom", aFrom.getId());
		values.put("depTo", aTo.getId());

		values.put("depType", dep.getType());

		Constraint constraint = LargeGanttUtil.findConstraintFor(aFrom, aTo);

		values.put("depLag", constraint.get("LEADLAGHOURS"));
		values.put("depOptimize", constraint.get("OPTIMIZE"));

		values.put("depPredWonum", aFrom.get("WONUM"));
		if (aFrom.get("TASKID") != null) {
			String parentID = GanttUtil.getID(aFrom.getString("_PARENTID"));
			Activity aFromParent = (Activity) schedule.getPagingManager().getItemById(parentID);
			values.put("depPredTaskId", aFrom.get("TASKID"));
			values.put("depPredParentWonum", aFromParent.get("WONUM"));
		}
		values.put("depPredDesc", aFrom.get("name"));

		values.put("depSuccWonum", aTo.get("WONUM"));
		if (aTo.get("TASKID") != null) {
			String parentID = GanttUtil.getID(aTo.getString("_PARENTID"));
			Activity aToParent = (Activity) schedule.getPagingManager().getItemById(parentID);
			values.put("depSuccTaskId", aTo.get("TASKID"));
			values.put("depSuccParentWonum", aToParent.get("WONUM"));
		}

		values.put("depSuccDesc", aTo.get("name"));
	}

	@Override
	protected void refreshToolbarItems(UIOptions uiOptions) {
		super.refreshToolbarItems(uiOptions);
		UIOptions.ToolbarOptions.ToolBarItem ti = uiOptions.toolbar.getItem("COMPLIANCE");
		if (ti != null) {
			ti.value = getSchedule().isComplianceEnabled() ? 1 : 0;
		}
	}

	// Collects the selected activity's dependencies into the HTTP session and passes back the key
	private void addMultipleDependencyInfo(Map<String, Object> values, String selectedID, String depInfo, Schedule schedule) throws InterruptedException, ExecutionException {

		// When depInfo is "from", the activity's missing-from list is combined with its
		// to-constraints. Otherwise the missing-to list is combined with its from-constraints.
		Activity selectedActivity = (Activity) schedule.getPagingManager().getItemById(selectedID);

		boolean from = depInfo.equals("from");
		JSONArray constraints = new JSONArray();
		List<Constraint> regularConstraints;
		if (from) {
			constraints.addAll((JSONArray) selectedActivity.get("_MISSING_FROM_DEPENDENCIES"));
			regularConstraints = selectedActivity.getToConstraints();

		} else {
			constraints.addAll((JSONArray) selectedActivity.get("_MISSING_TO_DEPENDENCIES"));
			regularConstraints = selectedActivity.getFromConstraints();

		}

		for (Constraint constraint : regularConstraints) {
			JSONObject obj = new JSONObject();
			// The first five characters of each activity ID are dropped before it is stored.
			obj.put("fromActivity", constraint.getFromActivity().getID().substring(5));
			obj.put("toActivity", constraint.getToActivity().getID().substring(5));
			obj.put("constraintType", constraint.getTypeForPersistence());
			obj.put("LEADLAGHOURS", constraint.get("LEADLAGHOURS"));
			obj.put("OPTIMIZE", constraint.get("OPTIMIZE"));
			constraints.add(obj);
		}

		StringBuilder depFrom = new StringBuilder();
		StringBuilder depTo = new StringBuilder();
		StringBuilder depType = new StringBuilder();
		StringBuilder depLag = new StringBuilder();
		StringBuilder depOptimize = new StringBuilder();

		// Each field becomes a comma list with a trailing comma, so two constraints give "X,Y,". A
		// null lag or optimize value appends as "null".
		for (int i = 0; i < constraints.size(); i++) {
			final JSONObject obj = (JSONObject) constraints.get(i);

			depFrom.append(obj.get("fromActivity")).append(",");
			depTo.append(obj.get("toActivity")).append(",");
			depType.append(obj.get("constraintType")).append(",");
			depLag.append(obj.get("LEADLAGHOURS")).append(",");
			depOptimize.append(obj.get("OPTIMIZE")).append(",");
		}

		Map<String, Object> storedValues = new HashMap<String, Object>();
		storedValues.put("depFrom", depFrom.toString());
		storedValues.put("depTo", depTo.toString());
		storedValues.put("depType", depType.toString());
		storedValues.put("depLag", depLag.toString());
		storedValues.put("depOptimize", depOptimize.toString());
		storedValues.put("from", from);

		String key = selectedID;
		// The session attribute is keyed by the selected row id, so each call replaces the lists
		// stored earlier for that row. The menu item carries only the key.
		clientSession.getHttpSession().setAttribute(key, storedValues);

		values.put(SESSION_VALUES_REF, key);

	}

	
}
