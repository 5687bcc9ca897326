package com.ibm.tivoli.maximo.skd.objservice.amcrew;
import com.ibm.tivoli.maximo.amcrew.app.AMCrewLaborSetRemote;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.DataManagerThreadLocalMapProvider;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXException;

public class CrewActivityDataManager extends AbstractActivityDataManager
{
    /**
     * This method takes the assignments from the Scheduling Chart
     *  and updates them in the back end.
     */
    public void applyAssignmentChanges(IlvGeneralActivity activity, MXTransaction txn) throws Exception
    {
        String useWith = getProjectMbo().getString("USEWITH");
        if ((useWith!=null)&&!(useWith.equals("CGRPASSIGN")))
        {
            return;
        }
        boolean userInt = getUserInfo().isInteractive();

        MboSetRemote assignset = null;
        String amcrew = null;
        String position = null;
	String laborCode = null;
	String craftId = null;
        String toolseq = null;
        String assetnum = null;
        String siteid = null;
        String toolitem = null;
	String setid = null;
        boolean splited = false;
        boolean fromrequirement = true;
        MboSetRemote crewset = null;
	Map<Object,Object> dataManagerMap = DataManagerThreadLocalMapProvider.get();
        Map<Long,MboSetRemote> activityMap = (Map<Long,MboSetRemote>)dataManagerMap.get("CrewActivityDataManager-assignmentmap");

        try
        {
            getUserInfo().setInteractive(false);
                           
            String refObjectName = (String)activity.getProperty("_REFOBJECTNAME");
 
            if (refObjectName == null)
                return;
            
            //If assignment comes from requirement or crew
            if (refObjectName.equalsIgnoreCase("AMCREWLABPOS") || 
                refObjectName.equalsIgnoreCase("AMCREWTOOLSQ") || 
                refObjectName.equalsIgnoreCase("AMCREWLABOR") || 
                refObjectName.equalsIgnoreCase("AMCREWTOOL"))	   
            {
                String parentAssignmentId = (String)activity.getProperty("_PARENTASSIGNMENT");
                String assignmentFlag = (String)activity.getProperty("_ASSIGNMENTFLAG");
                Long objectId = (Long)activity.getProperty("_OBJECTID");
                Long parentObjectId = (Long)activity.getProperty("_PARENTOBJID");

                //If the parent object is not available skip
                if (parentObjectId == null)
                    return;

                String resId = (String)activity.getProperty("_ASSIGNMENTRESID");
                String resobj = (String)activity.getProperty("_ASSIGNMENTRESREFOBJ");
		String reassignCraft = (String)activity.getProperty("_REASSIGNMENTCRAFT");
		String reassignLabor = (String)activity.getProperty("_REASSIGNMENTLABOR");
		String reassignSkill = (String)activity.getProperty("_REASSIGNMENTSKILL");
		String reassignVendor = (String)activity.getProperty("_REASSIGNMENTVENDOR");
		String reassignContract = (String)activity.getProperty("_REASSIGNMENTCONTRACTNUM");
                String reassignTool = (String)activity.getProperty("_REASSIGNMENTTOOL");
                String reassignAsset = (String)activity.getProperty("_REASSIGNMENTASSET");

                if (getSqlLogger().isInfoEnabled())
                    getSqlLogger().info("Assignment save, Flag: " + assignmentFlag + " assignment " + activity.getID() + " Parent Assignment: " + parentAssignmentId + " Object Id: " + objectId + " Parent Object Id: " + parentObjectId + " Resource Id: " + resId + " Resource object:" + resobj);

                String name = activity.getName();

                // tool assignment (AMCREWTOOL or AMCREWTOOLSQ)
                if (!refObjectName.equalsIgnoreCase("AMCREWLABOR") && !refObjectName.equalsIgnoreCase("AMCREWLABPOS"))
                {
                    int firstIndex = name.indexOf("/");
                    toolseq = name.substring(0, firstIndex);
                    String tempname = name.substring(firstIndex + 1);
                    firstIndex = tempname.indexOf("/");
                    if (firstIndex > 0)
                    {
                        toolitem = tempname.substring(0 , firstIndex);
                        tempname = tempname.substring(firstIndex + 1);
                        firstIndex = tempname.indexOf("/");
                        if (firstIndex > 0)
                        {
                            assetnum = tempname.substring(0 , firstIndex);
                            siteid = tempname.substring(firstIndex + 1);
                        }
                        else
                            assetnum = tempname;
                    }
                    else
                        toolitem = tempname;
                }
                // labor assignment (AMCREWLABOR or AMCREWLABPOS)
                else
                {
                    int firstIndex = name.indexOf("/");
                    position = name.substring(0, firstIndex);
                    String tempname = name.substring(firstIndex + 1);
                    firstIndex = tempname.indexOf("/");
                    if (firstIndex > 0)
                    {
                        craftId = tempname.substring(0 , firstIndex);
                        laborCode = tempname.substring(firstIndex + 1);
                    }
                    else
                        craftId = tempname;
                }

                // Because && binds tighter than ||, this reads as (refObjectName != null &&
                // AMCREWLABOR) || AMCREWTOOL. refObjectName is already known non-null here, so the
                // effect is: crew rows (not requirement rows) take this branch.
                if ((refObjectName != null) && refObjectName.equalsIgnoreCase("AMCREWLABOR") || refObjectName.equalsIgnoreCase("AMCREWTOOL"))
                {                
                     fromrequirement = false;
                     // When the chart row was reassigned to a plain craft or tool item, objectId
                     // points at the crew labor or tool row itself, so the crew is found through
                     // that row. Otherwise the parent object id names a labor position or tool
                     // sequence, and the crew is looked up by amcrew and orgid from it.
                     if (resobj != null && (resobj.equals("CRAFT") || resobj.equals("TOOLITEM")))
                     {
                          if (refObjectName.equalsIgnoreCase("AMCREWLABOR"))
                          {
                              MboSetRemote crewlabset = MXServer.getMXServer().getMboSet("AMCREWLABOR", getUserInfo());
                              crewlabset.setQbe("AMCREWLABORID", objectId + "");
                              crewlabset.reset();
                              MboRemote amcrewlab = crewlabset.getMbo(0);
                              if (amcrewlab == null)
                                  return;
                              MboRemote amcrewmbo = amcrewlab.getMboSet("AMCREW").getMbo(0);
                              if (amcrewmbo == null)
                                  return;
                              // From here on parentObjectId holds the AMCREW unique id, not the
                              // requirement's id. It is used later as the key into the per-thread
                              // crew set cache.
                              parentObjectId = amcrewmbo.getUniqueIDValue();
                          }
                          else
                          {
                              MboSetRemote crewtoolset = MXServer.getMXServer().getMboSet("AMCREWTOOL", getUserInfo());
                              crewtoolset.setQbe("AMCREWTOOLID", objectId + "");
                              crewtoolset.reset();
                              MboRemote amcrewtool = crewtoolset.getMbo(0);
                              if (amcrewtool == null)
                                  return;
                              MboRemote amcrewmbo = amcrewtool.getMboSet("AMCREW").getMbo(0);
                              if (amcrewmbo == null)
                                  return;
                              parentObjectId = amcrewmbo.getUniqueIDValue();
                          }
                     }
                     else
                     {
                          if (refObjectName.equalsIgnoreCase("AMCREWLABOR"))
                          {
                              MboSetRemote crewlabset = MXServer.getMXServer().getMboSet("AMCREWLABPOS", getUserInfo());
                              crewlabset.setQbe("AMCREWLABPOSID", parentObjectId + "");
                              crewlabset.reset();
                              MboRemote amcrewlab = crewlabset.getMbo(0);
                              if (amcrewlab == null)
                                  return;

                              SqlFormat sqf = new SqlFormat("amcrew=:1 and orgid=:2");
                              sqf.setObject(1, "AMCREW", "AMCREW", amcrewlab.getString("amcrew"));
                              sqf.setObject(2, "AMCREW", "ORGID", amcrewlab.getString("orgid"));
                              // The relationship name carries the crew and org values, so each
                              // crew/org pair gets its own named set on the requirement row and no
                              // earlier result is reused for another crew.
                              MboRemote amcrewmbo = amcrewlab.getMboSet("$AMCREWLABPOS" + amcrewlab.getString("amcrew") + amcrewlab.getString("orgid"), "AMCREW", sqf.format()).getMbo(0);
                              if (amcrewmbo == null)
                                  return;
                              parentObjectId = amcrewmbo.getUniqueIDValue();
                          }
                          else
                          {
                              MboSetRemote crewtoolset = MXServer.getMXServer().getMboSet("AMCREWTOOLSQ", getUserInfo());
                              crewtoolset.setQbe("AMCREWTOOLSQID", parentObjectId + "");
                              crewtoolset.reset();
                              MboRemote amcrewtool = crewtoolset.getMbo(0);
                              if (amcrewtool == null)
                                  return;

                              SqlFormat sqf = new SqlFormat("amcrew=:1 and orgid=:2");
                              sqf.setObject(1, "AMCREW", "AMCREW", amcrewtool.getString("amcrew"));
                              sqf.setObject(2, "AMCREW", "ORGID", amcrewtool.getString("orgid"));
                              MboRemote amcrewmbo = amcrewtool.getMboSet("$AMCREWLABPOS" + amcrewtool.getString("amcrew") + amcrewtool.getString("orgid"), "AMCREW", sqf.format()).getMbo(0);
                              if (amcrewmbo == null)
                                  return;
                              parentObjectId = amcrewmbo.getUniqueIDValue();
                          }
                     }
                }

                // 1 = add, 2 = modify, 3 = remove, 4 = added and deleted again
                int intFlag = 2;
                if (assignmentFlag != null)
                {
                    if (assignmentFlag.equalsIgnoreCase("_ASSIGNMENTADDED"))
                    {
                        intFlag = 1;
                    }
                    else if (assignmentFlag.equalsIgnoreCase("_ASSIGNMENTUPDATED"))
                    {
                        // An update on a requirement row is treated as an add. On a crew row it is
                        // a modify when the new resource is a specific labor or asset, and a
                        // remove when it fell back to a plain craft or tool item. resobj must be
                        // non-null on the crew path here, or this throws.
                        if (fromrequirement)
                            intFlag = 1;
                        else if (!resobj.equals("CRAFT") && !resobj.equals("TOOLITEM"))
                            intFlag = 2;
                        else
                            intFlag = 3;
                    }
                    else if (assignmentFlag.equalsIgnoreCase("_ASSIGNMENTDELETED"))
                    {
                        intFlag = 3;
                    }
                    else if (assignmentFlag.equalsIgnoreCase("_ASSIGNMENTNEWDELETED"))
                    {
                        intFlag = 4;
                    }
                }

                //assignment was created and already deleted, so don't do anything
                if (intFlag == 4)
                    return;

                String puidStr = null;
                if (parentAssignmentId != null && parentAssignmentId.trim().length() > 0)
                {
                    // The parent assignment id is expected to hold at least two underscores, e.g.
                    // "A_123_B" gives puidStr "123". With only one underscore, substring(0, -1)
                    // throws and the catch block turns the failure into a skip warning. puidStr is
                    // not used further; only splited matters.
                    int firstIndex = parentAssignmentId.indexOf("_");
                    String idStr = parentAssignmentId.substring(firstIndex + 1);
                    firstIndex = idStr.indexOf("_");
                    puidStr = idStr.substring(0, firstIndex);
                    splited = true;
                }

                int underscoreCount = 0;
                if (resId != null && resId.trim().length() > 0)
                {
                    // This is the number of underscore-separated parts, not the number of
                    // underscores. For example, "L1_ELEC_X" splits into 3 parts. Trailing empty
                    // parts are dropped by split, so "L1_ELEC_" yields 2 and falls to the reassign
                    // branch.
                    underscoreCount = resId.split("_").length;
                }

                if (underscoreCount == 3 || underscoreCount == 4)
                {
		    String idStr = resId;
                    int firstIndex = resId.indexOf("_");
                    // For LABOR the first part is the labor code. For ASSET the first part is the
                    // asset number and the second is the site. CRAFT and TOOLITEM ids carry no
                    // leading code, so firstIndex stays at the first underscore.
                    if (resobj != null && !resobj.equalsIgnoreCase("CRAFT") && !resobj.equalsIgnoreCase("TOOLITEM"))
                    {
                        if (resobj.equalsIgnoreCase("LABOR"))
                        {
                            if (firstIndex > 0)
                                laborCode = resId.substring(0, firstIndex);
			}
                        else
                        {
                            if (firstIndex > 0)
                            {
                                assetnum = resId.substring(0, firstIndex);
				idStr = resId.substring(firstIndex+1);
				firstIndex = idStr.indexOf("_");
				if (firstIndex > 0)
				    siteid = idStr.substring(0, firstIndex);
                            }
			}
				
                    }
		    // This skips one more part: for LABOR/CRAFT ids the next part is the craft, and for
		    // 4-part tool ids it is item then item set. For ASSET ids idStr already dropped the
		    // asset number, so this steps past the site.
		    idStr = idStr.substring(firstIndex+1);		
		    firstIndex = idStr.indexOf("_");
		    if (firstIndex > 0 && resobj != null)
		    {
                        if (resobj.equalsIgnoreCase("CRAFT") || resobj.equalsIgnoreCase("LABOR"))
			{
                            craftId = idStr.substring(0, firstIndex);
                        }
			else if (resobj.equalsIgnoreCase("TOOLITEM") || resobj.equalsIgnoreCase("ASSET"))
			{
			    // A 4-part id carries the item and item set directly. With 3 parts they are read
			    // from the ASSET record for assetnum/siteid, using the system user so the lookup
			    // does not depend on the caller's site access. If no asset matches, toolitem and
			    // setid keep their earlier values.
			    if (underscoreCount == 4)
			    {
				toolitem = idStr.substring(0, firstIndex);
                                setid = idStr.substring(firstIndex+1);
			    }
			    else
			    {
				MboSetRemote assetSet = MXServer.getMXServer().getMboSet("ASSET", MXServer.getMXServer().getSystemUserInfo());
                                SqlFormat sqf = new SqlFormat("assetnum=:1 and siteid=:2");
                                sqf.setObject(1, "ASSET", "ASSETNUM", assetnum);
                                sqf.setObject(2, "ASSET", "SITEID", siteid);
                                assetSet.setWhere(sqf.format());
				assetSet.reset();
				if (!assetSet.isEmpty())
				{
				    MboRemote asset = assetSet.getMbo(0);
				    toolitem = asset.getString("itemnum");
				    setid = asset.getString("itemsetid");
				}				
			    }
			}
		    }			
                }
                else
                {
                    // no parsable resource id, take the reassigned craft/labor or tool/asset
                    if (reassignCraft != null && reassignCraft.trim().length() > 0)
                    {
                        craftId = reassignCraft;
                        if (reassignLabor != null && reassignLabor.trim().length() > 0)
                            laborCode = reassignLabor;
                    }
                    else if (reassignTool != null && reassignTool.trim().length() > 0)
                    {
                        toolitem = reassignTool;
                        if (reassignAsset != null && reassignAsset.trim().length() > 0)
                            assetnum = reassignAsset;
                    }
                }

                boolean laborCraftUpdate = true, 
                        toolitemassetUpdate = true;

                // check to do craft, laborcode update
                if ((laborCode == null || laborCode.trim().length()==0) && (craftId == null || craftId.trim().length()==0))
                    laborCraftUpdate = false;
                else
                    if (fromrequirement && (laborCode == null || laborCode.trim().length()==0))
                        return;
                        
                // check to do toolitem, asset update
                if ((assetnum == null || assetnum.trim().length()==0) && 
                    (toolitem == null || toolitem.trim().length()==0))
                    toolitemassetUpdate = false;
                else
                    if (fromrequirement && (assetnum == null || assetnum.trim().length()==0))
                        return;
                        
                if (!laborCraftUpdate && !toolitemassetUpdate)
                    return;
	        
	        // Crew sets are cached per thread by crew id, so several chart activities of one crew
	        // share one set and one save. The map is stored back into the thread-local map only
	        // when a new crew set is added.
	        if (activityMap == null)
	            activityMap = new HashMap<Long,MboSetRemote>();
	        crewset = activityMap.get(parentObjectId);
	        if (crewset == null)
	        {
                    //Get the crew that is the parent
		    crewset = MXServer.getMXServer().getMboSet("AMCREW", getUserInfo());
                    crewset.setQbe("AMCREWID", parentObjectId + "");
                    crewset.reset();
		    if (txn != null)
		    {
			// This moves the new set from its own transaction into the caller's, so its changes
			// commit together with the rest of the schedule save.
			crewset.getMXTransaction().remove(crewset);
			crewset.setMXTransaction(null);
			crewset.setMXTransaction(txn);
		    }
		    activityMap.put(parentObjectId,crewset);
		    dataManagerMap.put("CrewActivityDataManager-assignmentmap",activityMap);		  
                }

                MboRemote crew = crewset.getMbo(0);
                if (crew == null)
                    return;
                // The project record owns the crew set here so that later work on it is tied to
                // the schedule project.
                crewset.setOwner(getProjectMbo());	   
                amcrew = crew.getString("amcrew");

		// Labor takes precedence: when both labor and tool values are present, only AMCREWLABOR is
		// touched.
		if (laborCraftUpdate)
		{		    
                    assignset = crew.getMboSet("AMCREWLABOR");
		}
		else if (toolitemassetUpdate)
		{
                    assignset = crew.getMboSet("AMCREWTOOL");
		}            

                if (getSqlLogger().isInfoEnabled())
                    getSqlLogger().info("Crew Assignment save duration, assignment " + activity.getID() + " start date: " + activity.getStartTime() + " end date: " + activity.getEndTime() + " laborcode: " + laborCode + " craft: " + craftId);

                Date fromDateTime = (Date)activity.getProperty("AMCREW-SEGMENT0-S");
                Date toDateTime = (Date)activity.getProperty("AMCREW-SEGMENT0-E");
                String orgId = crew.getString("orgid");
                // if assignment was added then create labor or tool info in crew
                if (intFlag == 1)
                {
                    // A split assignment (one with a parent assignment) is never created fresh. It
                    // only replaces the original labor or asset, and only when the value actually
                    // changed.
                    if (splited)
		    {
                        if (laborCraftUpdate)
			{
			    String origLaborCode = (String)activity.getProperty("_ASSIGNMENTLABOR");
			    if (origLaborCode != null && !origLaborCode.equals("") && !origLaborCode.equals(laborCode))
				replaceAMCrewLabor(position, origLaborCode, laborCode, craftId, reassignSkill, reassignVendor , reassignContract, orgId, crew, fromDateTime, toDateTime, assignset);
			}
			else if (toolitemassetUpdate)
			{
			    String origAsset = (String)activity.getProperty("_ASSIGNMENTASSET");
			    if (origAsset != null && !origAsset.equals("") && !origAsset.equals(assetnum))
			        replaceAMCrewTool(amcrew, toolseq, origAsset, assetnum, siteid, toolitem, setid, crew, fromDateTime, toDateTime, assignset);
			}
		    }
                    else
		    {
			if (laborCraftUpdate)           
			    createAMCrewLabor(position, laborCode, craftId, reassignSkill, reassignVendor , reassignContract, orgId, crew, fromDateTime, toDateTime, assignset);
			else if (toolitemassetUpdate)
			    createAMCrewTool(amcrew, toolseq, assetnum, siteid, toolitem, setid, crew, fromDateTime, toDateTime, assignset);
		    }
                }
                // if the assignment was updated then modify labor or tool info in crew
                else if (intFlag == 2)
                {
                    if (splited) //This is a labor or tool that was added in the middle
		    {
                        if (laborCraftUpdate)
		        {
		            String origLaborCode = (String)activity.getProperty("_ASSIGNMENTLABOR");
			    if (origLaborCode != null && !origLaborCode.equals("") && !origLaborCode.equals(laborCode))
		                replaceAMCrewLabor(position, origLaborCode, laborCode, craftId, reassignSkill, reassignVendor , reassignContract, orgId, crew, fromDateTime, toDateTime, assignset);
		        }
		        else if (toolitemassetUpdate)
			{
			    String origAsset = (String)activity.getProperty("_ASSIGNMENTASSET");
			    if (origAsset != null && !origAsset.equals("") && !origAsset.equals(assetnum))
			        replaceAMCrewTool(amcrew, toolseq, origAsset, assetnum, siteid, toolitem, setid, crew, fromDateTime, toDateTime, assignset);
			}			    		    
                    }
		    else //this is a whole labor or tool where the person or tool was replaced by someone else
		    {
                        if (laborCraftUpdate)
				{
				    String origLaborCode = (String)activity.getProperty("_ASSIGNMENTLABOR");
				    if (origLaborCode != null && !origLaborCode.equals("") && !origLaborCode.equals(laborCode))
                                        replaceAMCrewLabor(position, origLaborCode, laborCode, craftId, reassignSkill, reassignVendor , reassignContract, orgId, crew, fromDateTime, toDateTime, assignset);
				}
				else if (toolitemassetUpdate)
				{
				    String origAsset = (String)activity.getProperty("_ASSIGNMENTASSET");
				    if (origAsset != null && !origAsset.equals("") && !origAsset.equals(assetnum))
			                replaceAMCrewTool(amcrew, toolseq, origAsset, assetnum, siteid, toolitem, setid, crew, fromDateTime, toDateTime, assignset);
				}
		    }
                }
                // if the assignment was deleted then remove labor or tool info
                else if (intFlag == 3)
                {
                    if (laborCraftUpdate)
                        removeAMCrewLabor(laborCode, craftId, reassignSkill, reassignVendor, reassignContract, orgId, crew, fromDateTime, toDateTime, assignset);
                    else if (toolitemassetUpdate)
                        removeAMCrewTool(amcrew, toolseq, assetnum, siteid, toolitem, setid, crew, fromDateTime, toDateTime, assignset);
                }
            }            
            // Save is reached only when no early return fired. Returns inside the try skip the
            // save but still restore the interactive flag in finally. crewset would be null here
            // only for an unhandled reference object name, which is impossible since that branch
            // encloses all paths that reach it.
            crewset.save();
        }
        catch (Throwable t)
        {
            // Failures do not propagate. They become a warning on the user's connection so the
            // rest of the schedule can still be applied. If the failure came before assignset was
            // set, assignset is null and this block itself throws.
            t.printStackTrace();
            // Flag 8 is set on the failing set before the warning is built.
            assignset.setFlag(8L, true);

            Object[] params = new Object[]
                {getProjectMbo().getString("NAME"), amcrew, position, craftId, laborCode};
            // The message parameters default to labor fields and are swapped for tool fields when
            // the set is the crew tool set. Indices 2-4 keep the same meaning in both message
            // keys.
            if (assignset.isBasedOn("AMCREWTOOL"))
            {
                params[2] = toolseq;
                params[3] = toolitem;
                params[4] = assetnum;
            }
            
            // With bidi enabled, each value is wrapped for its own attribute, so that directional
            // text shows correctly in the warning.
            if (BidiUtils.isBidiEnabled())
            {
                params[0] = BidiUtils.buildAndPush(
                    getProjectMbo().getThisMboSet().getMboSetInfo(), "NAME", (String)params[0], 
                getProjectMbo().getUserInfo().getLangCode());
                params[1] = BidiUtils.buildAndPush(
                    assignset.getMboSetInfo(), "amcrew", (String)params[1], 
                getProjectMbo().getUserInfo().getLangCode());
                if (assignset.isBasedOn("AMCREWLABOR"))
                {
                    params[2] = BidiUtils.buildAndPush(
                        assignset.getMboSetInfo(), "POSITION", (String)params[2], 
                    getProjectMbo().getUserInfo().getLangCode());
                    params[3] = BidiUtils.buildAndPush(
                        assignset.getMboSetInfo(), "CRAFT", (String)params[3], 
                    getProjectMbo().getUserInfo().getLangCode());
                    params[4] = BidiUtils.buildAndPush(
                        assignset.getMboSetInfo(), "LABORCODE", (String)params[4], 
                    getProjectMbo().getUserInfo().getLangCode());
                }
                else
                {
                    params[2] = BidiUtils.buildAndPush(
                        assignset.getMboSetInfo(), "TOOLSEQ", (String)params[2], 
                    getProjectMbo().getUserInfo().getLangCode());
                    params[3] = BidiUtils.buildAndPush(
                        assignset.getMboSetInfo(), "ITEMNUM", (String)params[3], 
                    getProjectMbo().getUserInfo().getLangCode());
                    params[4] = BidiUtils.buildAndPush(
                        assignset.getMboSetInfo(), "ASSETNUM", (String)params[4], 
                    getProjectMbo().getUserInfo().getLangCode());
                }
            }
            
            if (getSqlLogger().isErrorEnabled())
            {
                getSqlLogger().error(t);
            }
            MXException mxexcept = null;
            if (assignset.isBasedOn("AMCREWLABOR"))
                mxexcept = new SchedulerException("crewlaborassignmentskip", params, t);
            else
                mxexcept = new SchedulerException("crewtoolassignmentskip", params, t);
            MXServer.getMXServer().addWarning(mxexcept, getProjectMbo().getUserInfo().getConnectionKey());
        }
        finally
        {
            // Restores the caller's interactive mode on every path, including the early returns.
            // It was turned off at the start so the business-object rules run without interactive
            // prompts.
            getUserInfo().setInteractive(userInt);
        }
    }

    /**
     * This method creates labor details in crew
     *  when assignment has been created in the schedule
     */
    public void createAMCrewLabor(String position, String laborCode, String craft, String skillLevel, String vendor,
                String contractNum, String orgId, MboRemote amCrew, Date fromDateTime, Date toDateTime, MboSetRemote AssignSet) throws MXException, RemoteException
    {
            // The caller must pass the crew's AMCREWLABOR set; the cast fails for the tool set.
            AMCrewLaborSetRemote amCrewLabSet = (AMCrewLaborSetRemote)AssignSet;
            //get in the unrestricted
            MboRemote unrestrictedMbo = amCrew.getMboSet("AMCREWLABUNRESTRICTED").add(2L);
            unrestrictedMbo.setValue("position", position, 2L);
            unrestrictedMbo.setValue("craft", craft, 2L);
            unrestrictedMbo.setValue("skilllevel", skillLevel, 2L);
            unrestrictedMbo.setValue("laborcode", laborCode, 2L);
            unrestrictedMbo.setValue("vendor", vendor, 2L);
            unrestrictedMbo.setValue("contractnum", contractNum, 2L);
            unrestrictedMbo.setValue("effectivedate", fromDateTime, 2L);
            unrestrictedMbo.setValue("enddate", toDateTime, 2L);
            // The return date is set to the assignment end, same as the end date.
            unrestrictedMbo.setValue("returndate", toDateTime, 2L);
            amCrewLabSet.createAMCrewLabor(unrestrictedMbo, amCrew, false);
            // This save runs immediately for the labor set, apart from the later save of the crew
            // set.
            amCrewLabSet.save();
    }
}
