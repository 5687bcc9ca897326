/*
 * Serves the scheduler tree grid's server-side events: context menus, tooltips, Gantt
 * configuration and uploaded grid edits. Each of these first gets the project's Gantt model
 * through loadProject. loadProject lazily initializes serialization state, keeps an
 * SKDAppServiceCache on the current app, and asks the SCHEDULER service for a Future of the model.
 * Uploaded changes are parsed from the request and sent to processMove or the subclass's
 * processChange, while updateStartEndTimes and updateDuration adjust activity dates and
 * MXDURATION, and addModelChange forwards an edited activity snapshot to the session's
 * SKDAppServiceBean. Toolbar builders fill UIOptions, and a lazily created SKDPMUtility is
 * discarded by onReset.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEvent;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEventParam;
import com.ibm.tivoli.maximo.miniapps.scheduler.pm.PMReforecastModelAction;
import com.ibm.tivoli.maximo.miniapps.scheduler.pm.SKDPMUtility;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.ConstraintTextResolver;
import com.ibm.tivoli.maximo.miniapps.scheduler.tooltips.DynamicTooltip;
import com.ibm.tivoli.maximo.miniapps.scheduler.util.SKDActivityDuration;
import com.ibm.tivoli.maximo.miniapps.treegrid.Dependency;
import com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.skd.applet.util.DateTimeUtility;
import com.ibm.tivoli.maximo.skd.model.ActivityChange;
import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.model.IMXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXPMSegmentActivity;
import com.ibm.tivoli.maximo.skd.model.MXPropertyUtil;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.model.SKDUIInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceCache;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceRemote;
import com.ibm.tivoli.maximo.skd.service.SKDState;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.PerfTimer;
import com.ibm.tivoli.maximo.util.Range;
import com.ibm.tivoli.maximo.util.TextReplacement;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.servlet.ServletException;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.HTML;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.StringUtility;
import psdi.webclient.system.session.WebClientSession;

public abstract class BaseTreeGridMiniAppBean extends AbstractTreeGridMiniAppBean
{

	/**
	 * Milliseconds per hour (3,600,000); updateDuration multiplies an hour count by it, e.g. 1.5
	 * hours becomes 5,400,000 ms.
	 */
	protected static final int ONE_HOUR_IN_MILLISECONDS = 1000*60*60;
	
	/**
	 * Created lazily by getSKDPMUtility from the first model passed in and cleared by onReset, so
	 * later calls reuse that instance whatever model they pass.
	 */
	private SKDPMUtility pmUtil;
	
	@Override
	public void onReset()
	{
		Log.debug("Resetting/Initializing {}: {}", getCurrentProjectId(), getClass().getSimpleName());
		super.onReset();
		
		// Dropping the cached utility makes the next getSKDPMUtility call build a new one against
		// the model given at that time.
		pmUtil = null;
	}
	
	@Override
	@MXEvent(value="async_get_table_context_menu", produces="text/json")
	public TMenu async_get_table_context_menu(WebClientSession sess,
			@MXEventParam("projectid") String projectId,
			@MXEventParam("id") String id, 
			@MXEventParam("col") String column,
			@MXEventParam("value") String value) throws Exception
	{
		TMenu menu = new TMenu();
		PerfTimer timer = PerfTimer.create("TreeGridMiniAppBean: async_get_table_context_menu(" + projectId + "," + id + "," + column +"," + value +")");
		// The id parameter may hold several selected row ids separated by commas with optional
		// whitespace; e.g. "A1 , B2" splits to ["A1","B2"], and addActionMenuItems checks actions
		// against the first one only.
		getContextMenuFor(menu,sess.getUserInfo(),projectId,column,value, id.split("\\s*,\\s*"));
		timer.logDelta("Done");
		return menu;
	}
	
	@MXEvent(value="on_handle_context_menu_item",produces="text/json")
	public Object on_handle_applink_menu_item(WebClientSession sess, 
			@MXEventParam("id") String id, 
			@MXEventParam("value") String action, 
			@MXEventParam("values") String values,
			@MXEventParam("selection") JSONObject selection) throws MXException, RemoteException
	{
		try
		{
			Log.debug("CONTEXT MENU ITEM ACTION: {}; Action: {}; Values; {}, Selection: {}", id,action,values,selection);
			Object reply = null;
			// The action value names a method on this bean that callMethod invokes with (session,
			// id, values); whatever it returns becomes the JSON reply.
			Object params[] = new Object[] { sess,id,values };
			reply = callMethod(action, new Class [] { WebClientSession.class, String.class,String.class },params);
			return reply;
		}
		catch (Throwable t)
		{
			// Any failure, including an action name with no matching method, becomes an error
			// reply instead of propagating to the client event.
			return ReplyBuilder.newErrorReply("Failed to process event action " + action,t);
		}

	}
	
	@MXEvent(value="async_get_gantt_info",produces="text/json")
	public GanttConfigInfo getGanttConfigInfo(WebClientSession sess,
			@MXEventParam("appname") String appName,
			@MXEventParam("projectid") String projectId) throws Exception
	{
		Log.debug("Get Gantt info for {}", projectId);
		// The projectId parameter is only logged; the model comes from loadProject(null), which
		// resolves the project through getProjectId rather than from this argument.
		Future<MXGanttModel> modelFuture = loadProject(null);
		Log.debug("Got Model For: {}", projectId);
		// Blocks until the model Future completes.
		GanttConfigInfo info =  (GanttConfigInfo) modelFuture.get().getGanttConfigInfo();
		Log.debug("Returning Model Info for: {}", projectId);
		return info;
	}
	
	@Override
	@MXEvent(value="async_upload_changes", produces="text/json")
	public ReplyBuilder async_upload_changes(WebClientSession sess)
	{
		ReplyBuilder reply = new ReplyBuilder();
		// The grid's edits arrive as a JSON string in the Data request parameter, decoded with
		// HTML.decode before parsing.
		String data = sess.getRequest().getParameter("Data");
		data =  HTML.decode(data);
		if(Log.isDebug()) Log.debug("[{}]Handling TreeGrid Changes: {}", creator.getId(), data);

		try
		{
			// The model load is requested once and the same Future is shared by every change
			// handler below.
			Future<MXGanttModel> modelFuture = loadProject(null);
			JSONObject jo = (JSONObject) JSONObject.parse(data);
			JSONArray changes = null;
			changes = (JSONArray) jo.get("Changes");
			if(changes != null && changes.size() > 0)
			{
				// Entries are handled in reverse array order, last entry first.
				for(int i=changes.size()-1; i>=0; --i)
				{
					JSONObject change = (JSONObject) changes.get(i);
					
					if(change.get("Moved") != null)
					{
						// Entries carrying a RUN key are skipped here and in the branch below.
						if (change.get("RUN") == null)		// ignore Runtime Moved changes
						{
							processMove(modelFuture, change, sess, reply);
						}
					}
					else
					{
						// Only Changed, Deleted or Added entries reach processChange; entries with
						// none of these keys are ignored.
						if((change.get("Changed") != null 
							|| change.get("Deleted") != null 
							|| change.get("Added") != null) && (change.get("RUN") == null))
							
						{
							processChange(modelFuture, change, sess, reply);
						}
					}
				}			
			}

			
		}
		catch(Throwable e)
		{
			// A failure stops the remaining changes and records the error in the same reply, which
			// is still returned.
			populateErrorReply(reply, e);
		}
		if(Log.isDebug()) Log.debug("[{}]Change Response : {}", creator.getId(), reply);
		return reply;
	}
	
	/**
	 * Empty here, so moved rows have no effect unless a subclass overrides this method.
	 */
	protected void processMove(Future<MXGanttModel> modelFuture, JSONObject change, WebClientSession sess, ReplyBuilder reply2) throws Exception
	{
	}

	
	/**
	 * Applies one Changed, Deleted or Added grid entry; async_upload_changes calls it with the
	 * shared model Future and the reply being built.
	 */
	public abstract void processChange(Future<MXGanttModel> modelFuture, JSONObject change, WebClientSession sess, ReplyBuilder reply) throws Exception;

	/**
	 * Missing dates are filled from the activity's current ones, so a start-only or end-only
	 * change normally also runs the final block and returns 3. Returns 1 or 2 only when the
	 * borrowed old date is null, 0 when the change carries neither date, and -1 on any failure. A
	 * positive result marks the activity _UNCOMMITTED.
	 */
	public int updateStartEndTimes(Future<MXGanttModel> model, JSONObject change, WebClientSession sess, final MXActivity mxa) throws Exception
	{
		try
		{
			MXGanttModel scheduleModel = model.get();
			
			
			int updated = 0;
			Date st = getDate(change, "startTime");
			Date et = getDate(change, "endTime");

			final Date oldStartTime = ((Date)mxa.getProperty("startTime"));
			final Date oldEndTime = ((Date)mxa.getProperty("endTime"));
			
			// Used only for the start-only case: a zero-length activity stays zero length, e.g.
			// moved to 08:00 it also ends at 08:00, and then both dates are applied.
			double previousDuration = DateTimeUtility.durationBetweenTwoDates(oldStartTime, oldEndTime);
			if (et == null && st != null) {
				if (previousDuration == 0.0) {
					et = st;
				}
			}
			
			//only update endTime
			if(st == null && et != null)
			{
				// Sets the end directly, then borrows the old start so the combined block below
				// also runs with both dates.
				mxa.setProperty("endTime", (Date) et, false);
				st = oldStartTime;
				updated = 1;
			}
			//only update start time
			if(st != null && et == null)
			{
				// Sets the start directly, then borrows the old end so the combined block below
				// also runs.
				mxa.setProperty("startTime", (Date) st, false);
				et = oldEndTime;
				updated = 2;
			}
			//update both
			if(st != null && et != null)
			{
				// For an interruptible activity without children whose new end falls on a
				// non-working date, the end is recomputed as start plus MXDURATION working hours.
				// Dragging an end into non-working time therefore keeps the working duration.
				if(mxa.getBoolean("_INTERRUPTIBLE") && scheduleModel.getChildCount(mxa) == 0)
				{
					SKDActivityDuration skdActivityDuration = new SKDActivityDuration(sess.getUserInfo(), scheduleModel);
					if (!skdActivityDuration.isWorkingDate(et)) 
					{
						
						double duration = (Double)mxa.getProperty("MXDURATION");
						et = skdActivityDuration.addWorkingHours(st, duration, true);
					}
				}
				
				mxa.setTimeInterval(st, et);
				// Duration is recalculated for every activity whose ID is not the literal
				// WORKORDER.
				if(!mxa.getID().equals("WORKORDER"))
					updateDuration(scheduleModel, oldStartTime,oldEndTime,st, et, mxa);
				
				Log.debug("Updated Date Interval Property for {} with Start '{}' and End '{}'", 
						mxa.getID(),st,et);
				updated = 3;
			}
			
			// Flags the activity as holding unsaved edits.
			if(updated > 0) mxa.setProperty("_UNCOMMITTED", 1);

			return updated;
		}
		catch(Throwable t)
		{
			// -1 tells the caller the new dates could not be applied.
			Log.error("Failed to update start and end times from treegrid, will send back alternate orginal times",t);
			return -1;
		}
	}
	
	/**
	 * Recomputes MXDURATION in hours from the new interval. It starts from the raw interval length
	 * and subtracts non-working hours when the activity kind and
	 * skd.duration.includeNonWorkingTime call for it. For a parent it adds back the children's
	 * non-working hours. The value is written only if it differs from the stored one.
	 */
	public void updateDuration(MXGanttModel model, Date oldStartTime, Date oldEndTime, Date newStartTime, Date newEndTime, MXActivity mxa) throws Exception
	{
		// Without both old dates, MXDURATION is left unchanged.
		if(oldStartTime == null || oldEndTime == null)
			return;
		UserInfo userInfo = getUserInfo();
		SKDActivityDuration skdActivityDuration = new SKDActivityDuration(userInfo, model);
		boolean isActivityInterruptible = false;
		// PM segment activities count as leaves whatever children the model reports for them.
		boolean isParentActivity = mxa instanceof MXPMSegmentActivity ? false : model.getChildCount(mxa) > 0; 
		
		
		//Set if the estimated duration should include the non-working time 
		boolean durationIncludeNonWorkingTime = true; 
		String propertyValue = getMXSession().getProperty("skd.duration.includeNonWorkingTime");
		if(propertyValue != null)
			durationIncludeNonWorkingTime = MXPropertyUtil.getBoolean(propertyValue);
		
		Object v = mxa.getProperty("_INTERRUPTIBLE");
		if(v != null)
			isActivityInterruptible = ((Boolean)v).booleanValue();
		String intshift = (String)mxa.getProperty("INTSHIFT");
		double oldDuration = (Double)mxa.getProperty("MXDURATION");
		
		IlvDuration activityDuration = ((IlvTimeInterval)new IlvTimeInterval(newStartTime, newEndTime)).getDuration();
		double durationInDouble = 0;
		durationInDouble = GanttUtil.IlvDurationToDouble(activityDuration, userInfo);
		
		double nwTime = 0;	
		// Non-working time is removed for an interruptible leaf, for any interruptible activity
		// when the setting is false, and for a non-interruptible parent when the setting is false.
		// E.g. an interruptible leaf spanning 24 hours with 16 non-working hours gets 8.
		if((isActivityInterruptible && !isParentActivity) || (isActivityInterruptible && !durationIncludeNonWorkingTime) || (!isActivityInterruptible && isParentActivity && !durationIncludeNonWorkingTime))
		{
			// A non-empty INTSHIFT selects that shift for counting non-working hours; otherwise
			// the variant without a shift is used.
			if((intshift!=null) && !(intshift.equals("")))
				nwTime = skdActivityDuration.getNonWorkingHoursBetweenStartAndEndDatesForShift(intshift, newStartTime, newEndTime);				
			else
				nwTime = skdActivityDuration.getNonWorkingHoursBetweenStartAndEndDates(newStartTime, newEndTime);
			durationInDouble = durationInDouble - nwTime;
		}
		
		// For a parent, the non-working hours inside each non-interruptible child that starts on a
		// working date are added back, using the child's own INTSHIFT when set.
		if(isParentActivity)
		{
			double childrenNonWorkingDuration = 0; 
			Iterator<IlvActivity> childrenIterator = model.childActivityIterator(mxa);
			while(childrenIterator.hasNext())
			{
				MXActivity child = (MXActivity)childrenIterator.next();
				String childIntshift = child.getString("INTSHIFT");
				if(!child.getBoolean("_INTERRUPTIBLE"))
					if(skdActivityDuration.isWorkingDate(child.getStartTime()))
					{
						if((childIntshift!=null) && !(childIntshift.equals("")))
							childrenNonWorkingDuration += skdActivityDuration.getNonWorkingHoursBetweenStartAndEndDatesForShift(childIntshift, child.getStartTime(), child.getEndTime());
						else
							childrenNonWorkingDuration += skdActivityDuration.getNonWorkingHoursBetweenStartAndEndDates(child.getStartTime(), child.getEndTime());
					}
			}
			durationInDouble = durationInDouble + childrenNonWorkingDuration;
		}
		
		
		// If subtraction made the value negative, it falls back to the raw interval length in
		// hours.
		if(durationInDouble < 0)
			durationInDouble = GanttUtil.IlvDurationToDouble(activityDuration, userInfo);
		
		// The doubles are compared exactly, so any difference rewrites MXDURATION.
		if(oldDuration != durationInDouble)
		{
			activityDuration = new IlvDuration(Math.abs((long)(durationInDouble * ONE_HOUR_IN_MILLISECONDS)));
			mxa.setProperty("MXDURATION",new Double(durationInDouble));
		}
	}
	
	@Override
	public SKDUIInfo loadSKDUIInfo()throws MXException, IOException{
		
		// Reads the MXSession stored on the HTTP session; if it is absent, an IOException is
		// thrown.
		MXSession mxSession = (MXSession) clientSession.getRequest().getSession().getAttribute("MXSession");		
		if(mxSession == null){
			throw new IOException("Missing MXSession.  Session is likely Expired.");
		}
		
		// The SCHEDULER remote service supplies the UI info for the current user and app name.
		SKDAppServiceRemote skdService = (SKDAppServiceRemote) (mxSession.lookup("SCHEDULER"));
		return (SKDUIInfo)skdService.getSKDUIInfo(mxSession.getUserInfo(), getAppName());

	}

	@Override
	@MXEvent("async_get_tooltip")
	public DynamicTooltip getTooltip(WebClientSession sess, 
			@MXEventParam("projectid") String projectid, 
			@MXEventParam("col") String col, 
			@MXEventParam("id") String id)  throws MXException, RemoteException, InterruptedException, ExecutionException
	{
		try
		{
			// The projectid parameter is not used; the model comes from loadProject(null).
			IMXGanttModel model = loadProject(null).get();
			return getTooltip(sess, model,col,id);
		} 
		catch (IOException e) 
		{
			Log.error("Failed to create Tooltip",e);
		}
		// Reached only when building the tooltip throws an IOException.
		return null;
	}
	
	@Override
	@MXEvent("async_get_tooltip_cpm")
	public DynamicTooltip getTooltipForCPM(WebClientSession sess, 
			@MXEventParam("projectid") String projectid, 
			@MXEventParam("fromid") String fromId,
			@MXEventParam("toid") String toId
			) throws MXException, RemoteException,
			InterruptedException, ExecutionException {
		
		DynamicTooltip tt = new DynamicTooltip();
		try
		{
			Future<MXGanttModel> model = loadProject(null);
			MXGanttModel mxmodel = model.get();
			
			// First looks for a constraint directly between the two ids.
			MXConstraint constraint = GanttUtil.findContrantFor(fromId, toId, model.get()); 
			if(constraint == null){
				Log.warn("Failed to find Constraint FROM: {} TO: {}, Will Check WO", fromId, toId);
				// If none exists, each endpoint is mapped to its parent work order and the lookup
				// is retried between those. Null is returned if either work order or the second
				// constraint is missing.
				MXActivity to = GanttUtil.getParentWorkorder(mxmodel, GanttUtil.findActivityById(toId, mxmodel.getRootActivity(), mxmodel));
				MXActivity from = GanttUtil.getParentWorkorder(mxmodel,  GanttUtil.findActivityById(fromId, mxmodel.getRootActivity(), mxmodel));
				if(to == null || from == null)
					return null;
				constraint = GanttUtil.findContrantFor(from.getID(),to.getID(),mxmodel);
				if(constraint == null){
					Log.warn("Failed to find Constraint FROM: {} TO: {}, Will Check WO",fromId, toId);
					return null;
				}
			}
			// The cpm_tooltip_template text has its dollar-prefixed placeholders filled by a
			// ConstraintTextResolver built on the found constraint and model.
			String tip = loadTooltip("cpm_tooltip_template");
			TextReplacement repl = TextReplacement.newPrefixDollarTextReplacement(new ConstraintTextResolver(constraint, model.get(), getUserInfo(), this)); 
			tt.htmlTip = repl.doReplacements(tip);
			return tt;
			
		}
		catch (IOException e) 
		{
			Log.error("Failed to create Tooltip",e);
		}
		
		return null;
	}

	@Override
	@MXEvent("async_get_tooltip_for_date")
	public DynamicTooltip getTooltipForDate(WebClientSession sess, 
			@MXEventParam("projectid") String projectid, 
			@MXEventParam("col") String col, 
			@MXEventParam("id") String id, 
			@MXEventParam("date") long date) throws MXException, RemoteException, InterruptedException, ExecutionException{
		try
		{
			// Builds the tooltip from the model, the scheduler properties and the long date value;
			// the col and id parameters are not used.
			final DynamicTooltip tt = getTooltipForDateInSchedule((IMXGanttModel) loadProject(null).get(),getSchedulerProperties(),date);
			return tt;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	@MXEvent("async_get_tooltip_for_point")
	public DynamicTooltip getTooltipForPoint(
			@MXEventParam("id") String id, 
			@MXEventParam("point_index") int pointIndex)
			throws MXException, RemoteException, InterruptedException,
			ExecutionException {
		
		// Always returns null; no tooltip is produced for points.
		return null;
	}
	
	
	/**
	 * Synchronized so concurrent events on this bean share one initialization and one cache entry.
	 */
	public synchronized Future<MXGanttModel> loadProject(JSONObject projectOptions)throws RemoteException, MXException{
		
		// A null helper means initializeProjectData has not run or did not finish, so it is run
		// again here.
		if(helper == null){
			initializeProjectData();
		}
		String projectId = getProjectId(projectOptions);
		// One SKDAppServiceCache is kept per current app under SKDAPP_SERVICE_CACHE, created with
		// the project id of the first call; later calls reuse it even if the project id differs.
		SKDAppServiceCache appCache = ((SKDAppServiceCache)clientSession.getCurrentApp().get("SKDAPP_SERVICE_CACHE"));
		if(appCache == null)
		{
			appCache = new SKDAppServiceCache(projectId);
			clientSession.getCurrentApp().put("SKDAPP_SERVICE_CACHE", appCache);
		}
		// The debug flag is refreshed from the client session on every call.
		appCache.setUIDebug(clientSession.getDebug());
		SKDAppService skdService = (SKDAppService) ((MXServer.getMXServer()).lookup("SCHEDULER"));
		// The service returns a Future, so each caller decides when to block with get().
		Future<MXGanttModel> model = skdService.getFutureModel(getUserInfo(), projectId, appCache);
		return model;
	}
	
	/**
	 * Blocks on loadProject(null); any failure is logged and yields null.
	 */
	protected MXGanttModel  getProject(){
		try
		{
			Future<MXGanttModel> model = loadProject(null);
			return model.get();
		}
		catch (Throwable e) 
		{
			Log.error("Failed to load project: " + getCurrentProjectId(), e);
		}
		
		return null;
	}
	
	@Override
	protected TMenu getContextMenuFor(TMenu menu, UserInfo userInfo, String projectId, String propName,String propValue, String[] ids) throws Exception
	{
		PerfTimer timer = PerfTimer.create("SchedulerMiniAppBean.getContextMenuFor(): project: " + projectId + "; col: " + propName);
		final Future<MXGanttModel> modelFuture = loadProject(null);
		final MXGanttModel model = modelFuture.get();
		timer.tick();
		GanttConfigInfo ganttConfigInfo = (GanttConfigInfo) model.getGanttConfigInfo();
		
		// The column's property info may be null; the dependency and G/name branches still run in
		// that case.
		IMXActivityPropertyInfo actproptinfo = ganttConfigInfo.getActivityPropertyInfo(propName);
		timer.tick();
		
		if(actproptinfo == null){
			Log.warn("getContextMenuFor(): No Menu for Project: {}, AppName: {}, Column: {}", projectId, getAppName(), propName);
		}

		
		// Frame codes pick the action set: AD for the dependency column, A for any column with
		// property info, and AG added for the G or name column.
		if("dependency".equals(propName))
		{
			Log.debug("Adding Dependency Menu Items for {}",propValue);
			addActionMenuItems(menu,ids,modelFuture, actproptinfo,projectId, propName, propValue,"AD");
		}
		else
		{
			if(actproptinfo != null){
				// A null value becomes an empty string before it is passed on.
				if(propValue == null) propValue ="";
				addActionMenuItems(menu,ids,modelFuture, actproptinfo,projectId, propName, propValue,"A");
			}
			if("G".equalsIgnoreCase(propName) || propName.equals("name"))
			{
				addActionMenuItems(menu,ids,modelFuture, actproptinfo,projectId, propName, propValue,"AG");
			}
		}

		timer.tick();
		return menu;		
		
	}
	
	/**
	 * Ids with no matching activity are logged and skipped, so the list can be shorter than ids.
	 */
	public List<MXActivity> getActivitites(String[] ids,  Future<MXGanttModel> model) throws Exception{
		List<MXActivity> list =new ArrayList<MXActivity>();
		for(int i=0; i< ids.length; ++i){
			IlvActivity a = GanttUtil.findActivityById(ids[i], model.get().getRootActivity(), model.get());
			if(a == null){
				Log.warn("Failed to find MXActivity for ID: {}", ids[i]);
				continue;
			}
			list.add((MXActivity)a);
		}
		
		return list;
		
	}

	/**
	 * Adds one item per SKDACTIVITY action that passes the checks below for the first selected
	 * activity. For a single selection it then adds GOTO items for linked apps. Any exception ends
	 * the method quietly, keeping the items already added.
	 */
	public void addActionMenuItems(final TMenu popupmenu,String selectedactivitys[],final Future <MXGanttModel> modelFutre,final IMXActivityPropertyInfo actproptinfo,String projectId,String propName,String propValue, String frame)throws Exception
	{
		try
		{
			// A record flagged snapshot gets no items.
			if(app.getAppBean().getMbo().getBoolean("snapshot")){
				return;
			}

			MXGanttModel model = modelFutre.get();
			
			HashMap<String, HashMap<String,SKDActionInfo>> skdactioninfo = model.getSkdActionInfo();
			// With no action info for the project, no items are added.
			if(skdactioninfo.isEmpty())
			{
				Log.warn("Missing SKDACTIONs for Project: {}", projectId);
				return;
			}
			
			// The SKDACTIVITY actions are passed through sortSKDAction with the frame before
			// iteration.
			HashMap <String,SKDActionInfo> skdactivityactions = sortSKDAction(skdactioninfo.get("SKDACTIVITY"),frame);
			MXActivity act = (MXActivity) GanttUtil.findActivityById(selectedactivitys[0], model.getRootActivity(), model);
			
			if(act == null){
				return;
			}
			// A PM row's name column gets no AG actions and no GOTO links.
			if(act.getObjectName().equalsIgnoreCase("PM"))
			{
				if (propName.equals("name") && frame.equals("AG"))
					return;
			}
			if(skdactivityactions.size() == 0)
			{
				Log.warn("Failed to get ACTIONS for Project: {}, Frame: {}", projectId, frame);
				Log.debug("SKDACTIONINFO: {}",skdactioninfo);
				Log.debug("SKDACTIONS: {}",skdactivityactions.values());
			}
			Iterator<SKDActionInfo> skdadctionsIterator= skdactivityactions.values().iterator();
			while(skdadctionsIterator.hasNext())
			{
				SKDActionInfo pmactionsValue = skdadctionsIterator.next();
				if(pmactionsValue == null) 
					continue;
				
				// An action qualifies when its object matches the activity's, or is ALL, or is
				// plustviewQualReq on WORKORDER shown for an ASSIGNMENT. Its multirec must be
				// "true", or "false" with exactly one selected row. Its license must be blank or
				// present. plustviewQualReq additionally needs the activity's parent to have
				// _REFOBJECTNAME WOACTIVITY.
				if((act.getObjectName().equals(pmactionsValue.getObjectName())
				|| (pmactionsValue.getObjectName().equals("WORKORDER") && act.getObjectName().equals("ASSIGNMENT") 
				&& pmactionsValue.getActionName().equalsIgnoreCase("plustviewQualReq"))
				|| pmactionsValue.getObjectName().equals("ALL"))
				&& ("true".equals(pmactionsValue.getMultiRec()) || "false".equals(pmactionsValue.getMultiRec()) && (selectedactivitys.length == 1))
				&& ((pmactionsValue.getLicense()==null) || pmactionsValue.getLicense().equalsIgnoreCase("") || this.isLicensePresent(pmactionsValue.getLicense()))
				&& (!pmactionsValue.getActionName().equalsIgnoreCase("plustviewQualReq")
				|| String.valueOf(((MXActivity)GanttUtil.findActivityById(String.valueOf(act.getProperty("_PARENTID")), model.getRootActivity(), model)).getProperty("_REFOBJECTNAME")).equalsIgnoreCase("WOACTIVITY")))
				{
					// REFORECAST on a PM is skipped when PMReforecastModelAction reports it
					// disabled for this activity.
					if(act.getObjectName().equals("PM") && pmactionsValue.getActionName().equalsIgnoreCase("REFORECAST"))
					{
						PMReforecastModelAction pmModelAction = new PMReforecastModelAction();
						if(!pmModelAction.isEnabled(act))
							continue;
					}
					Boolean readOnly = (Boolean)act.getProperty("_READONLY");
					String labor = (String)act.getProperty("_ASSIGNMENTLABOR");
					String craft = (String)act.getProperty("_ASSIGNMENTCRAFT");
					String crew = (String)act.getProperty("_ASSIGNMENTCREW");
					String crewType = (String)act.getProperty("_ASSIGNMENTCREWTYPE");
					String crewGroup = (String)act.getProperty("_ASSIGNMENTCREWWORKGROUP");
					
					// A read-only PM in the AG frame ends the whole method, so no later action or
					// GOTO items are added.
					if((act.getObjectName().equalsIgnoreCase("PM") && frame.equals("AG")) &&  readOnly)
						return;
					
					// A PM segment in the AG frame ends the method when its parent's
					// PMFORECAST-SEGMENTn-MOVABLE flag is false; e.g. segment 2 reads
					// PMFORECAST-SEGMENT2-MOVABLE.
					if((act instanceof MXPMSegmentActivity) && frame.equals("AG"))
					{
						
						MXActivity currentPMActivity = ((MXPMSegmentActivity) act).getParent();
						int seq = ((MXPMSegmentActivity) act).getSequence();
						boolean movable = ((Boolean) currentPMActivity.getProperty("PMFORECAST-SEGMENT" + seq + "-MOVABLE")).booleanValue();
						if(!movable)
							return;				
					}
					// Actions other than crwassign1 and assignlabor1 pass. Those two need a
					// writable activity and canNotAssignTo returning false for the selection.
					// crwassign1 also needs no labor or craft, and assignlabor1 needs no crew,
					// crew type or crew work group.
					if((!(pmactionsValue.getActionName().equalsIgnoreCase("crwassign1")) &&!(pmactionsValue.getActionName().equalsIgnoreCase("assignlabor1")))
					   ||( !(readOnly) &&
					   ( ((pmactionsValue.getActionName().equalsIgnoreCase("crwassign1")) && ((labor == null || labor.length() <= 0) && (craft == null || craft.length() <= 0)) && !canNotAssignTo("crwassign1", act, selectedactivitys, model))
							   || ((pmactionsValue.getActionName().equalsIgnoreCase("assignlabor1")) && ((crew == null || crew.length() <= 0) && (crewType == null || crewType.length() <= 0) && (crewGroup == null || crewGroup.length() <= 0)) && !canNotAssignTo("assignlabor1", act, selectedactivitys, model))
						)))
					{
						// Without save access, only actions listed in readOnlyRightClickMenus are
						// shown.
						if(!app.hasSaveAccess()){
							
							if(!readOnlyRightClickMenus.contains(pmactionsValue.getActionName())){
								continue;
							}
							
						}
						
						
						TMenuItem item = popupmenu.newItem(pmactionsValue.getTitle(), pmactionsValue.getActionName());
						item.Values.put("eventtargetid", creator.getId());
						item.Values.put("projectid", projectId);
						item.Values.put("activityid", act.getID());
						item.Values.put("skdobjectname", pmactionsValue.getSKDObjectName());							
						item.Values.put("objectname", pmactionsValue.getObjectName());
						item.Values.put("actionname", pmactionsValue.getActionName());							
						item.Values.put("multirec",pmactionsValue.getMultiRec());							
						item.Values.put("title",pmactionsValue.getTitle());
						item.Values.put("selectedrows", selectedactivitys.length + "");
						// A single selection sends the plain dialog name and the activity's start
						// and end in milliseconds; a multiple selection sends the dialog name
						// prefixed with LIST_.
						if(selectedactivitys.length == 1)
						{
							if(!StringUtility.isEmpty(pmactionsValue.getDialogName()))
							{
								item.Values.put("dialogname", pmactionsValue.getDialogName());
							}
							item.Values.put("startTime", new Long(act.getStartTime().getTime()));
							item.Values.put("endTime", new Long(act.getEndTime().getTime()));
							// For the dependency column, propValue describes one dependency whose
							// details are added to the item; a failure only logs a warning and
							// keeps the item.
							if("AD".equals(frame))
							{
								try
								{
									addDependencyInfo(item.Values, selectedactivitys[0], propValue, modelFutre);
								}
								catch(Throwable t)
								{
									Log.warn("Failed to resolve dependency info for {} and {}", selectedactivitys, propValue);
								}
							}
						}
						else
						{
							if(!StringUtility.isEmpty(pmactionsValue.getDialogName()))
							{
								item.Values.put("dialogname", "LIST_" + pmactionsValue.getDialogName());
							}							
						}
						item.Values.put("uniqueid",String.valueOf(act.getProperty("_OBJECTID")));
						// selection lists the _OBJECTID of each selected row whose _OBJECTNAME
						// equals the first activity's object name, formatted by Arrays.toString,
						// e.g. [12, 15].
						List<String> selectionAct = new ArrayList<String>();
						for(int i = 0; i < selectedactivitys.length;i++)
						{
							MXActivity act1 = (MXActivity)GanttUtil.findActivityById(selectedactivitys[i], model.getRootActivity(), model);
							if(act.getObjectName().equals(act1.getProperty("_OBJECTNAME")))
								selectionAct.add(String.valueOf(act1.getProperty("_OBJECTID")));
						}
						item.Values.put("selection", Arrays.toString(selectionAct.toArray()));
						item.Values.put("linkedapp", pmactionsValue.getActionName());
					}
				}
			}
			
			
			// GOTO hyperlink items are offered only for a single selection.
			if(selectedactivitys.length == 1)
			{
				SKDUIInfo skdUIInfo =  loadSKDUIInfo();

				try
				{
					boolean smartFindLink = false;
					// The activity's own _APPLINKAPP entry for this column is preferred. Otherwise
					// the column's app-link list for the object name is used, and smartFindLink
					// makes each item carry the column value and attribute.
					HashMap<String,HashMap<String,String>> appLinkApp = (HashMap<String, HashMap<String, String>>) act.getProperty("_APPLINKAPP");
					HashMap<String,String> linkedApps = appLinkApp.get(propName);
					if(linkedApps == null){
						linkedApps = actproptinfo.getApplinkAppList(String.valueOf(act.getProperty("_OBJECTNAME")));
						smartFindLink = true;
					}
					
					// The localized PopupmenuCaptionHYPERLINK message prefixes each GOTO title.
					String title = skdUIInfo.getSKDUserLocaleData().getSKDMessage("PopupmenuCaptionHYPERLINK").getMessageValue();
					
					for(Map.Entry<String, String> map : linkedApps.entrySet())
					{
						// Each linked app becomes one GOTO item whose title is the caption plus
						// the map value, with the map key sent as linkedapp.
						TMenuItem item = popupmenu.newItem(title + " " + map.getValue(), "GOTO");
						item.Values.put("title",title + " " + map.getValue());
						item.Values.put("dialogname", "GOTO");
						item.Values.put("uniqueid", act.getProperty("_OBJECTID"));
						item.Values.put("objectname", act.getProperty("_OBJECTNAME"));
						if(!smartFindLink){
							item.Values.put("linkedvalue", "");
							item.Values.put("linkedattribute", "");
						}
						else
						{
							item.Values.put("linkedvalue", act.getProperty(actproptinfo.getPropertyName()));
							item.Values.put("linkedattribute", actproptinfo.getAttrName((String) act.getProperty("_OBJECTNAME")));
						}
						item.Values.put("linkedapp", map.getKey());
					}
				}
				catch(Throwable e){}
				
			}
		}
		catch (Throwable t)
		{
			
		}
	}

	/**
	 * Fills dependency fields for a menu item: fromId is the predecessor and the row named in
	 * depInfo is the successor. Lag and optimize come from the constraint between them. When
	 * either side has a TASKID, its parent's WONUM is added too.
	 */
	private void addDependencyInfo(Map<String, Object> values,String fromId,String depInfo, Future<MXGanttModel> modelFutre) throws InterruptedException, ExecutionException
	{
		// parseOne reads a single dependency, whose row and type are used below, from the column
		// value.
		Dependency dep = Dependency.parseOne(depInfo);
		MXActivity aFrom = (MXActivity) GanttUtil.findActivityById(fromId,  modelFutre.get());
		MXActivity aTo = (MXActivity) GanttUtil.findActivityById(dep.getRow(),  modelFutre.get());
		values.put("depFrom", aFrom.getID());
		values.put("depTo", aTo.getID());
		values.put("depType", dep.getType());
		
		MXConstraint constraint = GanttUtil.findContrantFor(aFrom, aTo, modelFutre.get());
		values.put("depLag", constraint.getProperty("LEADLAGHOURS"));
		values.put("depOptimize", constraint.getProperty("OPTIMIZE"));

		values.put("depPredWonum",aFrom.getString("WONUM"));
		if(aFrom.getString("TASKID") != null)
		{
			MXActivity aFromParent = (MXActivity) GanttUtil.findActivityById(aFrom.getString("_PARENTID"),  modelFutre.get());
			values.put("depPredTaskId", aFrom.getString("TASKID"));
			values.put("depPredParentWonum", aFromParent.getString("WONUM"));
		}
		values.put("depPredDesc",aFrom.getString("name"));
		values.put("depSuccWonum",aTo.getString("WONUM"));
		if(aTo.getString("TASKID") != null)
		{
			MXActivity aToParent = (MXActivity) GanttUtil.findActivityById(aTo.getString("_PARENTID"),  modelFutre.get());
			values.put("depSuccTaskId", aTo.getString("TASKID"));
			values.put("depSuccParentWonum", aToParent.getString("WONUM"));
		}
		values.put("depSuccDesc",aTo.getString("name"));
	}
	
	
	/**
	 * Delegates to the full overload with a null JSON object.
	 */
	public void addModelChange(MXGanttModel model,MXActivity currentActivity,WebClientSession session) throws RemoteException , Exception 
	{
		addModelChange(model,null,currentActivity,session);
	}
	
	/**
	 * Marks the app's main record modified, copies the activity's ID, name, interval and every
	 * property into a new IlvGeneralActivity, and sends it as a one-change GanttModelChanges for
	 * the current project to the session's SKDAppServiceBean. The obj parameter is not used.
	 */
	public void addModelChange(MXGanttModel model,JSONObject obj,MXActivity currentActivity,WebClientSession session) throws RemoteException , Exception
	{
		
		app.getAppBean().getMbo().setModified(true);
		SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean(session);

		// Throws if the service bean is unavailable; the record has already been marked modified
		// by then.
		if (serviceBean == null)
		{
			throw new ServletException("Reference to SKDAppServiceBean is not available.");
		}
		
		String currentProjectId = getCurrentProjectId();
		
		GanttModelChanges modelChanges = null;
		
		ActivityChange activityChange = new ActivityChange();
		
		IlvGeneralActivity activity = new IlvGeneralActivity(currentActivity.getID(),currentActivity.getName(),currentActivity.getTimeInterval());
		
		for (Iterator propNameIterator = currentActivity.getPropertyNames().iterator(); propNameIterator
				.hasNext();)
		{
			String propName = (String) propNameIterator.next();
			Object propValue = currentActivity.getProperty(propName);
			activity.setProperty(propName, propValue);
		}
		
		
		// For a PM segment, the segment is flagged EDITED and the snapshot sent is the parent PM
		// activity's rather than the segment's.
		if( currentActivity instanceof MXPMSegmentActivity)
		{
			currentActivity.setProperty("_INTERNALSTATUS", "EDITED");
			MXActivity currentPMActivity = ((MXPMSegmentActivity) currentActivity).getParent();
			IlvGeneralActivity pmActivity = new IlvGeneralActivity(currentPMActivity.getID(),currentPMActivity.getName(),currentPMActivity.getTimeInterval());
			for (Iterator pmPropNameIterator = currentPMActivity.getPropertyNames().iterator(); pmPropNameIterator
					.hasNext();)
			{
				String propName = (String) pmPropNameIterator.next();
				Object propValue = currentPMActivity.getProperty(propName);
				pmActivity.setProperty(propName, propValue);
			}
			activityChange.setActivity(pmActivity);
			activityChange.setActivityRef(currentPMActivity);
		}
		else
		{
			activityChange.setActivity(activity);
			activityChange.setActivityRef(currentActivity);
		}
		
		
		
		// modelChanges is always null at this point, so each call sends a fresh GanttModelChanges
		// holding just this change.
		if (modelChanges == null)
		{
			modelChanges = new GanttModelChanges();
			modelChanges.setProjectId(currentProjectId);
		}
		modelChanges.addActivityChange(activityChange);
		serviceBean.addModelChanges(modelChanges);
	
	}
	
	public  SKDPMUtility getSKDPMUtility(MXGanttModel model) 
	{
		if(pmUtil == null){
			pmUtil = new SKDPMUtility(model);
		}
		return pmUtil;
	}
	
	/**
	 * Adds two 28-high, 30-wide buttons wired to the client's go-to-today and go-to-selected-day
	 * handlers.
	 */
	public void addGotoToolbarOptions(UIOptions opts)
	{
		UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.addItem("GOTOTODAY");
		ti.type = "Button";
		ti.onclick="this._GotoTodayToolbarAction()";
		ti.tooltip = label("goto_today_tooltip");
		ti.icon = "miniapps/scheduler/ac22_goToToday.png";
		ti.Height = 28;
		ti.width = 30;
		
		
		ti = opts.toolbar.addItem("GOTOSELECTDAY");
		ti.type = "Button";
		ti.onclick="this._GotoSelectedDayToolbarAction(Event)";
		ti.tooltip = label("goto_selected_day_tooltip");
		ti.icon = "miniapps/scheduler/tb_selectDay.gif";
		ti.Height = 28;
		ti.width = 30;

	}

	/**
	 * Adds zoom items in a fixed order as the UIOptions flags allow; the Zoom selector is always
	 * added but is visible only when debug logging is on.
	 */
	public void addZoomToToolbarOptions(UIOptions opts)
	{
		if(opts.zoomToWeek)
		{
			UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.addItem("ZOOMWEEK");
			ti.type = "Button";
			ti.onclick="this._ZoomToWeekToolbarAction(Event)";
			ti.tooltip = label("ZoomToWeek");
			ti.icon = "miniapps/scheduler/tb_zoomToWeek.gif";
			ti.Height = 28;
			ti.width = 30;
		}
		if(opts.zoomIn) opts.toolbar.addItem("ZoomIn");
		if(opts.zoomOut) opts.toolbar.addItem("ZoomOut");
		
		if(opts.zoomToWork)
		{
			UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.addItem("ZoomToWork");
			ti.type="Button";
			ti.props.put("Button", "Class");
			ti.tooltip = label("ZoomToWork");
		}
		if(opts.zoomToFit)
		{
			opts.toolbar.addItem("ZoomFit");
		}

		UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.addItem("Zoom");
		ti.props.put("Type", "SelectGanttZoom");
		ti.props.put("HtmlPrefix", "<b>Zoom to <span style=\"color:blue;\">");
		ti.props.put("HtmlPostfix", "</span></b>");
		ti.props.put("Width", "120");
		ti.visible = Log.isDebug();
	}
	
	/**
	 * Configures the LOCKDUR switch button; with create false, it only updates an item that
	 * already exists.
	 */
	public void addLockDurationIcon(UIOptions opts,boolean create)
	{
		UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.getItem("LOCKDUR");
		if(ti == null && !create ) return;
		if(ti == null)
		{
			ti = opts.toolbar.addItem("LOCKDUR");
		}
		
		ti.type = "Button";
		ti.onCheck = "this._LockDurationAction()";
		ti.onUnCheck = "this._UnlockDurationAction()";
		ti.tooltip = label("lock_unlock_duration");
		ti.icon = "miniapps/scheduler/ac28_durationLock_off.png";
		ti.iconChecked = "miniapps/scheduler/ac28_durationLock_on.png";
		ti.Height = 28;
		ti.width = 30;
		ti.Switch = 1;
		// The initial checked state comes from skd.duration.lock; if reading it fails or it is
		// absent, the button starts unchecked.
		boolean lockduration = false;
		String propertyValue = null;
		try 
		{
			propertyValue = getMXSession().getProperty("skd.duration.lock");
		} 
		catch (IOException | MXException e) {}
		if(propertyValue != null)
			lockduration = MXPropertyUtil.getBoolean(propertyValue);
		if(lockduration)
			ti.value = 1;
		else
			ti.value = 0;
	}
	
	public void addFixUI(UIOptions opts)
	{
		UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.addItem("FIXUI");
		ti.type = "Button";
		ti.onclick="this._FixUIAction()";
		ti.tooltip = label("fit_to_screen");
		ti.icon = "miniapps/scheduler/tb_fitAllOnScreen.png";
		ti.Height = 28;
		ti.width = 30;

	}
	
	@Override
	public void setupBean(WebClientSession wcs)
	{
		super.setupBean(wcs);
		// Project data is initialized right after base setup, so loadProject normally finds the
		// helper ready.
		initializeProjectData();
	}
	
	@Override
	public void initializeProjectData() {
		//object properties setup
		Log.debug("Setting up Base Bean State for {}",getCurrentProjectId());
		// Properties load before the helper is created; on failure the error is logged and helper
		// may stay null, which makes loadProject call this again.
		try{
			loadSchedulerProperties();
			helper = createSerializationHelper(clientSession.getUserInfo());
		} catch (IOException | MXException e) {
			Log.error("Setup Bean Failed!",e);
		}
	}
	
	@Override
	protected TreeGridUtil.ITGSerializationHelper createSerializationHelper(UserInfo userInfo) {
		return new MXSerializationHelper(userInfo);
	}
	
	
	@Override
	protected UIOptions createUIOptions(String projectId) throws MXException, IOException
	{
		UIOptions opts = new UIOptions(props);
		return opts;
	}
	
	@Override
	protected UIOptions getUIOptions(String projectId) throws IOException,MXException
	{
		// Created once and cached, but refreshToolbarItems runs on every call; the projectId
		// argument is ignored in favour of the current project.
		if(uiOptions == null)
		{
			uiOptions = createUIOptions(getCurrentProjectId());
		}
		refreshToolbarItems(uiOptions);
		return uiOptions;
	}

	/**
	 * Empty here, so the cached toolbar is returned unchanged.
	 */
	@Override
	protected void refreshToolbarItems(UIOptions uiOptions2) {
		
	}

	@Override
	public UIOptions getUIOptions() {
		// Failures are printed and yield null.
		try {
			return getUIOptions(getCurrentProjectId());
		} catch (IOException | MXException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void setSerializationHelper(MXSerializationHelper mxSerializationHelper) 
	{
		helper = mxSerializationHelper;
	}
	
	/**
	 * Returns true as soon as one selected activity blocks a group assignment. For assignlabor1
	 * that means a read-only row, or a craft that is missing or differs, ignoring case, from the
	 * first activity's. crwassign1 applies the same test to crew type. A single selection is never
	 * blocked.
	 */
	public boolean  canNotAssignTo(String assignaction, MXActivity act, String selectedactivitys[], MXGanttModel model)
	{
		boolean canNotAssignTo = false;
		if (selectedactivitys.length > 1)
		{
			String craft = (String)act.getProperty("_ASSIGNMENTCRAFT");	
			String crewType = (String)act.getProperty("_ASSIGNMENTCREWTYPE");
			for(int i = 0; i < selectedactivitys.length;i++)
			{
				MXActivity acttemp = (MXActivity)GanttUtil.findActivityById(selectedactivitys[i], model.getRootActivity(), model);
				Boolean readOnlytemp = (Boolean)acttemp.getProperty("_READONLY");
				if (assignaction.equalsIgnoreCase("assignlabor1"))
				{
					String crafttemp = (String)acttemp.getProperty("_ASSIGNMENTCRAFT");
					if ( readOnlytemp || (crafttemp == null) || (!craft.equalsIgnoreCase(crafttemp)) )
					{
						canNotAssignTo = true;
						return canNotAssignTo;
					}
				}
				else if (assignaction.equalsIgnoreCase("crwassign1"))
				{
					String crewTypetemp = (String)acttemp.getProperty("_ASSIGNMENTCREWTYPE");							
					if (readOnlytemp || (crewTypetemp == null) || (!crewType.equalsIgnoreCase(crewTypetemp)))
					{
						canNotAssignTo = true;
						
						return canNotAssignTo;
					}
				}
			}
		}
		
		return canNotAssignTo;
	}
	
	@Override
	@MXEvent("clear_saved_state")
	public void clearSavedState()
	{
		Log.debug("Clearing Saved State {}", getCurrentProjectId());

		// Clears the saved state on the SCHEDULER service if one exists; the field is set to null
		// even if that call fails.
		SKDState st = lastSavedState;
		if(st != null)
		{
			try
			{
				SKDAppService skdService = (SKDAppService) ((MXServer.getMXServer()).lookup("SCHEDULER"));
				skdService.clearState(st);
			}
			catch(Throwable t)
			{
				Log.error("Failed to remove state",t);
			}
		}
		lastSavedState = null;
	}
	
	@Override
	public Range<Date> getCalculatedProjectMinMax()
	{
		// Both range getters load the project through getProject and cast the model's range to
		// Range<Date>.
		return (Range<Date>) getProject().getCalculatedProjectMinMax();
	}
	
	@Override
	public Range<Date> getActualStartEnd(){
		return ((Range<Date>)getProject().getActualStartEnd());		
	}

}
