/*
 * Server-side bean for the scheduler work view that sets up the Gantt toolbar and answers client
 * events (each routed by its @MXEvent name) for PM reforecast, critical-path (CPM) runs and
 * filtering, linked-constraint creation and refreshing selected activities. Most handlers fetch
 * the project model through the loadProject(null) future, change activity properties, and return a
 * ReplyBuilder that holds either encoded field changes, a reload-model reply or an error reply.
 * Reforecast handlers set the _ACTIONINPROGRESS flag on each activity they send and clear it in a
 * finally block afterwards. Edits reported through processChange go to validatePMsegment, which
 * rebuilds the parent PM row in the reply. The repair-facility check depends on a helper bean that
 * setupBean creates.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEvent;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEventParam;
import com.ibm.tivoli.maximo.miniapps.scheduler.constraint.ConstraintUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.pm.PMReforecastModelAction;
import com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.TGIBMJsonWriter;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.skd.SchedulerLicenses;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXPMSegmentActivity;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.skdaction.SKDDefaultActionContext;
import com.ibm.tivoli.maximo.skd.skdaction.pm.PMReforecastSkdAction;
import com.ibm.tivoli.maximo.skd.util.Log;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.beans.common.RepairFacilityConditionalUIBean;
import psdi.webclient.system.session.WebClientSession;

public class SchedulerWorkViewBean extends WorkViewBean {

        /**
         * Helper bean that answers the REPFACILITY sig-option check. It stays null until setupBean
         * runs, so isRepairFacilityEnabled must only be called after setup.
         */
        RepairFacilityConditionalUIBean conditionalUIBean;

        @Override
    public void initialize() throws MXException, java.rmi.RemoteException {
        super.initialize();
    }

    @Override
    protected UIOptions createUIOptions(String id) throws MXException, IOException {
        UIOptions opts = super.createUIOptions(id);
        opts.cfgId = CfgId("SCHWORKVIEW_" + id);
        opts.resizeOptions = 1;
        opts.ganttCanHide = false;
        opts.setCanEdit("PCPHYS");
        addFixUI(opts);
        addComplianceToolbarOptions(opts);
        addReforecastAll(opts);
        addFilterResourcesForWorkorder(opts);
        addCPMActions(opts);
        return opts;
    }
    
    @Override
	public Map<String, ?> getOptions() {
		// Adds showCriticalPathImpactWarning to the parent's map. It is true only when the session
		// property is exactly "1", so a missing property or a value such as "true" gives false.
		Map options = super.getOptions();
		try {
			String showCriticalPathImpactWarning = getMXSession().getProperty(
					"skd.cp.impactwarning.enabled");
			boolean showMessage = showCriticalPathImpactWarning != null
					&& showCriticalPathImpactWarning
							.equals("1");
			options.put("showCriticalPathImpactWarning", showMessage);
		} catch (RemoteException e) {
		} catch (MXException e) {
		}
		return options;
	}


    /**
     * Adds four items: CPM on the selection, CPM on all activities, a critical-path filter toggle
     * (only when Scheduler Plus is licensed) and link creation for the selection. Each onclick,
     * onCheck or onUnCheck string names a client-side function.
     */
    protected void addCPMActions(UIOptions opts) {
         UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.addItem("CPMSEL");
         ti.type = "Button";
         ti.tooltip = label("gv_cpmselected_tooltip");
         ti.icon = "miniapps/scheduler/tb_CPM_selectedOnly.gif";
         ti.Height = 28;
         ti.width = 30;
         ti.onclick = "this._runCPMSelected()";


         // ti is reused for the CPMALL item, and its icon is set only in the licence branch below,
         // so which icon it shows depends on the licence.
         ti = opts.toolbar.addItem("CPMALL");
         ti.type = "Button";
         ti.tooltip = label("gv_cpm_tooltip");
         ti.onclick = "this._runCPM()";
         ti.Height = 28;
         ti.width = 30;

        if (SchedulerLicenses.get().isSchedulerPlusEnabled()) {
            ti.icon = "miniapps/scheduler/tb_CPM_bidirectional.png";

            // Switch item that starts unchecked (value 0). Checking or unchecking it calls the
            // client functions that lead to the _cpmfilter event.
            ti = opts.toolbar.addItem("CPMFILTER");
            ti.type = "Button";
            ti.tooltip = label("tg_cpmfilter_label");
            ti.icon = "miniapps/scheduler/tb_CPM_filter_off.png";
            ti.iconChecked = "miniapps/scheduler/tb_CPM_filter_on.png";
            ti.Height = 28;
            ti.width = 30;
            ti.onCheck="this._enableFilterCPM()";
            ti.onUnCheck="this._disableFilterCPM()";
            ti.Switch = 1;
            ti.value = 0;
         } else {
            ti.icon = "miniapps/scheduler/tb_CPM.gif";
         }

         ti = opts.toolbar.addItem("CPMCREATE");
         ti.type = "Button";
         ti.tooltip = label("tg_cpmcreate_selected_tooltip");
         ti.icon = "miniapps/scheduler/tb_constraintForSelected.png";
         ti.Height = 28;
         ti.width = 30;
         ti.onclick="this._createLinksCPM()";



    }


    /**
     * Resource filter toggle. It always starts unchecked because value is fixed at 0.
     */
    private void addFilterResourcesForWorkorder(UIOptions opts) {
        UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.addItem("FILTERRES");
        ti.type = "Button";
        ti.onCheck="this._enableFilterResourcesAction()";
        ti.onUnCheck="this._disableFilterResourcesAction()";
        ti.tooltip = label("ganttviewer_filter_resources_tooltip");
        ti.icon = "miniapps/scheduler/ac28_labourFilter_off.png";
        ti.iconChecked = "miniapps/scheduler/ac28_labourFilter_on.png";
        ti.Height = 28;
        ti.width = 30;
        ti.Switch = 1;
        ti.value = 0;
    }

    protected void addReforecastAll(UIOptions opts){
        UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.addItem("REFORECASTPM");
        ti.type = "Button";
        ti.onclick = "this._ReforecastPMAction()";
        ti.tooltip = label("gv_reforcast_tooltip");
        ti.icon = "miniapps/scheduler/tb_forecastPM.gif";
        ti.Height = 28;
        ti.width = 30;
    }


    /**
     * Compliance toggle whose initial state comes from the current model: 1 when compliance is
     * enabled on getProject(), otherwise 0.
     */
    protected void addComplianceToolbarOptions(UIOptions opts)
    {
        UIOptions.ToolbarOptions.ToolBarItem ti = opts.toolbar.addItem("COMPLIANCE");
        ti.type = "Button";
        ti.onCheck="this._enableComplianceAction()";
        ti.onUnCheck = "this._disableComplianceAction()";
        ti.tooltip = label("tg_tb_compliance_tooltip");
        ti.icon = "miniapps/scheduler/ac28_startCompliance_off.png";
        ti.iconChecked= "miniapps/scheduler/ac28_startCompliance_on.png";
        ti.Height = 28;
        ti.width = 30;
        ti.Switch = 1;
        ti.value = (MXGanttModelOptions.isComplianceEnabled(getProject()) ? 1 : 0);
    }
 
    @Override
    protected void refreshToolbarItems(UIOptions uiOptions)
    {
        // After the parent refresh, the COMPLIANCE toggle is re-synced with the model so a change
        // made through async_set_compliance shows up. The null check covers option sets that have
        // no item with that id.
        super.refreshToolbarItems(uiOptions);
        UIOptions.ToolbarOptions.ToolBarItem ti = uiOptions.toolbar.getItem("COMPLIANCE");
        if (ti != null) {
            ti.value = MXGanttModelOptions.isComplianceEnabled(getProject()) ? 1 : 0;
        }
    }
    
    
    @MXEvent("async_set_compliance")
    public boolean async_set_compliance( 
            @MXEventParam({"projectid"}) String id,
            @MXEventParam({"state"}) boolean state) {
          
            MXGanttModel model = getProject();
            MXGanttModelOptions.setComplianceEnabled(model, state);
            return true;
    }

    @MXEvent("async_reforecast_pm")
    public boolean  async_reforecast_pm(@MXEventParam({"projectid"}) String currentProjectId) {
            
	    PMReforecastModelAction pmModelAction  =  new PMReforecastModelAction();
	    PMReforecastSkdAction action = new PMReforecastSkdAction();
        // The action needs this context (user, object name "PM", project id, logger) attached
        // before executeAction is called.
        SKDDefaultActionContext ctx = new SKDDefaultActionContext();
        ctx.setUserInfo(clientSession.getUserInfo());
        ctx.setObjectName("PM");
        ctx.setProjectId(currentProjectId);
        ctx.setLogger(Log.log);
        action.setSKDActionContext(ctx);

	    MXGanttModel model = getProject();

	    Iterator<IlvActivity> allActivities = IlvGanttModelUtil.activityPreorderIterator(model);

	    ArrayList<String> reforcastpmlist = new ArrayList<String>();
	    HashMap<String,IlvGeneralActivity> enabledPMMap =new HashMap<String, IlvGeneralActivity>();

            while(allActivities.hasNext())
	    {
	           // Assumes every activity in the model is an MXActivity; anything else fails the
	           // cast.
	           MXActivity currentActivity = (MXActivity)allActivities.next();

               if(currentActivity.getProperty("_DUMMY") != null)
                   continue;

               String grpName =(String)((IlvGeneralActivity) currentActivity).getProperty("_DATAGROUPNAME");
               // The group name comparison ignores case, so "pm" and "PM" both qualify.
               if(grpName != null && grpName.equalsIgnoreCase("PM"))
               {
                   if(pmModelAction.isEnabled(currentActivity))//make sure we only reforecast the enabled segments
                   {
                       // _OBJECTID is expected to be a Long. Its string form is the key in both
                       // the list and the map, so the finally block can find each flagged activity
                       // again.
                       Long id = (Long) currentActivity.getProperty("_OBJECTID");
                       reforcastpmlist.add(id.toString());
                       currentActivity.setProperty("_ACTIONINPROGRESS" , true);
                       enabledPMMap.put(id.toString(), currentActivity);
                   }
               }

       }

        // With an empty list no action is sent and the method simply reports success.
        if(!reforcastpmlist.isEmpty()) {
            Object result = null;
            try {
                result = action.executeAction(reforcastpmlist);
                pmModelAction.processActionResponse(result, model, this, app.getAppBean());
            } catch (MXException e) {
                Log.error("Reforecast Failed", e);
                return false;
            } catch (Exception e) {
                Log.error("Reforecast Failed", e);
                return false;
            } finally {
                // Runs on success and on failure, so every activity flagged above gets
                // _ACTIONINPROGRESS reset to false before the method returns.
                Iterator<String> pms = reforcastpmlist.iterator();
                while (pms.hasNext()) {
                    String pmobjectid = pms.next();
                    IlvGeneralActivity pmactivity = enabledPMMap.get(pmobjectid);
                    MXActivity pm = (MXActivity) pmactivity;
                    pm.setProperty("_ACTIONINPROGRESS", false);
                }
            }
            return true;
        }
        else
            return true;

    }

    
    @MXEvent("_cpmcreatelinks")
    public JSONObject _cpmcreatelinks(
    		WebClientSession sess,
            @MXEventParam({"ids"}) String ids, String values)
    throws Exception {
    	 Log.debug("Handling Server side CPM Create Links Event for {}",ids);

         try {

             // loadProject(null) returns a future; get() blocks until the model is available and
             // rethrows any load failure, which the catch below turns into an error reply.
             Future<MXGanttModel> modelFuture = loadProject(null);
             MXGanttModel model = modelFuture.get();
             ReplyBuilder builder = new ReplyBuilder();
             
             Log.debug("Creating Links...");
             ConstraintUtil.createLinkedConstraints(
                     model, this, Arrays.asList(ids.split("\\s*,\\s*")), getCurrentProjectId(), getSKDAppServiceBean());
          
             Log.debug("Performing CPM...");
             // CPM must run after the links are created so the new constraints shape the computed
             // dates.
             IMXActivity[] modified = ConstraintUtil.performCPMSelected(model, this, Arrays.asList(ids.split("\\s*,\\s*")), app.getAppBean());
             TreeGridUtil.ITGSerializationHelper helper = new MXSerializationHelper(sess.getUserInfo());
             // A null result from performCPMSelected leaves the builder empty, which the client
             // receives as a reply with no changes.
             if(modified != null) {
            	for ( IMXActivity activity: modified){
            		GanttUtil.encodeFields((MXActivity)activity, new String[]{"startTime","endTime","_TG_DESENDANTS"}, model, builder, helper);
            	}
             }

             Log.debug("Finished CPM CREATE");
             return builder;
         } catch (Throwable t) {
             Log.error("CPM CREATE FAILED", t);
             return ReplyBuilder.newErrorReply( "CPM CREATE Failed", t);
         }

    }

    @MXEvent("_cpmall")
    public JSONObject _cpmall(
    		WebClientSession sess) throws Exception {
    	
         Log.debug("Handling Server side CPMALL Event");

         try {

             Future<MXGanttModel> modelFuture = loadProject(null);
             MXGanttModel model = modelFuture.get();

             boolean result = ConstraintUtil.performCPMALL(model, this, app.getAppBean());
             Log.debug("Finished CPM All");
             getSKDAppServiceBean().saveModelChanges();
             app.getAppBean().getMbo().setModified(true);
             ReplyBuilder cpmResult = ReplyBuilder.OK_RELOAD_MODEL_INSTANCE_READONLY;
             cpmResult.setValue("HasCritical", result);

             return cpmResult;
         } catch (Throwable t) {
             Log.error("CPM ALL FAILED", t);
             // This error reply carries only the throwable's message, unlike the other CPM
             // handlers, which pass a fixed text and the throwable.
             return ReplyBuilder.newErrorReply( t.getMessage());
         }
     }


    @MXEvent("_cpmselected")
    public JSONObject _cpmselected(
    		WebClientSession sess,
            @MXEventParam({"ids"}) String ids, String values)
    throws Exception {
    	 ReplyBuilder builder = new ReplyBuilder();
    	 Log.debug("Handling Server side CPMSELECTED Event with Selected {}",ids);
    	 Future<MXGanttModel> modelFuture = loadProject(null);
         MXGanttModel model = modelFuture.get();
         TreeGridUtil.ITGSerializationHelper helper = new MXSerializationHelper(sess.getUserInfo());
         IMXActivity[] modified = null;
         modified = ConstraintUtil.performCPMSelected(model, this, Arrays.asList(ids.split("\\s*,\\s*")), app.getAppBean());
         if(modified != null){
        	 for ( IMXActivity activity: modified){
        		 GanttUtil.encodeFields((MXActivity)activity, new String[]{"startTime","endTime","_UNCOMMITTED","MXDURATION"}, model, builder, helper);
        	 }
          }
         Log.debug("CPMSELECTED Event Completed with Selected {}",ids);
         return builder;

    }
    
    
    
    @MXEvent("_cpmfilter")
    public JSONObject _cpmfilter(
    		WebClientSession sess,
    		@MXEventParam( {"filteredByCriticalPath"}) boolean filteredByCriticalPath) throws Exception {
    	 
         Log.debug("Handling Server side CPM Filter Event");
         ReplyBuilder builder = new ReplyBuilder();
         TreeGridUtil.ITGSerializationHelper helper = new MXSerializationHelper(sess.getUserInfo());
         
         try{
              Future<MXGanttModel> modelFuture = loadProject(null);
              MXGanttModel model = modelFuture.get();
              Iterator<IlvActivity> iterator = model.activityPreorderIterator();
              while(iterator.hasNext()){
            	  boolean modifiedActivity = false;
            	  MXActivity activity = (MXActivity)iterator.next();
                  boolean hasChildrenInCriticalPath = false;
                  // For a leaf, the iterator is empty once the activity itself is skipped, so
                  // hasChildrenInCriticalPath stays false.
                  Iterator childrenIterator = model.activityPreorderIterator(activity);
                  // skip the activity itself, only its descendants are checked
                  childrenIterator.next();
                  while(childrenIterator.hasNext()){
                	  MXActivity child = (MXActivity)childrenIterator.next();
                	  // A descendant with no CRITICAL value counts as critical. For example, a
                	  // non-critical parent with one such child stays visible.
                	  if(child.getProperty("CRITICAL") == null ||
                			  child.getBoolean("CRITICAL") == true){
                		  hasChildrenInCriticalPath = true;
                		  break;
                	  } 
                  }
                   
            	  if(filteredByCriticalPath){
            		  // An activity with no CRITICAL value of its own is never hidden.
            		  if(activity.getProperty("CRITICAL") != null && activity.getBoolean("CRITICAL") == false && hasChildrenInCriticalPath == false){
            			  activity.setProperty("Visible", 0);
            			  modifiedActivity = true;
            		  }
                  }
                  else{
                	  if(activity.getProperty("Visible") != null && activity.getInt("Visible") == 0){
                		  activity.setProperty("Visible", 1);
                		  modifiedActivity = true;
                	  }
                  }
                  if(modifiedActivity){
                	  GanttUtil.encodeFields(activity, new String[]{"Visible"}, model, builder, helper);
                  }
                  
              }
             
             Log.debug("Finished CPM Filter");
             return builder;
         } catch (Throwable t) {
             Log.error("CPM ALL FAILED", t);
             return ReplyBuilder.newErrorReply("CPM Failed",  t);
         }
     }
    
    
    
    @MXEvent("REFORECAST")
    public JSONObject REFORECAST(WebClientSession sess, String actionid, String params) throws Exception {
            Log.debug("SCHEDULER WORK VIEW : REFORECAST activityid:{}",actionid,params);
            JSONObject values = JSONObject.parse(params);
            String projectId = (String) values.get("projectid");
            String activityid = (String) values.get("activityid");
            String objectName = (String) values.get("objectname");
            String selection = (String)values.get("selection");
            String ids = selection.substring(1,selection.length()-1);
            String[] selectedRecords = ids.split(",");
            for(int i = 0;i<selectedRecords.length;i++){
                selectedRecords[i] = selectedRecords[i].trim();
            }
            
            Future<MXGanttModel> modelFuture = loadProject(null);
            MXGanttModel model = modelFuture.get();
            HashMap<String,IlvGeneralActivity> enabledPMMap =new HashMap<String, IlvGeneralActivity>();
            
            // The activity named by activityid is flagged first and mapped to selectedRecords[0].
            MXActivity currentActivity =(MXActivity) GanttUtil.findActivityById(activityid, modelFuture.get().getRootActivity(), model);
            currentActivity.setProperty("_ACTIONINPROGRESS" , true);
            enabledPMMap.put(selectedRecords[0], currentActivity);
            
            Iterator<IlvActivity> allActivities = IlvGanttModelUtil.activityPreorderIterator(model);
            List<String> selectedActivitiesIDs = new ArrayList<>();
            // Collects the ids of activities whose _OBJECTID string is among the selected records.
            // The walk stops as soon as the count matches the number of records, e.g. after two
            // matches for ["101", "102"].
            while(allActivities.hasNext()){
                
                MXActivity activity = (MXActivity) allActivities.next();
                if(activity!=null && activity.getProperty("_OBJECTID") !=null ) {
                    String objectID = String.valueOf(activity.getProperty("_OBJECTID"));
                    if(Arrays.asList(selectedRecords).contains(objectID))
                        selectedActivitiesIDs.add(activity.getID());
                }
        
                if(selectedActivitiesIDs.size() == selectedRecords.length)
                    break; 
            }
            IlvActivity[] selectedActivities = GanttUtil.resolveSelectedActivities(model, selectedActivitiesIDs).toArray(new IlvActivity[0]);
            // Starts at index 1 because selectedRecords[0] is already mapped. Each further
            // activity is paired with the record at the same position and flagged as in progress.
            for(int i=1;selectedActivities!=null&&selectedActivities.length>i;i++)
            {
                enabledPMMap.put(selectedRecords[i], (MXActivity)selectedActivities[i]);
                ((MXActivity)selectedActivities[i]).setProperty("_ACTIONINPROGRESS" , true);
            }
            Object result = REFORECAST(selectedRecords[0],  projectId,  objectName, selectedRecords,enabledPMMap);
            // A null result means executeAction threw. The helper's finally block has already
            // cleared the flags by this point.
            if (result == null) {
                return ReplyBuilder.newErrorReply("Reforecast Failed");
            }
            
            
            PMReforecastModelAction pmModelAction = new PMReforecastModelAction();
            
            for(IlvActivity activity:selectedActivities)
            {
                pmModelAction.isEnabled(activity);
            }
            // Applies the action response to the model. The reload reply then makes the client
            // fetch the updated model.
            pmModelAction.processActionResponse(result, model, this, app.getAppBean());
            return  ReplyBuilder.OK_RELOAD_MODEL_INSTANCE_READONLY;
    }
    
    /**
     * Sends the selected record ids to the reforecast action only when objectname equals "PM",
     * ignoring case. Null entries are skipped, and for any other object name nothing is sent.
     */
    protected Object REFORECAST(String id, String currentProjectId, String objectname, String[] selectedRecords, HashMap<String,IlvGeneralActivity> enabledPMMap) { 
    	 PMReforecastSkdAction action = new PMReforecastSkdAction();
    	 SKDDefaultActionContext ctx = new SKDDefaultActionContext();
         ctx.setUserInfo(clientSession.getUserInfo());
         ctx.setObjectName(objectname);
         ctx.setProjectId(currentProjectId);
         ctx.setLogger(Log.log);
         action.setSKDActionContext(ctx);
    	int total = selectedRecords.length;
        ArrayList<String> reforcastpmlist = new ArrayList<String>();
        for(int i=0;i< total;i++) {
            if(objectname != null && objectname.equalsIgnoreCase("PM")) {                
                String objectidstr = selectedRecords[i];
                    if(objectidstr != null) {
                        reforcastpmlist.add(objectidstr);
                    }
            }        
        }              
        // A plain Object is returned when nothing was sent, and null when the action failed, so
        // the caller can report the failure.
        Object result = new Object();
	    if(!reforcastpmlist.isEmpty()) {
          try {
            result = action.executeAction(reforcastpmlist);

      }catch (MXException e) {
            Log.error("Reforecast Failed", e);
            return null; 
      }catch (Exception e) {
            Log.error("Reforecast Failed", e);
            return null; 
      }finally{
          // Clears the flag only for queued ids that have a map entry. Ids without an activity in
          // enabledPMMap are skipped by the null check.
          Iterator<String> pms = reforcastpmlist.iterator();
          while(pms.hasNext())
          {
              String  pmobjectid = pms.next();
              IlvGeneralActivity pmactivity = enabledPMMap.get(pmobjectid);
              MXActivity pm = (MXActivity)pmactivity;
              if(pm!=null)
              {
                  pm.setProperty("_ACTIONINPROGRESS",false);
              }
           }
      }
	    return result; 
     }        
    // Reached when nothing was queued, so the placeholder Object from above is returned.
    return result;                         
    }
    
    @Override
    protected void processChange(
            WebClientSession sess, MXGanttModel model, ReplyBuilder reply, JSONObject change, MXActivity mxa)
            throws Exception {
        if (change.get("Changed") != null) {
            validatePMsegment(sess, change, reply, model, mxa);
        }
    }
    
    /**
     * This method will validate each PM Segment and update other segment and parent accordingly
     * @param sess
     * @param change
     * @param reply
     * @param model
     * @param currentActivity
     * @exception InterruptedException, ExecutionException, RemoteException, Exception 
     */
   public void validatePMsegment(WebClientSession sess, JSONObject change, ReplyBuilder reply, MXGanttModel model, MXActivity currentActivity)
    throws RemoteException, Exception, InterruptedException, ExecutionException {
       
       Log.debug("validAssignment: activity: {}",currentActivity);
       
       // Nothing to validate without an activity.
       if(currentActivity == null)
           return;
       
       // Only PM segment activities are processed; any other activity type is left alone.
       if(currentActivity instanceof MXPMSegmentActivity) {
           
           MXActivity currentPMActivity=((MXPMSegmentActivity)currentActivity)
                   .getParent();
           
           int sequenceNum=((MXPMSegmentActivity)currentActivity)
                   .getSequence();
           
           // The parent PM summary is recomputed from its segments before the segment reservations
           // are updated.
           getSKDPMUtility(model).updatePMSummaryActivity(currentPMActivity);
           
           boolean modified=getSKDPMUtility(model)
                   .updateAllPMSegmentReservations(currentPMActivity);
           
     
           // When the reservations changed, the segment is marked EDITED and the parent records
           // that its segment at this sequence number was edited.
           if(modified){
               currentActivity.setProperty("_INTERNALSTATUS","EDITED");
               getSKDPMUtility(model)
               .setEdited(true, currentPMActivity, sequenceNum);
           }
           
           // Each child activity that the utility reports as updated is queued as a model change
           // for the client session.
           List<MXActivity> children= getSKDPMUtility(model).updatePMChildrenActivity(currentPMActivity);
           if(children!=null){
               for(MXActivity child:children){
                   addModelChange(model, child, clientSession);
               }
           }
           
          
           
           // Undoing defaults to false when absent; when present it must be a Boolean.
           boolean isUndo = change.containsKey("Undoing")? (Boolean)change.get("Undoing") : false;
           // An undo overrides the EDITED state set above. The segment goes back to ACTIVE and the
           // parent to not-edited and not-uncommitted. For sequence 2, the parent's
           // PMFORECAST-SEGMENT2-MOVABLE becomes true and PMFORECAST-SEGMENT2-REGENERATE becomes
           // false.
           if(isUndo)
           {
               MXActivity pm = ((MXPMSegmentActivity)currentActivity).getParent();
               currentActivity.setProperty("_INTERNALSTATUS","ACTIVE");
               getSKDPMUtility(model).setEdited(false, pm, sequenceNum);
               pm.setProperty("_UNCOMMITTED", false);
               pm.setProperty("PMFORECAST-"+"SEGMENT"+sequenceNum+"-MOVABLE", true);
               pm.setProperty("PMFORECAST-"+"SEGMENT"+sequenceNum+"-REGENERATE", false);
               pm.setProperty("ALLSEGMENTSMOVABLE", true, true);
           }
               
           // The parent PM activity, not just the edited segment, is written as a flat row into
           // the reply's changes so the client receives the recomputed summary.
           TGIBMJsonWriter writer = new TGIBMJsonWriter( reply.Changes() );
           ILogModelToTreeGridBuilder modelBuilder = new ILogModelToTreeGridBuilder( this, new MXSerializationHelper( getUserInfo() ));
           modelBuilder.setFlatRows( true );
           modelBuilder.writeJsonActivity( writer, model, currentPMActivity );       
       }
   }
   
   /**
    * This method will check whether Repair Facility is Enabled or not
    * @return boolean
    */
   public boolean isRepairFacilityEnabled() {
       // Asks the helper bean whether the REPFACILITY sig option is granted for the current row; a
       // remote or MX error gives false.
       boolean isRepFacilityEnabled;
       try {
    	   isRepFacilityEnabled = conditionalUIBean.hasSigOptionAccess(getCurrentRow(), "REPFACILITY");
       		return isRepFacilityEnabled;
       } catch (RemoteException e) {
    	   return false;
       } catch (MXException e) {
    	   return false;
       }
   }

   @Override
   public void setupBean(WebClientSession wcs)
   {
       // The helper bean receives this bean's id, creator and session, so its sig-option check
       // runs in this bean's context.
       super.setupBean(wcs);
       conditionalUIBean = new RepairFacilityConditionalUIBean();
       conditionalUIBean.setId(getId());
       conditionalUIBean.setCreator(creator);
       conditionalUIBean.setupBean(wcs);
   }
  
   @MXEvent("_refreshSelected")
    public JSONObject _refreshSelected(
                    WebClientSession sess,
                    @MXEventParam({"ids"}) String ids)
    throws Exception {

            SKDAppService skdService = (SKDAppService)MXServer.getMXServer().lookup("SCHEDULER");

            ReplyBuilder builder = new ReplyBuilder();

            Log.debug("Handling Server side Refresh Selected event with selected {}",ids);
            Future<MXGanttModel> modelFuture = loadProject(null);
            MXGanttModel model = modelFuture.get();
            TreeGridUtil.ITGSerializationHelper helper = new MXSerializationHelper(sess.getUserInfo());

            List<IMXActivity> selectedActivities = new ArrayList<IMXActivity>();
            List<String> selectedIDs = Arrays.asList(ids.split("\\s*,\\s*"));
            for (String id : selectedIDs) {
        		IMXActivity activity = GanttUtil.findActivityById(id, model);
        		selectedActivities.add(activity);
        	}

			MboRemote skdProject = app.getAppBean().getMbo();

			List<IMXActivity> updatedActivities = skdService.refreshSelectedActivities(model, getUserInfo(), skdProject, selectedActivities, true);

			for (IMXActivity updatedActivity : updatedActivities) {
				// Removing "id" from a copied list leaves the activity's own property names
				// untouched. For example, {id, startTime, endTime} encodes only startTime and
				// endTime.
				List<String> propertyNameList = new ArrayList<String>(updatedActivity.getPropertyNames());
				propertyNameList.remove("id");
				String[] propertyNames = propertyNameList.toArray(new String[0]);
				GanttUtil.encodeFields(updatedActivity, propertyNames, model, builder, helper);
			}

            Log.debug("Refresh Selected Event completed with selected {}",ids);
            return builder;
    }
   
   @MXEvent("_discardRefreshSelected")
   public JSONObject _discardRefreshSelected(
                   WebClientSession sess,
                   @MXEventParam({"ids"}) String ids)
   throws Exception {

           SKDAppService skdService = (SKDAppService)MXServer.getMXServer().lookup("SCHEDULER");

           ReplyBuilder builder = new ReplyBuilder();

           Log.debug("Handling Server side Discard and Refresh selected event with selected {}",ids);
           Future<MXGanttModel> modelFuture = loadProject(null);
           MXGanttModel model = modelFuture.get();
           TreeGridUtil.ITGSerializationHelper helper = new MXSerializationHelper(sess.getUserInfo());

           List<IMXActivity> selectedActivities = new ArrayList<IMXActivity>();
           List<String> selectedIDs = Arrays.asList(ids.split("\\s*,\\s*"));
           for (String id : selectedIDs) {
       		IMXActivity activity = GanttUtil.findActivityById(id, model);
       		selectedActivities.add(activity);
       	}

			MboRemote skdProject = app.getAppBean().getMbo();

			List<IMXActivity> updatedActivities = skdService.refreshSelectedActivities(model, getUserInfo(), skdProject, selectedActivities, false);

			for (IMXActivity updatedActivity : updatedActivities) {
				// As above, "id" is removed from a copy so that only the other properties of each
				// updated activity are sent.
				List<String> propertyNameList = new ArrayList<String>(updatedActivity.getPropertyNames());
				propertyNameList.remove("id");
				String[] propertyNames = propertyNameList.toArray(new String[0]);
				GanttUtil.encodeFields(updatedActivity, propertyNames, model, builder, helper);
			}

           Log.debug("Discard and Refresh selected Event completed with selected {}",ids);
           return builder;
   }

}
