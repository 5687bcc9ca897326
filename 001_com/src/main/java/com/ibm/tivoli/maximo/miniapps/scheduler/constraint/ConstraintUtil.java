/*
 * Decides whether a dependency link may start at one Gantt activity and end at another, and
 * detects cycles by walking predecessor links. It also maps dependency type codes to Gantt
 * constraint types, compares old and new dependency lists by row to find deleted, inserted and
 * modified links, and turns lead/lag text into hours. It runs the critical path computation over
 * either the MXGanttModel or the Schedule model, and chains selected activities with
 * finish-to-start constraints. The MXGanttModel variants collect activity changes through a
 * listener and push them as one batch afterwards; the Schedule variants do neither. Work order
 * ancestry is checked by querying the WORKORDER set recursively.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.constraint;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.tivoli.maximo.miniapps.scheduler.AbstractTreeGridMiniAppBean;
import com.ibm.tivoli.maximo.miniapps.scheduler.BaseTreeGridMiniAppBean;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.max.BaseLargeGanttView;
import com.ibm.tivoli.maximo.miniapps.scheduler.max.LargeGanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.util.BatchChangesManager;
import com.ibm.tivoli.maximo.miniapps.scheduler.util.SKDActivityChangeListener;
import com.ibm.tivoli.maximo.miniapps.treegrid.Dependency;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Constraint;
import com.ibm.tivoli.maximo.skd.max.model.ConstraintBuilder;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXPropertyUtil;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;
import com.ibm.tivoli.maximo.skd.util.Log;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class ConstraintUtil {

	/**
	 * Returns false for a root-level activity (no parent), for an activity whose _OBJECTNAME is PM
	 * in any letter case, and when the activity or its parent carries any _DUMMY value. It returns
	 * true otherwise. The parent lookup comes first, so a root-level PM activity is reported as a
	 * root-level rejection.
	 */
	public static boolean acceptOrigin(MXActivity fromActivity,MXGanttModel mxGanttModel)
	{
		IlvGeneralActivity parentActivity = (IlvGeneralActivity) mxGanttModel.getParentActivity(fromActivity);
		
		if(parentActivity == null)
		{
			// You cannot link dates from root level nodes.
			Log.debug("Constraint is not allowed from root level nodes.");
			return false;
		}else
		{
			String objectName = (String)fromActivity.getProperty("_OBJECTNAME");
			if(objectName != null && objectName.equalsIgnoreCase("PM"))
			{
				Log.debug("Constraint is not allowed on PM Forecasts." );
				return false;
			}
			
			// Any non-null _DUMMY value rejects, even Boolean.FALSE, because only presence is
			// tested.
			if(fromActivity.getProperty("_DUMMY") == null && parentActivity.getProperty("_DUMMY") == null)
				return true;
			else
			{
				Log.debug("Constraint is not allowed from top level nodes.");
				return false;
			}
		}		
	}
	
	/**
	 * Runs its checks in a fixed order and stops at the first failure: self-link, PM target, an
	 * existing from-to link of any type, a cycle, a same-type duplicate in either direction's
	 * constraint list, a root or dummy parent, and finally the sibling and task-flag rule. Only
	 * that last rule can return true.
	 */
	public static boolean acceptDestination(MXActivity fromActivity,MXActivity toActivity,MXGanttModel mxGanttModel, Dependency depData)
	{
		// Resolved before any check so the duplicate tests below can compare against it; unknown
		// codes resolve to END_START.
		IlvConstraintType constraintType = getConstraintType(depData);
		
		if(fromActivity == toActivity)
		{
			return false;
		}
		
		String objectName = (String)toActivity.getProperty("_OBJECTNAME");
		if(objectName != null && objectName.equalsIgnoreCase("PM"))
		{
			Log.debug("Constraint is not allowed on PM Forecasts.");
			return false;
		}
		
		
		
		Iterator<IlvConstraint> cIterator = mxGanttModel.constraintIteratorFromActivity(fromActivity);
		IlvConstraint constraint;
		
		while(cIterator.hasNext())
		{
			constraint = cIterator.next();
			if(constraint.getToActivity() == toActivity && constraint.getFromActivity() == fromActivity)
			{
				Log.debug("You cannot link a predecessor task twice to the same successor task.");
				
				return false;
			}
		}
		
		// A fresh map for each call, so predecessor IDs visited while validating an earlier link
		// never count toward this one.
		HashMap <String, IlvActivity> activityPathMap = new HashMap <String, IlvActivity>();
		// Walks backwards from fromActivity; if toActivity is already upstream of fromActivity,
		// the new from-to link would close a loop.
		boolean isCycleDetected = isCycleDetected(mxGanttModel, fromActivity, toActivity, activityPathMap);
		if(isCycleDetected)
		{
			Log.debug("Constraint Cycle is detected, which is not allowed.");
			return false;
		}
		
		cIterator = mxGanttModel.constraintIteratorFromActivity(fromActivity);
		while(cIterator.hasNext())
		{
			constraint = cIterator.next();

            if(constraint.getToActivity() == toActivity && constraint.getFromActivity() == fromActivity && constraintType.equals(constraint.getType()))
            {
            	Log.debug("Same Constraint is being added again, which is not allowed.");
            	return false;
            }
		}
		
		cIterator = mxGanttModel.constraintIteratorToActivity(toActivity);
		while(cIterator.hasNext())
		{
			constraint = cIterator.next();
            if(constraint.getToActivity() == toActivity && constraint.getFromActivity() == fromActivity && constraintType.equals(constraint.getType()))
            {
            	Log.debug("Same Constraint is being added again, which is not allowed.");
            	return false;
            }
		}
		
		IlvGeneralActivity parentActivity = (IlvGeneralActivity) mxGanttModel.getParentActivity(fromActivity);
		if(parentActivity == null)
		{
			// You cannot link dates from root level nodes.
			Log.debug("Constraint is not allowed from root level nodes.");
			return false;
		}else
		{
			if(parentActivity.getProperty("_DUMMY") != null)
			{
				Log.debug("Constraint is not allowed from top level nodes.");
				return false;				
			}
				
		}
		
		// A missing _ISTASK flag counts as false, so a null flag and an explicit FALSE are treated
		// alike in the sibling check.
		Boolean fromActivityIsTask = (Boolean)fromActivity.getProperty("_ISTASK");
		if(fromActivityIsTask == null)
			fromActivityIsTask = false;
		
		Boolean toActivityIsTask = (Boolean)toActivity.getProperty("_ISTASK");
		if(toActivityIsTask == null)
			toActivityIsTask = false;		
		
		// Perform Sibling Check
		int noOfChildActivities = mxGanttModel.getChildActivityCount(parentActivity);
		// toActivity must be a child of fromActivity's parent, and both activities must have the
		// same task flag. For example, if from is a task (TRUE) and to is not (FALSE), the loop
		// finds the sibling but matches neither branch, so the method falls through and returns
		// false.
		for(int i=0;i<noOfChildActivities ;i++)
		{
			IlvActivity childActivity = mxGanttModel.getChildActivity(parentActivity, i);
			if(childActivity == toActivity)
			{
				if(fromActivityIsTask.equals(Boolean.TRUE) && toActivityIsTask.equals(Boolean.TRUE))
				{
					return true;
				}else if(fromActivityIsTask.equals(Boolean.FALSE) && toActivityIsTask.equals(Boolean.FALSE))
				{
					return true;
				}
			}
		}
		Log.debug("Constraint is only allowed within siblings of a parent.");
		return false;		
	}
	
	/**
	 * Depth-first walk over incoming constraints of fromActivity, recording each predecessor's ID
	 * in activityPathMap and recursing into it. Returns true as soon as toActivityToCheck's ID is
	 * among the recorded predecessors. Example: with an existing A→B link, checking a new B→A link
	 * starts at B, finds the incoming link from A and records A; A's ID is the one being checked,
	 * so the method returns true.
	 */
	public static boolean isCycleDetected(MXGanttModel mxGanttModel,IlvActivity fromActivity,IlvActivity toActivityToCheck, HashMap <String, IlvActivity> activityPathMap)
	{
		Iterator<IlvConstraint> cIterator = mxGanttModel.constraintIteratorToActivity(fromActivity);
		
		while(cIterator.hasNext())
		{
			IlvConstraint constraint = cIterator.next();
			
			// The membership test runs at the top of each iteration, so an ID recorded in the
			// previous iteration is caught here.
			if(activityPathMap.get(toActivityToCheck.getID()) != null)
			{
				return true;				
			}else if (activityPathMap.get(toActivityToCheck.getID()) == null)
			{
				activityPathMap.put(constraint.getFromActivity().getID(), constraint.getFromActivity());
				boolean cycleDetected = isCycleDetected(mxGanttModel, constraint.getFromActivity(), toActivityToCheck, activityPathMap);
				if(cycleDetected)
					return true;
			}
		}
		// Catches the case where the last predecessor recorded in the loop is the target and has
		// no incoming links of its own to trigger the in-loop test.
		if(activityPathMap.get(toActivityToCheck.getID()) != null)
		{
			return true;				
		}
		return false;
	}
	
	/**
	 * Codes are compared case-insensitively: ss→START_START, sf→START_END, ff→END_END,
	 * fs→END_START. A null type, or any other code, also yields END_START.
	 */
	public static IlvConstraintType getConstraintType(Dependency dep) {
		if("ss".equalsIgnoreCase(dep.getType())) {
			return IlvConstraintType.START_START; 
		}
		else if("sf".equalsIgnoreCase(dep.getType())) {
			return IlvConstraintType.START_END;
		}
		else if("ff".equalsIgnoreCase(dep.getType())) {
			return IlvConstraintType.END_END;
		}
		else if("fs".equalsIgnoreCase(dep.getType())) {
			return IlvConstraintType.END_START;
		}
		return IlvConstraintType.END_START;
	}
	
	/**
	 * Returns the first dependency whose row equals the given row, or null when none matches or
	 * either argument is null. Matching is by row alone, so the type and lag of the dependency are
	 * ignored here.
	 */
	public static Dependency getDependenyTo(List<Dependency> deps, String to) {
		if(deps == null || to == null) {
			return null;
		}
		else {
			for(Dependency d : deps) {
				if(to.equals(d.getRow())) {
					return d;
				}
			}
			return null;
		}
	}
	
	
	
	/**
	 * Returns the old entries whose row is absent from the new list. Example: old rows [1,2] and
	 * new rows [2,3] give [1]. When either list is null or the new list is empty, the old list
	 * reference itself is returned, since everything old counts as deleted.
	 */
	public static List<Dependency>  getDeletedDependencies(List<Dependency> oldDeps, List<Dependency> newDeps) {
		if(oldDeps == null || newDeps == null || newDeps.size() == 0) {
			return oldDeps;
		}else {
			List<Dependency> deleted = new ArrayList<Dependency>();
			Dependency found = null;
			for(Dependency d : oldDeps) {
				found = getDependenyTo(newDeps, d.getRow());
				if(found == null) {
					deleted.add(d);
				}
			}
			return deleted;
		}
	}
	
	/**
	 * Returns the new entries whose row is absent from the old list. With old rows [1,2] and new
	 * rows [2,3] the result is [3]. When either list is null or the old list is empty, the new
	 * list reference itself is returned.
	 */
	public static List<Dependency>  getInsertedDependencies(List<Dependency> oldDeps, List<Dependency> newDeps) {
		if(oldDeps == null || newDeps == null || oldDeps.size() == 0) {
			return newDeps;
		}else {
			List<Dependency> inserted = new ArrayList<Dependency>();
			Dependency found = null;
			for(Dependency d : newDeps) {
				found = getDependenyTo(oldDeps, d.getRow());
				if(found == null) {
					inserted.add(d);
				}
			}
			return inserted;
		}
	}
	
	/**
	 * Returns the new-side entries whose row exists in both lists but which Dependency.equals
	 * reports as different from the old entry. If either list is null or empty, the result is an
	 * immutable empty list, because no row can be present on both sides.
	 */
	public static List<Dependency>  getModifiedDependencies(List<Dependency> oldDeps, List<Dependency> newDeps) {
		if(oldDeps == null || newDeps == null || oldDeps.size() == 0 || newDeps.size() == 0) {
			return Collections.emptyList();
		}else {
			List<Dependency> modified = new ArrayList<Dependency>();
			Dependency found = null;
			for(Dependency d : newDeps) {
				found = getDependenyTo(oldDeps, d.getRow());
				if(found != null) {
					if(!d.equals(found)) {
						modified.add(d);
					}
				}
			}
			return modified;
		}
	}
	
	/**
	 * A trailing "h" means hours; a trailing "m" or no suffix means minutes, divided by 60.
	 * Examples: "2h" gives 2.0, "30m" gives 0.5 and "90" gives 1.5. Null or blank input gives 0.
	 * The suffix test is case-sensitive, so "2H" fails to parse and falls to the catch.
	 */
	public static Double parseLeadLagHrs(String lag) {
		if(lag == null || lag.trim().length() == 0) {
			return 0.0D;
		}
		try {
		 if(lag.endsWith("h")) {
				return Double.parseDouble(lag.substring(0,lag.length() - 1));
			}
		 else if(lag.endsWith("m")) {
			 return Double.parseDouble(lag.substring(0,lag.length() - 1))/60;
		 }
		 return Double.parseDouble(lag)/60;
		}
		catch(Throwable t) {
			Log.warn("Failed to convert '{}' to Double.  Returning 0.", lag);
			return 0.0D;
		}
	}
	
	/**
	 * Runs CPM over the whole MXGanttModel while a listener feeds each activity change into a
	 * BatchChangesManager. Compute exceptions are logged and rethrown, but the finally block still
	 * pushes any changes recorded before the failure. Push failures are only logged and do not
	 * replace the result or the original exception.
	 */
	@SuppressWarnings("deprecation")
	public static boolean performCPMALL(MXGanttModel model, BaseTreeGridMiniAppBean bean, DataBean appBean) throws Exception {
		
		
		
		BatchChangesManager changesManager = new BatchChangesManager(bean.getSKDAppServiceBean(), bean.getCurrentProjectId(), appBean);
		SKDActivityChangeListener listener = new SKDActivityChangeListener(changesManager);
		long st = System.currentTimeMillis();
		boolean result = false;
		try {
			model.addActivityListener(listener);
			CriticalPathMethod cpm = new CriticalPathMethod(model, bean.getUserInfo());
			cpm.setProjectStart(model.getProjectStartDate());
			result = cpm.computeSchedule();
		}
		catch(Exception ex){
			Log.error("CPM ALL Failed", ex);
			throw ex;
		}finally{
			
			// The listener is detached before pushing, so recording stops once the run ends,
			// whether or not it succeeded.
			model.removeActivityListener(listener);
			try {
				if(changesManager.hasChanges()) {
					Log.info("Pushing {} Changes", changesManager.getModelChanges().getActivitiesChangedSize());
					changesManager.pushChanges();
				}
			}
			catch(RemoteException | MXException e) {
				Log.error("Push Changes Failed!", e);
			}
			
			Log.debug("CPM ALL Time: {} ms", System.currentTimeMillis()-st);
		}
		return result;
	}
	
	
	/**
	 * Schedule variant: no listener and no batch push, only the computation and its timing.
	 * Exceptions are logged and rethrown.
	 */
	public static boolean performCPMALL(Schedule model, BaseLargeGanttView bean, DataBean appBean) throws Exception {
		
		long st = System.currentTimeMillis();
		boolean result = false;
		try {
			SchedulerMaxCriticalPathMethod cpm = new SchedulerMaxCriticalPathMethod(model, bean.getUserInfo()); 
			// The Schedule exposes its start as part of a start/end pair, so the start value is
			// cast to Date for the CPM.
			cpm.setProjectStart((Date)model.getProjectStartEnd().getStart());
			result = cpm.computeSchedule();
		}
		catch(Exception ex){
			Log.error("CPM ALL Failed", ex);
			throw ex;
		}finally{
			Log.debug("CPM ALL Time: {} ms", System.currentTimeMillis()-st);
		}
		return result;
	}
	

	/**
	 * Resolves the given IDs to activities and runs CPM only on them, returning the array
	 * computeSchedule produces. Exceptions are logged and swallowed. After a failure the caller
	 * gets null if resolution failed, or the resolved input array if the computation failed.
	 * Recorded changes are pushed either way.
	 */
	@SuppressWarnings("deprecation")
	public static IMXActivity[] performCPMSelected(MXGanttModel model, BaseTreeGridMiniAppBean bean, List<String> activityIds, DataBean appBean) throws MXException, IOException {
		
		BatchChangesManager changesManager = new BatchChangesManager(bean.getSKDAppServiceBean(), bean.getCurrentProjectId(), appBean);
		SKDActivityChangeListener listener = new SKDActivityChangeListener(changesManager);
		
		long st = System.currentTimeMillis();
		
		IMXActivity[] selectedActivities = null;
		try {
			model.addActivityListener(listener); 
			CriticalPathMethod cpm = new CriticalPathMethod(model, bean.getUserInfo()); 
			cpm.setProjectStart(model.getProjectStartDate());
			selectedActivities = GanttUtil.resolveSelectedActivities(model, activityIds).toArray(new IMXActivity[0]);
			// toArray never yields null, so the length test decides. An empty selection skips CPM
			// and returns an empty array.
			if(selectedActivities != null && selectedActivities.length > 0) {
				selectedActivities = cpm.computeSchedule(selectedActivities);
			}
		}
		catch(Exception ex){
			Log.error("CPM Selected Failed for " + Arrays.asList(activityIds), ex);
		}finally{
			model.removeActivityListener(listener);
			

			
			try {
				if(changesManager.hasChanges()) {
					Log.info("Pushing {} Changes", changesManager.getModelChanges().getActivitiesChangedSize());
					changesManager.pushChanges();
				}
			}
			catch(RemoteException | MXException e) {
				Log.error("Push Changes Failed!", e);
			}
			
			Log.debug("CPM Selected Time: {} ms", System.currentTimeMillis()-st);
		}
		return selectedActivities;
	}	
	
	/**
	 * Schedule variant: IDs are looked up one by one through the paging manager into an array
	 * sized to the ID list. Errors are logged and swallowed, returning the array as filled so far,
	 * and no change batch is pushed.
	 */
	public static IMXActivity[] performCPMSelected(Schedule model, BaseLargeGanttView bean, List<String> activityIds, DataBean appBean) throws MXException, IOException {
		
		long st = System.currentTimeMillis();
		
		IMXActivity[] selectedActivities = new IMXActivity[activityIds.size()];
		try {
			SchedulerMaxCriticalPathMethod cpm = new SchedulerMaxCriticalPathMethod(model, bean.getUserInfo()); 
			cpm.setProjectStart((Date)model.getProjectStartEnd().getStart());


			int i = 0;
			for(String activityId: activityIds) {
				IMXActivity activity = (IMXActivity) model.getPagingManager().getItemById(activityId);
				selectedActivities[i++] = activity;
			}

			// The array was allocated above, so this only skips CPM when activityIds is empty.
			if(selectedActivities != null && selectedActivities.length > 0) {
				selectedActivities = cpm.computeSchedule(selectedActivities);
			}
		}
		catch(Exception ex){
			Log.error("CPM Selected Failed for " + Arrays.asList(activityIds), ex);
		}finally{
			Log.debug("CPM Selected Time: {} ms", System.currentTimeMillis()-st);
		}
		return selectedActivities;
	}	

	/**
	 * Links consecutive activities in resolution order with END_START constraints. For IDs [A,B,C]
	 * it creates A→B and B→C, never A→C. Each new constraint is added to the model, reported to
	 * the service as CONSTRAINTINSERTED, and the from activity's tree-grid constraint encoding is
	 * refreshed. With fewer than two resolved activities nothing happens.
	 */
	@SuppressWarnings("deprecation")
	public static void createLinkedConstraints(MXGanttModel model, BaseTreeGridMiniAppBean bean, List<String> ids, String projectId, SKDAppServiceBeanRemote serviceBean) throws MXException, IOException, InterruptedException, ExecutionException {
		List<IlvActivity> acts = GanttUtil.resolveSelectedActivities(model, ids);
		if(acts.size() < 2) {
			return;
		}
		
		IlvConstraint constraint = null;
		MXConstraint.Factory constrainFactory = new MXConstraint.Factory();
		IlvConstraintType type = IlvConstraintType.END_START;
		for(int i = 0; i < acts.size()-1; i++) {
			MXActivity from = (MXActivity)acts.get(i);
			MXActivity to = (MXActivity)acts.get(i+1);
			Log.debug("PROCESSING {} -> {}", from.getID(), to.getID() );
			if(isValid(from, to, bean.getUserInfo())) {
				constraint = GanttUtil.findContrantFor(from, to, model);
				// A pair that already has a constraint is skipped without logging, so repeating
				// the same selection adds nothing for pairs that are already linked.
				if(constraint == null) {
					
					Log.debug("CREATING {} -> {}", from.getID(), to.getID() );
					constraint = constrainFactory.createConstraint(from, to, type);
					model.addConstraint(constraint);
					ConstraintUpdater.constraintChanged((MXConstraint)constraint, "CONSTRAINTINSERTED", projectId, serviceBean);
					GanttUtil.encodeTreeGridActivityContraints(model, from);
					
				}
			}
			else {
				Log.warn("NOT VALID CONSTRAINT {} -> {}", from.getID(), to.getID() );
			}
		}
	}

	/**
	 * Schedule variant of chaining: IDs are resolved through the paging manager and constraints
	 * are built with ConstraintBuilder. Instead of calling the service, each new constraint is
	 * tagged with OPERATION=CONSTRAINTINSERTED and _NEWCONSTRAINT and merged into the schedule's
	 * changed constraints.
	 */
	public static void createLinkedConstraints(Schedule model, AbstractTreeGridMiniAppBean bean, List<String> ids,
			String projectId) throws MXException, IOException {
		List<IMXActivity> acts = new ArrayList<IMXActivity>();
		for(String id: ids) {
			acts.add((IMXActivity)model.getPagingManager().getItemById(id));
		}
		if(acts.size() < 2) {
			return;
		}
		
		Constraint constraint = null;
		IlvConstraintType type = IlvConstraintType.END_START;
		ConstraintBuilder builder = new ConstraintBuilder(MXServer.getMXServer()); 
		for(int i = 0; i < acts.size()-1; i++) {
			Activity from = (Activity)acts.get(i);
			Activity to = (Activity)acts.get(i+1);
			Log.debug("PROCESSING {} -> {}", from.getID(), to.getID() );
			if(LargeGanttUtil.isValid(from, to, bean.getUserInfo())) {
				constraint = LargeGanttUtil.findConstraintFor(from, to);
				if(constraint == null) {
					
					Log.debug("CREATING {} -> {}", from.getID(), to.getID() );
					constraint = builder.build(from, to, type);
					constraint.put("OPERATION", "CONSTRAINTINSERTED");
					constraint.put("_NEWCONSTRAINT",Boolean.TRUE);
					model.mergeChangedConstraint(constraint);				
					
				}
			}
			else {
				Log.warn("NOT VALID CONSTRAINT {} -> {}", from.getID(), to.getID() );
			}
		}		
	}

	/**
	 * Returns false if either activity is null. Without the SCHEDULER_PLUS license, both must be
	 * work orders or tasks and must share _OBJECTNAME, _REFOBJECTNAME and _PARENTID. With the
	 * license, those checks are replaced by a single ancestry test.
	 */
	public static boolean isValid(MXActivity from, MXActivity to, UserInfo userInfo) throws RemoteException, MXException {
		if(from == null || to == null) {
			return false;
		}
		if(!SKDAppService.isLicensePresent("SCHEDULER_PLUS"))
		{
			if(!(GanttUtil.isWorkorder(from) || GanttUtil.isTask(from))) {
				Log.debug("From Not WO or TASK: {}", from);
				return false;
			}
			if(!(GanttUtil.isWorkorder(to) || GanttUtil.isTask(to))) {
				Log.debug("To Not WO or TASK: {}", to);
				return false;
			}			
			if(!GanttUtil.equals(from, to, "_OBJECTNAME")) {
				Log.debug("Not Same PROPERTY_OBJECTNAME: A:{}, B:{}", MXPropertyUtil.toStringProps(from, "id", "_OBJECTNAME"), MXPropertyUtil.toStringProps(to, "id", "_OBJECTNAME"));
				return false;
			}
			if(!GanttUtil.equals(from, to, "_REFOBJECTNAME")) {
				Log.debug("Not Same PROPERTY_REFOBJECTNAME: A:{}, B:{}", MXPropertyUtil.toStringProps(from, "id", "_REFOBJECTNAME"), MXPropertyUtil.toStringProps(to, "id", "_REFOBJECTNAME"));
				return false;
			}
			if(!GanttUtil.equals(from, to, "_PARENTID")) {
				Log.debug("Not Same PROPERTY_PARENTID: A:{}, B:{}", MXPropertyUtil.toStringProps(from, "id", "_PARENTID"), MXPropertyUtil.toStringProps(to, "id", "_PARENTID"));
				return false;
			}
		}else {
			// Rejects the link when the from work order is an ancestor of the to work order; the
			// "id" values may carry a prefix that isValidParent strips.
			if(!isValidParent((String)from.getProperty("id"),(String)to.getProperty("id"), userInfo)) {
				Log.debug("from is PARENT OF: A:{}, B:{}", MXPropertyUtil.toStringProps(from, "id", "_PARENTOBJID"), MXPropertyUtil.toStringProps(to, "id", "_PARENTOBJID"));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Strips everything before the first '_' from both values, keeping only the second token, so
	 * "F_100_2" becomes "100". It then climbs checkWonum's parent chain in WORKORDER and returns
	 * false if parent is found on it. Example: for parent "S_100" and check "S_300", where 300's
	 * parent is 200 and 200's parent is 100, the climb reaches 100 and returns false. A missing
	 * record or blank parent ends the climb with true.
	 */
	public static boolean isValidParent(String parent, String checkWonum, UserInfo userInfo) throws RemoteException, MXException {
		boolean valid = true;
		StringTokenizer stFrom = new StringTokenizer(parent,"_"); // remove facilityname_ prefix
		if(stFrom.countTokens() > 1) {
			stFrom.nextToken();
			String parent_bkp = parent;
			parent = stFrom.nextToken();
			parent = (parent != null) ? parent : parent_bkp;
		}
		
		StringTokenizer stTo = new StringTokenizer(checkWonum,"_"); // remove facilityname_ prefix
		if(stTo.countTokens() > 1) {
			stTo.nextToken();
			String checkWonum_bkp = checkWonum;
			checkWonum = stTo.nextToken();
			checkWonum = (checkWonum != null) ? checkWonum : checkWonum_bkp;
		}		
		
		MboSetRemote woMboSet = MXServer.getMXServer().getMboSet("WORKORDER", userInfo);
		try {
		// Single quotes are doubled so the work order number stays one SQL string literal in the
		// where clause.
		woMboSet.setWhere("wonum='"+checkWonum.replace("'", "''")+"'");
		woMboSet.setFlag(7, true);
		// Reset applies the new where clause before count and getMbo read the set.
		woMboSet.reset();
		if(woMboSet.count() > 0) {
			String woParent = woMboSet.getMbo(0).getString("parent");
			if(woParent != null && !woParent.isEmpty() && woParent.equals(parent)) {
				valid = false;
			}
			else if(woParent != null && !woParent.isEmpty() && !woParent.equals(parent)) {
				// Recurses with the parent work order as the new value to check, moving one level
				// up the hierarchy per call.
				valid = isValidParent(parent,woParent, userInfo);
			}
			else {
				valid = true;
			}
		}
		} finally {
			// Closed in finally so the set is released even if the query or a deeper recursion
			// throws; each recursion level opens and closes its own set.
			woMboSet.close();
		}
		return valid;
	}	
}
