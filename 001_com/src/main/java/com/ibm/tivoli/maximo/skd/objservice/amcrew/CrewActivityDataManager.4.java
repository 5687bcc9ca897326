package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.amcrew.app.AMCrew;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivityFactory;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDDD;
import com.ibm.tivoli.maximo.skd.service.SKDDataGroupInfo;
import com.ibm.tivoli.maximo.skd.service.SKDPropertyInfo;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvTimeInterval;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.BidiUtils;

public class CrewActivityDataManager extends AbstractActivityDataManager {
    int assigndays = 7;
    Date activityStart = null;
    HashMap<String, ArrayList<Boolean>> amcrewreqassignstatus = null;

	@SuppressWarnings("deprecation")
	private List<IlvActivity> createAssignmentDummyNode(MXActivity activity, MXGanttModel model,
			SKDAppService.ActivityData activityData) throws SchedulerException {
		List<IlvActivity> retList = new ArrayList<IlvActivity>();
		
		try {
			String objectName = (String) activity.getProperty("_OBJECTNAME");
			if (objectName != null && objectName.equalsIgnoreCase("AMCREW")) {
				Iterator<IlvActivity> i = model.childActivityIterator(activity);
				while (i.hasNext()) {
					MXActivity child = (MXActivity) i.next();
					if (child != null) {
						String name = (String) child.getProperty("_OBJECTNAME");
						if (name != null && name.equalsIgnoreCase("AMCREWLABPOS")) {
							retList.add(child);
						}
					}
				}
				if(retList.size() > 0){

					MXServer mxServer = MXServer.getMXServer();
					SKDAppService skdAppService = (SKDAppService) mxServer.lookup("SCHEDULER");
					Date currentDate = mxServer.getDate();
					TreeSet<SKDDataGroupInfo> groupInfoSet = skdAppService.getDataGroupInfoSet(getProjectMbo().getUserInfo(), getProjectMbo().getUniqueIDValue()+"", "SKDACTIVITY");
					Iterator<SKDDataGroupInfo> groupNameIterator = groupInfoSet.iterator();
					SKDDataGroupInfo assmtgroupInfo = null;
					String grpTitle = "";
					
					String grpName = "";
					while (groupNameIterator.hasNext()) {
						SKDDataGroupInfo groupInfo = groupNameIterator.next();
						// Only the first group whose name matches AMCREWLABOR, ignoring case, is
						// used. A group with a null name would throw here and end up as a
						// SchedulerException.
						if ((groupInfo == null) || (!groupInfo.getGroupName().equalsIgnoreCase("AMCREWLABOR"))) {
							continue;
						}
						assmtgroupInfo = groupInfo;						
						if(assmtgroupInfo !=null){
							grpTitle = assmtgroupInfo.getTitle();
							grpName  = assmtgroupInfo.getGroupName();
						}
							
						break;
					}
					MXActivityFactory activityFactory = skdAppService.getNewMXActivityFactoryInstance();
					MXActivity groupDummyActivity = (MXActivity) activityFactory.createActivity(new IlvTimeInterval(
							currentDate, currentDate));
					// The ID is the group name, a dash and the crew ID, so each crew gets its own
					// group node. If no AMCREWLABOR group exists, grpName stays empty and the ID
					// becomes "-" plus the crew ID.
					groupDummyActivity.setID(grpName + "-" + activity.getID());
					groupDummyActivity.setName(grpTitle);
					groupDummyActivity.setProperty("_DUMMY", Boolean.TRUE);
					groupDummyActivity.setProperty("_AUTHORIZED", Boolean.TRUE);
					groupDummyActivity.setProperty("_DATAGROUPNAME", grpName);
					groupDummyActivity.setProperty("_ASSIGNMENTDUMMY", Boolean.TRUE);
					
					// Index 0 puts the group node first among the crew's children. The
					// requirements that were collected stay in place; only their assignments are
					// moved under the copies.
					model.addActivity(groupDummyActivity, activity, 0);
					Iterator<IlvActivity> actvityIterator = retList.iterator();
					while (actvityIterator.hasNext()) {
						MXActivity a = (MXActivity) actvityIterator.next();

						MXActivity copiedActivity = (MXActivity) activityFactory
								.createActivity(new IlvTimeInterval(a.getStartTime(), a.getEndTime()));
						
						String name = a.getName();
								
						if(BidiUtils.isBidiEnabled())
							name = BidiUtils.applyBidiAttributes("SKDACTIVITY", "NAME", name, getUserInfo().getLangCode());
						copiedActivity.setName(name);
						// The copy takes a's ID, which lets the activity map be rewired to it; IDs
						// under the group node are only unique while a itself stays out of the
						// same lookup.
						copiedActivity.setID(a.getID());
									
						Collection<String> propertyNameColl = a.getPropertyNames();
						 Iterator<String> propertyNameIterator = propertyNameColl.iterator();
						 while(propertyNameIterator.hasNext()) {
							 String propertyNameString = (String) propertyNameIterator.next();
							 copiedActivity.setProperty(propertyNameString, a.getProperty(propertyNameString));
						 }
						
						// The original times are kept as properties so the requirement's first
						// interval still exists after the copy is moved or rescheduled.
						copiedActivity.setProperty("_ORIGINALSTARTTIME", a.getStartTime());
						copiedActivity.setProperty("_ORIGINALENDTIME", a.getEndTime());
						
						copiedActivity.setProperty("_PARENTOBJID", activity
								.getProperty("_OBJECTID"));
						
						model.addActivity(copiedActivity, groupDummyActivity);

						// move every assignment under the copied requirement; index 0 as each move removes it from a
						int noOfAssmt = model.getChildActivityCount(a);
						MXActivity childAssmt;
						for (int k = 0; k < noOfAssmt; k++) {
							// Each move takes the first child out of a, so the next one shifts to
							// index 0; reading index k instead would skip every other child.
							// Example: with 4 assignments, k=2 would already point past the 2 that
							// remain.
							childAssmt = (MXActivity) model.getChildActivity(a, 0);
							if (childAssmt != null) {
								model.removeActivity(childAssmt);
								childAssmt.setProperty("_PARENTOBJID", copiedActivity
										.getProperty("_OBJECTID"));
								model.addActivity(childAssmt, copiedActivity);
							}
						}
						// The map is keyed by the requirement's ID, and the copy keeps that same
						// ID, so later lookups by ID reach the copy under the dummy group node
						// instead of a.
						activityData.getActivityMap().put(a.getID(), copiedActivity);
					}
					return retList;
				}
			}
		} catch (Exception ex) {
			throw new SchedulerException("failedtoapplyactchange", ex);
		}
	
		return retList;
	}

	@SuppressWarnings("deprecation")
	private List<IlvActivity> createToolAssignmentDummyNode(MXActivity activity, MXGanttModel model,
			SKDAppService.ActivityData activityData) throws SchedulerException {
		List<IlvActivity> retList = new ArrayList<IlvActivity>();
		
		try {
			String objectName = (String) activity.getProperty("_OBJECTNAME");
			if (objectName != null && objectName.equalsIgnoreCase("AMCREW")) {
				Iterator<IlvActivity> i = model.childActivityIterator(activity);
				while (i.hasNext()) {
					MXActivity child = (MXActivity) i.next();
					if (child != null) {
						String name = (String) child.getProperty("_OBJECTNAME");
						if (name != null && name.equalsIgnoreCase("AMCREWTOOLSQ")) {
							retList.add(child);
						}
					}
				}
				if(retList.size() > 0){

					MXServer mxServer = MXServer.getMXServer();
					SKDAppService skdAppService = (SKDAppService) mxServer.lookup("SCHEDULER");
					Date currentDate = mxServer.getDate();
					TreeSet<SKDDataGroupInfo> groupInfoSet = skdAppService.getDataGroupInfoSet(getProjectMbo().getUserInfo(), getProjectMbo().getUniqueIDValue()+"", "SKDACTIVITY");
					Iterator<SKDDataGroupInfo> groupNameIterator = groupInfoSet.iterator();
					SKDDataGroupInfo assmtgroupInfo = null;
					String grpTitle = "";
					
					String grpName = "";
					while (groupNameIterator.hasNext()) {
						SKDDataGroupInfo groupInfo = groupNameIterator.next();
						if ((groupInfo == null) || (!groupInfo.getGroupName().equalsIgnoreCase("AMCREWTOOL"))) {
							continue;
						}
						assmtgroupInfo = groupInfo;						
						if(assmtgroupInfo !=null){
							grpTitle = assmtgroupInfo.getTitle();
							grpName  = assmtgroupInfo.getGroupName();
						}
							
						break;
					}
					MXActivityFactory activityFactory = skdAppService.getNewMXActivityFactoryInstance();
					MXActivity groupDummyActivity = (MXActivity) activityFactory.createActivity(new IlvTimeInterval(
							currentDate, currentDate));
					// An empty grpName, when no AMCREWTOOL group matches, gives an ID of "-" plus
					// the crew ID.
					groupDummyActivity.setID(grpName + "-" + activity.getID());
					groupDummyActivity.setName(grpTitle);
					groupDummyActivity.setProperty("_DUMMY", Boolean.TRUE);
					groupDummyActivity.setProperty("_AUTHORIZED", Boolean.TRUE);
					groupDummyActivity.setProperty("_DATAGROUPNAME", grpName);
					groupDummyActivity.setProperty("_ASSIGNMENTDUMMY", Boolean.TRUE);
					
					model.addActivity(groupDummyActivity, activity, 0);
					Iterator<IlvActivity> actvityIterator = retList.iterator();
					while (actvityIterator.hasNext()) {
						MXActivity a = (MXActivity) actvityIterator.next();

						MXActivity copiedActivity = (MXActivity) activityFactory
								.createActivity(new IlvTimeInterval(a.getStartTime(), a.getEndTime()));
						
						String name = a.getName();
								
						if(BidiUtils.isBidiEnabled())
							name = BidiUtils.applyBidiAttributes("SKDACTIVITY", "NAME", name, getUserInfo().getLangCode());
						copiedActivity.setName(name);
						copiedActivity.setID(a.getID());
									
						Collection<String> propertyNameColl = a.getPropertyNames();
						 Iterator<String> propertyNameIterator = propertyNameColl.iterator();
						 while(propertyNameIterator.hasNext()) {
							 String propertyNameString = (String) propertyNameIterator.next();
							 copiedActivity.setProperty(propertyNameString, a.getProperty(propertyNameString));
						 }
						
						copiedActivity.setProperty("_ORIGINALSTARTTIME", a.getStartTime());
						copiedActivity.setProperty("_ORIGINALENDTIME", a.getEndTime());
						
						copiedActivity.setProperty("_PARENTOBJID", activity
								.getProperty("_OBJECTID"));
						
						model.addActivity(copiedActivity, groupDummyActivity);

						// move every assignment under the copied requirement; index 0 as each move removes it from a
						int noOfAssmt = model.getChildActivityCount(a);
						MXActivity childAssmt;
						for (int k = 0; k < noOfAssmt; k++) {
							// Always index 0: each removal shifts the remaining children down, as
							// in the labor version.
							childAssmt = (MXActivity) model.getChildActivity(a, 0);
							if (childAssmt != null) {
								model.removeActivity(childAssmt);
								childAssmt.setProperty("_PARENTOBJID", copiedActivity
										.getProperty("_OBJECTID"));
								model.addActivity(childAssmt, copiedActivity);
							}
						}
						// The copy shares a's ID, so this entry now points lookups at the copy.
						activityData.getActivityMap().put(a.getID(), copiedActivity);
					}
					return retList;
				}
			}
		} catch (Exception ex) {
			throw new SchedulerException("failedtoapplyactchange", ex);
		}
	
		return retList;
	}


    /**
     * Loads segment data for a crew activity read from an MBO. The status map is reset on every
     * call, and user info is read only when an MBO is given, so the error name gets bidi
     * formatting only then.
     */
    public  void loadActivity(MXActivity activity, String objectName,
			MboRemote mboObject) throws SchedulerException {

        UserInfo ui = null;
        try {
            if ( mboObject != null )
                ui = mboObject.getUserInfo();
			
            setActivityStartAndFinish();
            amcrewreqassignstatus = new HashMap<String, ArrayList<Boolean>>();
            loadSegmentData(activity, mboObject, null);
        } catch (Exception e) {
            Object[] params = { objectName };
            if ( BidiUtils.isBidiEnabled() && ui!=null )
                params[0] = BidiUtils.buildAndPush("", "", (String) params[0], ui.getLangCode());
            throw new SchedulerException("failedtoLoadActivity", params, e);
        }
    }
	/**
	 * Loads the application links and the labor and tool details of the crew activity.
	 */
	public void loadActivity(MXActivity activity, String objectName, MXGanttModel model) throws SchedulerException {
		try {
			
			
			// The value read here is discarded; the call can still throw, which would be reported
			// as failedtoLoadActivity.
			getProjectMbo().getString("USEWITH");
			
			setAppLinkForActivity(activity, objectName, model);
			
		    setActivityStartAndFinish();
		    
			// The map is created only when missing, so status already gathered by the MBO-based
			// loadActivity is kept.
			if ( amcrewreqassignstatus == null)
			amcrewreqassignstatus = new HashMap<String, ArrayList<Boolean>>();
			
			setLaborToolInfo(activity, objectName, model);
		} catch( Exception e ) {
			Object[] params = {objectName};
			if ( BidiUtils.isBidiEnabled() && getUserInfo() != null )
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0], getUserInfo().getLangCode());
			throw new SchedulerException ( "failedtoLoadActivity", params, e );
		}
	}

	private void setAppLinkForActivity(MXActivity activity, String objectName, MXGanttModel model) throws Exception {
		
		HashMap<String, HashMap<String, String>>	applinkMap = new HashMap();
		applinkMap = getApplinkInfo("AMCREW", "AMCREW", "AMCREW");
		activity.setProperty("_APPLINKINFO", applinkMap);
		model.setActivityApplinkList("AMCREW", applinkMap); // fill applink map in model
	}
	
	/**
	 * Returns an empty map when the property map is missing. When the property has no info, the
	 * defaults are used. When its applink object is blank, an empty inner map is stored.
	 */
	private HashMap<String, HashMap<String, String>> getApplinkInfo(String defaultAppName, String objectName, String propertyName)
	    throws Exception {
		HashMap<String, String>	appAndObjectMap = new HashMap();
		HashMap<String, HashMap<String, String>>	applinkMap = new HashMap();
		
		SKDDD skdDD = getSKDDD();
		HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", objectName);
		if ( propertyInfoMap != null ) {
	      SKDPropertyInfo pInfo = propertyInfoMap.get(propertyName);
	      if ( pInfo != null ) {
	    		String obj = pInfo.getApplinkObject();
	   	    if ( obj != null && obj.trim().length() > 0) {
			    	appAndObjectMap.put("SKDAPPLINKOBJ", obj);
			    	// The app is always AMCREW here, not defaultAppName; the default is used only
			    	// when the property has no info.
			    	appAndObjectMap.put("SKDAPPLINKAPP", "AMCREW");
	   	    }
	      } else {
		    	appAndObjectMap.put("SKDAPPLINKAPP", defaultAppName);
			    appAndObjectMap.put("SKDAPPLINKOBJ", objectName);
	      }
	      applinkMap.put(propertyName, appAndObjectMap);
		}
		return applinkMap;
	}
	
	private  void setLaborToolInfo(MXActivity activity, String objectName, MXGanttModel model) throws Exception {
		
		// The crew is looked up by its AMCREWID using this activity's object ID; a null object ID
		// would throw here.
		Long uid = (Long) activity.getProperty("_OBJECTID");
		MXServer mxServer = MXServer.getMXServer();
        MboSetRemote amcrewSetRemote = mxServer.getMboSet(objectName, getUserInfo());
        amcrewSetRemote.setQbeExactMatch(true);  	
        amcrewSetRemote.setQbe("AMCREWID", uid.toString()); 
        amcrewSetRemote.reset();
        // When no crew matches, the method returns before close and cleanup, so the set is left
        // open.
        MboRemote amcrew = amcrewSetRemote.getMbo(0);
        
        if (amcrew == null) {
			return;
		}
        
        HashMap<Long, MboRemote> labposmboMap = new HashMap<Long, MboRemote>(); 
        HashMap<Long, MboRemote> labormboMap = new HashMap<Long, MboRemote>();  
        HashMap<Long, MboRemote> toolsqmboMap = new HashMap<Long, MboRemote>(); 
        HashMap<Long, MboRemote> toolmboMap = new HashMap<Long, MboRemote>(); 
        
        ((AMCrew)amcrew).setCrewDate(activityStart);
        
        // Requirement maps, and the craft and skill properties filled from them, are used only in
        // the one-day view. Otherwise only the assignment maps are loaded, for their effective and
        // end dates.
        if (assigndays == 1) {
        labposmboMap = getCrewmboMap("AMCREWLABPOS", amcrew);
		labormboMap = getCrewmboMap("AMCREWLABOR", amcrew);
		toolsqmboMap = getCrewmboMap("AMCREWTOOLSQ", amcrew);
		toolmboMap = getCrewmboMap("AMCREWTOOL", amcrew);
        } else
        {
		labormboMap = getCrewmboMap("AMCREWLABOR", amcrew);
		toolmboMap = getCrewmboMap("AMCREWTOOL", amcrew);
        }
        if (model != null) {
            int noOfChildren = model.getChildActivityCount(activity);
			for ( int i = 0; i < noOfChildren; i++) {
				MXActivity child = (MXActivity)model.getChildActivity(activity, i);
				if (child != null) {
					Boolean dummyB =  (Boolean)child.getProperty("_ASSIGNMENTDUMMY"); 
					if (dummyB != null && dummyB) {
						int noOfRequirment = model.getChildActivityCount(child);
						for (int j=0; j < noOfRequirment; j++) {
							MXActivity childRequirement = (MXActivity)model.getChildActivity(child, j);
							if (childRequirement != null) {
								loadSegmentData(childRequirement, amcrew, null);
								 
								// Matching uses endsWith on the object name. AMCREWTOOLSQ does not
								// end with AMCREWTOOL, so the tool requirement and tool assignment
								// branches never mix.
								if (childRequirement.getObjectName().endsWith("AMCREWLABPOS") && assigndays == 1) {
							        Long reqid = (Long)childRequirement.getProperty("_OBJECTID");
							        MboRemote reqMbo =  (MboRemote)labposmboMap.get(reqid);
							        if (reqMbo != null) {
							        	childRequirement.setProperty("_ASSIGNMENTCRAFT", reqMbo.getString("CRAFT"));
							        	childRequirement.setProperty("_ASSIGNMENTSKILL", reqMbo.getString("SKILLLEVEL"));
							        	childRequirement.setProperty("_ASSIGNMENTVENDOR", reqMbo.getString("VENDOR"));
							        	childRequirement.setProperty("_ASSIGNMENTCONTRACTNUM", reqMbo.getString("CONTRACTNUM"));
							        }
								} else if (childRequirement.getObjectName().endsWith("AMCREWTOOLSQ") && assigndays == 1)
								{
									Long reqid = (Long)childRequirement.getProperty("_OBJECTID");
							        MboRemote reqMbo =  (MboRemote)toolsqmboMap.get(reqid);
							        if (reqMbo != null) {
							        	childRequirement.setProperty("_ASSIGNMENTTOOL", reqMbo.getString("itemnum"));
							        }
								}
								// load the assignment details for this requirement
								
								int noOfAssmt = model.getChildActivityCount(childRequirement);
								for( int k=0; k < noOfAssmt; k++ ) {
									 
									MXActivity childAssmt = (MXActivity )model.getChildActivity(childRequirement, k);
									if(childAssmt != null) {
										loadSegmentData(childAssmt, amcrew, childRequirement);
										if (childAssmt.getObjectName().endsWith("AMCREWLABOR")) {
											Long assmtid = (Long)childAssmt.getProperty("_OBJECTID");
									        MboRemote assmtMbo =  (MboRemote)labormboMap.get(assmtid);
									        if (assmtMbo != null) {
									        	if (assigndays == 1) {
									        	childAssmt.setProperty("_ASSIGNMENTCRAFT", assmtMbo.getString("CRAFT"));
									        	childAssmt.setProperty("_ASSIGNMENTLABOR", assmtMbo.getString("LABORCODE"));
									        	childAssmt.setProperty("_ASSIGNMENTSKILL", assmtMbo.getString("SKILLLEVEL"));
									        	childAssmt.setProperty("_ASSIGNMENTVENDOR", assmtMbo.getString("VENDOR"));
									        	childAssmt.setProperty("_ASSIGNMENTCONTRACTNUM", assmtMbo.getString("CONTRACTNUM"));
									        	}
									        	java.util.Date effectivedate = assmtMbo.getDate("EFFECTIVEDATE");
									        	java.util.Date endDate = assmtMbo.getDate("ENDDATE");
									        	childAssmt.setProperty("_EFFECTIVEDATE", effectivedate);
									        	// _ENDDATE is set only when present, so an
									        	// open-ended assignment keeps whatever value the
									        	// activity already had. _EFFECTIVEDATE is always
									        	// overwritten, even with null.
									        	if (endDate != null) {
									        		childAssmt.setProperty("_ENDDATE", endDate);
									        	}
									        }
										} else if (childAssmt.getObjectName().endsWith("AMCREWTOOL")) {
											Long assignid = (Long)childAssmt.getProperty("_OBJECTID");
									        MboRemote assmtMbo =  (MboRemote)toolmboMap.get(assignid);
									        if (assmtMbo != null) {
									        	if (assigndays == 1) {
									        	childAssmt.setProperty("_ASSIGNMENTTOOL", assmtMbo.getString("itemnum"));
									        	childAssmt.setProperty("_ASSIGNMENTASSET", assmtMbo.getString("assetnum"));
									        	}
									        	java.util.Date effectivedate = assmtMbo.getDate("EFFECTIVEDATE");
									        	java.util.Date endDate = assmtMbo.getDate("ENDDATE");
									        	childAssmt.setProperty("_EFFECTIVEDATE", effectivedate);
									        	if (endDate != null) {
									        	childAssmt.setProperty("_ENDDATE", endDate);
									        	}
									        }
										}
									}
								}
							}
						}
					}
				}
			}
        }
        amcrewSetRemote.close();
        amcrewSetRemote.cleanup();
	}
	
	/**
	 * Builds a map from unique ID to row for one crew relationship, reading rows by index until
	 * the first null. Any exception is swallowed and returns the rows read so far, possibly none,
	 * so callers cannot tell a failure from an empty set.
	 */
	private HashMap<Long,MboRemote > getCrewmboMap(String mboname, MboRemote amcrew) throws Exception {
		HashMap<Long,MboRemote > mboMap = new HashMap<Long,MboRemote>();
		try {
		int j=0;
    	MboSetRemote assigntoolset = amcrew.getMboSet(mboname);

        while (true) {
        MboRemote crewmbo = assigntoolset.getMbo(j);
        if (crewmbo == null ) {
        	break;
        }
        
	    mboMap.put(new Long(crewmbo.getUniqueIDValue()),crewmbo);
        j++;
        }
		} catch (Exception e) {
			
		}
        return mboMap;
	}

}
