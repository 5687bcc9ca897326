/*
 * Backs a dialog that picks labor for one work assignment. getMboSetRemote finds the assignment
 * from the current event's unique id and returns that assignment's ASSIGNLABOR set. selectrecord
 * then writes the chosen labor code and start time onto the stored assignment and saves it. In the
 * rlassign app it pushes the change into the Gantt model; in any other app it refreshes the parent
 * project bean; both paths then close the dialog. selectrecord relies on the assignment field, so
 * getMboSetRemote must have run first.
 */
package com.ibm.tivoli.maximo.skd.beans;

import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXResource;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.app.workorder.virtual.AssignLaborSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class AssignLaborBean extends DataBean {

    /**
     * Filled by getMboSetRemote and written by selectrecord; it stays null until the labor set has
     * been built.
     */
    MboRemote assignment = null;
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		
	    
	    
	    UserInfo ui = this.app.getAppBean().getMbo().getUserInfo();
	    
	    uniqueId = clientSession.getCurrentEvent().getUniqueId();
	    // When the current event carries no positive unique id, the parent bean's current record
	    // supplies it instead.
	    if(uniqueId <= 0)
	    {
	        uniqueId = getParent().getMbo().getUniqueIDValue();
	    }
	    MboSetRemote assignmentSet = MXServer.getMXServer().getMboSet("ASSIGNMENT",ui);
	    // The assignment is read from a new ASSIGNMENT set opened with the app record's user info,
	    // not from the parent bean's set.
	    assignment = assignmentSet.getMboForUniqueId(uniqueId);
		AssignLaborSetRemote laborset = (AssignLaborSetRemote)assignment.getMboSet("ASSIGNLABOR");
		// Flags the labor set as opened from the scheduler before the bean uses it.
		laborset.setFromSKD(true);
		return laborset;
	}
	
	/**
	 * Rebuilds the table structure and queues a client refresh so new labor rows show; always
	 * returns 1.
	 */
	public int refreshlabor() throws MXException, RemoteException
	{
		fireStructureChangedEvent();
		sessionContext.queueRefreshEvent();
		return 1;
	}
	
	public int selectrecord(MboRemote laborassign)throws MXException, RemoteException
	{
	    MboRemote assignMbo = assignment;

	    // A row with no start time is ignored: nothing is written, the dialog stays open and 0 is
	    // returned.
	    if (laborassign.isNull("starttime")){
            
            return 0;
        
        }else{
        	
        	assignMbo.setValue("laborcode", laborassign.getString("laborcode"));
		    assignMbo.setValue("scheduledate", laborassign.getString("starttime"));
		    // The assignment is saved before either refresh path runs, so the Gantt model and the
		    // parent bean see the stored values.
		    assignMbo.getThisMboSet().save();

		    // Any other app id takes the else branch, which requires the parent bean to be an
		    // RLASNProjectAppBean.
		    if (app.getId().equalsIgnoreCase("rlassign"))
		    {
                Map<String, Object> updatedProperties = new HashMap<String, Object>();
                SKDRefreshModelFromDialogAction refresher = new SKDRefreshModelFromDialogAction(this.app, this.clientSession, this.uniqueId, false); 

                String resourceID = buildResourceID(assignMbo);
                
                updatedProperties.put("Changed", 1);
                // Moved and Parent, which re-parent the activity under the new resource, are sent
                // only when the work view tab is not selected.
                if (!refresher.isGAWorkViewTabSelected())
                {
                    updatedProperties.put("Moved", 1);
                    updatedProperties.put("Parent", resourceID);
                }
                updatedProperties.put("STATUS", "ASSIGNED");
                updatedProperties.put("_INTERNALSTATUS", "ASSIGNED");
                
                MXResource res = (MXResource)GanttUtil.findResourceById(resourceID, refresher.getModel());
                updatedProperties.put("_Resources", res.getString("name"));
                updatedProperties.put("Resources", res.getString("name"));
                
                // Previous and next activities on the same resource are added as Prev and Next
                // only when they exist.
                MXActivity previous = GanttUtil.getRelatedActivity(refresher.getModel(), refresher.getSelectedActivity(),
                        res, GanttUtil.NodeDirection.PREVIOUS);
                MXActivity next = GanttUtil.getRelatedActivity(refresher.getModel(), refresher.getSelectedActivity(),
                        res, GanttUtil.NodeDirection.NEXT);
                if (previous != null){
                    updatedProperties.put("Prev", GanttUtil.getID(previous));
                }
                if (next != null){
                    updatedProperties.put("Next", GanttUtil.getID(next));
                }
                refresher.refreshModel(updatedProperties);

 		        
            }
            else
            {
                ((RLASNProjectAppBean)(parent)).REFRESH();                 
            }
		    
         
		    // Closing the dialog and queuing a refresh follow both branches.
		    Utility.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
		    sessionContext.queueRefreshEvent();
            
        }
    
	return 1;	    
	}

    /*
     * Builds the resource id as laborcode_orgid.
     */
    private String buildResourceID(MboRemote assignMbo) throws MXException, RemoteException 
    {
        // For laborcode L1 and orgid ORG1 the result is L1_ORG1, the key used to find the resource
        // in the Gantt model.
        StringBuilder rid = new StringBuilder();
        rid.append(assignMbo.getString("laborcode")).append("_").append(assignMbo.getString("orgid"));
        
        return rid.toString();
    }
	
	 /**
	  * Set in getMboSetRemote and passed to the Gantt refresher in selectrecord.
	  */
	 long uniqueId;
	
	
}
