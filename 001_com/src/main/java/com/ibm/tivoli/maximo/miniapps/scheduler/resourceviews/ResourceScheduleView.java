/*
 * Serves the resource-oriented schedule Gantt: handlers marked with MXEvent load the project model
 * through loadProject, serialize it to the tree grid, accept uploaded drag and edit changes, build
 * context menus, and run actions such as split, merge, assign and unassign. Every edit follows the
 * same path: the activity's reservations on the shared MXGanttModel are replaced, applyModelChange
 * stamps assignment properties taken from the target resource, validateAssignment sets error bits
 * and status and queues the changed properties in a ReplyBuilder, and addModelChange hands a
 * snapshot of the activity to the scheduler service bean. Reply rows are usually found by position
 * in reply.Changes(), so each step is expected to append its rows in a known order. The assignment
 * filter state decides whether loading applies a filter linked to the work view.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEvent;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEventParam;
import com.ibm.tivoli.maximo.miniapps.scheduler.AssignmentFilterState;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.IActivityFilter;
import com.ibm.tivoli.maximo.miniapps.scheduler.ILogGanttModelToResourceTreeGridUIBuilder;
import com.ibm.tivoli.maximo.miniapps.scheduler.ILogModelToTreeGridBuilder;
import com.ibm.tivoli.maximo.miniapps.scheduler.ILogResourcesGanttModelToTreeGridSerializer;
import com.ibm.tivoli.maximo.miniapps.scheduler.MXSerializationHelper;
import com.ibm.tivoli.maximo.miniapps.scheduler.Selection;
import com.ibm.tivoli.maximo.miniapps.scheduler.TMenu;
import com.ibm.tivoli.maximo.miniapps.scheduler.TMenuItem;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIOptions;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.DynamicTooltip;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.ResourceTextResolver;
import com.ibm.tivoli.maximo.miniapps.scheduler.util.SKDActivityDuration;
import com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.TGIBMJsonWriter;
import com.ibm.tivoli.maximo.skd.applet.util.DateTimeUtility;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.beans.ASNProjectAppBean;
import com.ibm.tivoli.maximo.skd.model.ActivityChange;
import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.IMXResourcePropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXPropertyUtil;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.model.SKDShiftWorkTime;
import com.ibm.tivoli.maximo.skd.model.SKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.SKDWorkTime;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceRemote;
import com.ibm.tivoli.maximo.skd.util.AppUtil;
import com.ibm.tivoli.maximo.skd.util.GanttModelUtil;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.Supplier;
import com.ibm.tivoli.maximo.util.TextReplacement;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.server.ServiceRemote;
import psdi.util.HTML;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.session.WebClientSession;

/**
 * Keeps two pieces of per-view state: the assignment filter state, rebuilt on reset, and the most
 * recent batch of model changes sent to the service bean.
 */
public class ResourceScheduleView extends BaseResourceView {

	/**
	 * Delimiter inside each entry of a resource's _CRAFTSKILLMAP lists; entries are parsed with a
	 * tokenizer that also returns the delimiter, so an empty field shows up as two delimiters in a
	 * row.
	 */
	protected static final String QBE_SEPARATOR_TOKEN = "§";

	/**
	 * Replaced by a new one-change batch on every six-argument addModelChange call and cleared by
	 * onReset, so it only ever holds the last batch sent.
	 */
	@SuppressWarnings("rawtypes")
	private GanttModelChanges modelChanges = null;
	
	
	/**
	 * The Filter State for this Resources View
	 */
	private AssignmentFilterState filterState;

	public ResourceScheduleView() {

		initFilterFilterState();
	}

	/**
	 * Creates a fresh AssignmentFilterState; it is called from the constructor and again from
	 * onReset, so a reset drops any state that initialize or setState had loaded earlier.
	 */
	void initFilterFilterState() {
		// supplied lazily, the application is not yet available while constructing
		filterState = new AssignmentFilterState(new Supplier() {
			public Object get() {
				return app;
			}
		});
	}
	
	/**
	 * Adds the toggle that links this view's filter to the work view filter after the base
	 * toggles, starting on or off according to the current filter state.
	 */
	@Override
	public void addFilterToggle(UIOptions opts) {
		super.addFilterToggle(opts);

		addLinkToWorkViewFilter(opts, true, filterState.isFilterEnabled());
	}

	/**
	 * Handles the client's filter toggle. The new value is stored and a read-only model reload is
	 * requested only when it differs from the old one; sending the current value again, for
	 * example true while already true, returns an empty reply and stores nothing.
	 */
	@MXEvent("async_update_filter_state")
	public ReplyBuilder setFilterState(@MXEventParam("filter") boolean val) throws RemoteException, MXException,
			InterruptedException, ExecutionException {

		Log.debug("Updating Filter State: old: {}, new {}", filterState.getState(), val);
		boolean oldVal = filterState.getState();
		filterState.setState(val);
		if (val != oldVal) {
			filterState.store();
			return ReplyBuilder.OK_RELOAD_MODEL_INSTANCE_READONLY;
		}
		return new ReplyBuilder();
	}

	/**
	 * Adds the project's dispatch refresh interval to the base options; if reading the project
	 * record fails, the option is simply left out.
	 */
	@Override
	public Map<String, ?> getOptions() {
		Map<String, Object> opts = super.getOptions();

		try {
			MboRemote skdProject = app.getAppBean().getMbo();
			// REFRESHDISPATCHINTVL is multiplied by the long literal 1000L, so the product is
			// computed in long arithmetic; a stored 30 is sent to the client as 30000.
			long intervalInSeconds = skdProject.getInt("REFRESHDISPATCHINTVL") * 1000L;
			opts.put("dispatchRefreshInterval", intervalInSeconds);
		} catch (RemoteException | MXException e) {
			// ignore if something goes wrong
		}
		return opts;
	}

	/**
	 * Recomputes the validation state of an activity just placed on a resource and queues the
	 * results for the client. ERRVAL is rebuilt as a bit set: 16 for a schedule-window violation,
	 * 32 for a missing location capability, 4 for a skill mismatch. Status becomes WAITASGN on
	 * craft, crew type and project rows and ASSIGNED on all other rows. A null activity or
	 * resource returns without touching the activity or the reply.
	 */
	public void validateAssignment(WebClientSession sess, ReplyBuilder reply, MXGanttModel model, MXResource res, MXActivity act) throws RemoteException, Exception, InterruptedException,
			ExecutionException {

		Log.debug("validAssignment: activity: {}, toResource: {}", act, res);
		if (act == null)
			return;
		if (res == null)
			return;

		// Clearing ERRVAL first keeps bits from a previous placement from surviving into the new
		// result.
		act.setProperty("ERRVAL", 0);

		String refObjName = (String) res.getProperty("_REFOBJECTNAME");

		// Location and project rows get the window and capability checks but no qualification
		// check, so PLUSTQUALMET keeps whatever value it already had.
		if ("LOCATIONS".equals(refObjName) ||  "SKDPROJECT".equals(refObjName)){
			if (validateScheduleWindow(sess, model, act, res))
			MXPropertyUtil.setBit(act, "ERRVAL", 16);

			// Do not check Qualification for Location Assignments

			if (!isCapabilityMat(sess, model, act, res))
				MXPropertyUtil.setBit(act, "ERRVAL", 32);
			
			// Placing the activity on a project row removes the secondary location assignments
			// recorded for it on that resource, and each removed id is sent to the client as a
			// deleted row.
			if ("SKDPROJECT".equals(refObjName)){
				ArrayList<String> secAssignActList = deleteSecondaryAssignments(model, sess, act, res);
				if (secAssignActList != null){
					for (String actid : secAssignActList){
						reply.addDeleted(GanttUtil.getID(actid));
					}
				}
			}
		} else {
			// Every other resource kind gets the window check and a skill check; setSkillMapping
			// is called with update true, so it also writes the _REASSIGNMENT craft, skill, vendor
			// and contract values as it decides.
			if (validateScheduleWindow(sess, model, act, res))
				MXPropertyUtil.setBit(act, "ERRVAL", 16);
	
			// call setSkillMapping to see if there is a skill mismatch
			// if there is, set a flag in the activity for error
			if (setSkillMapping(model, act, res, null, true))
				MXPropertyUtil.setBit(act, "ERRVAL", 4);
	
			// Only labor rows get a qualification result from isQulificationMat; every other kind
			// is marked N/A in both properties.
			if ("LABOR".equals(refObjName)) {
				String plustqualmet = isQulificationMat(sess, model, act, res);
				act.setProperty("PLUSTQUALMET", plustqualmet);
				act.setProperty("_INTERNALPLUSTQUALMET", plustqualmet);
			} else {
				act.setProperty("PLUSTQUALMET", "N/A");
				act.setProperty("_INTERNALPLUSTQUALMET", "N/A");
			}
		}

		// On craft, crew type and project rows ERRVAL is reset to 0 after the checks, so an
		// activity dropped on a CRAFT row outside its window still reports 0 rather than 16.
		if ("CRAFT".equals(refObjName) || "AMCREWT".equals(refObjName) || "SKDPROJECT".equals(refObjName)){
			act.setProperty("STATUS", "WAITASGN");
			act.setProperty("_INTERNALSTATUS", "WAITASGN");
			act.setProperty("ERRVAL", 0);
		} else {
			act.setProperty("STATUS", "ASSIGNED");
			act.setProperty("_INTERNALSTATUS", "ASSIGNED");
		}
		
		// Now that we calculate some new properties, send the updated properties to the client.
		for (String p : new String[] { "ERRVAL", "_INTERNALPLUSTQUALMET", "PLUSTQUALMET", "_REASSIGNMENTCRAFT", "_INTERNALSTATUS", "STATUS", }) {
			// Each of the six properties is sent as a change on the activity's row, whether or not
			// its value actually changed.
			reply.addChange(GanttUtil.getID(act), p, act.getProperty(p));
		}
		
		if ("LOCATIONS".equals(refObjName) || "SKDPROJECT".equals(refObjName)){
			// GanttUtil.updateSecondarAssignments is handed the same reply, so any rows it
			// produces for secondary assignments travel back together with this activity's row.
			GanttUtil.updateSecondarAssignments(model, act, reply, getSerializationHelper());
		}
	}

	/**
	 * Returns the constraint dates that bound an activity, converted to tree grid format in the
	 * user's time zone. SNECONSTRAINT and FNLCONSTRAINT come from the nearest activity on the
	 * parent chain that has either; REPLOCSTARTDATE and REPLOCFINISHDATE come from the nearest
	 * record, from that one upward, that has either. Dates that are not found are left out, so the
	 * map can be empty.
	 */
	@MXEvent("async_get_schedule_window")
	public Map<String,Object> getScheduleWindow(WebClientSession sess, @MXEventParam("projectid") String projectId, @MXEventParam("activityid") String activityid) throws RemoteException,
			MXException, InterruptedException, ExecutionException {

		Map<String,Object> window = new HashMap<String,Object>();
		Future<MXGanttModel> modelFuture = loadProject(null);
		MXActivity act = (MXActivity) GanttUtil.findActivityById(activityid, modelFuture.get().getRootActivity(), modelFuture.get());

		act = findSNEFNLRecord(act, modelFuture.get());
		if (act != null) {
			Date sne = (Date)act.getProperty("SNECONSTRAINT");
			Date fnl = (Date)act.getProperty("FNLCONSTRAINT");
			if (sne != null)
				window.put("SNECONSTRAINT", GanttUtil.toTreeGridDate(sne, getSerializationHelper().getUserTimeZone()));
			if (fnl != null)
				window.put("FNLCONSTRAINT", GanttUtil.toTreeGridDate(fnl, getSerializationHelper().getUserTimeZone()));
			modelFuture.get().getParentActivity(act);
		}

		// The REPLOC search starts from the record found for SNE and FNL, not from the requested
		// activity; when that first search returned null, this one returns null too.
		act = findReplocStartFinishRecord(act, modelFuture.get());
		if (act != null) {
			Date sne = (Date)act.getProperty("REPLOCSTARTDATE");
			Date fnl = (Date)act.getProperty("REPLOCFINISHDATE");
			
			if (sne != null)
				window.put("REPLOCSTARTDATE", GanttUtil.toTreeGridDate(sne, getSerializationHelper().getUserTimeZone()));
			if (fnl != null)
				window.put("REPLOCFINISHDATE", GanttUtil.toTreeGridDate(fnl, getSerializationHelper().getUserTimeZone()));
			modelFuture.get().getParentActivity(act);
		}

		return window;
	}

	/**
	 * Loop the given and its parents to get assignments snenstraint and finlconstraint
	 * This  is needed if an assignment is on the roll up line or on a task child of a work order
	 * 
	 * @param act
	 * @param model
	 * @return
	 */
	private MXActivity findSNEFNLRecord (MXActivity act, MXGanttModel model) {
		// Walks up the parent chain until an activity has an SNECONSTRAINT or an FNLCONSTRAINT,
		// and returns null once the walk reaches a null activity. Example: an assignment without
		// constraints whose parent has SNECONSTRAINT set returns that parent.
		if (act == null)
			return null;
		
		// if not found get from the parent then return
		if (act.getProperty("SNECONSTRAINT") == null && act.getProperty("FNLCONSTRAINT") == null) {
			return findSNEFNLRecord((MXActivity)model.getParentActivity(act), model);
		}
		
		return act;
	}
	
	// Given activity return the non dashboard activity that
	// will have the REPLOC start and finish dates
	private MXActivity findReplocStartFinishRecord (MXActivity act, MXGanttModel model) {
		// Same upward walk as findSNEFNLRecord, but keyed on REPLOCSTARTDATE and REPLOCFINISHDATE.
		if (act == null)
			return null;
		
		// if not found get from the parent then return
		if (act.getProperty("REPLOCSTARTDATE") == null && act.getProperty("REPLOCFINISHDATE") == null) {
			return findReplocStartFinishRecord((MXActivity)model.getParentActivity(act), model);
		}
		return act;
	}
	
	/**
	 * Builds the tree grid layout for the resource view; the builder receives the model future,
	 * the UI options for this project id, the SKD UI info and the session.
	 */
	@MXEvent(value = "async_load_gantt_project_ui",produces = "text/json")
	public JSONObject getLayoutUI(WebClientSession sess, @MXEventParam("appname") String appName, @MXEventParam("projectid") String projectId) throws Exception {
		// We need to load the UI now - so in case no Model object exists
		// we provide the model contents to the UI immediately
		Future<MXGanttModel> modelFuture = loadProject(null);
		
		ILogGanttModelToResourceTreeGridUIBuilder builder = new ILogGanttModelToResourceTreeGridUIBuilder(sess.getUserInfo(), loadSKDUIInfo(), sess);
		return builder.getTreeGridUI(modelFuture, getUIOptions(projectId), this);
	}

	/**
	 * Streams the resource model to the tree grid response. The filter state is initialised on
	 * every load rather than once, so each load uses the current toggle settings; when the filter
	 * is disabled the serializer is given a null filter.
	 */
	@MXEvent(value = "async_load_gantt_project", produces = "text/json")
	public void loadSchedulerProject(WebClientSession sess) throws Exception {
		// We might need to apply a Filter depending on the Workview Filter Views toggles (this view and the corresponding work view)
		filterState.initialize();

		JSONArray filter = filterState.getFilter();
		boolean hasFilter = filterState.isFilterEnabled();
		if (hasFilter) {
			Log.debug("Will apply Assignment Filter to Assignments View", filter);
		}

		String projectid = getCurrentProjectId();
		Future<MXGanttModel> model = loadProject(null);

		AssignmentsActivityFilter filter1 = null;
		if (hasFilter) {
			filter1 = new AssignmentsActivityFilter(filter);
		}
		ILogResourcesGanttModelToTreeGridSerializer serializer = new ILogResourcesGanttModelToTreeGridSerializer(new MXSerializationHelper(sess.getUserInfo()), getUIOptions(projectid), (IActivityFilter) filter1);
		// The serializer writes straight into the HTTP response, which is why this handler has no
		// return value.
		serializer.serialize(model, sess.getRequest(), sess.getResponse());
	}

	/**
	 * Applies the tree grid's uploaded edits. The Data request parameter is HTML-decoded and
	 * parsed as JSON; each entry in its Changes array that has Moved goes to processMove, and
	 * entries with Changed, Deleted or Added go to processChange, while entries carrying RUN are
	 * skipped in both cases. For example {"Changes":[{"id":"A","Moved":1,"Parent":"R"}]} moves
	 * activity A onto resource R. Any Throwable becomes an error reply instead of propagating.
	 */
	@Override
	@MXEvent(value = "async_upload_changes",produces = "text/json")
	public ReplyBuilder async_upload_changes(WebClientSession sess) {
		
		ReplyBuilder reply = new ReplyBuilder();

		String data =  sess.getRequest().getParameter("Data");
		data = HTML.decode(data);
		Log.debug("RESOURCESCHEDULE VIEW: Uploading Data: {}",data);

		try {
			boolean changesProcessed = false;
			Future<MXGanttModel> modelFuture = loadProject(null);
			
			JSONObject jo = (JSONObject)JSONObject.parse(data);
			JSONArray changes = (JSONArray)jo.get("Changes");
			for (int i= 0; i<changes.size();i++)
			{
				JSONObject change = (JSONObject)changes.get(i);
				
				// move activity
				if (change.get("Moved") !=null ){
					// don't process moves on run change
					if (change.get("RUN") == null) {
						processMove(modelFuture, change, sess, reply);
						changesProcessed = true;
					}
				} else {
					// changed, added or deleted? run boxes need to be handled special
					if ( (change.get("Changed") != null || change.get("Deleted") != null || change.get("Added") != null) && change.get("RUN") == null ) {
						processChange(modelFuture, change, sess,reply);
						changesProcessed = true;
					}
				}
			}
			if (Log.isDebug())
				Log.debug("GA Process Change {}", reply.serialize(true));

			// The session attribute _model is removed only when at least one change was handled,
			// so a request made only of RUN entries leaves it in place.
			if (changesProcessed) {
				clientSession.getHttpSession().removeAttribute("_model");
			}
		}
		catch (Throwable e) {
			populateErrorReply(reply, e);
		}
		return reply;
	}

	
	/**
	 * Handles a non-move edit of one activity. Deleted and Added rows are ignored here; for a
	 * Changed row the activity is revalidated against the resource it is reserved on and conflicts
	 * on that resource are detected again. An activity with no reservation skips both steps.
	 */
	@SuppressWarnings("unchecked")
	protected void processChange(WebClientSession sess, MXGanttModel model, ReplyBuilder reply, JSONObject change, MXActivity mxa) throws Exception {

		// don't process delete or add
		if (change.get("Deleted") != null || change.get("Added") != null)
			return;
		
		if (change.get("Changed") != null) {
			MXResource res = GanttUtil.getResourceForActivity(model, mxa);
			if (res != null) {
				validateAssignment(sess, reply, model,res, mxa);
	
				GanttUtil.detectConflicts(model, res, reply);
			}

			// With no resource the kind is null, and the secondary-assignment update below is
			// skipped.
			String refObjName = res != null ? (String) res.getProperty("_REFOBJECTNAME") : null;
		
			if ("LOCATIONS".equals(refObjName) || "SKDPROJECT".equals(refObjName)){
				// For location and project rows, each secondary assignment of the activity is
				// recorded as a model change and its own resource is checked for conflicts.
				List<MXActivity> secondaries = GanttUtil.getSecondaryAssignmens(model, mxa);
				if (secondaries != null){
					Log.debug("Updating Secondary Assignments for ", mxa);
					for (MXActivity sec : secondaries){
						addModelChange(model, null, sec, sess);
						MXResource secres = GanttUtil.getResourceForActivity(model, sec);
						
						GanttUtil.detectConflicts(model, secres, reply);
					}
				}
			}
		}
	}	
	
	/**
	 * Reassigns a dragged activity. Order matters: old reservations are removed, times, STATUS and
	 * MODAPPOINTMENT are read from the change, the new reservation is added, applyModelChange
	 * stamps resource-derived properties, validateAssignment then reads those properties,
	 * conflicts are detected on the new and old resources, and only then is the snapshot recorded
	 * so it carries the validated values. A missing activity or resource throws before the model
	 * is touched.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void processMove(Future<MXGanttModel> modelFuture, JSONObject change, WebClientSession sess,ReplyBuilder reply) throws Exception {

		Log.debug("RESOURCESCHEDULE VIEW: Change: {}",change);

		MXActivity act = (MXActivity) GanttUtil.findActivityById((String)change.get("id"),modelFuture.get().getRootActivity(),modelFuture.get());
		MXResource res = (MXResource) GanttUtil.findResourceById((String)change.get("Parent"), modelFuture.get().getRootResource(), modelFuture.get());

		if (act == null)
			throw new Exception("Missing Activity for ID" + change.get("id"));
		if (res == null)
			throw new Exception("Missing Resource for ID: " + change.get("Parent"));

		MXResource oldResource = null;

		// If activity is being reassigned, remove existing reservations for this activity from model..
		Iterator<IlvReservation> resIter = modelFuture.get().reservationIterator(act);
		// Every current reservation of the activity is removed; if there were several, oldResource
		// ends up as the resource of the last one iterated.
		if (resIter.hasNext()) {
			while (resIter.hasNext()) {
				IlvReservation r = resIter.next();
				oldResource = (MXResource) r.getResource();

				modelFuture.get().removeReservation(r);
			}
		}
		
		// Move the activity to its new position
		updateStartEndTimes(modelFuture, change, sess, act);
		updateStringProperty("STATUS", change, act);
		
		// Update the "modifiedAppointment" property of the changed activity
		updateBooleanProperty("MODAPPOINTMENT", change, act);

		// Add a new reservation for this activity to the model
		MXReservation resv = new MXReservation(res, act);
		// The new reservation is in the model before validation and conflict detection run on res.
		modelFuture.get().addReservation(resv);

		// Fire Model Changes for the specific Classes
		applyModelChange(modelFuture.get(), change, act, res, resv, sess);

		// Validate Assignment
		validateAssignment(sess, reply, modelFuture.get(), res, act);

		// Detect Conflicts
		GanttUtil.detectConflicts(modelFuture.get(), res, reply);

		// The resource the activity left is checked again so its conflict state is recomputed
		// without the activity; it is null when the activity had no reservation before the move.
		if (oldResource != null) {
			Log.debug("Detecting Conflicts changes for OLD Resource: {}", oldResource);
			GanttUtil.detectConflicts(modelFuture.get(), oldResource, reply);
		}
		
		// Record all Model Changes...
		addModelChange(modelFuture.get(), change, act, res, resv, sess);

		String refObjName = (String) res.getProperty("_REFOBJECTNAME");
		// Secondary assignments of a location or project primary are recorded and their resources
		// checked for conflicts, in the same way as in processChange.
		if ("LOCATIONS".equals(refObjName) || "SKDPROJECT".equals(refObjName)){
			List<MXActivity> secondaries = GanttUtil.getSecondaryAssignmens(modelFuture.get(), act);
			if (secondaries != null){
				Log.debug("Updating Secondary Assignments for ", act);
				for (MXActivity sec : secondaries){
					addModelChange(modelFuture.get(), null, sec, sess);
					MXResource secres = GanttUtil.getResourceForActivity(modelFuture.get(), sec);
					
					GanttUtil.detectConflicts(modelFuture.get(), secres, reply);

				}
			}
		}
	}
	
	/**
	 * Stamps the activity for the resource and records it in one call; createNewAssignment uses it
	 * for new parts. Both calls receive a null JSON change.
	 */
	public void addModelChange(MXGanttModel model, MXActivity currentActivity, MXResource res,
			MXReservation reservation, WebClientSession session) throws RemoteException, Exception {
		applyModelChange(model, null, currentActivity, res, reservation, session);
		addModelChange(model, null, currentActivity, res, reservation, session);
	}
	
	
	/**
	 * Allows sublasses to implement custom logic to apply Move/Change Operation on activity
	 * 
	 * @param obj JSON object for event type specify, null if applying model when activity is reassigned
	 * @param currentActivity The activity that's being changed
	 * @param res The resource the activity is assigned to
	 * @param reservation The reservation for this activity on the given resources
	 * @param session The current web session
	 */
	public void applyModelChange(MXGanttModel model, JSONObject obj, MXActivity currentActivity, MXResource res, MXReservation reservation, WebClientSession session) throws RemoteException,
	Exception {

		// Sets the assignment properties an activity should carry on resource res.
		// _ASSIGNMENTRESID and _ASSIGNMENTRESREFOBJ always come from res; the resource kind then
		// decides status and the _REASSIGNMENT fields. Craft and crew type rows leave the activity
		// WAITASGN with only the craft or crew type filled; labor and crew rows make it ASSIGNED
		// with labor, or crew and crew type; project rows give WAITASGN and location rows
		// ASSIGNED. A missing service bean throws before anything changes.
		SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean(session);
		if (serviceBean == null) {
			throw new ServletException("Reference to SKDAppServiceBean is not available.");
		}
		currentActivity.setProperty("_ASSIGNMENTRESID", res.getID());
		currentActivity.setProperty("_ASSIGNMENTRESREFOBJ", (String) res.getProperty("_REFOBJECTNAME"));

		// Reads back the kind just stored, so this branch follows res's _REFOBJECTNAME.
		Object property = currentActivity.getProperty("_ASSIGNMENTRESREFOBJ");
		if (property != null && (property.equals("CRAFT") || property.equals("AMCREWT") || property.equals("LABOR") || property
				.equals("AMCREW"))) {
			// Add Property Set for Skill Map Miss
			setSkillMapping(model, currentActivity, res, reservation, true);

			// setSkillMapping has already written _REASSIGNMENT values; the assignments below
			// overwrite the craft, crew and related fields according to the resource kind.
			if (property != null && (property.equals("CRAFT") || property.equals("AMCREWT"))) {
				// On craft and crew type rows the resource's CRAFT property holds the craft name
				// or the crew type name respectively.
				if (property.equals("CRAFT")) {
					currentActivity.setProperty("_REASSIGNMENTCRAFT", (String) res.getProperty("CRAFT"));
					currentActivity.setProperty("_REASSIGNMENTCREWTYPE", "");
					currentActivity.setProperty("_REASSIGNMENTTOOL", "");
				}
				else if (property.equals("AMCREWT")) {
					currentActivity.setProperty("_REASSIGNMENTCRAFT", "");
					currentActivity.setProperty("_REASSIGNMENTCREWTYPE", (String) res.getProperty("CRAFT"));
					currentActivity.setProperty("_REASSIGNMENTTOOL", "");
				}

				currentActivity.setProperty("_INTERNALSTATUS", "WAITASGN");
				currentActivity.setProperty("_REASSIGNMENTLABOR", "");
				currentActivity.setProperty("_REASSIGNMENTCREW", "");
				currentActivity.setProperty("_REASSIGNMENTCREWWORKGROUP", "");
				currentActivity.setProperty("_REASSIGNMENTASSET", "");
				currentActivity.setProperty("_REASSIGNMENTSKILL", "");
			}
			else {
				currentActivity.setProperty("_INTERNALSTATUS", "ASSIGNED");
				// For a crew row the crew type comes from the parent row's CRAFT property and the
				// crew from the crew row's own CRAFT property.
				MXResource parentRes = (MXResource) model.getParentResource(res);

				if (property.equals("AMCREW")) {
					currentActivity.setProperty("_REASSIGNMENTCRAFT", "");
					currentActivity.setProperty("_REASSIGNMENTLABOR", "");
					currentActivity.setProperty("_REASSIGNMENTCREWTYPE", (String) parentRes.getProperty("CRAFT"));
					currentActivity.setProperty("_REASSIGNMENTCREW", res.getProperty("CRAFT"));
					currentActivity.setProperty("_REASSIGNMENTCREWTYPE", parentRes.getProperty("CRAFT"));
					currentActivity.setProperty("_REASSIGNMENTCREWWORKGROUP", res.getProperty("_CREWWORKGROUP"));
				}
				else if (property.equals("LABOR")) {
					currentActivity.setProperty("_REASSIGNMENTLABOR", (String) res.getProperty("CRAFT"));
					currentActivity.setProperty("_REASSIGNMENTCREWTYPE", "");
					currentActivity.setProperty("_REASSIGNMENTCREW", "");
					currentActivity.setProperty("_REASSIGNMENTCREWWORKGROUP", "");
				}
			}
		}
		else if (property != null && (property.equals("SKDPROJECT") || property.equals("LOCATIONS"))) {

			if (property.equals("SKDPROJECT")) {
				currentActivity.setProperty("_INTERNALSTATUS", "WAITASGN");
			}
			else if (property.equals("LOCATIONS")) {
				currentActivity.setProperty("_INTERNALSTATUS", "ASSIGNED");
			}
		}
		currentActivity.setProperty("_DATAGROUPNAME", "ASSIGNMENT");

		// The flag is filled only when absent, so _ASSIGNMENTADDED on a newly created part, or any
		// other flag already set, survives this call.
		String assignflag = (String) currentActivity.getProperty("_ASSIGNMENTFLAG");
		if (assignflag == null)
			currentActivity.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTUPDATED");
		// _PARENTOBJID is refreshed only when the direct parent is a WORKORDER; under any other
		// parent the existing value stays.
		MXActivity parentWOActivity = (MXActivity) model.getParentActivity(currentActivity);
		String objectname = parentWOActivity != null ? parentWOActivity.getObjectName() : null;
		if (parentWOActivity != null && objectname != null) {
			if (objectname.equals("WORKORDER")) 
				currentActivity.setProperty("_PARENTOBJID", (Long) parentWOActivity.getProperty("_OBJECTID"));
		}
	}
	
	
	/**
	 * Sends one activity to the scheduler service bean as a change. A detached IlvGeneralActivity
	 * is built with the same id, name and interval plus every property name and value currently on
	 * the activity, wrapped in an ActivityChange that also keeps a reference to the live activity,
	 * and sent in a new batch for the current project id. A missing service bean throws before
	 * anything is sent.
	 */
	public void addModelChange(MXGanttModel model, JSONObject obj, MXActivity currentActivity, MXResource res,
			MXReservation reservation, WebClientSession session) throws RemoteException, Exception {
		SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean(session);
		if (serviceBean == null) {
			throw new ServletException("Reference to SKDAppServiceBean is not available.");
		}

		String currentProjectId = getCurrentProjectId();
		ActivityChange activityChange = new ActivityChange();

		IlvGeneralActivity activity = new IlvGeneralActivity(currentActivity.getID(), currentActivity.getName(),
				currentActivity.getTimeInterval());

		Iterator propNameIterator = currentActivity.getPropertyNames().iterator();

		while (propNameIterator.hasNext()) {
			String propName = (String) propNameIterator.next();
			Object propValue = currentActivity.getProperty(propName);
			activity.setProperty(propName, propValue);
		}

		activityChange.setActivity(activity);
		activityChange.setActivityRef(currentActivity);

		// A new batch is made per call, so each call sends exactly one change and the field keeps
		// only the last batch.
		modelChanges = new GanttModelChanges();
		modelChanges.setProjectId(currentProjectId);
		modelChanges.addActivityChange(activityChange);
		serviceBean.addModelChanges(modelChanges);
	}
	

	/*
	 * setSkill is called in 2 places: This is used to capture the craft/skill mismatch so that it 
	 * can be displayed to the user after the work is assigned the boolean assigned flag is used to determine the
	 * condition and to set the skill, but for normal reassignment more than one way of getting called. 
	 * Scenario one: set skill map is called to determine if there is a mis match (the update flag will be false). 
	 * This happen from reassign action (dragging) and also from work assign right click Scenario two: 
	 * set skill map is called to determine if a craft skill mapping exists (the update flag is set to true). 
	 * This is called just before sending out the reassignment so that the
	 * correct skill will be in the outgoing reservation object.
	 */
	@SuppressWarnings("unchecked")
	public boolean setSkillMapping(MXGanttModel model, IlvGeneralActivity currentActivity, MXResource res,
			MXReservation unused_reservation, boolean update) {
		// Returns true when the resource does not satisfy the activity's original craft
		// requirement; with update true it also writes the _REASSIGNMENT craft, skill, vendor and
		// contract to use. A CRAFT row, or a missing kind on either side, never mismatches. Crew
		// rows compare crew type and work group, and crew type rows always return false. Every
		// other kind, such as LABOR, is checked against its _CRAFTSKILLMAP entries, first for an
		// exact match and then by skill rank, falling back to the defaults and true when nothing
		// fits.
		String resrefobj = (String) res.getProperty("_REFOBJECTNAME");
		Object assignrefobj = currentActivity.getProperty("_ASSIGNMENTRESREFOBJ");

		// With update true the craft row's CRAFT becomes the reassignment craft, since a craft row
		// offers nothing else to choose.
		if (assignrefobj == null || resrefobj == null
				|| resrefobj.equals("CRAFT")) {
			// CRAFT has CRAFT only
			if (update) {
				((MXActivity) currentActivity).setProperty("_REASSIGNMENTCRAFT", res.getProperty("CRAFT"));
			}
			return false;
		}
		if (!resrefobj.equals("AMCREW") && !resrefobj.equals("AMCREWT")) {
			String origCrewType = (String) currentActivity.getProperty("_ASSIGNMENTCREWTYPE");
			String origcraft = (String) currentActivity.getProperty("_ASSIGNMENTCRAFT");
			// An activity that asked for a crew type but no craft cannot be met by a non-crew
			// resource, so this counts as a mismatch.
			if (origCrewType != null && origCrewType.length() > 0 && (origcraft == null || origcraft.length() == 0)) {
				return true;
			}
			// Empty strings are turned into null so that blank and missing both mean no
			// requirement in the comparisons below.
			String origcraft1 = (String) currentActivity.getProperty("_ASSIGNMENTCRAFT");
			if ("".equals(origcraft1))
				origcraft1 = null;
			String origskilllevel = (String) currentActivity.getProperty("_ASSIGNMENTSKILL");
			if ("".equals(origskilllevel))
				origskilllevel = null;
			String origvendor = (String) currentActivity.getProperty("_ASSIGNMENTVENDOR");
			if ("".equals(origvendor))
				origvendor = null;
			String origcontractnum = (String) currentActivity.getProperty("_ASSIGNMENTCONTRACTNUM");
			if ("".equals(origcontractnum))
				origcontractnum = null;

			// Without a required craft there is nothing to compare against, so no mismatch is
			// reported.
			if (origcraft1 == null)
				return false;
			// Craft names map to lists of entries that encode skill, vendor and contract separated
			// by QBE_SEPARATOR_TOKEN; skill, vendor and contract defaults come from the resource
			// and the default craft from its parent row.
			HashMap craftSkillMap = (HashMap) res.getProperty("_CRAFTSKILLMAP");
			MXResource parentRes = (MXResource) model.getParentResource(res);
			String defaultcraft = (String) parentRes.getProperty("CRAFT");
			String defaultskill = (String) res.getProperty("_LABORDEFAULTSKILL");
			String defaultvendor = (String) res.getProperty("_DEFAULTVENDOR");
			String defaultcontract = (String) res.getProperty("_DEFAULTCONTRACTNUM");
			String assignflag = (String) ((MXActivity) currentActivity).getProperty("_ASSIGNMENTFLAG");
			// An assignment created by createNewAssignment carries _ASSIGNMENTADDED; it takes the
			// resource defaults and is never reported as a mismatch.
			if (assignflag != null && assignflag.equalsIgnoreCase("_ASSIGNMENTADDED")) {
				if (update) {
					((MXActivity) currentActivity).setProperty("_REASSIGNMENTCRAFT", defaultcraft);
					((MXActivity) currentActivity).setProperty("_REASSIGNMENTSKILL", defaultskill);
					((MXActivity) currentActivity).setProperty("_REASSIGNMENTVENDOR", defaultvendor);
					((MXActivity) currentActivity).setProperty("_REASSIGNMENTCONTRACTNUM", defaultcontract);
				}
				return false;
			}
			// The rank table comes from the parent row. origskillrank stays -1 when no skill was
			// required, the table is missing, or the skill is not in it; that last case is logged
			// along with the whole table.
			HashMap<String, Integer> craftSkillRank = (HashMap) (HashMap) parentRes.getProperty("_CRAFTSKILLRANK");
			int origskillrank = -1;
			if (origskilllevel != null && craftSkillRank != null) {
				Integer iskillRank = craftSkillRank.get(origskilllevel);
				if (iskillRank == null) {
					Log.debug("SKDViewerApplet.getShowAssignWarning(): origskilllevel='{}'", new Object[] { origskilllevel });
					for (Map.Entry me : craftSkillRank.entrySet()) {
						Log.debug("SKDViewerApplet.getShowAssignWarning(): craftSkillRank[{}]='{}'", new Object[] { me.getKey(), me.getValue() });
					}
				}
				else {
					origskillrank = iskillRank;
				}
			}

			// Every entry of every craft is tried in map order. With update true the _REASSIGNMENT
			// values are overwritten by each entry tried, so on an early return they hold the
			// entry that matched.
			Iterator<String> craftNameIterator = craftSkillMap.keySet().iterator();
			while (craftNameIterator.hasNext()) {
				String skilllevel = "";
				String vendor = "";
				String contract = "";
				String craftname = (String) craftNameIterator.next();
				List<String> skilllevellist = (List<String>) craftSkillMap.get(craftname);
				int craftskilltotal = skilllevellist.size();
				for (int i = 0; i < craftskilltotal; i++) {
					String skilllevelstr = (String) skilllevellist.get(i);
					skilllevel = "";
					vendor = "";
					contract = "";
					// Example: the tokens of A§§C are A, §, §, C; A is the skill and the delimiter
					// after it is consumed, the next delimiter on its own means an empty vendor,
					// and C is the contract. For §V§ the skill is empty, V is the vendor and the
					// contract is empty.
					StringTokenizer stk = new StringTokenizer(skilllevelstr, QBE_SEPARATOR_TOKEN, true);
					if (stk.hasMoreElements()) {
						skilllevel = stk.nextToken();
						if (skilllevel.equals(QBE_SEPARATOR_TOKEN))
							skilllevel = "";
						else
							stk.nextToken();
					}
					if (stk.hasMoreElements()) {
						vendor = stk.nextToken();
						if (vendor.equals(QBE_SEPARATOR_TOKEN))
							vendor = "";
						else
							stk.nextToken();
					}
					if (stk.hasMoreElements()) {
						contract = stk.nextToken();
						if (contract.equals(QBE_SEPARATOR_TOKEN))
							contract = "";
					}
					if (update) {
						((MXActivity) currentActivity).setProperty("_REASSIGNMENTCRAFT", craftname);
						((MXActivity) currentActivity).setProperty("_REASSIGNMENTSKILL", skilllevel);
						((MXActivity) currentActivity).setProperty("_REASSIGNMENTVENDOR", vendor);
						((MXActivity) currentActivity).setProperty("_REASSIGNMENTCONTRACTNUM", contract);
					}
					// The eight branches below each accept the entry when its craft equals the
					// required craft and every required field among skill, vendor and contract,
					// meaning the non-null ones, equals the entry's value; null fields are not
					// compared. Example: craft E, vendor V1, skill and contract null, and entry
					// §V1§ under E is a match.
					if (craftname.equals(origcraft1) && origskilllevel == null && origvendor == null
							&& origcontractnum == null) {
						return false;
					}
					else if (craftname.equals(origcraft1) && origskilllevel != null
							&& origskilllevel.equals(skilllevel) && origvendor == null && origcontractnum == null) {
						return false;
					}
					else if (craftname.equals(origcraft1) && origvendor != null && origvendor.equals(vendor)
							&& origskilllevel == null && origcontractnum == null) {
						return false;
					}
					else if (craftname.equals(origcraft1) && origcontractnum != null
							&& origcontractnum.equals(contract) && origskilllevel == null && origvendor == null) {
						return false;
					}
					else if (craftname.equals(origcraft1) && origskilllevel != null
							&& origskilllevel.equals(skilllevel) && origvendor != null && origvendor.equals(vendor)
							&& origcontractnum == null) {
						return false;
					}
					else if (craftname.equals(origcraft1) && origskilllevel != null
							&& origskilllevel.equals(skilllevel) && origcontractnum != null
							&& origcontractnum.equals(contract) && origvendor == null) {
						return false;
					}
					else if (craftname.equals(origcraft1) && origvendor != null && origvendor.equals(vendor)
							&& origcontractnum != null && origcontractnum.equals(contract) && origskilllevel == null) {
						return false;
					}
					else if (craftname.equals(origcraft1) && origskilllevel != null
							&& origskilllevel.equals(skilllevel) && origvendor != null && origvendor.equals(vendor)
							&& origcontractnum != null && origcontractnum.equals(contract)) {
						return false;
					}
					else if (craftSkillRank != null && origskilllevel != null) {
						int skilllevelrank = 0;
						if (skilllevel != null && !"".equals(skilllevel)) {
							Integer slr = (Integer) craftSkillRank.get(skilllevel);
							if (slr == null) {
								Log.debug(
										"SKDViewerApplet.getShowAssignWarning(): skilllevelstr='{}', skilllevel='{}', craftname='{}', , QBE_SEPARATOR_TOKEN='{}'",
										new Object[] { skilllevelstr, skilllevel, craftname, QBE_SEPARATOR_TOKEN });
								for (Map.Entry me : craftSkillRank.entrySet()) {
									Log.debug("SKDViewerApplet.getShowAssignWarning(): craftSkillRank[{}]='{}'",
											new Object[] { me.getKey(), me.getValue() });
								}
								skilllevelrank = 0;
							}
							else {
								skilllevelrank = slr;
							}
						}
						if (craftname.equals(origcraft1)
								&& skilllevelrank <= origskillrank
								&& ((origvendor == null && origcontractnum == null)
										|| ((origcontractnum != null && origcontractnum.equals(contract))
												&& origvendor == null) || ((origvendor != null && origvendor
												.equals(vendor) && origcontractnum == null)) || ((origvendor != null
												&& origvendor.equals(vendor) && origcontractnum != null && origcontractnum
													.equals(contract))))) {
							if (update) {
								((MXActivity) currentActivity).setProperty("_REASSIGNMENTCRAFT", craftname);
								((MXActivity) currentActivity).setProperty("_REASSIGNMENTSKILL", skilllevel);
								((MXActivity) currentActivity).setProperty("_REASSIGNMENTVENDOR", vendor);
								((MXActivity) currentActivity).setProperty("_REASSIGNMENTCONTRACTNUM", contract);
							}
							return false;
						}
					}
				}
			}

			// No entry satisfied the requirement, so the defaults are written and a mismatch is
			// reported.
			if (update) {
				((MXActivity) currentActivity).setProperty("_REASSIGNMENTCRAFT", defaultcraft);
				((MXActivity) currentActivity).setProperty("_REASSIGNMENTSKILL", defaultskill);
				((MXActivity) currentActivity).setProperty("_REASSIGNMENTVENDOR", defaultvendor);
				((MXActivity) currentActivity).setProperty("_REASSIGNMENTCONTRACTNUM", defaultcontract);
			}
			return true;
		}
		else if (resrefobj.equals("AMCREW")) {
			String origCrewType = (String) currentActivity.getProperty("_ASSIGNMENTCREWTYPE");
			String origCrewWG = (String) currentActivity.getProperty("_ASSIGNMENTCREWWORKGROUP");
			String crewWG = (String) res.getProperty("_CREWWORKGROUP");
			String crewType = null;

			String resID = res.getID();
			int firstIndex = resID.indexOf("_");
			String idStr = resID.substring(firstIndex + 1);
			firstIndex = idStr.indexOf("_");
			if (firstIndex > 0)
				crewType = idStr.substring(0, firstIndex);

			if (origCrewType != null && crewType != null && !crewType.equals(origCrewType))
				return true;
			if (origCrewWG != null && crewWG != null && !crewWG.equals(origCrewWG))
				return true;
		}

		return false;
	}

	/**
	 * Appends a separator and an unselect-all entry with the action name _unselectAllRunBoxes.
	 */
	void addStaticGanttMenuItems (TMenu menu, String[] ids, Future<MXGanttModel> modelFuture, String projectId) {
		
		menu.newSepartor();
		menu.newItem(label("gantt_unselect_all"),"_unselectAllRunBoxes");
	}

	/**
	 * Fills a context menu from the model's SKD action table. Frame RG builds activity-level items
	 * for the last selected id and the resource named by colValue; any other frame builds
	 * resource-level items for the selected resource rows. Each candidate action must pass filters
	 * for multi-record use, license, object kind and action-specific rules before a TMenuItem is
	 * added with the values needed to run it. Any failure is swallowed, leaving whatever items
	 * were added so far.
	 */
	protected void addActionMenuItems(TMenu popupmenu, String [] selectedresources, Future<MXGanttModel> modelFuture, String projectId, String colName, String colValue, Selection selected, String frame) throws Exception {

		if ("RG".equalsIgnoreCase(frame)) {
			try {
				MXGanttModel model = modelFuture.get();
				HashMap<String, HashMap<String, SKDActionInfo>> skdactioninfo = model.getSkdActionInfo();
				if (skdactioninfo.isEmpty())
					return;
				
				// The last id in the selection is the activity that the item values refer to.
				String activityid = selectedresources[selectedresources.length-1];
				
				MXActivity act = (MXActivity) GanttUtil.findActivityById(activityid,modelFuture.get().getRootActivity(),modelFuture.get());
				MXResource res = (MXResource) GanttUtil.findResourceById(colValue, modelFuture.get().getRootResource(),modelFuture.get());
				if (act== null)
					return;
				if (res == null)
					return;
	
				// Read-only activities get neither action items nor goto items.
				Boolean isreadonly = (Boolean) act.getProperty("_READONLY");
				// only show the popup menu actions when the activity is not read-only
				if (isreadonly == null ||  isreadonly == false) {
	
					HashMap<String, SKDActionInfo> skdactivityactions = sortSKDAction(skdactioninfo.get("SKDACTIVITY"), frame);
	
					Iterator<SKDActionInfo> actions = skdactivityactions.values().iterator();
					while (actions.hasNext()) {
						SKDActionInfo pmactionsValue = actions.next();
	
						// hide the work log and lock actions on assigned, non-primary ASSIGNREPLOC records
						if (pmactionsValue == null || act.getObjectName().equals("ASSIGNREPLOC") && act.getProperty("_INTERNALSTATUS").equals("ASSIGNED") && act.getProperty("PRIMARYFLAG") != null &&
								 (act.getProperty("PRIMARYFLAG") instanceof Boolean && !(Boolean)act.getProperty("PRIMARYFLAG") ||  !(act.getProperty("PRIMARYFLAG")instanceof Boolean) && act.getProperty("PRIMARYFLAG").equals("N"))
								&& (pmactionsValue.getActionName().equalsIgnoreCase("writeworklog") || pmactionsValue.getActionName().equalsIgnoreCase("_unlockAction") 
								|| pmactionsValue.getActionName().equalsIgnoreCase("_lockAction") || pmactionsValue.getActionName().equalsIgnoreCase("assignlocation"))) 
							continue;
	
						// Multi-record filter: actions marked true are offered for any selection
						// size, actions marked false only when exactly one row is selected, and
						// actions with any other value never. Example: an action marked false with
						// three rows selected is skipped.
						if (!"true".equals(pmactionsValue.getMultiRec()) && (!"false".equals(pmactionsValue.getMultiRec()) || selectedresources.length != 1))
							continue;
	
						// if the action has license then we need to check for license.
						// If the license does not exists then the action should not be displayed
						if (pmactionsValue.getLicense() == null || pmactionsValue.getLicense().equalsIgnoreCase("") || isLicensePresent(pmactionsValue.getLicense())) {
	
							// only display view qualification option when the object selected is a work order activity
							if ((pmactionsValue.getActionName().equalsIgnoreCase("plustviewQualReqR") && !String.valueOf(((MXActivity) (GanttUtil.findActivityById(String.valueOf(act.getProperty("_PARENTID")),
									model.getRootActivity(), model))).getProperty("_REFOBJECTNAME")).equalsIgnoreCase("WOACTIVITY")))
									continue;
	
							// An action applies when its object is ALL, the resource kind, the
							// activity's object name, or when it is the WORKORDER
							// qualification-view action shown on an ASSIGNMENT.
							String actionObjectName = pmactionsValue.getObjectName();
							if (actionObjectName.equalsIgnoreCase("ALL") || actionObjectName.equalsIgnoreCase((String) res.getProperty("_REFOBJECTNAME"))
									|| actionObjectName.equalsIgnoreCase((String) act.getProperty("_OBJECTNAME"))
									|| ((pmactionsValue.getObjectName().equals("WORKORDER") && act.getObjectName().equals("ASSIGNMENT")) && (pmactionsValue.getActionName().equalsIgnoreCase("plustviewQualReqR")))) {
								
								// dont show split shift option on resource without shift number
								if (pmactionsValue.getActionName().equalsIgnoreCase("splitShiftAction")) {
									// Shift splitting needs the resource's _LABORSHIFTNUM, which
									// getShiftBreakPoints matches against the model's calendar to
									// find break points.
									String laborResourceshift = (String) res.getProperty("_LABORSHIFTNUM");
									if (laborResourceshift == null || "".equals(laborResourceshift))
										continue;
								}
	
								// Merging is only possible for parts created by a split or a
								// new-work action, which carry _PARENTASSIGNMENT.
								if (pmactionsValue.getActionName().equalsIgnoreCase("mergeWorkAction")) {
									String parentAssignmentId = (String) act.getProperty("_PARENTASSIGNMENT");
									if (parentAssignmentId == null || parentAssignmentId.equals(""))
										continue;
								}
	
								// skip actions which do not apply to the selected resource or activity
								if (pmactionsValue.getActionName().equalsIgnoreCase("crwassign")
										&& ("LABOR".equalsIgnoreCase((String) res.getProperty("_REFOBJECTNAME")) || "CRAFT"
												.equalsIgnoreCase((String) res.getProperty("_REFOBJECTNAME")))
										|| pmactionsValue.getActionName().equalsIgnoreCase("assignlabor")
										&& ("AMCREWT".equalsIgnoreCase((String) res.getProperty("_REFOBJECTNAME")) || "AMCREW"
												.equalsIgnoreCase((String) res.getProperty("_REFOBJECTNAME")))
	
										// check if it is LOCK/UNLOCK
										|| actionObjectName != null && (actionObjectName.equalsIgnoreCase("ASSIGNMENT") || actionObjectName.equalsIgnoreCase("ASSIGNREPLOC"))
										&& ((pmactionsValue.getActionName().equalsIgnoreCase("_unlockAction") && !isLocked(act))
												|| (pmactionsValue.getActionName().equalsIgnoreCase("_lockAction") && isLocked(act))
												// check if it is Delete / Delete WorkInstance
												|| ((pmactionsValue.getActionName().equalsIgnoreCase("deleteAction") || pmactionsValue.getActionName().equalsIgnoreCase(
														"_deleteWorkAction")) && !canDeleteWork(act))
												
										    	|| (pmactionsValue.getActionName().equalsIgnoreCase("assigntoselectedlocations") && !canAssignToLoc(act, selectedresources, colValue, model))
										    	
										    	|| (pmactionsValue.getActionName().equalsIgnoreCase("unassign") && !canUnAssign(act, selectedresources, colValue, model))))
									continue;
	
								// The item values carry everything the action handler reads later,
								// such as projectid, activityid, resourceid and the object ids.
								TMenuItem item = popupmenu.newItem(pmactionsValue.getTitle(), pmactionsValue.getActionName());
								item.Values.put("projectid", projectId);
								item.Values.put("skdobjectname", pmactionsValue.getSKDObjectName());
								item.Values.put("objectname", pmactionsValue.getObjectName());
								item.Values.put("actionname", pmactionsValue.getActionName());
								item.Values.put("multirec", pmactionsValue.getMultiRec());
								item.Values.put("title", pmactionsValue.getTitle());
								item.Values.put("selectedrows", selectedresources.length + "");
	
								// A single selected row uses the dialog name unchanged; several
								// rows get the LIST_ prefixed dialog, or no dialog at all when the
								// action has none.
								if (selectedresources.length == 1)
									item.Values.put("dialogname", pmactionsValue.getDialogName());
								else if (pmactionsValue.getDialogName() != null && !pmactionsValue.getDialogName().equals(""))
									item.Values.put("dialogname", "LIST_" + pmactionsValue.getDialogName());
	
								item.Values.put("uniqueid", String.valueOf(act.getProperty("_OBJECTID")));
								item.Values.put("projectid", projectId);
								item.Values.put("activityid", act.getID());
								item.Values.put("resourceid", res.getID());
								Long objectId = (Long) act.getProperty("_OBJECTID");
								item.Values.put("objectid", objectId + "");
	
								Long parentobjid = (Long) act.getProperty("_PARENTOBJID");
								// For writeworklog, uniqueid holds the _PARENTOBJID value instead
								// of the activity's own object id.
								if (pmactionsValue.getActionName().equalsIgnoreCase("writeworklog"))
									item.Values.put("uniqueid", parentobjid + "");
								item.Values.put("parentobjid", parentobjid + "");
								// All selected ids are joined with commas, so a selection of A and
								// B gives A,B.
								String selection = "";
								String comma = "";
								for (int i = 0; i < selectedresources.length; i++) {
									selection += comma + selectedresources[i];
									comma = ",";
								}
								item.Values.put("selection", selection);
							}
						}
					}
					// add goto items if row is on activity level
					if (selectedresources.length == 1) {
						// Goto links are added only for a single selection, using the application
						// links configured on the WONUM property for WORKORDER; any failure while
						// loading the caption or links adds no goto items.
						SKDUIInfo skdUIInfo = loadSKDUIInfo();
	
						try {
							String title = skdUIInfo.getSKDUserLocaleData().getSKDMessage("PopupmenuCaptionHYPERLINK").getMessageValue();
	
							HashMap<String, String> applinklist = new HashMap<String, String>();
							String applinkobject = "";
							String attrname = "";
							IMXActivityPropertyInfo actproptinfo = (IMXActivityPropertyInfo) ((GanttConfigInfo) model.getGanttConfigInfo()).getActivityPropertyInfo("WONUM");
							applinklist = (HashMap<String, String>) actproptinfo.getApplinkAppList("WORKORDER");
	
							// Climbs parent by parent and stops at the first ancestor that is not
							// a task, or at the topmost activity reached; the links then point at
							// that record's _OBJECTID.
							while (act.getProperty("_PARENTID") != null) {
								act = ((MXActivity) (GanttUtil.findActivityById(String.valueOf(act.getProperty("_PARENTID")), modelFuture.get().getRootActivity(), modelFuture.get())));
								if (!act.getBoolean("_ISTASK"))
									break;
							}
							for (Map.Entry<String, String> map : applinklist.entrySet()) {
								// objectname and linkedattribute stay empty for these activity
								// goto items; the target application comes from the map key.
								TMenuItem item = popupmenu.newItem(title + " " +  map.getValue(), "GOTO");
								item.Values.put("title", title + " " +  map.getValue());
								item.Values.put("dialogname", "GOTO");
								item.Values.put("uniqueid", act.getProperty("_OBJECTID"));
								item.Values.put("objectname", applinkobject);
								item.Values.put("linkedvalue", "");
								item.Values.put("linkedattribute", attrname);
								item.Values.put("linkedapp", map.getKey());
							}
						}
						catch (Throwable e) {
							// Problem loading HYPERLINK message 
						}
					}
				}
			} catch (Throwable e1) {
				// the model is not available; no menu items are added
			}
			// otherwise it is a resource level menu
		} else {
		try {

		// Resource-level menu: actions come from the SKDRESOURCE table, or from SKDACTIVITY when
		// the model has none, and the first selected id names the resource.
		MXGanttModel model = modelFuture.get();
		HashMap<String, HashMap<String, SKDActionInfo>> skdactioninfo = model.getSkdActionInfo();
		if (skdactioninfo.isEmpty())
			return;
		HashMap<String,SKDActionInfo> skdActivityActions = skdactioninfo.get("SKDRESOURCE");

		if (skdActivityActions == null) { 
			skdActivityActions = skdactioninfo.get("SKDACTIVITY");
		}

		HashMap<String, SKDActionInfo> skdactivityactions = sortSKDAction(skdActivityActions, frame);
		
		// selectedresources has only one element for the single resource level action. So taking the first element
		MXResource res = (MXResource) GanttUtil.findResourceById(selectedresources[0].toString(),model.getRootResource(),model);
		
		if (res!= null)
		{
		
		Iterator<SKDActionInfo> actions = skdactivityactions.values().iterator();
		while (actions.hasNext())
		{
			SKDActionInfo pmactionsValue = actions.next();
			if (pmactionsValue == null)
				continue;

			if (!"true".equals(pmactionsValue.getMultiRec()) && (!"false".equals(pmactionsValue.getMultiRec()) || selectedresources.length != 1)) {
				continue;
			}

			String actionName = pmactionsValue.getActionName();
			
			// if the action has license then we need to check for license.
			// If the license does not exists then the action should not be displayed
	
			if (pmactionsValue.getLicense() == null || pmactionsValue.getLicense().equalsIgnoreCase("") || isLicensePresent(pmactionsValue.getLicense())) {
				// if it is multiple resources then the action will be one
					if ("true".equals(pmactionsValue.getMultiRec())) {
						// Extra checks for multi-record actions: assignto needs one resource and
						// at least one selected activity; ASSIGNLAB and CRWASSIGNA need at least
						// one activity and one or two resources; every other action needs all
						// selected rows to be resources of the same kind.
						if (actionName.equalsIgnoreCase("assignto")) {
							if (!canAssignToLaborCrew(selectedresources, selected))
								continue;
						}
						else if (actionName.equalsIgnoreCase("ASSIGNLAB") || actionName.equalsIgnoreCase("CRWASSIGNA")) {
							if (!canAssignToLaborCrewAvail(selectedresources, selected))
								continue;
						}
						else {
						String refObjName = "";
						boolean sameResources = true;
						for (int l = 0; l < selectedresources.length; l++) {
							// Any id containing aidx_ counts as a mixed selection and hides the
							// action.
							if(selectedresources[l].contains("aidx_")){
								sameResources = false;
								break; 
							}
							MXResource resource = (MXResource) GanttUtil.findResourceById(selectedresources[l].toString(),
									model.getRootResource(), model);

							if (l == 0)
								refObjName = "" + resource.getProperty("_REFOBJECTNAME");

							if (l > 0 && !refObjName.equalsIgnoreCase("" + resource.getProperty("_REFOBJECTNAME"))) {
								sameResources = false;
								break;
							}
						}
						if (!sameResources) // if there is different resources on the list, then do not display the action.
							continue;

						}
					}
					// Only actions whose object name equals the resource's kind, compared ignoring
					// case, become menu items.
					boolean sammresource = pmactionsValue.getObjectName().equalsIgnoreCase("" + res.getProperty("_REFOBJECTNAME"));
					if (actionName.equalsIgnoreCase("assignto")) {
						MXResource assignres = (MXResource) GanttUtil.findResourceById(selectedresources[0].toString(), model.getRootResource(), model);
						sammresource = pmactionsValue.getObjectName().equalsIgnoreCase("" + assignres.getProperty("_REFOBJECTNAME"));
					}
	
					if (sammresource) {
	
						TMenuItem item = popupmenu.newItem(pmactionsValue.getTitle(), pmactionsValue.getActionName());
						item.Values.put("projectid", projectId);
						item.Values.put("skdobjectname", pmactionsValue.getSKDObjectName());
						item.Values.put("objectname", pmactionsValue.getObjectName());
						item.Values.put("actionname", pmactionsValue.getActionName());
						item.Values.put("multirec", pmactionsValue.getMultiRec());
						item.Values.put("title", pmactionsValue.getTitle());
						item.Values.put("selectedrows", selectedresources.length + "");
	
						if (selectedresources.length == 1)
							item.Values.put("dialogname", pmactionsValue.getDialogName());
						else if (pmactionsValue.getDialogName() != null && !pmactionsValue.getDialogName().equals(""))
							item.Values.put("dialogname", "LIST_" + pmactionsValue.getDialogName());
						item.Values.put("uniqueid", String.valueOf(res.getProperty("_OBJECTID")));
	
	
						// add activity id and resource id for the assign to action on multiple activities  
						if (actionName.equalsIgnoreCase("assignto")) {
							MXActivity activity = (MXActivity) GanttUtil.findActivityById(selected.getActivityId(0), model.getRootActivity(), model);
							MXResource resource = (MXResource) GanttUtil.findResourceById(selectedresources[0], model.getRootResource(), model);
							item.Values.put("activityid", activity.getID());
							item.Values.put("resourceid", resource.getID());
						}
	
						// The selection format depends on the action: assignto gets the selected
						// activity ids as one comma string without brackets; ASSIGNLAB and
						// CRWASSIGNA get bracketed activity object ids; all others get bracketed
						// resource object ids, so two labor rows with object ids 11 and 12 give
						// [11,12].
						String selection = "[";
						String comma = "";
						// for assign to selection will be selected activities 
						if (actionName.equalsIgnoreCase("assignto")	|| actionName.equalsIgnoreCase("ASSIGNLAB") || actionName.equalsIgnoreCase("CRWASSIGNA")) {

							if (actionName.equalsIgnoreCase("assignto"))
								selection = selected.toActivityIdCommaString();
							else {
								for (int i = 0; i < selected.getActivityIds().size(); i++) {
									MXActivity act = (MXActivity) GanttUtil.findActivityById(selected.getActivityId(i), model.getRootActivity(), model);
									selection += comma + String.valueOf(act.getProperty("_OBJECTID"));
									comma = ",";
								}
							}
							
						} 

						comma = "";
						for (int i = 0; i < selectedresources.length; i++) {
							
							if (actionName.equalsIgnoreCase("assignto") || actionName.equalsIgnoreCase("ASSIGNLAB")	|| actionName.equalsIgnoreCase("CRWASSIGNA"))
								continue;
							
							MXResource res1 = (MXResource) GanttUtil.findResourceById(selectedresources[i], model.getRootResource(), model);
							selection += comma + String.valueOf(res1.getProperty("_OBJECTID"));
							comma = ",";
						} 

						
						
						// close the array only for non assignto cases
						if (!(actionName.equalsIgnoreCase("assignto")))
							selection += "]";
						
						item.Values.put("selection", selection);
						item.Values.put("linkedapp", pmactionsValue.getActionName());
					}
				}
			}
			// add goto items if row is on resource level
			if (selectedresources.length == 1) {
				SKDUIInfo skdUIInfo = loadSKDUIInfo();
				try {
					String title = skdUIInfo.getSKDUserLocaleData().getSKDMessage("PopupmenuCaptionHYPERLINK").getMessageValue();
					IGanttConfigInfo ganttConfigInfo = modelFuture.get().getGanttConfigInfo();
					IMXResourcePropertyInfo resproptinfo = (IMXResourcePropertyInfo) ganttConfigInfo.getResourcePropertyInfo(colName);
	
					HashMap<String, String> applinklist = (HashMap<String, String>) resproptinfo.getApplinkAppList(String.valueOf(res.getProperty("_REFOBJECTNAME")));
					String applinkobject = resproptinfo.getApplinkObject(String.valueOf(res.getProperty("_REFOBJECTNAME")));
					String attrname = resproptinfo.getAttrName(String.valueOf(res.getProperty("_REFOBJECTNAME")));

					for (Map.Entry<String, String> map : applinklist.entrySet()) {
						TMenuItem item = popupmenu.newItem(title + " " +  map.getValue(), "GOTO");
						item.Values.put("title", title + " " +  map.getValue());
						item.Values.put("dialogname", "GOTO");
						item.Values.put("uniqueid", res.getProperty("_OBJECTID"));
						item.Values.put("objectname", applinkobject);
						item.Values.put("linkedvalue", "");
						item.Values.put("linkedattribute", attrname);
						item.Values.put("linkedapp", map.getKey());
					}
				}
				catch (Throwable e) {
					// Problem loading HYPERLINK message 
				}
			}
		}
		} catch (Throwable e1) {
			// the model is not available; no menu items are added
		}
		}
	}

	/**
	 * Delegates to GanttUtil so the menu filters and other callers share one lock test.
	 */
	public boolean isLocked(MXActivity activity) {
		return GanttUtil.isLocked(activity);
	}

	/**
	 * Work cannot be deleted for a primary ASSIGNREPLOC record
	 * @param activity
	 * @return
	 */
	public boolean canDeleteWork(MXActivity activity){
		// Anything other than an ASSIGNREPLOC, or an ASSIGNREPLOC whose PRIMARYFLAG is missing or
		// false, can be deleted.
		boolean canDelete = true;
		if (activity.getObjectName().equals("ASSIGNREPLOC") && activity.getProperty("PRIMARYFLAG") != null) {
			Boolean primary = activity.getBoolean("PRIMARYFLAG");
			if (primary != null && primary)
				canDelete = false;
		}
		return canDelete;
	}
	
	/**
	 * Decides whether Assign To Selected Locations is offered. Selections of one or two entries
	 * never qualify, and the last entry is never examined. When the first entry is the activity's
	 * own location, entries from the third on must share the second entry's _PARENTID; when the
	 * first entry is not a location, entries from the first up to the second-to-last must share
	 * the activity resource's _PARENTID; a first entry that is some other location fails.
	 */
	public boolean canAssignToLoc(MXActivity activity, String[] selectedresources, String actresid, MXGanttModel model){
		boolean canassignto = true;
		
		if (selectedresources.length == 1 || selectedresources.length == 2 )
			canassignto = false;
		else {
			// If the location is selected as first item in the selection for locations or if it is location other than one of the Locations of the activity
			// then don't show Assign To Selected Locations action
			if (selectedresources[0].equals(actresid) || !selectedresources[0].contains("LOCATIONS_")){
				
				MXResource actres = (MXResource) GanttUtil.findResourceById(actresid,model.getRootResource(),model);
				if (selectedresources[0].equals(actresid) && selectedresources[0].contains("LOCATIONS_")){
					MXResource res1 = (MXResource) GanttUtil.findResourceById(selectedresources[1], model.getRootResource(), model);
					String firstparentid = (String)res1.getProperty("_PARENTID");
					for (int i = 2; i < selectedresources.length - 1 ; i++){
						res1 = (MXResource) GanttUtil.findResourceById(selectedresources[i], model.getRootResource(), model);
						String parentid = (String)res1.getProperty("_PARENTID");
						if (parentid == null || !parentid.equals(firstparentid)){
							canassignto = false;
							break;
						}
					}
				} else {
					MXResource res1 = (MXResource) GanttUtil.findResourceById(actresid, model.getRootResource(), model);
					String parentid = (String)res1.getProperty("_PARENTID");
					
					for (int i = 0 ; i < selectedresources.length - 1 ; i++){
						res1 = (MXResource) GanttUtil.findResourceById(selectedresources[i], model.getRootResource(), model);
						String tempparentid = (String)res1.getProperty("_PARENTID");
						if (tempparentid == null || !tempparentid.equals(parentid)){
							canassignto = false;
							break;
						}
					}
				}
			} else
				canassignto = false;
		}
		return canassignto;
	}
	
	
	/**
	 * Test action
	 * 
	 * @param sess
	 * @param actionid
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public JSONObject dummyAction(WebClientSession sess, String actionid, String params) throws Exception {
		// Prints a message to standard output and returns a reply that deletes one fixed row id.
		System.out.println("DUmmy Action!!");
		
		ReplyBuilder builder = new ReplyBuilder();
		
		builder.addDeleted("ASSIGNMENT_403_BEDFORD_EAGLENA");

		return builder;
	}

	public void addViewNotesAction(TMenu menu, String projectId, MXActivity activity) {

		// Adds a writeworklog item whose uniqueid is the activity's _PARENTOBJID; a missing value
		// is sent as the text null.
		TMenuItem item = menu.newItem(label("addViewNotes"),"writeworklog");
		item.Values.put("projectid", projectId);

		Long parentobjid = (Long) activity.getProperty("_PARENTOBJID");
		item.Values.put("uniqueid", parentobjid + "");
		item.Values.put("dialogname", "writeworklog");
	}

	public void addServerAction(TMenu menu, String projectId, MXActivity activity, MXResource resource, String actionTitle, String actionName) {

		// Adds an item for a named server action; the title is looked up as a label key, and
		// missing object ids are sent as the text null.
		TMenuItem item = menu.newItem(label(actionTitle),actionName);
		item.Values.put("projectid", projectId);
		item.Values.put("activityid", activity.getID());
		item.Values.put("resourceid", resource.getID());
		Long objectId = (Long) activity.getProperty("_OBJECTID");
		item.Values.put("objectid", objectId + "");

		Long parentobjid = (Long) activity.getProperty("_PARENTOBJID");

		item.Values.put("parentobjid", parentobjid + "");
	}

	/**
	 * Create a new assignment for the same work on the given resource
	 * 
	 * @param sess
	 * @param actionid
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public JSONObject newWorkAction(WebClientSession sess, String actionid, String params) throws Exception {
		// Creates another assignment for the same work on the given resource, using the activity's
		// current interval, and returns it as a hidden new row. params is JSON with activityid and
		// resourceid; ids not found in the model throw.
		ReplyBuilder reply = new ReplyBuilder();

		Log.debug("RESOURCESCHEDULE VIEW: newWorkAction activityid:{}", actionid, params);
		JSONObject values = (JSONObject) JSONObject.parse(params);
		String activityid = (String) values.get("activityid");
		String resourceid = (String) values.get("resourceid");

		Future<MXGanttModel> modelFuture = loadProject(null);
		MXGanttModel model = modelFuture.get();

		MXActivity act = (MXActivity) GanttUtil.findActivityById(activityid, modelFuture.get().getRootActivity(), model);
		MXResource res = (MXResource) GanttUtil.findResourceById(resourceid, modelFuture.get().getRootResource(), model);

		if (act == null)
			throw new Exception("Missing Activity for ID" + activityid);
		if (res == null)
			throw new Exception("Missing Resource for ID: " + resourceid);
		
		Date start = act.getStartTime(); 
		Date end = act.getEndTime();
		MXActivity newActivity = createNewAssignment(model, sess, act, res, start.getTime(), end.getTime());
		ILogResourcesGanttModelToTreeGridSerializer serializer = new ILogResourcesGanttModelToTreeGridSerializer(new MXSerializationHelper(getUserInfo()), getUIOptions(model.getProjectId()));
		
		TGIBMJsonWriter jsonWriter = new TGIBMJsonWriter(reply.Changes());
		
		serializer.encodeRunActivity(jsonWriter, model, res, newActivity, null);
		// The reply was empty before encoding, so the row encodeRunActivity just wrote is at index
		// 0.
		JSONObject newRow = (JSONObject) reply.Changes().get(0);
		newRow.put("Added", 1);
		newRow.put("Visible", 0);
		newRow.put("Parent", res.getID());
		newRow.put("STATUS", newActivity.getProperty("_INTERNALSTATUS"));
		
		// Neighbouring activities on the same resource are sent as Prev and Next when they exist.
		MXActivity previous = GanttUtil.getRelatedActivity(model, newActivity, res, GanttUtil.NodeDirection.PREVIOUS);
		MXActivity next = GanttUtil.getRelatedActivity(model, newActivity, res, GanttUtil.NodeDirection.NEXT);
		if (previous != null)
			newRow.put("Prev", GanttUtil.getID(previous));
		if (next != null)
			newRow.put("Next", GanttUtil.getID(next));
		
		return reply;
	}
	
	/**
	 * Split the assignment at the shift breaks of the resource
	 * 
	 * @param sess
	 * @param actionid
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public JSONObject splitShiftAction(WebClientSession sess, String actionid, String params) throws Exception {
		// Splits the activity at the shift boundaries of the given resource; splitShiftAssignment
		// decides where the pieces fall.
		ReplyBuilder reply = new ReplyBuilder();
		Log.debug("RESOURCESCHEDULE VIEW: splitShiftAction activityid:{}", actionid, params);
		JSONObject values = (JSONObject) JSONObject.parse(params);
		String activityid = (String) values.get("activityid");
		String resourceid = (String) values.get("resourceid");

		Future<MXGanttModel> modelFuture = loadProject(null);
		MXGanttModel model = modelFuture.get();

		MXActivity act = (MXActivity) GanttUtil.findActivityById(activityid, modelFuture.get().getRootActivity(), model);
		MXResource res = (MXResource) GanttUtil.findResourceById(resourceid, modelFuture.get().getRootResource(), model);

		if (act == null)
			throw new Exception("Missing Activity for ID" + activityid);
		if (res == null)
			throw new Exception("Missing Resource for ID: " + resourceid);
		
		Date start = act.getStartTime(); 
		Date end = act.getEndTime();

		splitShiftAssignment(model, sess, act, res, reply, start.getTime(), end.getTime());
		return reply;
	}
	
	/**
	 * Split the assignment in two
	 * 
	 * @param sess
	 * @param actionid
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public JSONObject splitAction(WebClientSession sess, String actionid, String params) throws Exception {
		// Splits the activity into two halves on the given resource; params carries activityid and
		// resourceid as in newWorkAction.
		ReplyBuilder reply = new ReplyBuilder();
		Log.debug("RESOURCESCHEDULE VIEW: splitAction activityid:{}", actionid, params);
		JSONObject values = (JSONObject) JSONObject.parse(params);
		String activityid = (String) values.get("activityid");
		String resourceid = (String) values.get("resourceid");

		Future<MXGanttModel> modelFuture = loadProject(null);
		MXGanttModel model = modelFuture.get();

		MXActivity act = (MXActivity) GanttUtil.findActivityById(activityid, modelFuture.get().getRootActivity(), model);
		MXResource res = (MXResource) GanttUtil.findResourceById(resourceid, modelFuture.get().getRootResource(), model);

		if (act == null)
			throw new Exception("Missing Activity for ID" + activityid);
		if (res == null)
			throw new Exception("Missing Resource for ID: " + resourceid);
		
		Date start = act.getStartTime(); 
		Date end = act.getEndTime();

		splitAssignment(model, sess, act, res, reply, start.getTime(), end .getTime());
		return reply;
	}
	
	/**
	 * Split the assignment in three
	 * 
	 * @param sess
	 * @param actionid
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public JSONObject split3Action(WebClientSession sess, String actionid, String params) throws Exception {
		// Splits the activity into three parts on the given resource; params carries activityid
		// and resourceid as in newWorkAction.
		ReplyBuilder reply = new ReplyBuilder();
		Log.debug("RESOURCESCHEDULE VIEW: split3Action activityid:{}", actionid, params);
		JSONObject values = (JSONObject) JSONObject.parse(params);
		String activityid = (String) values.get("activityid");
		String resourceid = (String) values.get("resourceid");

		Future<MXGanttModel> modelFuture = loadProject(null);
		MXGanttModel model = modelFuture.get();

		MXActivity act = (MXActivity) GanttUtil.findActivityById(activityid, modelFuture.get().getRootActivity(), model);
		MXResource res = (MXResource) GanttUtil.findResourceById(resourceid, modelFuture.get().getRootResource(), model);

		if (act == null)
			throw new Exception("Missing Activity for ID" + activityid);
		if (res == null)
			throw new Exception("Missing Resource for ID: " + resourceid);
		
		Date start = act.getStartTime(); 
		Date end = act.getEndTime();

		split3Assignment(model, sess, act, res, reply, start.getTime(), end .getTime());
		return reply;
	}
	
	/**
	 * Merge the assignment back into its parent assignment
	 * 
	 * @param sess
	 * @param actionid
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public JSONObject mergeWorkAction(WebClientSession sess, String actionid, String params) throws Exception {
		// Folds a split part back into the assignment named by its _PARENTASSIGNMENT.
		ReplyBuilder reply = new ReplyBuilder();
		Log.debug("RESOURCESCHEDULE VIEW: mergeWorkAction activityid:{}", actionid, params);
		JSONObject values = (JSONObject) JSONObject.parse(params);
		String activityid = (String) values.get("activityid");
		String resourceid = (String) values.get("resourceid");

		Future<MXGanttModel> modelFuture = loadProject(null);
		MXGanttModel model = modelFuture.get();

		MXActivity act = (MXActivity) GanttUtil.findActivityById(activityid, modelFuture.get().getRootActivity(), model);
		MXResource res = (MXResource) GanttUtil.findResourceById(resourceid, modelFuture.get().getRootResource(), model);

		if (act == null)
			throw new Exception("Missing Activity for ID" + activityid);
		if (res == null)
			throw new Exception("Missing Resource for ID: " + resourceid);
		
		Date start = act.getStartTime(); 
		Date end = act.getEndTime();
		mergeAssignments(model, sess, act, res, reply, start.getTime(), end.getTime());
		return reply;
	}
	
	// resource rows use the resource tooltip template, gantt columns the default tooltip
	@Override
	@MXEvent("async_get_tooltip")
	public DynamicTooltip getTooltip(WebClientSession sess, @MXEventParam("projectid") String projectid, 
										@MXEventParam("col") String col,
										@MXEventParam("id") String id) 
			throws MXException, RemoteException, InterruptedException, ExecutionException {

		// Gantt columns use the base tooltip; other columns render the resource_tooltip_template
		// with values resolved from the resource row. A missing template or an IOException gives
		// null.
		if (GanttUtil.isGanttColumn(col))
			return super.getTooltip(sess, projectid, col, id);

		DynamicTooltip tt = new DynamicTooltip();
		try {
			Future<MXGanttModel> model = loadProject(null);
			MXResource act = (MXResource) GanttUtil.findResourceById(id, model.get().getRootResource(), model.get());

			String tip = loadTooltip("resource_tooltip_template");
			if (tip == null) {
				Log.warn("No Tooltip Configured for 'resource_tooltip_template'");
				return null;
			}
			
			TextReplacement repl = TextReplacement.newPrefixDollarTextReplacement(new ResourceTextResolver(act, model.get(), getUserInfo()));
			tt.htmlTip = repl.doReplacements(tip);
			return tt;
		} catch (IOException e) {
			Log.error("Failed to create Tooltip", e);
			return null;
		}
	}
	
	/**
	 * Split Assignment
	 * @param model
	 * @param session
	 * @param activity
	 * @param res
	 * @param reply
	 * @param start
	 * @param end
	 * @throws Exception
	 */
	public void splitAssignment(MXGanttModel model, WebClientSession session, MXActivity activity, MXResource res, ReplyBuilder reply, long start,
			long end) throws Exception {


		// Example: start 08:00 and end 12:00 give a midpoint of two hours, so the new part covers
		// 10:00 to 12:00. Integer division drops an odd millisecond from the midpoint, and it
		// stays with the second part.
		long middlePoint = (end - start) / 2;
		long firstEnd = (start + middlePoint);
		long secondStart = firstEnd;
		long secondEnd = end;
		
		// Any exception is printed and swallowed, so the reply may hold only the rows added before
		// the failure.
		try {
			// create second activity
			MXActivity secondActivity = createNewAssignment(model, session, activity, res, secondStart, secondEnd);
			secondActivity.setProperty("_PARENTASSIGNMENT", activity.getID());	
			secondActivity.setProperty("STATUS", activity.getProperty("STATUS"));
					
			activity.setEndTime((Date)secondActivity.getProperty("startTime"));
	
			// mark activity modified
			String assignFlag = (String) activity.getProperty("_ASSIGNMENTFLAG");
			// New assignments keep _ASSIGNMENTADDED; any other flag becomes _ASSIGNMENTUPDATED.
			if(assignFlag == null || !assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED"))
				activity.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTUPDATED");
	
			// MXDURATION is recomputed for the shortened interval by SKDActivityDuration for this
			// user and model.
			SKDActivityDuration actDur = new SKDActivityDuration(session.getUserInfo(), model);
			double actdurationInDouble = actDur.durationBetweenTwoDates(activity.getStartTime(), activity.getEndTime());
			activity.setProperty("MXDURATION", new Double(actdurationInDouble));
			activity.setProperty("_ASSIGNMENTRESID", res.getID());
			activity.setProperty("_ASSIGNMENTRESREFOBJ", (String) res.getProperty("_REFOBJECTNAME"));
	
			// The shortened original is recorded as a model change; the new part was already
			// recorded inside createNewAssignment.
			addModelChange(model, activity,  session);
			
			// Encode Split Assignment (Added Activity)
			ILogResourcesGanttModelToTreeGridSerializer serializer = new ILogResourcesGanttModelToTreeGridSerializer(new MXSerializationHelper(getUserInfo()), getUIOptions(model.getProjectId()));
			TGIBMJsonWriter jsonWriter = new TGIBMJsonWriter(reply.Changes());
			serializer.encodeRunActivity(jsonWriter, model, res, secondActivity, null);
			// The reply started empty, so index 0 is the new part's row; it is hidden, added under
			// the resource and placed after the original.
			JSONObject newRow = (JSONObject) reply.Changes().get(0);
			newRow.put("Added", 1);
			newRow.put("Visible", 0);
			newRow.put("Parent", res.getID());
			
			// put 'prev' since we just added a row
			newRow.put("Prev", GanttUtil.getID(activity));
			newRow.put("STATUS", secondActivity.getProperty("_INTERNALSTATUS"));
	
			// The original's row is sent as changed, with its new end in the user's time zone and
			// its assignment properties.
			JSONObject existingActivity = reply.addChange(GanttUtil.getID(activity));
			existingActivity.put("Changed", 1);
			existingActivity.put("endTime", GanttUtil.toTreeGridDate(activity.getEndTime(), getUserInfo().getTimeZone()));
			existingActivity.put("_ASSIGNMENTFLAG", activity.getProperty("_ASSIGNMENTFLAG"));
			existingActivity.put("MXDURATION", activity.getProperty("MXDURATION"));
			existingActivity.put("_ASSIGNMENTRESID", activity.getProperty("_ASSIGNMENTRESID"));
			existingActivity.put("_ASSIGNMENTACTIVITYSEQ", activity.getProperty("_ASSIGNMENTACTIVITYSEQ"));
			existingActivity.put("_ASSIGNMENTRESREFOBJ", activity.getProperty("_ASSIGNMENTRESREFOBJ"));
			existingActivity.put("_PARENTOBJID", activity.getProperty("_PARENTOBJID"));
			existingActivity.put("_OBJECTNAME", activity.getProperty("_OBJECTNAME"));
			existingActivity.put("STATUS", activity.getProperty("STATUS"));
			existingActivity.put("_INTERNALSTATUS", activity.getProperty("_INTERNALSTATUS"));

		
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}
	
	/**
	 * Split 3 Assignment
	 * @param model
	 * @param session
	 * @param activity
	 * @param res
	 * @param reply
	 * @param start
	 * @param end
	 * @throws Exception
	 */
	public void split3Assignment(MXGanttModel model, WebClientSession session, MXActivity activity, MXResource res, ReplyBuilder reply, long start,
			long end) throws Exception {

		// Example: a span of 10 ms gives breakPoint 3, so the parts are 0 to 3, 3 to 6 and 6 to
		// 10; the remainder of the integer division lands in the third part. createNewAssignment
		// raises _ASSIGNMENTACTIVITYSEQ on each call, so with no earlier splits the two new ids
		// end in _1 and _2.
		long breakPoint = (end - start) / 3;
		long  secondStart = start + breakPoint;
		long secondEnd = start + breakPoint + breakPoint;
		long thirdStart = secondEnd;
		long thirdEnd = end;
		try {
			// create second activity
			MXActivity secondActivity = createNewAssignment(model, session, activity, res, secondStart, secondEnd );
			secondActivity.setProperty("_PARENTASSIGNMENT", activity.getID());
			secondActivity.setProperty("STATUS", activity.getProperty("STATUS"));

			MXActivity thirdActivity = createNewAssignment(model, session, activity, res, thirdStart, thirdEnd);
			thirdActivity.setProperty("_PARENTASSIGNMENT", activity.getID());
			thirdActivity.setProperty("STATUS", activity.getProperty("STATUS"));

			
			activity.setEndTime((Date)secondActivity.getProperty("startTime"));

			// mark activity modified
			String assignFlag = (String) activity.getProperty("_ASSIGNMENTFLAG");
			if(assignFlag == null || !assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED"))
				activity.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTUPDATED");

			SKDActivityDuration actDur = new SKDActivityDuration(session.getUserInfo(), model);
			double actdurationInDouble = actDur.durationBetweenTwoDates(activity.getStartTime(), activity.getEndTime());
			activity.setProperty("MXDURATION", new Double(actdurationInDouble));
			activity.setProperty("_ASSIGNMENTRESID", res.getID());
			activity.setProperty("_ASSIGNMENTRESREFOBJ", (String) res.getProperty("_REFOBJECTNAME"));

			addModelChange(model, activity,  session);
			
			// Encode Split Assignment (Added Activity)
			ILogResourcesGanttModelToTreeGridSerializer serializer = new ILogResourcesGanttModelToTreeGridSerializer(new MXSerializationHelper(getUserInfo()), getUIOptions(model.getProjectId()));
			TGIBMJsonWriter jsonWriter = new TGIBMJsonWriter(reply.Changes());
			serializer.encodeRunActivity(jsonWriter, model, res, secondActivity, null);
			
			// Rows are appended in order, so index 0 is the second part and index 1 the third;
			// each names its predecessor as Prev, keeping the order original, second, third.
			JSONObject newRowOne = (JSONObject) reply.Changes().get(0);
			newRowOne.put("Added", 1);
			newRowOne.put("Visible", 0);
			newRowOne.put("Parent", res.getID());
			newRowOne.put("Prev", GanttUtil.getID(activity));
			newRowOne.put("STATUS", secondActivity.getProperty("STATUS"));

			serializer.encodeRunActivity(jsonWriter, model, res, thirdActivity, null);
			JSONObject newRowTow = (JSONObject) reply.Changes().get(1);
			newRowTow.put("Added", 1);
			newRowTow.put("Visible", 0);
			newRowTow.put("Parent", res.getID());
			newRowTow.put("Prev", GanttUtil.getID(secondActivity));
			newRowTow.put("STATUS", thirdActivity.getProperty("STATUS"));

			JSONObject existingActivity = reply.addChange(GanttUtil.getID(activity));
			existingActivity.put("Changed", 1);
			existingActivity.put("endTime", GanttUtil.toTreeGridDate(activity.getEndTime(), getUserInfo().getTimeZone()));
			existingActivity.put("_ASSIGNMENTFLAG", activity.getProperty("_ASSIGNMENTFLAG"));
			existingActivity.put("MXDURATION", activity.getProperty("MXDURATION"));
			existingActivity.put("_ASSIGNMENTRESID", activity.getProperty("_ASSIGNMENTRESID"));
			existingActivity.put("_ASSIGNMENTACTIVITYSEQ", activity.getProperty("_ASSIGNMENTACTIVITYSEQ"));
			existingActivity.put("_ASSIGNMENTRESREFOBJ", activity.getProperty("_ASSIGNMENTRESREFOBJ"));
			existingActivity.put("_PARENTOBJID", activity.getProperty("_PARENTOBJID"));
			existingActivity.put("_OBJECTNAME", activity.getProperty("_OBJECTNAME"));
			existingActivity.put("STATUS", activity.getProperty("STATUS"));
			existingActivity.put("_INTERNALSTATUS", activity.getProperty("_INTERNALSTATUS"));
			
		
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * split Shift Assignment
	 * @param model
	 * @param session
	 * @param activity
	 * @param res
	 * @param reply
	 * @param start
	 * @param end
	 * @throws Exception
	 */
	public void splitShiftAssignment(MXGanttModel model, WebClientSession session, MXActivity activity, MXResource res, ReplyBuilder reply, long start, long end)
			throws Exception {
		// Cuts the activity at the break points from getShiftBreakPoints. Points p0 to pn-1
		// normally begin with start and end with end; the original keeps p0 to p1 and a new part
		// is created for each later pair. Example: points 08:00, 10:00, 12:00, 14:00 give new
		// parts 10 to 12 and 12 to 14, and the original ends at 10:00. With two or fewer points
		// nothing is created and the end stays.
		MXResource selectedresource = res;

		long [] shiftdatebreak;
		// get Split Shift
		shiftdatebreak = getShiftBreakPoints(model, selectedresource, start, end);
		try {
			
			int breaknum = shiftdatebreak.length;
			MXActivity tempActivity[] = new MXActivity[breaknum];
			// Encode Split Assignment (Added Activity)
			ILogResourcesGanttModelToTreeGridSerializer serializer = new ILogResourcesGanttModelToTreeGridSerializer(new MXSerializationHelper(getUserInfo()), getUIOptions(model.getProjectId()));
			TGIBMJsonWriter jsonWriter = new TGIBMJsonWriter(reply.Changes());
			
			MXActivity previous = null;
			for (int i = 1; i < breaknum - 1; i++) {
				long breakStart = shiftdatebreak[i];
				long breakEnd = shiftdatebreak[i+1];
				// create  activity
				tempActivity[i - 1] = createNewAssignment(model, session, activity, res, breakStart, breakEnd);
				tempActivity[i - 1].setProperty("_PARENTASSIGNMENT", activity.getID());
				tempActivity[i - 1].setProperty("STATUS", activity.getProperty("STATUS"));

			
			
				serializer.encodeRunActivity(jsonWriter, model, res, tempActivity[i - 1], null);
				
				// Each part's row is read at index i-1, which holds as long as every
				// encodeRunActivity call appends exactly one row.
				JSONObject newRow = (JSONObject) reply.Changes().get(i - 1);
				newRow.put("Added", 1);
				newRow.put("Visible", 0);
				newRow.put("Parent", res.getID());
				// The first part follows the original; each later part follows the one created
				// before it.
				if (previous == null) {
					newRow.put("Prev", GanttUtil.getID(activity));
				}
				else {
					newRow.put("Prev", GanttUtil.getID(previous));
				}
				newRow.put("STATUS", tempActivity[i - 1].getProperty("STATUS"));
				previous = tempActivity[i-1];
			}
			// The original is shortened only when at least one part was created.
			if (breaknum > 2) {
				activity.setEndTime((Date) tempActivity[0].getProperty("startTime"));
			}

			String assignFlag = (String) activity.getProperty("_ASSIGNMENTFLAG");

			if (assignFlag == null || !assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED"))
				activity.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTUPDATED");

			SKDActivityDuration actDur = new SKDActivityDuration(session.getUserInfo(), model);
			double actdurationInDouble = actDur.durationBetweenTwoDates(activity.getStartTime(), activity.getEndTime());
			activity.setProperty("MXDURATION", new Double(actdurationInDouble));
			activity.setProperty("_ASSIGNMENTRESID", res.getID());
			activity.setProperty("_ASSIGNMENTRESREFOBJ", (String) res.getProperty("_REFOBJECTNAME"));
			
			addModelChange(model, activity,  session);


			JSONObject existingActivity = reply.addChange(GanttUtil.getID(activity));
			existingActivity.put("Changed", 1);
			existingActivity.put("endTime", GanttUtil.toTreeGridDate(activity.getEndTime(), getUserInfo().getTimeZone()));
			existingActivity.put("_ASSIGNMENTFLAG", activity.getProperty("_ASSIGNMENTFLAG"));
			existingActivity.put("MXDURATION", activity.getProperty("MXDURATION"));
			existingActivity.put("_ASSIGNMENTRESID", activity.getProperty("_ASSIGNMENTRESID"));
			existingActivity.put("_ASSIGNMENTACTIVITYSEQ", activity.getProperty("_ASSIGNMENTACTIVITYSEQ"));
			existingActivity.put("_ASSIGNMENTRESREFOBJ", activity.getProperty("_ASSIGNMENTRESREFOBJ"));
			existingActivity.put("_PARENTOBJID", activity.getProperty("_PARENTOBJID"));
			existingActivity.put("_OBJECTNAME", activity.getProperty("_OBJECTNAME"));
			existingActivity.put("STATUS", activity.getProperty("STATUS"));
			existingActivity.put("_INTERNALSTATUS", activity.getProperty("_INTERNALSTATUS"));
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Merge Assignment
	 * @param model
	 * @param session
	 * @param activity
	 * @param res
	 * @param reply
	 * @param start
	 * @param end
	 * @throws Exception
	 */
	public void mergeAssignments (MXGanttModel model, WebClientSession session,  MXActivity activity, MXResource res, ReplyBuilder reply, long start, long end)
			throws Exception {

		try {


			// Only split parts carry _PARENTASSIGNMENT; for any other activity the model and reply
			// stay unchanged.
			String parentAssignmentId = (String) activity.getProperty("_PARENTASSIGNMENT");
			if (parentAssignmentId != null  && !parentAssignmentId .equals("")) {
				
				MXActivity parentActivity = (MXActivity) GanttUtil.findActivityById(parentAssignmentId, model.getRootActivity(), model);

				SKDActivityDuration actDur = new SKDActivityDuration(session.getUserInfo(), model);
				double activityDuration = actDur.durationBetweenTwoDates(activity.getStartTime(), activity.getEndTime());
				double parentactivityDuration = actDur.durationBetweenTwoDates(parentActivity.getStartTime(), parentActivity.getEndTime());
				double actdurationInDouble =  activityDuration + parentactivityDuration;
				parentActivity.setProperty("MXDURATION", new Double(actdurationInDouble));
				
				// The summed duration is treated as hours: 2.0 plus 1.5 gives 3.5, which is 12600
				// seconds added to the parent's start to give its new end.
				int actdurationInSecond = (int) (actdurationInDouble * 60 * 60);
				Calendar cal = Calendar.getInstance();
				cal.setTime(parentActivity.getStartTime());
				cal.add(Calendar.SECOND, actdurationInSecond);

				parentActivity.setEndTime(cal.getTime());
				
				// mark activity modified
				String assignFlag = (String) activity.getProperty("_ASSIGNMENTFLAG");
				if (assignFlag != null && assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED")) {
					activity.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTNEWDELETED");
				}
				else {
					activity.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTDELETED");
				}

				// The part's reservations and the activity itself are removed from the model
				// before both records are sent, so the parent is recorded with its extended end.
				Iterator<IlvReservation> resIter = model.reservationIterator(activity);
				if (resIter.hasNext()) {
					while (resIter.hasNext()) {
						IlvReservation r = resIter.next();

						model.removeReservation(r);
					}
				}
				
				model.removeActivity(activity);
				
				addModelChange(model, activity,  session);
				addModelChange(model, parentActivity,  session);
				
				// The client is told to delete the part's row and to update the parent's end,
				// duration and status.
				reply.addDeleted(GanttUtil.getID(activity), true);
				
				JSONObject existingActivity = reply.addChange(GanttUtil.getID(parentActivity));
				existingActivity.put("Changed", 1);
				existingActivity.put("endTime", GanttUtil.toTreeGridDate(parentActivity.getEndTime(), getUserInfo().getTimeZone()));
				existingActivity.put("MXDURATION", parentActivity.getProperty("MXDURATION"));
				existingActivity.put("_INTERNALSTATUS", parentActivity.getProperty("_INTERNALSTATUS"));
				existingActivity.put("STATUS", parentActivity.getProperty("STATUS"));
				existingActivity.put("_OBJECTNAME", parentActivity.getProperty("_OBJECTNAME"));
				
			}
		
		} catch (Exception ex) {
			 ex.printStackTrace();

		}
	}
	
	/**
	 * Create a new Assignment activity
	 * @param model
	 * @param session
	 * @param act
	 * @param res
	 * @param start
	 * @param end
	 * @return
	 * @throws Exception
	 */
	public MXActivity createNewAssignment(MXGanttModel model, WebClientSession session, MXActivity act, MXResource res, long start, long end)  throws Exception{
		// Creates a sibling of act on resource res for start to end and adds it to the model. The
		// interval is snapped to the configured grid, with start rounded half down and end half
		// up, while _ORIGINALSTARTTIME, _ORIGINALENDTIME and MXDURATION use the unrounded times.
		// The id is act's id plus the next _ASSIGNMENTACTIVITYSEQ value, so ASSIGNMENT_7 gives
		// ASSIGNMENT_7_1 and then ASSIGNMENT_7_2. Exceptions inside the body are printed and
		// rethrown.
		SKDUtility skdu = SKDUtility.getSKDUtility();
		int snapToMinutes = skdu.getSnapToGridIntervalMins();
		MXActivity newactivity = new MXActivity.Factory()
				.createActivity(new IlvTimeInterval(DateTimeUtility.roundMinutes(new Date(start), snapToMinutes, RoundingMode.HALF_DOWN),
											 DateTimeUtility.roundMinutes(new Date(end), snapToMinutes, RoundingMode.HALF_UP)));
		try {

			Date startTime = new Date(start);
			Date endTime = new Date(end);

			// The id of the new activity is the id of the source activity plus its next split sequence number
			Integer actseq = (Integer) act.getProperty("_ASSIGNMENTACTIVITYSEQ");
			// A sequence of 0 is treated like a missing one, so the first part is numbered 1.
			if (actseq != null && actseq != 0)
				actseq = new Integer(actseq + 1);
			else
				actseq = new Integer(1);
			act.setProperty("_ASSIGNMENTACTIVITYSEQ", actseq);
			String newspitnum = actseq.toString();

			newactivity.setID(new StringBuilder(String.valueOf(act.getID())).append("_" +  newspitnum).toString());
			newactivity.setName(new StringBuilder(String.valueOf(act.getName())).append("_" +  newspitnum).toString());

			newactivity.setProperty("_OBJECTNAME", act.getObjectName());
			newactivity.setProperty("_REFOBJECTNAME", act.getObjectName());
			newactivity.setProperty("_OBJECTID", act.getObjectId());
			newactivity.setProperty("_INITIALIZED", Boolean.TRUE.booleanValue());
			newactivity.setProperty("_ORIGINALSTARTTIME", new Date(start));
			newactivity.setProperty("_ORIGINALENDTIME", new Date(end));
			newactivity.setProperty("_READONLY", false);
			newactivity.setProperty("_AUTHORIZED", Boolean.TRUE.booleanValue());
			newactivity.setProperty("_PRESERVESTARTDATE", Boolean.TRUE.booleanValue());
			newactivity.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTADDED");
			newactivity.setProperty("_PARENTASSIGNMENT", act.getID());
			
			SKDActivityDuration actDur = new SKDActivityDuration(session.getUserInfo(), model);
			double durationInDouble = actDur.durationBetweenTwoDates(startTime, endTime);
			newactivity.setProperty("MXDURATION", new Double(durationInDouble));
			
			// The new part is added under act's parent, while _PARENTID and _PARENTOBJID come from
			// the grandparent, and act also receives that _PARENTOBJID.
			IlvActivity parentActivity = model.getParentActivity(act);
			IlvActivity parentWOActivity = model.getParentActivity(parentActivity);

			newactivity.setProperty("_PARENTID", parentWOActivity.getID());
			newactivity.setProperty("_PARENTOBJID", (Long) ((MXActivity) parentWOActivity).getProperty("_OBJECTID"));
			act.setProperty("_PARENTOBJID", (Long) ((MXActivity) parentWOActivity).getProperty("_OBJECTID"));

			IlvReservation reserv = new MXReservation.Factory().createReservation(res, newactivity);


			// Parts of an ASSIGNREPLOC are created as non-primary, which canDeleteWork and the
			// menu filters treat differently from the primary record.
			if (act.getObjectName().equals("ASSIGNREPLOC")){
				newactivity.setProperty("PRIMARYFLAG", Boolean.FALSE);
				((MXReservation)reserv).setProperty("_OBJECTNAME","ASSIGNREPLOC");
				((MXReservation)reserv).setProperty("_REFOBJECTNAME", "ASSIGNREPLOC");

			} else {
				((MXReservation)reserv).setProperty("_OBJECTNAME","ASSIGNMENT");
				((MXReservation)reserv).setProperty("_REFOBJECTNAME", "ASSIGNMENT");
			}
			 
			((MXReservation)reserv).setProperty("_INITIALIZED", true);
	
			newactivity.setProperty("_ASSIGNMENTRESID", res.getID());
			newactivity.setProperty("_ASSIGNMENTRESREFOBJ", (String)res.getProperty("_REFOBJECTNAME"));

			String resrefobj = (String)res.getProperty("_REFOBJECTNAME");
			Object assignrefobj = newactivity.getProperty("_ASSIGNMENTRESREFOBJ");
			
			// Craft and skill requirements are copied only when the resource is not a CRAFT row;
			// assignrefobj is the kind just stored, so it mirrors resrefobj.
			if (assignrefobj != null && !assignrefobj.equals("CRAFT") && !resrefobj.equals("CRAFT")) {
				newactivity.setProperty("_ASSIGNMENTCRAFT", act.getProperty("_ASSIGNMENTCRAFT"));
				newactivity.setProperty("_ASSIGNMENTSKILL", act.getProperty("_ASSIGNMENTSKILL"));
			}

			newactivity.setProperty("_INTERNALSTATUS", act.getProperty("_INTERNALSTATUS"));
			newactivity.setProperty("_DATAGROUPNAME", act.getProperty("_DATAGROUPNAME"));

			// The activity is added to the model before its reservation, and the change is
			// recorded only once both are in place.
			model.addActivity(newactivity, parentActivity);
			model.addReservation(reserv);

			// fire the change action
			addModelChange(model, newactivity, res, (MXReservation) reserv,  session);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return newactivity;
	}
	
	/**
	 * Created the break points array based on the shift number of the from resource break periods
	 * @param model
	 * @param resource
	 * @param start
	 * @param end
	 * @return
	 */
	public long[] getShiftBreakPoints(MXGanttModel model, MXResource resource,  long start, long end) {
		// Returns the shift boundaries that fall inside start to end for the resource's
		// _LABORSHIFTNUM. The shift's working-period dates are walked in ascending order; points
		// in [start, end) are kept, start is put first when the first kept point is later, and at
		// the first point at or after end, end is appended and the array returned. Example: start
		// 07:00, end 15:00 and points 08:00, 12:00, 13:00, 17:00 give 07:00, 08:00, 12:00, 13:00,
		// 15:00. An unknown shift gives an empty array; an exception gives just start and end.
		try {

			String laborResourceshift = (String) resource.getProperty("_LABORSHIFTNUM");
			long[] shiftdatebreaktemp;
			// Points are collected in a fixed buffer of 999 entries and copied into an array of
			// the exact count before returning.
			long[] shiftdatebreak = new long[999];
			@SuppressWarnings("unchecked")
			HashMap<String, SKDCalendarInfo> calInfoMap = (HashMap<String, SKDCalendarInfo>) model.getWorkHourList();
			// Uses the user's locale and time zone, like the model's dates.
			Locale userLocale = getUserInfo().getLocale();
			TimeZone userTz = getUserInfo().getTimeZone();
			SKDWorkTime cl = new SKDWorkTime(userLocale, userTz);
			cl.setSKDCalendarInfo(calInfoMap);
			HashMap<String, SKDShiftWorkTime> availCalInfoMap = cl.getCalendarInfo();
			Iterator<String> shiftCalInfoIterator = calInfoMap.keySet().iterator();
			int breaknum = 0;
			boolean startworking = true;
			boolean firstbreakworking = true;
			while (shiftCalInfoIterator.hasNext()) {
				String shift = (String) shiftCalInfoIterator.next();
				if (shift.equals(laborResourceshift)) {

					SKDShiftWorkTime shiftWorkTime = (SKDShiftWorkTime) availCalInfoMap.get(shift);
					TreeSet<Date> availCalInfo = shiftWorkTime.getWorkingPeriodMap();
					Iterator<Date> availCalInfoIterator = availCalInfo.iterator();

					int i = 0;
					int n = 1;

					while (availCalInfoIterator.hasNext()) {
						Date availDate = (Date) availCalInfoIterator.next();
						// skip in the calendar loop every other point (round robin working not working)
						if (n == 2) {
							startworking = false;
							n = 0;
						}

						long tempavaildate = availDate.getTime();
						if (start <= tempavaildate && tempavaildate < end) {
							// A point equal to start is kept without adding start a second time.
							if (breaknum == 0 && start < tempavaildate) {
								shiftdatebreak[breaknum] = start;
								breaknum++;
								firstbreakworking = startworking;
							}
							shiftdatebreak[breaknum] = tempavaildate;
							breaknum++;

						}
						// The first point at or after end closes the list; when no point fell
						// inside the span, the result is just start and end.
						if (tempavaildate >= end) {
							if (breaknum == 0) {
								shiftdatebreak[breaknum] = start;
								breaknum++;
								firstbreakworking = startworking;
							}
							shiftdatebreak[breaknum] = end;
							breaknum++;
							shiftdatebreaktemp = new long[breaknum];
							System.arraycopy(shiftdatebreak, 0, shiftdatebreaktemp, 0, breaknum);
							return shiftdatebreaktemp;
						}
						i++;
						n++;
					}
					// When the dates run out before any point at or after end, the points found so
					// far are returned without end appended.
					shiftdatebreaktemp = new long[breaknum];
					System.arraycopy(shiftdatebreak, 0, shiftdatebreaktemp, 0, breaknum);
					return shiftdatebreaktemp;
				}
			}
			shiftdatebreaktemp = new long[breaknum];
			System.arraycopy(shiftdatebreak, 0, shiftdatebreaktemp, 0, breaknum);
			return shiftdatebreaktemp;
		}
		catch (Exception ex) {
			SKDUtility.getSKDUtility().logMessage(ex.getMessage(), ex);
		}

		long[] shiftdatebreaktemp = new long[2];
		shiftdatebreaktemp[0] = start;
		shiftdatebreaktemp[1] = end;

		return shiftdatebreaktemp;
	}

	// locate the parent work order that is not a task and get all assignments below it. 
	@MXEvent("async_get_related_assignments")
	public ReplyBuilder getRelatedAssignments(WebClientSession sess, @MXEventParam("projectid") String projectId, @MXEventParam("activityid") String activityid) throws RemoteException, MXException, InterruptedException, ExecutionException {

		// The collected ids go into the related array; when assignments.cpm.enabled is off, the
		// activity's constraints on its resource are added to the same reply as changes, and an
		// IOException there only drops those changes.
		JSONArray assignments = new JSONArray();
		Future<MXGanttModel> modelFuture = loadProject(null);
		MXActivity act = (MXActivity) GanttUtil.findActivityById(activityid, modelFuture.get().getRootActivity(), modelFuture.get());
		MXGanttModel model = modelFuture.get();

		MXActivity wo = GanttUtil.getParentWorkorderThatIsNotATask(model, act);
		GanttModelUtil.visitActivity(wo, model, new GanttModelUtil.IlvActivityVisitor<JSONArray>() {
			@Override
			public void visit(IlvActivity item, IlvGanttModel model, JSONArray state) {
				if ("ASSIGNMENT".equals(MXPropertyUtil.getString( (IMXActivity) item,"_OBJECTNAME")))
					state.add(GanttUtil.getID( (IMXActivity) item));
			}
		}, assignments);

		ReplyBuilder reply = new ReplyBuilder();
		reply.put("related", assignments);
		if (isFetchContaintsForRelatedEnabled()) {
			MXResource res = GanttUtil.getResourceForActivity(model, act);
			try {
				ILogModelToTreeGridBuilder.addJsonActivityContraintsForAssignmentAsChanges(model, res, act, reply);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return reply;
	}

	/**
	 * When building the related Array / Json field and send it to the client, optionally also 
	 * send along Constraints as Changes. Otherwise, if the client does compute Relations, we should
	 * NOT do this.  
	 * 
	 * @return true, when Relation Constraints should be sent to client
	 */
	private boolean isFetchContaintsForRelatedEnabled() {
		// True unless the UI option assignments.cpm.enabled is set; the option defaults to false,
		// so constraints are sent when it is absent.
		return !uiOptions.getBooleanProperty("assignments.cpm.enabled", false);
	}

	@SuppressWarnings("rawtypes")
	@MXEvent("async_get_multi_skill_resourceset")
	public List<List> getMultiSkillResourceSet(WebClientSession sess, @MXEventParam("projectid") String projectId, @MXEventParam("activityid") String activityid) throws RemoteException, MXException, InterruptedException, ExecutionException {
		// Lists resources able to take the activity as two lists: index 0 holds exact skill-rank
		// matches and index 1 other acceptable ones. The reference resource for the required rank
		// and the vendor and contract defaults is the assigned resource, or else a resource whose
		// id equals the crew type; without either, each candidate is measured against its own
		// values.
		Future<MXGanttModel> modelFuture = loadProject(null);
		MXActivity act = (MXActivity) GanttUtil.findActivityById(activityid, modelFuture.get().getRootActivity(), modelFuture.get());
		List<List> skillResourseList = new ArrayList <List>();
		
		String resourceId = (String)act.getProperty("_ASSIGNMENTRESID");
		String actCrewType = (String)act.getProperty("_ASSIGNMENTCREWTYPE");
		MXResource resource = null;
		if (resourceId != null )
			resource = (MXResource) GanttUtil.findResourceById(resourceId, modelFuture.get().getRootResource(), modelFuture.get());
		else if (actCrewType != null)
			resource = (MXResource)GanttUtil.findResourceById(actCrewType,modelFuture.get().getRootResource(),modelFuture.get());
    
		if (resource == null)
			skillResourseList = getResourceList(act, modelFuture.get());
		else
			skillResourseList = getResourceList(act, modelFuture.get(), resource);
		
		return skillResourseList;
		
	}

	@SuppressWarnings("rawtypes")
	private List<List> getResourceList(MXActivity act, MXGanttModel model) throws RemoteException, MXException, InterruptedException, ExecutionException {
		// Scans every resource in preorder. Labor rows are candidates unless the required craft is
		// the empty string, in which case crew rows are. A crew with the activity's crew type goes
		// straight into the match list; otherwise the resource needs the required craft in its
		// _CRAFTSKILLMAP, and each entry for that craft is checked.
		if (act == null)
			return null;

		List<List> skillResourseList = new ArrayList<List>();
		ArrayList<String> resourceListMatch = new ArrayList<String>();
		ArrayList<String> resourceListNotMatch = new ArrayList<String>();

		String actCraft = (String) act.getProperty("_ASSIGNMENTCRAFT");
		String actSkilllevel = (String) act.getProperty("_ASSIGNMENTSKILL");
		String actCrewType = (String) act.getProperty("_ASSIGNMENTCREWTYPE");

		int origskillrank = -1;

		@SuppressWarnings("unchecked")
		Iterator<IlvResource> resIter = (Iterator<IlvResource>) model.resourcePreorderIterator();
		while (resIter.hasNext()) {
			IlvResource r = resIter.next();

			String refObjectName = (String) ((MXResource) r).getProperty("_REFOBJECTNAME");

			// A null craft is not equal to the empty string, so it also selects labor rows.
			if (!"".equals(actCraft) ? (refObjectName != null && refObjectName.equalsIgnoreCase("LABOR")) : (refObjectName != null && refObjectName.equalsIgnoreCase("AMCREW"))) {
				String defaultvendor = (String) ((MXResource) r).getProperty("_DEFAULTVENDOR");
				String defaultcontract = (String) ((MXResource) r).getProperty("_DEFAULTCONTRACTNUM");

				@SuppressWarnings("unchecked")
				HashMap<String, Integer> craftSkillRankRes = (HashMap<String, Integer>) ((MXResource) r).getProperty("_CRAFTSKILLRANK");

				if (actSkilllevel != null && craftSkillRankRes != null) {
					Integer iskillRank = craftSkillRankRes.get(actSkilllevel);
					if (iskillRank == null) {
						Log.debug("ResourceScheduleView: origskilllevel='{}'", new Object[] { actSkilllevel });
						for (Map.Entry me : craftSkillRankRes.entrySet()) {
							Log.debug("SResourceScheduleView: craftSkillRank[{}]='{}'", new Object[] { me.getKey(), me.getValue() });
						}
					}
					else {
						origskillrank = iskillRank;
					}
				}

				@SuppressWarnings("unchecked")
				HashMap<String, List<String>> craftSkillMap = (HashMap<String, List<String>>) ((MXResource) r).getProperty("_CRAFTSKILLMAP");

				boolean craftMatch = craftSkillMap != null && craftSkillMap.keySet().contains(actCraft) ;

				boolean crewTypeMatch = false;

				String resCrewType = getResourceCrewType((MXResource) r);
				crewTypeMatch = refObjectName != null && refObjectName.equalsIgnoreCase("AMCREW") && resCrewType != null && actCrewType != null && resCrewType.equalsIgnoreCase(actCrewType);

				// If same crew type for crew resource always add to resourceList
				if (crewTypeMatch && r.getID() != null) {
					resourceListMatch.add(r.getID());
					continue;
				}
				else if(!craftMatch){
					continue;
				}

				
				@SuppressWarnings("unchecked")
				HashMap<String, Integer> craftSkillRank = (HashMap<String, Integer>) ((MXResource) r).getProperty("_CRAFTSKILLRANK");

				String skilllevel = "";
				String vendor = "";
				String contract = "";
				List<String> skilllevellist = craftSkillMap.get(actCraft);
				int craftskilltotal = skilllevellist.size();
				for (int i = 0; i < craftskilltotal; i++) {
					String skilllevelstr = (String) skilllevellist.get(i);
					skilllevel = "";
					vendor = "";
					contract = "";
					StringTokenizer stk = new StringTokenizer(skilllevelstr, QBE_SEPARATOR_TOKEN, true);
					if (stk.hasMoreElements()) {
						skilllevel = stk.nextToken();
						if (skilllevel.equals(QBE_SEPARATOR_TOKEN))
							skilllevel = "";
						else
							stk.nextToken();
					}
					if (stk.hasMoreElements()) {
						vendor = stk.nextToken();
						if (vendor.equals(QBE_SEPARATOR_TOKEN))
							vendor = "";
						else
							stk.nextToken();
					}
					if (stk.hasMoreElements()) {
						contract = stk.nextToken();
						if (contract.equals(QBE_SEPARATOR_TOKEN))
							contract = "";
					}

					int skilllevelrank = -1;
					if (actSkilllevel != null && craftSkillRank != null) {
						Integer iskillRank = craftSkillRank.get(skilllevel);
						if (iskillRank == null) {
							Log.debug("ResourceScheduleView: origskilllevel='{}'", new Object[] { skilllevel });
							for (Map.Entry me : craftSkillRank.entrySet()) {
								Log.debug("ResourceScheduleView: craftSkillRank[{}]='{}'", new Object[] { me.getKey(), me.getValue() });
							}
						}
						else {
							skilllevelrank = iskillRank;
						}
					}
					// An entry is acceptable when its skill is empty or ranks at or below the
					// required rank, and its vendor and contract are empty or equal the resource
					// defaults ignoring case. Equal rank goes to the match list, any other to the
					// second list, and a resource is added once per acceptable entry. Example:
					// with required rank 2, an entry of rank 1 lands in the second list and one of
					// rank 2 in the first.
					boolean skillLevelMatch = "".equals(skilllevel) || skilllevelrank <= origskillrank;
					boolean vendorMatch = "".equals(vendor) || vendor.equalsIgnoreCase(defaultvendor);
					boolean contractMatch = "".equals(contract) || contract.equalsIgnoreCase(defaultcontract);

					if (skillLevelMatch && vendorMatch && contractMatch) {
						if(skilllevelrank == origskillrank){
							    resourceListMatch.add(r.getID());
						}else{
							resourceListNotMatch.add(r.getID());
						}
					}
				}
			}
		}
		skillResourseList.add(0, resourceListMatch);
		skillResourseList.add(1, resourceListNotMatch);

		return skillResourseList;
	}

	@SuppressWarnings("rawtypes")
	private List<List> getResourceList(MXActivity act, MXGanttModel model, MXResource res) throws RemoteException, MXException, InterruptedException, ExecutionException {
		// Same test as the two-argument form, but the required rank and the vendor and contract
		// defaults come once from res, and resources of every kind are scanned. The two lists are
		// added only when the model has at least one resource; otherwise the result is an empty
		// list.
		if (act == null)
			return null;

		List<List> skillResourseList = new ArrayList<List>();
		ArrayList<String> resourceListMatch = new ArrayList<String>();
		ArrayList<String> resourceListNotMatch = new ArrayList<String>();

		String actCraft = (String) act.getProperty("_ASSIGNMENTCRAFT");
		String actSkilllevel = (String) act.getProperty("_ASSIGNMENTSKILL");
		String defaultvendor = (String) res.getProperty("_DEFAULTVENDOR");
		String defaultcontract = (String) res.getProperty("_DEFAULTCONTRACTNUM");
		@SuppressWarnings("unchecked")
		HashMap <String, Integer> craftSkillRankRes = (HashMap <String, Integer>)res.getProperty("_CRAFTSKILLRANK");
		String actCrewType =(String) act .getProperty("_ASSIGNMENTCREWTYPE");

		int origskillrank = -1;

		if (actSkilllevel != null && craftSkillRankRes != null) {
			Integer iskillRank = (Integer) craftSkillRankRes.get(actSkilllevel);
			if (iskillRank == null) {
				Log.debug("ResourceScheduleView: origskilllevel='{}'", new Object[] { actSkilllevel });
				for (Map.Entry me : craftSkillRankRes.entrySet()) {
					Log.debug("SResourceScheduleView: craftSkillRank[{}]='{}'", new Object[] { me.getKey(), me.getValue() });
				}
			}
			else {
				origskillrank = iskillRank;
			}
		}
		
		
		@SuppressWarnings("unchecked")
		Iterator <IlvResource> resIter = (Iterator <IlvResource>)model.resourcePreorderIterator();
		
		if (resIter.hasNext()) {
			while (resIter.hasNext()) {
				
				IlvResource r = (IlvResource) resIter.next();	
				
				@SuppressWarnings("unchecked")
				HashMap <String, List<String>> craftSkillMap = (HashMap <String, List<String>>)((MXResource)r).getProperty("_CRAFTSKILLMAP");
				boolean craftMatch = craftSkillMap != null && craftSkillMap.keySet().contains(actCraft);

				String refObjectName =((String) ((MXResource)r).getProperty("_REFOBJECTNAME"));

				String resCrewType = getResourceCrewType((MXResource) r);

				boolean crewTypeMatch = false;

				crewTypeMatch =  (refObjectName != null && refObjectName.equalsIgnoreCase("AMCREW")) && resCrewType != null && actCrewType != null && resCrewType.equalsIgnoreCase(actCrewType);

				// If same crew type for crew resource always add to resourceList
				if (crewTypeMatch) {
					resourceListMatch.add(r.getID());
					continue;
				}
				else if (!craftMatch) {
					continue;
				}

				
				@SuppressWarnings("unchecked")
				HashMap <String, Integer> craftSkillRank = (HashMap <String, Integer>)((MXResource)r).getProperty("_CRAFTSKILLRANK");	

				String skilllevel = "";
				String vendor = "";
				String contract = "";
				List<String> skilllevellist = (List<String>) craftSkillMap.get(actCraft);
				int craftskilltotal = skilllevellist.size();
				for (int i = 0; i < craftskilltotal; i++) {
					String skilllevelstr = (String) skilllevellist.get(i);
					skilllevel = "";
					vendor = "";
					contract = "";
					StringTokenizer stk = new StringTokenizer(skilllevelstr, QBE_SEPARATOR_TOKEN, true);
					if (stk.hasMoreElements()) {
						skilllevel = stk.nextToken();
						if (skilllevel.equals(QBE_SEPARATOR_TOKEN))
							skilllevel = "";
						else
							stk.nextToken();
					}
					if (stk.hasMoreElements()) {
						vendor = stk.nextToken();
						if (vendor.equals(QBE_SEPARATOR_TOKEN))
							vendor = "";
						else
							stk.nextToken();
					}
					if (stk.hasMoreElements()) {
						contract = stk.nextToken();
						if (contract.equals(QBE_SEPARATOR_TOKEN))
							contract = "";
					}

					int skilllevelrank = -1;
					if (actSkilllevel != null && craftSkillRank != null) {
						Integer iskillRank = craftSkillRank.get(skilllevel);
						if (iskillRank == null) {
							Log.debug("ResourceScheduleView: origskilllevel='{}'", new Object[] { skilllevel });
							for (Map.Entry me : craftSkillRank.entrySet()) {
								Log.debug("ResourceScheduleView: craftSkillRank[{}]='{}'", new Object[] { me.getKey(), me.getValue() });
							}
						}
						else {
							skilllevelrank = iskillRank;
						}
					}
					
					boolean skillLevelMatch = ("".equals(skilllevel) || skilllevelrank <= origskillrank) ;
					boolean vendorMatch = ("".equals(vendor) || vendor.equalsIgnoreCase(defaultvendor));
					boolean contractMatch = ("".equals(contract) || contract.equalsIgnoreCase(defaultcontract));
					if (skillLevelMatch && vendorMatch && contractMatch) {
						if(skilllevelrank == origskillrank){
						    resourceListMatch.add(r.getID());
						}else{
							resourceListNotMatch.add(r.getID());
						}
					} 
				}
			}
            skillResourseList.add(0,resourceListMatch);
			skillResourseList.add(1,resourceListNotMatch);
		}
		
		return skillResourseList;
	}
	

	/**
	 * Reads the crew type from a resource id between the first and second underscore, so
	 * AMCREW_T1_C5 gives T1 and an id without a second underscore gives null.
	 */
	private String getResourceCrewType(MXResource r) {
		String crewType = null;

		String resID = r.getID();
		int firstIndex = resID.indexOf("_");
		String idStr = resID.substring(firstIndex + 1);
		firstIndex = idStr.indexOf("_");
		if (firstIndex > 0)
			crewType = idStr.substring(0, firstIndex);

		return crewType;
	}

	/**
	 * Assign the activity to the selected locations
	 * @param sess
	 * @param actionid
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public JSONObject assigntoselectedlocations(WebClientSession sess, String actionid, String params) throws Exception {
		// Places the activity on several locations at once. selection is split on commas with
		// surrounding spaces trimmed. When resourceid contains LOCATIONS_, the activity is first
		// moved to the second selected entry and the scan starts at the third; otherwise it starts
		// at the first. Each remaining entry except the last, and except resourceid itself, gets a
		// new assignment with the same interval, and the new ids are appended to res's
		// SECONDARYASSIGNLOC list for this activity.
		ReplyBuilder reply = new ReplyBuilder();

		Log.debug("RESOURCESCHEDULE VIEW: assigntoselectedlocations activityid:{}", actionid, params);
		JSONObject values = (JSONObject) JSONObject.parse(params);
		
		String projectId = (String) values.get("projectid");
		String activityid = (String) values.get("activityid");
		String resourceid = (String) values.get("resourceid");
		String selectionstr = (String) values.get("selection");
		String[] selection = selectionstr.split("\\s*,\\s*");

		Future<MXGanttModel> modelFuture = loadProject(null);
		MXGanttModel model = modelFuture.get();

		MXActivity act = (MXActivity) GanttUtil.findActivityById(activityid, modelFuture.get().getRootActivity(), model);
		MXResource res = (MXResource) GanttUtil.findResourceById(resourceid, modelFuture.get().getRootResource(), model);

		if (act == null)
			throw new Exception("Missing Activity for ID" + activityid);
		if (res == null)
			throw new Exception("Missing Resource for ID: " + resourceid);
		
		Date start = act.getStartTime(); 
		Date end = act.getEndTime();
		boolean unassign = true;

		if (!resourceid.contains("LOCATIONS_"))
			unassign = false;
		// canAssignToLoc offers this action only for selections of three or more entries, so index
		// 1 exists for calls coming from that menu item.
		MXResource res1 = (MXResource) GanttUtil.findResourceById(selection[1], model.getRootResource(), model);
		
		int startnum = 0;
		if (unassign){
			assignAssignment(model, reply, sess, act, res1);
			startnum = 2;
		}		
		
		HashMap<String, ArrayList> secondaryLocMap = (HashMap<String, ArrayList>) res.getProperty("SECONDARYASSIGNLOC");

		ArrayList<String> newSecondaryResourcesList = null;
		if (secondaryLocMap == null){
			secondaryLocMap = new HashMap<String, ArrayList>();
		} else {
				newSecondaryResourcesList = secondaryLocMap.get(act.getID());
		}
		if (newSecondaryResourcesList == null)
			newSecondaryResourcesList = new ArrayList<String>();

		for (int i = startnum; i< selection.length -1; i++){
			
			if (selection[i].equals(resourceid)) // the activity's own location gets no secondary assignment
				continue;
			res1 = (MXResource) GanttUtil.findResourceById(selection[i], model.getRootResource(), model);
			MXActivity newactivity = createNewAssignment(model, sess, act, res1, start.getTime(), end.getTime());
				
			newSecondaryResourcesList.add(newactivity.getID());
			
		}
		secondaryLocMap.put(act.getID(), newSecondaryResourcesList);
		
		// The map lives on res under the activity's id; deleteSecondaryAssignments reads the same
		// property from whichever resource it is given.
		res.setProperty("SECONDARYASSIGNLOC", secondaryLocMap);
		
		return reply;
	}
	
	/**
	 * Moves an activity to res: every existing reservation is dropped and a new one added, then
	 * applyModelChange runs before validateAssignment because setSkillMapping reads the
	 * _ASSIGNMENTRESREFOBJ it sets; the change is recorded last.
	 */
	public void assignAssignment(MXGanttModel model, ReplyBuilder reply, WebClientSession sess, MXActivity act, MXResource res) throws Exception{
		Iterator<IlvReservation> resIter = model.reservationIterator(act);
		if (resIter.hasNext()) {
			while (resIter.hasNext()) {
				IlvReservation r = resIter.next();
				model.removeReservation(r);
			}
		}
		MXReservation resv = new MXReservation(res, act);
		model.addReservation(resv);
		applyModelChange(model, null, act, res, resv, sess);
		
		// Validate Assignment
		validateAssignment(sess, reply, model, res, act);
		
		addModelChange(model, null, act, res, resv, sess);
	}

	public boolean isCapabilityMat(WebClientSession sess, MXGanttModel model, IlvGeneralActivity currentActivity,
			MXResource res) throws RemoteException, Exception {

		// Returns false only when isAiviationMROLicensePresent is true, res is a LOCATIONS row,
		// the work order named by _PARENTOBJID has a PLUSAQUALID, and the location record is
		// missing or none of its PLUSALOCQUAL records has that QUALIFICATIONID; every other case
		// returns true. When the license check passes, _ASSIGNMENTRESREFOBJ is also set on the
		// activity.
		boolean ret = true;

		if(isAiviationMROLicensePresent(sess)) {
			String resrefobj = (String)res.getProperty("_REFOBJECTNAME");
			currentActivity.setProperty("_ASSIGNMENTRESREFOBJ", resrefobj);

			Object assignrefobj = currentActivity.getProperty("_ASSIGNMENTRESREFOBJ");
			if (assignrefobj != null && resrefobj != null) {
				// LOCATIONS must have match for QUALifications
				if (resrefobj.equals("LOCATIONS")) {
					((MXActivity)currentActivity).getObjectId();
					long workorderid = (Long) currentActivity.getProperty("_PARENTOBJID"); 
			 		MboSetRemote woSet = MXServer.getMXServer().getMboSet("WORKORDER",sess.getUserInfo());
			 		woSet.setWhere("workorderid="+workorderid);
			 		MboRemote wombo = woSet.getMbo(0);
			 		if (wombo != null) {
			 			if (!wombo.isNull("PLUSAQUALID")) {
			 			String woreqqualid = wombo.getString("PLUSAQUALID");
			 			
			 			ret = false;
			 			
						long locationsid = res.getObjectId();
				 		MboSetRemote locSet = MXServer.getMXServer().getMboSet("LOCATIONS",sess.getUserInfo());
				 		locSet.setWhere("locationsid="+locationsid);
				 		MboRemote locmbo = locSet.getMbo(0);
				 		if (locmbo != null) {
				 			MboSetRemote plusalocqualSet = locmbo.getMboSet("PLUSALOCQUAL");
				 			// Qualification records are read by index until getMbo returns null.
				 			int i =0;
				 			MboRemote plusalocqual = plusalocqualSet.getMbo(i);
				 			while (plusalocqual != null) {
				 				if (plusalocqual.getString("QUALIFICATIONID").equals(woreqqualid)) {
				 					ret =  true;
				 					break;
				 				}
				 				i++;
				 				plusalocqual = plusalocqualSet.getMbo(i);
				 			}
				 		}
			 			
			 		}
		 		}
	      	}
			
		}
		}
		return ret;
	}
	
	/**
	 * Removes the secondary assignments recorded for the activity on res: each listed id still in
	 * the model and not already flagged _ASSIGNMENTDELETED loses its reservations, is removed,
	 * flagged deleted and recorded. Returns the removed ids, or null when res has no map or no
	 * list for the activity. An exception stops the loop but still returns the ids removed so far.
	 */
	private ArrayList<String> deleteSecondaryAssignments(MXGanttModel model, WebClientSession sess, MXActivity activity,  MXResource res) throws Exception {
		HashMap<String, ArrayList> secondaryLocMap = (HashMap<String, ArrayList>) res.getProperty("SECONDARYASSIGNLOC");
		
		
		if (secondaryLocMap == null)
			return null;
		
		// get the list of secondary resources for the activity
		ArrayList<String> secondaryResourcesList = secondaryLocMap.get(activity.getID());
		String actId = null;
		int i =0;
		if (secondaryResourcesList == null)
			return null;
		int count = secondaryResourcesList.size();
		
		ArrayList<String> newSecondaryResourcesList = new ArrayList<String>();
		try {
			for (;i<count;i++){
				actId = secondaryResourcesList.get(i);
				MXActivity act = (MXActivity) GanttUtil.findActivityById(actId, model.getRootActivity(), model);

				String assignFlag = (act != null ?  (String) act.getProperty("_ASSIGNMENTFLAG") : null );
				if (act != null && (assignFlag == null || ((assignFlag != null && !assignFlag.equalsIgnoreCase("_ASSIGNMENTDELETED"))))) {
					Iterator<IlvReservation> resIter = model.reservationIterator(act);

					if (resIter.hasNext()) {
						while (resIter.hasNext()) {
							IlvReservation r = resIter.next();

							model.removeReservation(r);
						}
					}

					model.removeActivity(act);
					newSecondaryResourcesList.add(act.getID());
					act.setProperty("_ASSIGNMENTDELETED", Boolean.valueOf(true));
					act.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTDELETED");
					addModelChange(model, act, sess);

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return newSecondaryResourcesList;
		
	}

	/**
	 * Returns the qualification result for a labor assignment, or N/A. The check runs only when
	 * the license is present, the resource is LABOR, the activity is an ASSIGNMENT and its parent
	 * WOACTIVITY is a task; the matching ASSIGNMENT record then receives the reassignment labor,
	 * craft, date, skill, vendor and contract, and the QUAL service's evalMboWOQual is invoked on
	 * it by reflection. Without an MXSession in the HTTP session the result stays N/A.
	 */
	public String isQulificationMat(WebClientSession sess, MXGanttModel model, IlvGeneralActivity currentActivity,
			MXResource res) throws RemoteException, Exception {

		String qualmet = "N/A";
		if(isAiviationMROLicensePresent(sess)) {
			String resrefobj = (String)res.getProperty("_REFOBJECTNAME");
			currentActivity.setProperty("_ASSIGNMENTRESREFOBJ", resrefobj);

			Object assignrefobj = currentActivity.getProperty("_ASSIGNMENTRESREFOBJ");
			if (assignrefobj != null && resrefobj != null) {
				// LABOR must have match for QUALifications
				if (resrefobj.equals("LABOR")) {
					String refObjectName = (String) currentActivity.getProperty("_REFOBJECTNAME");
					if (refObjectName != null && refObjectName.equalsIgnoreCase("ASSIGNMENT")) {
						long workorderid = (Long) currentActivity.getProperty("_PARENTOBJID"); 
						long assignmentid = (Long) currentActivity.getProperty("_OBJECTID"); 
						MboSetRemote woSet = MXServer.getMXServer().getMboSet("WOACTIVITY",sess.getUserInfo());
				 		woSet.setWhere("workorderid="+workorderid);
				 		MboRemote wombo = woSet.getMbo(0);
						if (wombo != null && wombo.getBoolean("istask")) {
							wombo.getString("WONUM");
							MboRemote assignment = null;
							SqlFormat sqf = new SqlFormat("wonum=:1 and siteid=:2 and assignmentid=:3");
							sqf.setObject(1, "ASSIGNMENT", "WONUM", wombo.getString("WONUM"));
							sqf.setObject(2, "ASSIGNMENT", "SITEID",wombo.getString("SITEID"));
							sqf.setObject(3, "ASSIGNMENT", "ASSIGNMENTID",assignmentid + "");
							// The relationship name includes the activity id, so each activity
							// gets its own named set.
							MboSetRemote assignset =  wombo.getMboSet("ASSIGNMENT"+currentActivity.getID() ,"ASSIGNMENT", sqf.format());
							assignment = assignset.getMbo(0);
							if (assignment != null) {
								String craftId = (String)currentActivity.getProperty("_REASSIGNMENTCRAFT"); 
								String laborCode = (String)currentActivity.getProperty("_REASSIGNMENTLABOR");
								String reassignSkill = (String)currentActivity.getProperty("_REASSIGNMENTSKILL");
								String reassignVendor = (String)currentActivity.getProperty("_REASSIGNMENTVENDOR");
								String reassignContract = (String)currentActivity.getProperty("_REASSIGNMENTCONTRACTNUM");

								// Set to NULL to make sure that the right calculation will be made with the new laborcode!
								
								if( laborCode != null && !"".equals(laborCode) ) {

									// This is important: 
									// The Labor Code should be replaced before the craft to avoid validation errors.
									// Setting the new craft alone might lead to the situation, where the new craft matches the old labor code(from the  resource)
                                    // -> then in that moment the craft is set to null!
									if (assignment.isNull("laborcode") || assignment.getString("craft").equals(craftId)){
										assignment.setValue("craft", craftId, MboConstants.NOACCESSCHECK);
										assignment.setValue("laborcode", laborCode, MboConstants.NOACCESSCHECK);
									} else {
										assignment.setValueNull("laborcode", MboConstants.NOACCESSCHECK);
										assignment.setValue("craft", craftId, MboConstants.NOACCESSCHECK);
										assignment.setValue("laborcode", laborCode, MboConstants.NOACCESSCHECK);
									}
								} else {
									// With no labor code, the labor code is set first and then the
									// craft.
									assignment.setValue("laborcode", laborCode, MboConstants.NOACCESSCHECK);
									assignment.setValue("craft", craftId, MboConstants.NOACCESSCHECK);
								}
								assignment.setValue("scheduledate", currentActivity.getStartTime(), MboConstants.NOACCESSCHECK);
								if (reassignSkill != null && reassignSkill.trim().length() > 0)
									assignment.setValue("skilllevel", reassignSkill, MboConstants.NOACCESSCHECK);
								if (reassignVendor != null && reassignVendor.trim().length() > 0)
									assignment.setValue("vendor", reassignVendor, MboConstants.NOACCESSCHECK);
								if (reassignContract != null && reassignContract.trim().length() > 0)
									assignment.setValue("contractnum", reassignContract, MboConstants.NOACCESSCHECK);
								
							    HttpSession session = sess.getHttpSession();
								MXSession mxSession = (MXSession) session.getAttribute("MXSession");
								if (mxSession == null)
									return qualmet;
							    ServiceRemote qualAppService = mxSession.lookup("QUAL");
							    String evalMethod = "evalMboWOQual";
							    Class[] paramTypes = new Class[1];
							    paramTypes[0] = MboRemote.class;
							    // The method is found by name with one MboRemote parameter; a
							    // lookup or invocation failure propagates to the caller.
							    Method m = qualAppService.getClass().getMethod(evalMethod, paramTypes);
							    Object[] params = { assignment };
							    Object reply =  m.invoke(qualAppService, params);
							    qualmet = (String)reply;
							}
						}

					}
				}
	      	}
			
		}
		
		return qualmet;
	}
	
	/**
	 * Check if SNENSTRAINT and FNLCONSTRAINT
	 * @param sess
	 * @param model
	 * @param currentActivity
	 * @param res
	 */
	public boolean validateScheduleWindow(WebClientSession sess, MXGanttModel model, IlvGeneralActivity currentActivity, MXResource res) throws RemoteException, Exception {

		// True when the activity starts before or ends after the window on the nearest record with
		// SNE or FNL constraints; only when that check passes are the REPLOC start and finish
		// dates checked the same way. Comparisons are strict, so starting exactly at the SNE date
		// is valid. Example: SNE 09:00 and start 08:30 give true.
		boolean swnotvalid = false;
		MXActivity act = findSNEFNLRecord((MXActivity)currentActivity, model);
		if (act != null) {
			Date sne = (Date)act.getProperty("SNECONSTRAINT");
			Date fnl = (Date)act.getProperty("FNLCONSTRAINT");
			Date start = currentActivity.getStartTime();
			Date end = currentActivity.getEndTime();

			if (sne != null && start.before(sne)) {
				swnotvalid = true;
			}
			if (fnl != null && end.after(fnl)) {
				swnotvalid = true;
			}
		}
		if (!swnotvalid) {  // the asignment is not outside of SNE or FNL, then check the start/finish record constraints
			act = findReplocStartFinishRecord((MXActivity)currentActivity, model);
			if (act != null) {
				Date sne = (Date)act.getProperty("REPLOCSTARTDATE");
				Date fnl = (Date)act.getProperty("REPLOCFINISHDATE");
				Date start = currentActivity.getStartTime();
				Date end = currentActivity.getEndTime();

				if (sne != null && start.before(sne)) {
					swnotvalid = true;
				}
				if (fnl != null && end.after(fnl)) {
					swnotvalid = true;
				}
			}
		}
		return swnotvalid;
	}

	@Override
	protected UIOptions createUIOptions(String id) throws MXException, IOException {
		// Builds the options for resource mode with configuration id RSV_ plus the project id and
		// export enabled. A usewith of RLCAPACITY sorts by REPAIRFACILITY and places it before the
		// description; toolbar items are added in display order; the RUNEMRG button is added only
		// under RLASSIGN when the project grants the RUNEMRG signature option.
		UIOptions opts = new UIOptions(getSchedulerProperties());
		opts.mode = UIOptions.UIMode.Resources;
		opts.cfgId = CfgId("RSV_" + id);
		opts.export = true;
		
		if (AppUtil.useWith(getAppMboString("usewith"), new String[] { "RLCAPACITY" })) {
			opts.defaultSort = "REPAIRFACILITY";
			opts.columnBeforeDescription = "REPAIRFACILITY";
		}

		UIOptions.ToolbarOptions.ToolBarItem ti = null;

		addQuickSearch(opts);

		ti = opts.toolbar.addItem("Undo");
		ti = opts.toolbar.addItem("Redo");
		ti = opts.toolbar.addItem("Print");
		if (opts.export)
			ti = opts.toolbar.addItem("Export");

		ti = opts.toolbar.addItem("Columns");
		ti = opts.toolbar.addItem("ExpandAll");
		ti = opts.toolbar.addItem("CollapseAll");

		addGotoToolbarOptions(opts);
		addZoomToToolbarOptions(opts);
		addLockDurationIcon(opts, true);
		addToggleDependencies(opts, true);

		setGridTitleInUIOptions(opts, false);
		
		if (AppUtil.useWith(getAppMboString("usewith"), new String[] { "RLASSIGN" })) {
			ASNProjectAppBean assignAppBean = (ASNProjectAppBean) app.getAppBean();
			MboRemote skdproject = assignAppBean.getMbo();
			if (skdproject.sigopGranted("RUNEMRG")) {
				addRUNEMRGAction(opts);
			}
		}
		opts.saveSelected = false;

		return opts;
	}
	
	protected void addRUNEMRGAction(UIOptions opts) {
		UIOptions.ToolbarOptions.ToolBarItem ti = null;

		// Adds a 30 by 28 toolbar button whose menu item opens the RUNEMRG dialog through the
		// action _runemrg.
		ti = opts.toolbar.addItem("RUNEMRG");
		ti.type = "Button";
		ti.tooltip = label("gv_runemrg_tooltip");
		ti.icon = "miniapps/scheduler/tb_scheduleEmergencyWork.png";
		ti.Height = 28;
		ti.width = 30;
		
		ti.menuItem = new TMenuItem("RUNEMRG", "_runemrg");
		ti.menuItem.Values.put("dialogname","RUNEMRG");
	}
	
	public JSONObject assignto(WebClientSession sess, String actionid, String params) throws Exception {
		// Assigns every activity listed in selection to the resource in resourceid; the activity
		// checked up front is the first id in selection. Each assignment's row is read at index i,
		// which relies on every assignAssignment call adding exactly one row, and is marked moved
		// and changed under the new parent with its Prev and Next neighbours.
		ReplyBuilder reply = new ReplyBuilder();

		Log.debug("RESOURCESCHEDULE VIEW: newWorkAction activityid:{}", actionid, params);
		JSONObject values = (JSONObject) JSONObject.parse(params);
		String activityid = (String) values.get("activityid");
		String resourceid = (String) values.get("resourceid");
		String selectionstr = (String) values.get("selection");
		String[] selection = selectionstr.split("\\s*,\\s*");

		Future<MXGanttModel> modelFuture = loadProject(null);
		MXGanttModel model = modelFuture.get();

		MXActivity act = (MXActivity) GanttUtil.findActivityById(selection[0], modelFuture.get().getRootActivity(), model);
		MXResource res = (MXResource) GanttUtil.findResourceById(resourceid, modelFuture.get().getRootResource(), model);

		if (act == null)
			throw new Exception("Missing Activity for ID" + activityid);
		if (res == null)
			throw new Exception("Missing Resource for ID: " + resourceid);

		for (int i = 0; i < selection.length; i++) {
			MXActivity  selectedActivity = (MXActivity) GanttUtil.findActivityById(selection[i], modelFuture.get().getRootActivity(), model);
			assignAssignment(model, reply, sess, selectedActivity, res);
			
			JSONObject row = (JSONObject) reply.Changes().get(i);
			row.put("Moved", 1);
			row.put("Changed", 1);
			row.put("Parent", res.getID());
			row.put("_OBJECTNAME", selectedActivity.getProperty("_OBJECTNAME"));
			row.put("STATUS", selectedActivity.getProperty("STATUS"));
			row.put("_INTERNALSTATUS", selectedActivity.getProperty("_INTERNALSTATUS"));
		
			
			
			MXActivity previous = GanttUtil.getRelatedActivity(model, selectedActivity, res, GanttUtil.NodeDirection.PREVIOUS);
			MXActivity next = GanttUtil.getRelatedActivity(model, selectedActivity, res, GanttUtil.NodeDirection.NEXT);
			
			if (previous != null)
				row.put("Prev", GanttUtil.getID(previous));
			if (next != null)
				row.put("Next", GanttUtil.getID(next));
		}
		
		

		return reply;
	}

	public JSONObject unassign(WebClientSession sess, String actionid, String params) throws Exception {
		// Moves each selected activity from res to res's parent row through assignAssignment,
		// marking its row moved and keeping the old parent in _OLDPARENTID. Any reservation of
		// that activity still found on res is removed afterwards, and res's own row is encoded and
		// appended at the end of the reply.
		ReplyBuilder reply = new ReplyBuilder();

		Log.debug("RESOURCESCHEDULE VIEW: newWorkAction activityid:{}", actionid, params);
		JSONObject values = (JSONObject) JSONObject.parse(params);
		String activityid = (String) values.get("activityid");
		String resourceid = (String) values.get("resourceid");
		String selectionstr = (String) values.get("selection");
		String[] selection = selectionstr.split("\\s*,\\s*");

		Future<MXGanttModel> modelFuture = loadProject(null);
		MXGanttModel model = modelFuture.get();

		MXActivity act = (MXActivity) GanttUtil.findActivityById(activityid, modelFuture.get().getRootActivity(), model);
		MXResource res = (MXResource) GanttUtil.findResourceById(resourceid, modelFuture.get().getRootResource(), model);

		if (act == null)
			throw new Exception("Missing Activity for ID" + activityid);
		if (res == null)
			throw new Exception("Missing Resource for ID: " + resourceid);

		MXResource parentRes = (MXResource) modelFuture.get().getParentResource(res);
		
		for (int i = 0; i < selection.length; i++) {
		// Move the activity to the parent resource
		MXActivity  selectedActivity = (MXActivity) GanttUtil.findActivityById(selection[i], modelFuture.get().getRootActivity(), model);

		assignAssignment(model, reply, sess, selectedActivity, parentRes);
		
		// Now we update the row ... {Moved: 1, Changed :1, Parent : 'Parent Resource', Prev:'previous Activity', Next:'next Activity' }
		JSONObject ch = (JSONObject) reply.Changes().get(i);
		ch.put("Moved", 1);
		ch.put("Changed", 1);
		ch.put("Parent", parentRes.getID());
		ch.put("_OLDPARENTID", res.getID());
		ch.put("_OBJECTNAME", selectedActivity.getProperty("_OBJECTNAME"));
		ch.put("STATUS", selectedActivity.getProperty("STATUS"));
		ch.put("_INTERNALSTATUS", selectedActivity.getProperty("_INTERNALSTATUS"));

	
		MXActivity previous = GanttUtil.getRelatedActivity(model, selectedActivity, parentRes, GanttUtil.NodeDirection.PREVIOUS);
		MXActivity next = GanttUtil.getRelatedActivity(model, selectedActivity, parentRes, GanttUtil.NodeDirection.NEXT);
		
		if (previous != null)
			ch.put("Prev", GanttUtil.getID(previous));
		if (next != null)
			ch.put("Next", GanttUtil.getID(next));
		
		Iterator<IlvReservation> oldParentReservations = model.reservationIterator(res);
		while (oldParentReservations.hasNext()) {
			IlvReservation reserv = oldParentReservations.next();
			if (reserv.getActivity().getID().equals(selectedActivity.getID()))	{
				model.removeReservation(reserv);
			}
		}
		
		}
		TGIBMJsonWriter jsonWriter = new TGIBMJsonWriter(reply.Changes());
		           // Encode the OLD parent
	    ILogResourcesGanttModelToTreeGridSerializer serializer = new ILogResourcesGanttModelToTreeGridSerializer(
	                    new MXSerializationHelper(getUserInfo()), getUIOptions(getCurrentProjectId()));
	    serializer.encondeResource(jsonWriter, model, res, null);
		
		return reply;
	}

	public boolean canUnAssign(MXActivity activity, String[] selectedactivitis, String actresid, MXGanttModel model){
		// Allowed only when the resource in actresid has a parent whose id contains CRAFT_ or
		// AMCREWT_, and every selected activity from the second on sits on a resource with that
		// same parent.
		boolean canunassign = true;
		
		MXResource actres = (MXResource) GanttUtil.findResourceById(actresid,model.getRootResource(),model);
		MXResource parentres = (MXResource)model.getParentResource(actres);
		
		String firstparentresid = parentres.getID();
		if (firstparentresid == null ||  !(firstparentresid.contains("CRAFT_") || firstparentresid.contains("AMCREWT_"))){
			canunassign = false;
		} else {
			for (int i = 1 ; i < selectedactivitis.length ; i++){
				MXActivity act1 = (MXActivity) GanttUtil.findActivityById(selectedactivitis[i], model.getRootActivity(), model);
				MXResource res1 = GanttUtil.getResourceForActivity(model, act1);
				MXResource parentres1 = (MXResource)model.getParentResource(res1);
				String parentid = parentres1.getID();
				if (parentid == null || !parentid.equals(firstparentresid)){
					canunassign = false;
					break;
				}
			}
		}
		
		
		return canunassign;
	}

	public boolean canAssignToLaborCrew(String[] selectedresources, Selection selected) {
		// True only for one selected resource together with at least one selected activity.
		boolean canassign = false;
		if (selectedresources.length == 1 && !selected.getActivityIds().isEmpty())
			canassign = true;
		return canassign;
	}
	
	public boolean canAssignToLaborCrewAvail(String[] selectedresources, Selection selected) {
		// True for at least one selected activity with one or two selected resources; the
		// selectedresources array is not consulted.
		boolean canassign = false;
		if (selected.getActivityIds().size() >= 1  && (selected.getResourceIds().size() == 1 ||selected.getResourceIds().size() == 2))
			canassign = true;
		return canassign;
	}
	
	
	@MXEvent("async_auto_refresh_model")
	public ReplyBuilder autoRefreshModel(@MXEventParam("projectid") String projectId) throws RemoteException,MXException {
			
		// Pulls fresh reservations from the scheduler service and sends them as rows. Each
		// resource is encoded once, on its first reservation, and marked changed, then the
		// activity row follows; index tracks row positions, so reservations R1 with A, R1 with B
		// and R2 with C yield rows R1, A, B, R2, C at indexes 0 to 4. Reservations flagged
		// _ASSIGNMENTADDED become hidden added rows with Prev and Next from PREVASSIGNMENT and
		// NEXTASSIGNMENT; all others are marked changed.
		ReplyBuilder reply = new ReplyBuilder();
		TGIBMJsonWriter jsonWriter = new TGIBMJsonWriter(reply.Changes());
		
		MXGanttModel model = getProject();
		SKDAppServiceRemote skdService = (SKDAppServiceRemote) getMXSession().lookup("SCHEDULER");
		MboRemote skdProject = app.getAppBean().getMbo();
		List<MXReservation> reservations = skdService.refreshModel(getUserInfo(), skdProject, model);
		
		try {
			ILogResourcesGanttModelToTreeGridSerializer serializer = new ILogResourcesGanttModelToTreeGridSerializer(new MXSerializationHelper(getUserInfo()), getUIOptions(projectId));
			
			List<String> processedResources = new ArrayList<String>();
			int index = 0;
			for (MXReservation reservation : reservations) {
				MXResource resource = (MXResource) reservation.getResource();
				MXActivity activity = (MXActivity) reservation.getActivity();
				
				if (!processedResources.contains(resource.getID())) {
					processedResources.add(resource.getID());
					serializer.encondeResource(jsonWriter, model, resource, null);
					JSONObject resourceRow = (JSONObject) reply.Changes().get(index);
					resourceRow.put("Changed", 1);
					index++;
				}
				
				// Activities on craft or crew type rows, recognised by the resource id prefix, are
				// sent as WAITASGN.
				if (resource.getID().startsWith("CRAFT") || resource.getID().startsWith("AMCREWT"))
					activity.setProperty("_INTERNALSTATUS", "WAITASGN");
				
				serializer.encodeRunActivity(jsonWriter, model, resource, activity, reservation);
				
				JSONObject row = (JSONObject) reply.Changes().get(index);
				if (reservation.getProperty("_ASSIGNMENTADDED") != null) {
					row.put("Visible", 0);
					row.put("Added", 1);
					row.put("Parent", resource.getID());
					
					if (activity.getProperty("PREVASSIGNMENT") != null)
						row.put("Prev", GanttUtil.getTreeGridID(activity.getString("PREVASSIGNMENT")));
					
					if (activity.getProperty("NEXTASSIGNMENT") != null)
						row.put("Next", GanttUtil.getTreeGridID(activity.getString("NEXTASSIGNMENT")));
				
				} else {
					row.put("Changed", 1);
				}
				index++;
			}
		} catch (IOException e) {
			Log.error("Failed to enconde activity", e);
		}
		return reply;
		
	}
	
	@Override
	public void onReset() {
		// Resets this view's own state before the base reset: a new filter state and no pending
		// model-change batch.
		initFilterFilterState();
		modelChanges = null;
		super.onReset();
	}
	
	@Override
	protected void refreshToolbarItems(UIOptions uiOptions2) {
		// After the base refresh, the link toggle shows 1 when the filter is enabled and 0
		// otherwise, and is disabled when there is no filter to apply.
		super.refreshToolbarItems(uiOptions2);
		UIOptions.ToolbarOptions.ToolBarItem ti = uiOptions.toolbar.getItem("TOGGLELINKWORKVIEWFILTER");
		if (ti != null) {
			ti.value = filterState.isFilterEnabled() ? 1 : 0;
			ti.Disabled =!filterState.hasFilter();
		}
	}

}
