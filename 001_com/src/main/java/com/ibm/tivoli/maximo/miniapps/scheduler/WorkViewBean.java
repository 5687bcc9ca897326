/*
 * Serves a scheduler tree-grid mini-app that shows work activities from a Gantt model: it builds
 * the grid's UI options and layout, streams the loaded project, and applies the edits the grid
 * sends back. processChange finds the edited activity and handles deletion (flagging the
 * assignment and dropping its reservations), addition (resolving the parent resource) or change
 * (times, status flags, dependency strings, secondary assignments, info row), writing corrections
 * into the ReplyBuilder. Dependency edits are diffed against the activity's stored _TG_DESENDANTS
 * string, so the delete, insert and modify passes must run before that property is overwritten.
 * Constraints that are removed, inserted or changed are reported through ConstraintUpdater with
 * the current project id.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEvent;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEventParam;
import com.ibm.tivoli.maximo.miniapps.scheduler.constraint.ConstraintUpdater;
import com.ibm.tivoli.maximo.miniapps.scheduler.constraint.ConstraintUtil;
import com.ibm.tivoli.maximo.miniapps.treegrid.Dependency;
import com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXPMSegmentActivity;
import com.ibm.tivoli.maximo.skd.model.MXPropertyUtil;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.util.AppUtil;
import com.ibm.tivoli.maximo.skd.util.Log;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.webclient.system.session.WebClientSession;

/**
 * Event handlers obtain the model through loadProject(null) as a Future; processChange receives
 * that Future and calls get() on it each time it needs the model.
 */
public class WorkViewBean extends BaseTreeGridMiniAppBean {

	@Override
	public void onReset() {
		super.onReset();
	}

	/**
	 * Answers the async_load_gantt_project_ui event with the grid layout as JSON; the model Future
	 * is passed to the builder unresolved, together with the UI options for the given project id.
	 */
	@MXEvent(value="async_load_gantt_project_ui", produces="text/json")
	public JSONObject getLayoutUI(WebClientSession sess, @MXEventParam("appname") String appName, 
							      @MXEventParam("projectid") String projectId)
	 throws Exception {
		Future<MXGanttModel> modelFuture = loadProject(null);
		ILogGanttModelToTreeGridUIBuilder builder = new ILogGanttModelToTreeGridUIBuilder(sess.getUserInfo(), loadSKDUIInfo(), sess);
		return builder.getTreeGridUI(modelFuture, getUIOptions(projectId),this);
	}


	
	/***
	 * Provide the default UIOptions for the Base Treegrid MiniApp.
	 * 
	 * @param id  - The key of the application
	 */
	@Override
	protected UIOptions createUIOptions(String id) throws MXException, IOException {
		// Options start from the scheduler properties, and the sort limit falls back to 3 columns
		// when max.sort.columns is not set.
		UIOptions opts = new UIOptions( getSchedulerProperties());
		opts.maxSortColumns = opts.getIntProperty("max.sort.columns", 3);
		opts.export = true;
		opts.syncEnabled = true;
		// The application key is prefixed, so key X gives the configuration id RLWORKORDERS_X.
		opts.cfgId = CfgId("RLWORKORDERS_" + id);
		opts.resizeOptions = 0;
		
		// get the filterHideParents setting from the system properties
		String strFilterHideParents = MXServer.getMXServer().getProperty("mxe.skd.filter.hideParents");
		boolean filterHideParents = false;
		// Only "1" or "true" in any letter case enables hiding; null, "0", "yes" or any other text
		// leaves it false, so "TRUE" enables it and "yes" does not.
		if (strFilterHideParents != null && (strFilterHideParents.equals("1") || strFilterHideParents.equalsIgnoreCase("true"))) {
			filterHideParents = true;
		}
		opts.filterHideParents = filterHideParents;
	
		opts.selectionMode = 6;
		
		UIOptions.ToolbarOptions.ToolBarItem item = null;
		addQuickSearch(opts);
		// Toolbar items are added one after another here, after the quick search and before the
		// goto, zoom, lock-duration and dependency toggles.
		item = opts.toolbar.addItem("Undo");
		item = opts.toolbar.addItem("Redo");
		item = opts.toolbar.addItem("Print");
		
		if ( opts.export)
			 item = opts.toolbar.addItem("Export");
		
		item = opts.toolbar.addItem("Columns");
		item = opts.toolbar.addItem("ExpandAll");
		item = opts.toolbar.addItem("CollapseAll");
		addGotoToolbarOptions(opts);
		addZoomToToolbarOptions(opts);
		addLockDurationIcon(opts, true);
		addToggleDependencies(opts, true);
		setGridTitleInUIOptions(opts, false);
		


		//
		// process Info Row information if enabled
		
		if (AppUtil.useWith(getAppName(), new String[]{"SCHEDACM", "SCHEDACM"}) ) {
			// The info row can only be turned on for the SCHEDACM application; elsewhere
			// infoRowEnbled keeps whatever UIOptions gave it, and gs.inforow.enabled defaults to
			// false.
			opts.infoRowEnbled = MXPropertyUtil.getBoolean( opts.getBooleanProperty("gs.inforow.enabled", false));
		}
		
		// The template is set even when the info row is off; processChange only builds info text
		// when infoRowEnbled is true.
		opts.infoRowTextTemplate  = label("skd.inforow.gs",
				"Start {{start}} / End {{end}} / {{rows}} Rows {{pc:percentcomplete,/ [pc]% Complete}}");
		
		// A gs.expandlevels above zero puts tree icons in the header; the default of 0 leaves them
		// out.
		if ( opts.getIntProperty("gs.expandlevels", 0) > 0)
			opts.treeIconsInHeader = 1;

		return opts;
	}

	@Override
	public void processChange(Future<MXGanttModel> model, JSONObject change, WebClientSession sess, ReplyBuilder reply)
			throws Exception {

		// A null change, a missing id or an unknown activity returns silently: no reply entries,
		// no hook call, no modified flag and no model change.
		if ( change == null) return;
		
		String id = ((String) change.get("id"));

		if ( id == null)
			return;

		MXGanttModel ganttModel = model.get();
		MXActivity activity = (MXActivity) GanttUtil.findActivityById(id, ganttModel.getRootActivity(), ganttModel);
		
		if ( activity == null)
			return;

		MXResource res = null;

		// Segment activities from a PM skip the interruption and duration refresh below.
		boolean isPM = activity instanceof MXPMSegmentActivity;

		// Deleted is checked first, then Added, then Changed, so a change carrying several of
		// these flags only takes the first branch.
		if (change.get("Deleted") != null) {

			markAssignmentDelete(model, change, activity);
		}

		else if (change.get("Added") != null) {

			String parId = (String) change.get("Parent");
			// The Parent id must name a resource; otherwise an exception aborts the whole change
			// before the hook, the modified flag and the model change.
			res = (MXResource) GanttUtil.findResourceById(parId, model.get().getRootResource(), model.get());
			if ( res == null)
				throw new Exception("Missing Resource for ID: " + change.get("Parent"));

		}

		else if (change.get("Changed") != null) {

			int timesupdated = 0;

			// On -1 the grid gets the activity's current start and end times, so its row reverts
			// to the model's values, and none of the property updates below run.
			if ((timesupdated = updateStartEndTimes(model, change, sess, activity)) == -1) {

				reply.addChange(GanttUtil.getTreeGridID(activity.getID()), "startTime", Long.valueOf(GanttUtil.toTreeGridDate(activity.getStartTime(), getTimeZone())));
				reply.addChange(GanttUtil.getTreeGridID(activity.getID()), "endTime", Long.valueOf(GanttUtil.toTreeGridDate(activity.getEndTime(), getTimeZone())));

			} else {

				if (timesupdated > 0 && !isPM) {

					// For interruptible activities the non-working parts are resent with the
					// times; a null parts string is sent as an empty string so the grid clears the
					// old value.
					if (GanttUtil.isInterruptable(model.get(), activity)) {

						// Get the NWPartsBlob
						String nwParts = GanttUtil.getTGNWParts(model.get(), activity, getSerializationHelper() );

						if (nwParts != null)
							reply.addChange(GanttUtil.getTreeGridID(activity.getID()), "_NWPARTS", nwParts);
						else
							reply.addChange(GanttUtil.getTreeGridID(activity.getID()), "_NWPARTS", "");

						reply.addChange(GanttUtil.getTreeGridID(activity.getID()), "startTime", Long.valueOf(GanttUtil.toTreeGridDate(activity.getStartTime(), getTimeZone())));
						reply.addChange(GanttUtil.getTreeGridID(activity.getID()), "endTime", Long.valueOf(GanttUtil.toTreeGridDate(activity.getEndTime(), getTimeZone())));
					}

					// Only activities with an _OBJECTNAME get their MXDURATION sent back,
					// formatted as a duration string.
					if (activity.getProperty("_OBJECTNAME") != null) {
						Double duration = activity.getDouble("MXDURATION");
						String formattedDuration = MXFormat.doubleToDuration(duration);
						reply.addChange(GanttUtil.getTreeGridID(activity.getID()), "MXDURATION", formattedDuration);
					}
				}

				// Each of these copies one field from the change into the activity.
				updateStringProperty("STATUS", change, activity);
				updateStringProperty("_INTERNALSTATUS", change, activity);
				updateStringProperty("_INTPLUSARESERVATION", change, activity);
				updateBooleanProperty("MODAPPOINTMENT", change, activity);
				updateBooleanProperty("_UNCOMMITTED", change, activity);

				// If the change carries both dependency keys, only _TG_DESENDANTS is applied.
				if (change.containsKey("_TG_DESENDANTS")) {
					// Process new Dependencies before we update the task structures....

					updateConstraints((String) change.get("_TG_DESENDANTS"), activity, model, reply, false);

				} else if (change.containsKey("_TG_DESENDANTS_EnforceLeadLag")) {
					
					String descendants = (String) change.get("_TG_DESENDANTS_EnforceLeadLag");
					// Only the text before the first '|' is used, so "a|b" becomes "a"; a string
					// without '|' is kept whole. forceUpdate is true for this key.
					descendants = descendants.split("\\|")[0];
					updateConstraints(descendants, activity, model, reply, true);
				}
			
				// Only an assigned ASSIGNREPLOC row looks up its resource from the model.
				if ("ASSIGNREPLOC".equals( activity.getProperty("_REFOBJECTNAME")) && 
					"ASSIGNREPLOC".equals( activity.getProperty("_OBJECTNAME")) && 
					"ASSIGNED".equals( activity.getProperty("_INTERNALSTATUS")) ) {
					res = (MXResource) GanttUtil.findAssignedResource(model.get(), activity);
				}


				// Secondary assignments are only updated in the RLCAPACITY application and when
				// GanttUtil allows it for this activity.
				if ( AppUtil.useWith(getAppName(), new String[]{"RLCAPACITY"}) && 
					 GanttUtil.canProcessUpdateSecondaryAssignments(model.get(), activity)) {
					GanttUtil.updateSecondarAssignments(  model.get(), activity,  reply, getSerializationHelper() );
				}
				
				updateIntProperty("PCPHYS", change, activity);

				// update the info row if enabled.
				if ( uiOptions != null && uiOptions.infoRowEnbled) {
					// The info row text is recomputed from the whole model after every accepted
					// change.
					JSONObject info = reply.addChange("INFO");
					info.put("INFO", GanttUtil.getInfoRowText( model.get(), uiOptions ));
				}
			}
		} // End Changed Process
		
		// The subclass hook runs for every change type after the built-in handling and before the
		// main record is marked modified.
		processChange(sess, model.get(), reply, change, activity);

		// Flags the application's main record as modified after every change that got this far.
		app.getAppBean().getMbo().setModified(true);
		
		//
		// Process Miscellanous Update Cases
		
		//  When a Work Order is updated, the start and finish dates of its single
		//  assignment are set to the work order dates. This is on unless the
		//  mxe.skd.syncwodates property is 0 or false.
		
		boolean syncWODates = true;
		// Parsed like the hideParents setting, but reversed: only "0" or "false" turns syncing
		// off, and a null property leaves it on.
		String setWOSyncDates = MXServer.getMXServer().getProperty("mxe.skd.syncwodates");
		if (setWOSyncDates != null) {
			if (setWOSyncDates.equals("0") || setWOSyncDates.equalsIgnoreCase("false")) {
				syncWODates = false;	
			}
		}
		if (syncWODates == true) { 
			String refObjectName = (String) activity.getProperty("_REFOBJECTNAME");
			if (AppUtil.useWith(getAppName(), new String[]{"RLASSIGN"}) && refObjectName != null && refObjectName.equalsIgnoreCase("WORKORDER")) {
				MXActivity assignment = null;
				
				// check to see how many assignments (could be 1)		
				String assignID = "ASSIGNMENT-" + activity.getID();
				// The assignments node is looked up by the id "ASSIGNMENT-" plus the activity id,
				// so activity W1 gives ASSIGNMENT-W1.
				GanttUtil.IDPredicate idPredicate= new GanttUtil.IDPredicate(assignID);		
				assignment = (MXActivity) GanttUtil.find(idPredicate, activity, (IlvGanttModel) model.get());
				if (assignment != null) {
					int assignmentsCount = model.get().getChildCount(assignment);
					// Dates are copied only when that node has exactly one child; with two or more
					// the assignments keep their own dates.
					if (assignmentsCount == 1) {
						GanttUtil.FieldPredicate predicate = new GanttUtil.FieldPredicate("_PARENTID", activity.getID());			
						MXActivity uniqueAssignment = (MXActivity) GanttUtil.find(predicate, activity, (IlvGanttModel) model.get());
						uniqueAssignment.setTimeInterval(activity.getTimeInterval());
		
						// The assignment's change is recorded before the work order's own change.
						addModelChange(model.get(), change, uniqueAssignment, sess);
					}
				}
			}
		}	
		
		addModelChange(model.get(), change, activity, sess);
	}


	/**
	 * The selection field of valueList is itself a JSON array string. Every constraint that starts
	 * or ends at a selected activity is removed and reported, then each endpoint row is resent
	 * with its constraint columns.
	 */
	public ReplyBuilder _DELETECONSTRAINTS(WebClientSession session, String value, String valueList) throws IOException, MXException,
			InterruptedException, ExecutionException {
		
		ReplyBuilder builder = new ReplyBuilder();
		
		JSONObject jo = JSONObject.parse(valueList);

		String selection = (String) jo.get("selection");

		JSONArray arr = JSONArray.parse(selection);

		Future<MXGanttModel> modelFuture = loadProject(null);
		MXGanttModel model = modelFuture.get();

		List<IlvActivity> selectedActivities = GanttUtil.resolveSelectedActivitiesByUniqueIds(model, arr);
	
		List<IlvConstraint> selectedConstraints = new ArrayList<IlvConstraint>();

		if (selectedActivities.isEmpty() == false) {

			Iterator<IlvConstraint> constraintIter = null;

			for (IlvActivity act : selectedActivities) {

				constraintIter = model.constraintIteratorFromActivity(act);
				while (constraintIter.hasNext()) {
					IlvConstraint constraint = constraintIter.next();
					// The contains check adds each constraint once: with A and B both selected,
					// A→B appears in A's outgoing and B's incoming lists.
					if (!selectedConstraints.contains(constraint)) {
						selectedConstraints.add(constraint);
					}
				}

				constraintIter = model.constraintIteratorToActivity(act);
				while (constraintIter.hasNext()) {
					IlvConstraint constraint = constraintIter.next();
					if (!selectedConstraints.contains(constraint)) {
						selectedConstraints.add(constraint);
					}
				}
				
			}

			List<MXActivity> affected = new ArrayList<MXActivity>();

			for (IlvConstraint constraint : selectedConstraints) {
				
				// Endpoints are collected before removal so both rows can be refreshed afterwards.
				if (affected.contains(constraint.getFromActivity()) == false) {
					affected.add((MXActivity) constraint.getFromActivity());
				}
				if (affected.contains(constraint.getToActivity()) == false) {
					affected.add((MXActivity) constraint.getToActivity());
				}
				
				// A failure in removing or reporting one constraint is logged and skipped so the
				// rest are still processed; a failed removal is not reported.
				try {
					
					model.removeConstraint(constraint);
					ConstraintUpdater.constraintChanged( (MXConstraint) constraint, "CONSTRAINTREMOVED",
							 getCurrentProjectId(), getSKDAppServiceBean(clientSession) );
					
				}
				catch ( Throwable e ) {
					Log.debug("Constaint: {} has likely alreay been removed", constraint );
				}

			}

			/* Send the changes back to the TreeGrid */

			for (IlvActivity affectedActivity : affected) {
				JSONObject row = builder.addChange(GanttUtil.getID((IMXActivity) affectedActivity)); 
				GanttUtil.writeJsonActivityContraints(row, model, (MXActivity) affectedActivity);
			}

		}

		// When no selected activity resolves, the builder is returned with no changes.
		return builder;
	}

	/**
	 * Diffs the grid's dependency string against the one stored on the activity and applies
	 * deletions, then insertions, then modifications to the model.
	 */
	protected void updateConstraints(String treeGridDescendents, MXActivity from, Future<MXGanttModel> modelFuture, ReplyBuilder reply, boolean forceUpdate) throws InterruptedException,
			ExecutionException, RemoteException, MXException, IOException {


		MXGanttModel model = modelFuture.get();
		List<Dependency> newDeps = Dependency.parseAll(treeGridDescendents);

		// Apply the Deltas for CPM Update
		
		String currentCPM = (String) from.getProperty("_TG_DESENDANTS");
		List<Dependency> oldDeps = Dependency.parseAll(currentCPM);

		List<Dependency> deleted = ConstraintUtil.getDeletedDependencies(oldDeps, newDeps);
		processDeletedConstraints(deleted, from, model);

		List<Dependency> inserted = ConstraintUtil.getInsertedDependencies(oldDeps, newDeps);
		processInsertedConstraints(inserted, from, model);
			
		List<Dependency> modifiedDependencies;
		
		// With forceUpdate the new dependency list is replayed in full instead of only the
		// entries whose values differ, so every existing constraint gets its lead/lag and optimize
		// properties rewritten and a CONSTRAINTCHANGED event, even when nothing in the string
		// changed.
		if ( forceUpdate)
			modifiedDependencies = newDeps;	
		else
			modifiedDependencies = ConstraintUtil.getModifiedDependencies(oldDeps, newDeps);
		
		processModifiedConstraints(modifiedDependencies, from, model);
		
		// The new string is stored last, so the next edit is diffed against it rather than
		// re-adding the same dependencies.
		from.setProperty("_TG_DESENDANTS", treeGridDescendents);
	}
	

	/**
	 * Changes only existing constraints and never creates one. The type is set only when it
	 * differs, the lead/lag hours come from the dependency's lag, and OPTIMIZE is copied from the
	 * session attribute "optimize", which may be null.
	 */
	private void processModifiedConstraints(List<Dependency> modifiedDeps, MXActivity from, MXGanttModel model) throws RemoteException, MXException, IOException {

		if (modifiedDeps.size() == 0) return;

		for (Dependency dep : modifiedDeps) {

			MXActivity to = (MXActivity) GanttUtil.findActivityById(dep.getRow(), model.getRootActivity(), model);
			if (to == null) {
				Log.debug("MODIFIED: Failed to find Dependency Row for {}", dep);
				continue;
			}

			// Pairs that ConstraintUtil rejects for this user are logged and left untouched.
			if (ConstraintUtil.isValid(from, to, getUserInfo())) {

				IlvConstraintType type = ConstraintUtil.getConstraintType(dep);
				MXConstraint constraint = GanttUtil.findContrantFor(from, to, model);

				if (constraint == null) {
					Log.debug("Attempting to modify a Constraint that does not exist {}", dep);
				} else {
				
					Log.debug("Modifying Constraint for {}", dep);

					if ( !type.equals(constraint.getType() )) {
						constraint.setType(type);
					}
					
					constraint.setProperty( "LEADLAGHOURS", ConstraintUtil.parseLeadLagHrs(dep.getLag()));
					
					Boolean optimize = (Boolean) clientSession.getAttribute("optimize");
					constraint.setProperty( "OPTIMIZE", optimize);
					
					ConstraintUpdater.constraintChanged(constraint, "CONSTRAINTCHANGED",
														 getCurrentProjectId(), getSKDAppServiceBean(clientSession));
				}

			} else {
				Log.debug("Attempting to modify a Constraint that is not Valid {}", dep);
			}
		}
	}

	/**
	 * Removes the constraint between the activity and each listed target row; unlike insert and
	 * modify there is no validity check, and a missing row or constraint is logged and skipped.
	 */
	private void processDeletedConstraints(List<Dependency> deletedDeps, MXActivity from, MXGanttModel model) throws RemoteException, MXException, IOException {

		if (deletedDeps.size() == 0)
			return;

		for (Dependency dep : deletedDeps) {

			MXActivity to = (MXActivity) GanttUtil.findActivityById(dep.getRow(), model.getRootActivity(), model);
			if (to == null) {
				Log.debug("DELETED: Failed to find Dependency Row for {}", dep);
				continue;
			}

			MXConstraint constraint = GanttUtil.findContrantFor(from, to, model);

			if (constraint == null) {
				Log.debug("Attempting to delete Constraint for {} but it does not exist", dep);
				continue;
			}

			Log.debug("Deleting Constraint for {}", dep);
			
			model.removeConstraint(constraint);
			ConstraintUpdater.constraintChanged(constraint, "CONSTRAINTREMOVED",
		      getCurrentProjectId(), getSKDAppServiceBean(clientSession));

		}
	}

	/**
	 * Creates a constraint only when none exists between the pair and the pair is valid; an
	 * existing constraint keeps its type and properties.
	 */
	private void processInsertedConstraints(List<Dependency> newDeps, MXActivity from, MXGanttModel model) throws RemoteException, MXException, IOException {

		if (newDeps.size() == 0)
			return;

		// One factory serves every dependency in the list.
		MXConstraint.Factory constrainFactory = new MXConstraint.Factory();

		for (Dependency dep : newDeps) {

			MXActivity to = (MXActivity) GanttUtil.findActivityById(dep.getRow(), model.getRootActivity(), model);
			if (to == null) {
				Log.debug("INSERT: Failed to find Dependency Row for {}", dep);
				
				continue;
			}

			if (ConstraintUtil.isValid(from, to, getUserInfo())) {

				IlvConstraintType type = ConstraintUtil.getConstraintType(dep);

				MXConstraint constraint = GanttUtil.findContrantFor(from, to, model);

				if (constraint == null) {
					Log.debug("Creating new Constrain for {}", dep);

					constraint = constrainFactory.createConstraint(from, to, type);
					model.addConstraint(constraint);
					
					
					ConstraintUpdater.constraintChanged( constraint, "CONSTRAINTINSERTED",
																getCurrentProjectId(), getSKDAppServiceBean(clientSession));

				} else {
					Log.debug("Updating Existing Constraint", constraint);

				}

			} else {
				Log.debug("Invalid Constrain for {}", dep);
			}

		}

	}
	
	/**
	 * Empty hook for subclasses, called by processChange after the built-in handling of each
	 * change.
	 */
	protected  void processChange(WebClientSession sess, MXGanttModel mxGanttModel, ReplyBuilder reply, JSONObject change, MXActivity mxa )  throws Exception {
		
	}
	
	/**
	 * An assignment flagged _ASSIGNMENTADDED becomes _ASSIGNMENTNEWDELETED; any other flag, null
	 * included, becomes _ASSIGNMENTDELETED. Then every reservation of the activity is removed from
	 * the model.
	 */
	public void markAssignmentDelete(Future<MXGanttModel> modelFuture, JSONObject obj, MXActivity act) throws Exception {

		String assignFlag = (String)act.getProperty("_ASSIGNMENTFLAG");

		// If from Add state then from a added or changed away from add state to delete
		if (assignFlag != null && assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED"))
			act.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTNEWDELETED");
		else
			// if from changed state (from workorder daterange) then from changed away to delete state
			act.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTDELETED");

		Iterator<IlvReservation> resIter = modelFuture.get().reservationIterator(act);

		if (resIter.hasNext()) {

			while (resIter.hasNext()) {

				IlvReservation reservation = resIter.next();
				modelFuture.get().removeReservation(reservation);

			}
		}
	}

	/**
	 * async_load_gantt_project
	 * 
	 * Provide the setup code to initialize the scheduler project.
	 * 
	 * @param sess
	 * @throws Exception
	 */
	@MXEvent(value="async_load_gantt_project",produces="text/json")
	public void loadSchedulerProject(WebClientSession sess) throws Exception {
		
		// Load the Gantt model
		Future<MXGanttModel> model = loadProject(null);
		// The project is serialized straight into the session's response, so this event returns
		// nothing itself.
		ILogGanttModelToTreeGridSerializer serializer = new ILogGanttModelToTreeGridSerializer(this, getSerializationHelper() );
		serializer.serialize(model,sess.getRequest(),sess.getResponse());
	}

}
