/*
 * Extends the scheduler project bean so that saving the project also saves the scheduler model's
 * changed activities and constraints. The model comes from SKDAppService.loadScheduleMax. Two
 * rollup actions, percent complete and summary times, run as long operations. Each one loads the
 * model, walks it from the root activity, saves the activities that changed and fires a structure
 * changed event to redraw the Gantt chart. Other actions fill labor hours and cost data, push
 * changed project dates into the model, and either open a scenario or pick one for the viewer.
 */
package com.ibm.tivoli.maximo.skd.beans;

import com.ibm.tivoli.maximo.skd.app.SKDCostSet;
import com.ibm.tivoli.maximo.skd.app.SKDLaborHrsSet;
import com.ibm.tivoli.maximo.skd.app.SKDProject;
import com.ibm.tivoli.maximo.skd.max.model.MaxActivityModelProcessor;
import com.ibm.tivoli.maximo.skd.max.model.MaxModelChangeHandler;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.max.service.IProjectManagerCallback;
import com.ibm.tivoli.maximo.skd.model.ActualPercentCompleteMethod;
import com.ibm.tivoli.maximo.skd.model.AdjustSummaryTimesRollupVisitor;
import com.ibm.tivoli.maximo.skd.model.AveragePercentCompleteMethod;
import com.ibm.tivoli.maximo.skd.model.DurationPercentCompleteMethod;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXActivityModelProcessor;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel.PercentCompleteType;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModelChangedHandler;
import com.ibm.tivoli.maximo.skd.model.IPercentCompleteMethod;
import com.ibm.tivoli.maximo.skd.model.IPercentCompleteSummaryMethod;
import com.ibm.tivoli.maximo.skd.model.PercentCompleteCalculator;
import com.ibm.tivoli.maximo.skd.model.PhysicalPercentCompleteMethod;
import com.ibm.tivoli.maximo.skd.model.RollUpModelUpdater;
import com.ibm.tivoli.maximo.skd.model.TaskPercentCompleteMethod;
import com.ibm.tivoli.maximo.skd.service.LogTimeable;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.GanttModelUtil;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.DateRange;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.controls.TabGroup;
import psdi.webclient.system.controller.WebClientEvent;

public class GSMaxProjectAppBean extends SKDProjectAppBean
{
	public GSMaxProjectAppBean()
	{
		super();
	}
	
	@Override
	public int SAVE() throws MXException, RemoteException
	{
		// The project record is saved through the parent bean first and its return code is passed
		// on; scheduler changes are saved afterwards.
		int ret = super.SAVE();
		saveScheduler();
		return ret;
	}
	
	/**
	 * Nothing is saved when loadSchedule yields null.
	 */
	private void saveScheduler() throws RemoteException, MXException
	{
		Schedule sched = loadSchedule();
		if( sched != null )
		{
			sched.saveChangedActivities();
			sched.saveChangedConstraints();
		}
	}

	/**
	 * Unlike SAVE, a RemoteException from the scheduler save is printed and not rethrown, while an
	 * MXException still propagates.
	 */
	public void save() throws MXException
	{
		super.save();
		try {
		    saveScheduler();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	}
	
	public Schedule loadSchedule() throws RemoteException, MXException
	{
		// skdproject stays null when there is no skdprojectid value data; for example a stored id
		// 42 becomes "42".
		String skdproject = null;
		MboValueData mrd = getMboValueData("skdprojectid");
		if( mrd != null )
		{
			skdproject = String.valueOf(mrd.getDataAsLong());
		}		
	
		// The timeout callback only logs; loading is not retried.
		IProjectManagerCallback errHandler = new IProjectManagerCallback() {
            public void loadingTimeout(String projectId, Level l) {
                Log.info(l, "Scheduler loading timed out for {}, not allowed to wait for loading. Refresh deferred...", projectId);
            }
        };
		Future<Schedule> sched = ((SKDAppService)getSKDAppService()).loadScheduleMax(skdproject, errHandler);

		if( sched != null )
		{
			try
			{
				// get blocks until the model is loaded; an interrupt or load failure is printed
				// and the method returns null.
				return sched.get();
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			} catch (ExecutionException e) 
			{
				e.printStackTrace();
			}
		}

		return null;
	}
	
    /**
     * Refreshes the record, then follows PCCRON: nonzero opens the PRJCALCRON dialog, zero runs
     * the recalculation as a long operation. With no current record it returns 2 without any
     * action.
     */
    public int RECALPC() throws MXException, RemoteException {
        super.REFRESH();
        MboRemote mbo = getMbo();
        boolean _pccron = true;
        if (mbo == null)
        {
            return 2;
        } 
        else 
        {
            if (mbo.getInt("PCCRON") != 0) 
            {
                _pccron = true;
            } else 
            {
                _pccron = false;
            }
        }
        if (_pccron)
        {
            Log.debug("RECALCPC: Showing Dialog");
            return ( RECALC_IMMEDIATLY());         
        }
        else 
        {
            Log.debug("RECALCPC: Running Immediately");
            // When runLongOp returns true the recalculation runs here; otherwise the current row
            // index is returned.
            if (clientSession.runLongOp(this, "RECALPC")) 
            {
                return RECALPC_LONGOP();
            }
            else {
                return this.currentRow;
            }
        }
    }
    
	
    /**
     * Opens the percent complete recalculation dialog.
     */
    private int RECALC_IMMEDIATLY() throws RemoteException,
            MXException
    {
        // The dialog opens only when a record is current; 1 is returned either way.
        MboRemote mbo = getMbo();

        if (mbo != null) 
        {
            String frameName = "PRJCALCRON";
            clientSession.loadDialog(frameName);
        }
        return 1;
    }
	
    /**
     * Every path, including a missing record, a disabled rollup and any Throwable, returns 1;
     * failures are only logged.
     */
    public int RECALPC_LONGOP() throws MXException,
            RemoteException
    {
        MboRemote mbo = getMbo();
        Log.debug("SchedMax: Recalc PC Started");

        if (mbo == null) 
        {
            Log.debug("SchedMax: No Mbo, exiting");
            return 1;
        }
        LogTimeable timer = null;
        try 
        {
            timer = LogTimeable.start("SchedMax Calc % Complete");
            // load the Gantt model
            SKDAppService appSrv = (SKDAppService)MXServer.getMXServer().lookup("SCHEDULER");
            IProjectManagerCallback errHandler = new IProjectManagerCallback() {
                public void loadingTimeout(String projectId, Level l) {
                    Log.info(l, "Scheduler percent complete rollup timed out for {}, not allowed to wait for loading. Rollup deferred...", projectId);
                }
            };
            Future<Schedule> modelFuture = appSrv.loadScheduleMax(mbo.getString("skdprojectid"), errHandler);
            IMXGanttModel model = modelFuture.get();
            Log.debug("Recalculating {} % Complete on Model {}", model.getPercentCompleteType(), model.getProjectId());
            // With type NONE nothing is calculated and 1 is returned.
            if (model.getPercentCompleteType() != PercentCompleteType.NONE) 
            {
                IMXActivityModelProcessor proc = new MaxActivityModelProcessor((Schedule)model);
                IPercentCompleteMethod compMethod = null;
                String targetColumn = null;
                // TASK writes PCTASKCOMP, PHYSICAL writes PCPHYS and ACTUAL writes PCACTHRS; the
                // same column then orders the UI set and receives the result.
                if (model.getPercentCompleteType() == PercentCompleteType.TASK) 
                {
                    compMethod = new TaskPercentCompleteMethod();
                    targetColumn = "PCTASKCOMP";
                } 
                else if (model.getPercentCompleteType() == PercentCompleteType.PHYSICAL) 
                {
                    compMethod = new PhysicalPercentCompleteMethod(getMbo().getUserInfo());
                    targetColumn = "PCPHYS";
                } 
                else if (model.getPercentCompleteType() == PercentCompleteType.ACTUAL) 
                {
                    compMethod = new ActualPercentCompleteMethod(getMbo().getUserInfo());
                    targetColumn = "PCACTHRS";
                }
                getMbo().getThisMboSet().setSetOrderByForUI(targetColumn);
                IPercentCompleteSummaryMethod summaryMethod = null;
                // With time rollup enabled, summary activities use DurationPercentCompleteMethod,
                // which is also given the MXDURATION column; otherwise
                // AveragePercentCompleteMethod uses the target column alone.
                if(GanttModelUtil.isTimeRollupEnabled())
                {
                    summaryMethod = new DurationPercentCompleteMethod(targetColumn, "MXDURATION"); 
                }
                else
                {
                    summaryMethod = new AveragePercentCompleteMethod(targetColumn);
                }
                IMXGanttModelChangedHandler changeHandler = new MaxModelChangeHandler((Schedule)model);
                PercentCompleteCalculator pcCalc = new PercentCompleteCalculator(proc, compMethod, summaryMethod,
                        changeHandler);
                // The calculator starts at the root activity, so the whole tree is visited and the
                // root ends up holding the project value.
                IMXActivity rootAct = proc.getRootActivity(); // start at the root activity
                pcCalc.updatePercentComplete(rootAct);
             
                // Activities are saved only if at least one value changed, and the paging manager
                // is invalidated so pages reload with the new values.
                if( pcCalc.getChanged() > 0 )
                {
                    ((Schedule)model).saveChangedActivities();
                    ((Schedule)model).getPagingManager().invalidate();
                }
                Log.debug("% complete is done: {} for col {}", rootAct.getInt(targetColumn), targetColumn);
                // The root's value, for example 40 in PCPHYS, is copied onto the project record
                // and into the model's project percent. The last calculation status is then
                // recorded for that type.
                mbo.setValue(targetColumn, rootAct.getInt(targetColumn));
                
                // Update project percent complete on the model
                model.setProjectPercentComplete(model.getPercentCompleteType(), rootAct.getInt(targetColumn));
                
                // Update last calc status
                updatePercentCompleteLastCall(mbo,model.getPercentCompleteType());
                
                // Update Gantt chart
                this.fireStructureChangedEvent();
                
                Log.debug("Finished Recalculating {} % Complete on Model {}; Processed: {}; Changed: {}; Model {} % Complete ({})", 
                        model.getPercentCompleteType(),model.getProjectId(),pcCalc.getProcessed(), pcCalc.getChanged(), rootAct.getInt(targetColumn), targetColumn);
            }
            else
            {
                Log.debug("Percent Complete Rollup not enabled for {}", model.getProjectId());
                return 1;
            }
        } catch (Throwable e) {
            Log.error("RECALC failed to get model", e);
            return 1;
        } finally 
        {
            timer.finish();
        }
        return 1;
    }

    /**
     * With no current record it returns 2. Otherwise the summary rollup runs when runLongOp
     * returns true, and 1 is returned.
     */
    public int UPDSUM() throws MXException, RemoteException {
        MboRemote mbo = getMbo();
        if (mbo == null) 
        {
            return 2;
        } else {
            if (clientSession.runLongOp(this, "UPDSUM")) 
            {
                Log.debug("UPDSUMMARY: Running LongOperation");
                return UPDSUMMARY_LONGOP();
            }
            else 
            {
                return 1;
            }
        }
    }
	
    /**
     * Loads the model the same way as RECALPC_LONGOP, but rolls up summary times instead of
     * percent complete. Any Throwable is logged and 1 is returned.
     */
    public int UPDSUMMARY_LONGOP() throws MXException,
            RemoteException
    {
        MboRemote mbo = getMbo();
        Log.debug("SchedMax: Recalc Summaries Started");

        if (mbo == null) 
        {
            Log.debug("SchedMax: No Mbo, exiting");
            return 1;
        }
        LogTimeable timer = null;
        try 
        {
            timer = LogTimeable.start("SchedMax Calc Update Summaries");
            // load the Gantt model
            SKDAppService appSrv = (SKDAppService)MXServer.getMXServer().lookup("SCHEDULER");
            IProjectManagerCallback errHandler = new IProjectManagerCallback() {
                public void loadingTimeout(String projectId, Level l) {
                    Log.info(l, "Scheduler update summaries rollup timed out for {}, not allowed to wait for loading. Rollup deferred...", projectId);
                }
            };
            Future<Schedule> modelFuture = appSrv.loadScheduleMax(mbo.getString("skdprojectid"), errHandler);
            IMXGanttModel model = modelFuture.get();
            Log.debug("Recalculating {} Summaries on Model {}", model.getPercentCompleteType(), model.getProjectId());
            IMXActivityModelProcessor proc = new MaxActivityModelProcessor((Schedule)model);
            AdjustSummaryTimesRollupVisitor touchSummaryVisitor = new AdjustSummaryTimesRollupVisitor();
            IMXGanttModelChangedHandler changeHandler = new MaxModelChangeHandler((Schedule)model);
            // The same AdjustSummaryTimesRollupVisitor instance fills both visitor arguments of
            // the updater.
            RollUpModelUpdater pcCalc = new RollUpModelUpdater(proc, touchSummaryVisitor, touchSummaryVisitor, changeHandler);
            IMXActivity rootAct = proc.getRootActivity(); // start at the root activity
            pcCalc.update(rootAct);
            
            // As in the percent rollup, saving and page invalidation happen only when the updater
            // changed something.
            if( pcCalc.getChanged() > 0 )
            {
                ((Schedule)model).saveChangedActivities();
                ((Schedule)model).getPagingManager().invalidate();
            }
            Log.debug("Update Summaries is done");
                        
            // Update Gantt chart
            this.fireStructureChangedEvent();
            
            Log.debug("Finished Recalculating {} Summaries on Model {}; Processed: {}; Changed: {};)", 
                    model.getPercentCompleteType(),model.getProjectId(),pcCalc.getProcessed(), pcCalc.getChanged());
        } catch (Throwable e) 
        {
            Log.error("RECALC failed to get model", e);
            return 1;
        } finally 
        {
            timer.finish();
        }
        return 1;
    }


	/**
	 * Identifies the Gantt miniapp this bean drives.
	 */
	protected String getGanttMiniappID() 
	{
		return "schacm_workview_viewermax_miniapp";
	}

	/**
	 * The parent bean's model is the Schedule from loadSchedule, so it can be null.
	 */
	@Override
	protected IMXGanttModel loadModel() throws RemoteException, MXException 
	{
		return loadSchedule();
	}

    /**
     * Fills only the first activity's missing STARTTIME or ENDTIME with the current time and
     * sumDuration. It then fills SKDLABORHRS and saves the project. It returns 2 even when there
     * is no project record.
     */
    public int calculatelaborhrs() throws MXException, RemoteException
    {
        MboRemote skdProject = app.getAppBean().getMbo();
        if (skdProject != null)
        {
            MboSetRemote skdactivitySet = skdProject.getMboSet("SKDACTIVITY");
            // A project without activities has no first activity and no dates to fill in.
            MboRemote skdactivity = skdactivitySet.getMbo(0);
            if (skdactivity != null){
                Date startTime = skdactivity.getDate("STARTTIME");
                Date endTime = skdactivity.getDate("ENDTIME");
                long durationQtt = skdactivity.getLong("DURATION");
                // A missing start time sets STARTTIME to now; a missing end time is also replaced
                // by now before sumDuration, but only STARTTIME is written here.
                if(startTime == null){
                    startTime = new Date();
                    if (endTime == null){
                        endTime = new Date();
                    }
                    sumDuration(startTime, endTime, durationQtt);
                    skdactivity.setValue("STARTTIME", startTime, 11L);
                }
                // This checks the stored ENDTIME on the record, not the local variable, so an end
                // date filled in the previous block is not written.
                if (skdactivity.isNull("ENDTIME")){
                    endTime = new Date();
                    sumDuration(startTime, endTime, durationQtt);
                    skdactivity.setValue("ENDTIME", endTime, 11L);
                }
            }
            // The activity set and the project set are saved only when the first activity was
            // actually changed.
            if(skdactivity != null && skdactivity.toBeSaved()){
                skdactivitySet.save(11L);
                skdProject.getThisMboSet().save(11L);
            }
            MboSetRemote skdLaborHrsSet = skdProject.getMboSet("SKDLABORHRS");
            ((SKDLaborHrsSet)skdLaborHrsSet).populate(false);
            // populateSkdData is cleared after the labor hours are filled and before SAVE runs.
            populateSkdData = false;
            SAVE();
        }
        return 2;
 
    }
    
    /**
     * Fills the project's SKDCOST set, clears populateSkdData and saves. It prints the elapsed
     * time in milliseconds and always returns 2.
     */
    public int calculatewocost()throws MXException, RemoteException
    {
    	System.out.println("*** CALCULATE COST ***");
    	long st = System.currentTimeMillis();
        
        MboRemote skdProject = app.getAppBean().getMbo();
        MboSetRemote skeCostSet = skdProject.getMboSet("SKDCOST");
        ((SKDCostSet)skeCostSet).populate();
        populateSkdData = false;
        SAVE();
        
        long et = System.currentTimeMillis();
        System.out.println("** CALCULATE COST: TIME: " + (et-st));
        
        return 2;
    }
    
    protected void updateProjectDatesForModel(MboRemote skdProject)
	{
		// Pushes changed project dates to the scheduler; errors are ignored
		try 
		{
			// The model is updated only when STARTDATEACM or ENDDATEACM differs from its initial
			// value. A null date or a null schedule raises an exception inside the try, which the
			// catch swallows.
			if ((skdProject.getMboInitialValue("STARTDATEACM").asDate().compareTo(skdProject.getDate("STARTDATEACM")) != 0)
					|| (skdProject.getMboInitialValue("ENDDATEACM").asDate().compareTo(skdProject.getDate("ENDDATEACM")) != 0))
			{
				Schedule sched = this.loadSchedule();
				DateRange range = new DateRange(skdProject.getDate("STARTDATEACM"), skdProject.getDate("ENDDATEACM"));
				sched.setProjectStartEnd(range);
			}
		} catch (Exception ex)
		{
		}
	}

    /**
     * Zero scenarios raises the noscenarios error. One scenario is selected directly and sent to
     * the viewer if the viewer tab is current. Two or more open the manresults dialog.
     */
    public int VMAINSNRIO() throws MXException, RemoteException
    {
        MboSetRemote scenarioSet = this.app.getAppBean().getMbo().getMboSet("skdprojectscenario");
        int count = scenarioSet.count();
        if(count == 0)
        {
            throw new MXApplicationException("scheduler", "noscenarios");
        }
        else
        if(count == 1)
        {
            // pick the first one...
            long uid = scenarioSet.getMbo(0).getUniqueIDValue();
            // The scenario's unique id, for example 57, becomes the string "57" used as the key of
            // the viewer event.
            String selectedScenarioProject = new Long(uid).toString();
            // The same unique id is then looked up in the app bean's own set to get the project
            // record to switch to.
            MboRemote moveToSKDProject = this.app.getAppBean().getMboForUniqueId(uid);
    		((SKDProject)moveToSKDProject).setScenarioProjectString(moveToSKDProject);
            TabGroup maintab = (TabGroup)app.getApplicationPage().getControlInstance("maintabs");
            String tabid = maintab.getCurrentTab().getId();
            // The view_scenario event is sent only when the main tab group's current tab is
            // viewer.
            if(tabid.equalsIgnoreCase("viewer"))
            {
                sentViewScenarioEvent(selectedScenarioProject, moveToSKDProject);
            }
            return(1);
        } else
        {
            // open the dialog so the user can pick the scenario from the list
            clientSession.loadDialog("manresults");
            return(1);
        }
    }
    
    public void sentViewScenarioEvent(String selectedScenarioProject, MboRemote defaultSKDProject)
            throws MXException, RemoteException
    {
        // The argument map holds one entry, keyed by the scenario project id, whose value is the
        // project's scenario string.
        HashMap<String,String> args = new HashMap<String,String>();
        args.put(selectedScenarioProject, ((SKDProject)defaultSKDProject).getScenarioString(defaultSKDProject));
		String viewerIdKey = "skdviewerId";
        // Projects used with GRPASSIGN target the viewer stored under asnviewerId; all others use
        // skdviewerId.
        if (defaultSKDProject != null && defaultSKDProject.getString("usewith").equals("GRPASSIGN"))
        {
            viewerIdKey = "asnviewerId";
        }
        WebClientEvent appletEvent = new WebClientEvent("skdappletevent", (String) app.get(viewerIdKey), (Map) args,
                clientSession);
        // Tells the applet to run its view_scenario handler; the event is queued, not sent at
        // once.
        appletEvent.addParameter("skdappletevent_targeteventname", "view_scenario");
        clientSession.queueEvent(appletEvent);
    }
}
