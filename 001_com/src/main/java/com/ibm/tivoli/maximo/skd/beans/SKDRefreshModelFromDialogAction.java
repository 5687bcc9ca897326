package com.ibm.tivoli.maximo.skd.beans;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.ILogResourcesGanttModelToTreeGridSerializer;
import com.ibm.tivoli.maximo.miniapps.scheduler.MXSerializationHelper;
import com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.TGIBMJsonWriter;
import com.ibm.tivoli.maximo.skd.model.ActivityChange;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceRemote;
import com.ibm.tivoli.maximo.slroute.SLRouteServiceCache;
import com.ibm.tivoli.maximo.slroute.SLRouteServiceRemote;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.MXSystemException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * Bridges a dialog edit back to the Gantt model of the current tab and pushes the matching row
 * change to the treegrid miniapp on the client.
 */
public class SKDRefreshModelFromDialogAction {

	private AppInstance app;
	private WebClientSession clientSession;
	private long uniqueId;
	private MXGanttModel model;
	private MXActivity selectedActivity;
	private String miniAppID;
	private boolean updateModel;
	private boolean isWorkOrderLevel;
	private boolean isGAWorkViewTabSelected;
	List<String> treeGridProperties = Arrays.asList("Added", "Parent", "Deleted", "Changed", 
			"Def", "Visible"); //these are non-IlvActivity properties in the treegrid serialized model
	//properties changes found in this list should not be forwarded to the model

	public SKDRefreshModelFromDialogAction(AppInstance app, WebClientSession clientSession, long uniqueId,
			boolean isWorkOrderLevel) throws MXException {
		this.app = app;
		this.clientSession = clientSession;
		this.uniqueId = uniqueId;
		this.isWorkOrderLevel = isWorkOrderLevel;
		// The model, the selected activity and the miniapp id are all resolved here, so every
		// public method depends on the tab that was current when this object was built.
		init();
	}

	/**
	 * Copies dialog values onto the selected activity, sends one "skd.refreshAssignment" change to
	 * the client and records the change on the server. Does nothing when no activity was found for
	 * the unique id.
	 */
	public void refreshModel(Map<String, Object> updateProperties) throws MXException {

		try 
		{
			ReplyBuilder reply = new ReplyBuilder();

			if(selectedActivity == null)
				return;

			// The client row is addressed by the activity id, and the object name and status are
			// always sent so the grid can restyle the row even when they did not change.
			JSONObject change = reply.addChange(GanttUtil.getID(selectedActivity.getID()));
			change.put("_OBJECTNAME", selectedActivity.getProperty("_OBJECTNAME"));
			change.put("STATUS", selectedActivity.getProperty("STATUS"));
			change.put("_INTERNALSTATUS", selectedActivity.getProperty("_INTERNALSTATUS"));

			Date startTime = null;
			Date endTime = null;

			for(Map.Entry<String, Object> entry:updateProperties.entrySet())
			{
				if(entry.getKey().equals("startTime"))
					startTime = (Date)entry.getValue();

				else if(entry.getKey().equals("endTime"))
					endTime = (Date)entry.getValue();

				//below to check for properties which are not found in the MXActivity 
				//if the property is found in the treeGridProperties list, no need to update the MXActivity
				else if(!treeGridProperties.contains(entry.getKey()))
					selectedActivity.setProperty(entry.getKey(), entry.getValue());


				//checking for date/time and duration objects to be formatted for the treegrid
				Object value = entry.getValue();
				// Dates are sent in the treegrid format in the session time zone and durations as
				// a number, while the activity itself keeps the original objects.
				if(entry.getValue() instanceof Date)
					value = GanttUtil.toTreeGridDate((Date)value, clientSession.getTimeZone());

				if(entry.getValue() instanceof IlvDuration)
					value = GanttUtil.IlvDurationToDouble((IlvDuration)value, clientSession.getUserInfo());

				// Unlike the other two methods, this one also sends time intervals and maps to the
				// client as they are.
				change.put(entry.getKey(), value);
			}

			//go ahead and set the time interval since start/end date properties were changed/updated
			if(startTime != null && endTime != null)
				selectedActivity.setTimeInterval(startTime, endTime);

			// This must run after setTimeInterval so the snapshot sent to the server has the new
			// interval. It only records the change when init chose a tab that updates the model.
			addModelChange(model, selectedActivity, clientSession); 

			MiniAppControl.pushClientEvent(clientSession, miniAppID, "skd.refreshAssignment", reply.serialize());
		}		
		catch(Exception e) {
			e.printStackTrace();
			// Any failure, including a ClassCastException from a start or end value that is not a
			// Date, is rethrown as an MXSystemException.
			throw new MXSystemException("system", "ioexception", e);
		}
	}

	/**
	 * Same client refresh for a given activity, but it never sets the time interval and never
	 * records a server-side model change.
	 */
	public void refreshModel(Map<String, Object> updateProperties, MXActivity activity) throws MXException {

		try
		{
			ReplyBuilder reply = new ReplyBuilder();

			// A null activity throws a NullPointerException here, which surfaces as an
			// MXSystemException.
			JSONObject change = reply.addChange(GanttUtil.getID(activity.getID()));
			change.put("_OBJECTNAME", activity.getProperty("_OBJECTNAME"));
			change.put("STATUS", activity.getProperty("STATUS"));
			change.put("_INTERNALSTATUS", activity.getProperty("_INTERNALSTATUS"));
			//below sets the _idx value on the treegrid model to the _idx value on the schedule rather then the activity object ID

			String idx = activity.getString("_idx") != null ? activity.getString("_idx") : activity.getID();   
			change.put("_idx", idx);

			for(Map.Entry<String, Object> entry:updateProperties.entrySet())
			{
				//below to check for properties which are not found in the MXActivity 
				//if the property is found in the treeGridProperties list, no need to update the MXActivity
				if(!treeGridProperties.contains(entry.getKey())) 
					activity.setProperty(entry.getKey(), entry.getValue());

				Object value = entry.getValue();
				//dates and durations are converted to the treegrid format; time intervals and maps are not sent

				if(entry.getValue() instanceof Date)
					value = GanttUtil.toTreeGridDate((Date)value, clientSession.getTimeZone());

				if(entry.getValue() instanceof IlvDuration)
					value = GanttUtil.IlvDurationToDouble((IlvDuration)value, clientSession.getUserInfo());

				if(entry.getValue() instanceof IlvTimeInterval || entry.getValue() instanceof Map)
					continue;

				change.put(entry.getKey(), value);
			}

			MiniAppControl.pushClientEvent(clientSession, miniAppID, "skd.refreshAssignment", reply.serialize());
		}		
		catch(Exception e) {
			e.printStackTrace();
			throw new MXSystemException("system", "ioexception", e);
		}

	}
	/**
	 * Inserts the activity under the model root with a reservation on the resource, then sends the
	 * new row with the dialog values merged in.
	 */
	public void addActivityToModel(Map<String, Object> updateProperties, MXActivity activity, MXResource res) throws MXException{

		try {

			ReplyBuilder reply = new ReplyBuilder();

			//add the activity to the model together with a new reservation for the resource
			model.addActivity(activity,model.getRootActivity());	
			model.addReservation(new MXReservation(res, activity));

			ILogResourcesGanttModelToTreeGridSerializer serializer = new ILogResourcesGanttModelToTreeGridSerializer(new MXSerializationHelper(clientSession.getUserInfo()), null);

			TGIBMJsonWriter jsonWriter = new TGIBMJsonWriter(reply.Changes());
			// The encoder writes into reply.Changes(), so the run activity row is expected at
			// index 0. If nothing was written, get(0) throws and the call fails.
			serializer.encodeRunActivity(jsonWriter,model,res,activity,null);
			//the first entry of the changes holds the encoded run activity
			JSONObject change = (JSONObject)(reply.Changes().get(0));

			change.put("_OBJECTNAME", activity.getProperty("_OBJECTNAME"));
			change.put("STATUS", activity.getProperty("STATUS"));
			change.put("_INTERNALSTATUS", activity.getProperty("_INTERNALSTATUS"));
			//below sets the _idx value on the treegrid model to the _idx value on the schedule rather then the activity object ID
			String idx = activity.getString("_idx") != null ? activity.getString("_idx") : activity.getID();   
			change.put("_idx", idx);

			for(Map.Entry<String, Object> entry:updateProperties.entrySet())
			{
				if(!treeGridProperties.contains(entry.getKey()))
					activity.setProperty(entry.getKey(), entry.getValue());


				Object value = entry.getValue();
				//dates and durations are converted to the treegrid format; time intervals and maps are not sent

				if(entry.getValue() instanceof Date)
					value = GanttUtil.toTreeGridDate((Date)value, clientSession.getTimeZone());

				if(entry.getValue() instanceof IlvDuration)
					value = GanttUtil.IlvDurationToDouble((IlvDuration)value, clientSession.getUserInfo());

				if(entry.getValue() instanceof IlvTimeInterval || entry.getValue() instanceof Map)
					continue;

				change.put(entry.getKey(), value);
			}

			MiniAppControl.pushClientEvent(clientSession, miniAppID, "skd.refreshAssignment", reply.serialize());		
		}
		catch(Exception e) {
			// The cause is not chained here, so the original exception is lost.
			throw new MXSystemException("system", "ioexception");
		}

	}

	public MXGanttModel getModel() {
		return model;
	}

	public MXActivity getSelectedActivity() {
		return selectedActivity;
	}

	public boolean isGAWorkViewTabSelected() {
		return isGAWorkViewTabSelected;
	}

	/**
	 * Picks the model source and miniapp by tab type. "dispatch" matches on WORKORDERID and never
	 * records changes, "gantt" leaves updateModel false, and every other tab (including a null tab
	 * type) records changes.
	 */
	private void init() throws MXException  {
		//first get the tab type as this will determine the model retrieval
		String tabType = (String)app.getApplicationPage().get("currentapptabtype");
		try {

			MboRemote projectMbo = app.getAppBean().getMbo();
			String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
			SLRouteServiceRemote slrService;
			//looks up the model and the activity selected in the dialog, so that changes to its properties can be pushed to the treegrid

			if("dispatch".equals(tabType))
			{
				updateModel = false;
				miniAppID = "dispath_gantt";
				// The dispatch model is cached in the HTTP session under "_model" and reused only
				// while it belongs to the same project.
				model = (MXGanttModel) clientSession.getHttpSession().getAttribute("_model"); 

				if(model != null && projectId != null && !projectId.equals(model.getProjectId())) //discard a cached model that belongs to another project
				{
					model = null;
					clientSession.getHttpSession().removeAttribute("_model");
				}
				if(model == null)
				{
					slrService = (SLRouteServiceRemote) MXServer.getMXServer().lookup("SLROUTE");
					model = (MXGanttModel) slrService.getModel(projectMbo.getUserInfo(), projectId,
							true, getAppCache(projectId, clientSession));
				}
				GanttUtil.FieldPredicate predicate = new GanttUtil.FieldPredicate("WORKORDERID", uniqueId);
				// If no activity matches, selectedActivity stays null and refreshModel(Map)
				// becomes a no-op.
				selectedActivity   = (MXActivity) GanttUtil.find(predicate, model.getRootActivity(),model);
			}
			//gantt tab: get the future model, changes are not added to the model changes
			else if (tabType != null && tabType.equals("gantt"))
			{
				miniAppID = "schacm_workview_viewer_miniapp"; //ACM
				SKDAppService skdService = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
				// get() blocks until the asynchronous future model is available.
				model = (MXGanttModel) skdService.getFutureModel(projectMbo.getUserInfo(),projectId).get();
				GanttUtil.FieldPredicate predicate = new GanttUtil.FieldPredicate("_OBJECTID", uniqueId);
				selectedActivity = (MXActivity) GanttUtil.find(predicate, model.getRootActivity(),model);
			}

			else //any other tab: get the future model, changes are added to the model changes
			{
				updateModel = true;
				if (tabType != null && tabType.equals("work")) 
				{
					isGAWorkViewTabSelected = true;
					miniAppID = "workview_viewer_miniapp";
				}
				else
				{
					miniAppID = "assignments_miniapp";
				}

				SKDAppService skdService = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
				model = (MXGanttModel) skdService.getFutureModel(projectMbo.getUserInfo(),projectId).get();
				GanttUtil.FieldPredicate predicate = new GanttUtil.FieldPredicate("_OBJECTID", uniqueId);

				MXActivity workOrderActivity = (MXActivity) GanttUtil.find(predicate, model.getRootActivity(),model);

				//when in WO level, then use the activity found by the object id

				if(isWorkOrderLevel)
				{
					selectedActivity = workOrderActivity;
				}
				else if (workOrderActivity != null){
					//an assignment selected by the user is used directly, otherwise the child activity
					//found by its parent id is used
					if(workOrderActivity.getString("_OBJECTNAME").equals("ASSIGNMENT"))
					{
						selectedActivity = workOrderActivity;
					}
					else
					{
						// For a non-assignment row, the first child whose _PARENTID equals this id
						// is used, so a work order is edited through its assignment.
						predicate = new GanttUtil.FieldPredicate("_PARENTID", workOrderActivity.getID());
						selectedActivity = (MXActivity)GanttUtil.find(predicate,(IlvHierarchyNode)workOrderActivity, (IlvGanttModel)model);
					}
				}
			}		
		} 
		catch (Exception e) {
			// Every lookup or cast failure is reported as a single remoteexception.
			throw new MXSystemException("system", "remoteexception", e);
		} 
	}

	private void addModelChange(MXGanttModel model, MXActivity currentActivity, WebClientSession session)
			throws RemoteException, Exception {
		SKDAppServiceBeanRemote serviceBean = this.getSKDAppServiceBean(session);
		if (serviceBean == null) {
			throw new ServletException("Reference to SKDAppServiceBean is not available.");
		}
		String currentProjectId = model.getProjectId();

		ActivityChange activityChange = new ActivityChange();
		// The activity is copied into a plain IlvGeneralActivity so the change carries a snapshot
		// of id, name, interval and properties. The live object goes in only as the reference.
		IlvGeneralActivity activity = new IlvGeneralActivity((String) currentActivity.getID(),
				(String) currentActivity.getName(), currentActivity.getTimeInterval());
		Iterator propNameIterator = currentActivity.getPropertyNames().iterator();
		while (propNameIterator.hasNext()) {
			String propName = (String) propNameIterator.next();
			Object propValue = currentActivity.getProperty(propName);
			activity.setProperty(propName, propValue);
		}
		activityChange.setActivity(activity);
		activityChange.setActivityRef(currentActivity);
		if (updateModel) {
			GanttModelChanges modelChanges = new GanttModelChanges();
			modelChanges.setProjectId(currentProjectId);
			modelChanges.addActivityChange(activityChange);
			serviceBean.addModelChanges(modelChanges);
		}
	}

	/**
	 * Uses the app's "FWM_APP_CACHE" entry when present. Otherwise a fresh cache is built for each
	 * call and not stored.
	 */
	private static SLRouteServiceCache getAppCache(String projectId, WebClientSession clientSession) {
		SLRouteServiceCache appCache = (SLRouteServiceCache)clientSession.getCurrentApp().get("FWM_APP_CACHE");
		if (appCache == null) {
			appCache = new SLRouteServiceCache(projectId);
		}
		return appCache;
	}

	/**
	 * The service bean is cached in the HTTP session after the first lookup. A missing MXSession
	 * raises IOException, and a failed lookup returns null, which addModelChange turns into a
	 * ServletException.
	 */
	private SKDAppServiceBeanRemote getSKDAppServiceBean(WebClientSession wcs) throws MXException, IOException {
		HttpSession session = wcs.getHttpSession();
		Object obj = (Object) session.getAttribute("com.ibm.tivoli.maximo.skd.service.SKDAppServiceBean");
		if (obj != null) {
			return (SKDAppServiceBeanRemote) obj;
		} else {
			MXSession mxSession = (MXSession) session.getAttribute("MXSession");
			if (mxSession == null) {
				throw new IOException("Missing MXSession. Session is likely Expired.");
			} else {
				try {
					SKDAppServiceRemote skdAppServiceRemote = (SKDAppServiceRemote) mxSession.lookup("SCHEDULER");
					SKDAppServiceBeanRemote skdAppServiceBeanRemote = skdAppServiceRemote
							.getSKDAppServiceBean(mxSession.getUserInfo());
					session.setAttribute("com.ibm.tivoli.maximo.skd.service.SKDAppServiceBean",
							skdAppServiceBeanRemote);
					return skdAppServiceBeanRemote;
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}
		}
	}
}
