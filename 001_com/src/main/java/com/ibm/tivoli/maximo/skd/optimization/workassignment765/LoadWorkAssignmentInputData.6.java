package com.ibm.tivoli.maximo.skd.optimization.workassignment765;

import com.ibm.tivoli.maximo.optimization.util.MXODMInputLoadUtil;
import com.ibm.tivoli.maximo.optimization.util.MXODMModelDateConverter;
import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

public class LoadWorkAssignmentInputData extends LoadODMAppInputData
{
	static String adapter = "Work Assignment";

	HashMap<String,Date[]> woLocationWindowMap = new HashMap<String,Date[]>();
	
	ArrayList<String> ServiceAddressList = null;
	ArrayList<String> WOIDList = null;
	String FlyWOServiceAddressPrefix = "WO";
	
	/**
	 * Loads one BO_TASK row per scheduled work order activity of the current project, and fills
	 * the service address and work order id lists used for on-the-fly addresses.
	 */
	private void loadWOTask() throws Exception {
		
		PreparedStatement stmt = null;
        ResultSet rs = null;
        
        long startTimeSql = 0;
        long endTimeSql = 0;
        long timeTaken = 0;

        MXLogger sqlLogger = getSqlLogger();
        
        int count = 0;	
        
        try {
        	
        	//Task
        	String query = "select a.id as TaskName, a.duration*60*60 as DurationSec, wo.sneconstraint as EarliestStartDate, "
        			+ " wo.fnlconstraint as LatestEndDate, wo.interruptible as isInterruptible,  a.wopriority as Priority, a.parentid as ParentTaskName,"
        			+ " wo.assetnum as assetnum, wo.location as location,wo.wonum as wonum, wo.siteid as siteid, wo.intshift, wo.repairlocflag as repairlocflag,"
        			+ " wo.schedstart as schedstart, wo.schedfinish as schedfinish, wo.aos as aos, wo.ams as ams, wo.los as los, wo.lms as lms,"
        			+ " woa.saddresscode as sacode ,woa.latitudey as lat ,woa.longitudex as longit,wo.workorderid woid "
        			+ " from skdactivity a, skdproject p, woserviceaddress woa, workorder wo "
        			+ "  where p.skdprojectid=a.skdprojectid "
        			+ "  and wo.wonum=woa.wonum and wo.siteid=woa.siteid "
        			+ " and ( a.objectid = wo.workorderid and a.objectname='WORKORDER') "
        			+ " and p.skdprojectid = ? "
        			+ " order by a.id ";
        	
    	    if (getSqlLogger().isInfoEnabled())
    	    	getSqlLogger().info(query); 
        	stmt = connection.prepareStatement(query);
        	stmt.setLong(1,projectId);
        	startTimeSql = System.currentTimeMillis();
    		rs = stmt.executeQuery();
    		endTimeSql = System.currentTimeMillis();
    		timeTaken = endTimeSql - startTimeSql;
    		
        	while (rs.next()) {
        		String taskName = rs.getString("TaskName");
                int durationSec = rs.getInt("DurationSec");
                Date earliestStartDate = rs.getTimestamp("EarliestStartDate");
                Date latestEndDate = rs.getTimestamp("LatestEndDate");
                int isInterruptible = rs.getInt("isInterruptible");                
                String intShiftName = rs.getString("intshift");
                int priority = rs.getInt("Priority");
                String parentTaskName =  MXODMInputLoadUtil.checkNullString(rs.getString("ParentTaskName")); 
                String assetNum =  MXODMInputLoadUtil.checkNullString(rs.getString("assetnum"));
                String location =  MXODMInputLoadUtil.checkNullString(rs.getString("location"));
                String siteid = rs.getString("siteid");
                String wonum = rs.getString("wonum");
                Date schedstart = rs.getTimestamp("schedstart");
                Date schedfinish = rs.getTimestamp("schedfinish");
                int aosflag = rs.getInt("aos");
                int amsflag = rs.getInt("ams");
                int losflag = rs.getInt("los");
                int lmsflag = rs.getInt("lms");
                String addresscode =  MXODMInputLoadUtil.checkNullString(rs.getString("sacode"));
                float lat = rs.getFloat("lat");
                float longit = rs.getFloat("longit");
                long woid = rs.getLong("woid");
                
                // A non-empty service address code is collected once into ServiceAddressList,
                // which must already be set (it starts null here); duplicates within the project
                // are skipped by the contains check.
                if(addresscode !=null && !addresscode.equals("")){
                	if(!ServiceAddressList.contains(addresscode)){
                		ServiceAddressList.add(addresscode);
                	}
                }else if((addresscode ==null || addresscode.equalsIgnoreCase("")) && (lat!=0.0 && longit!=0.0)) {
                	// No service address code but coordinates are known: use an on-the-fly address keyed by the work order id
                	addresscode = ""+woid;
                	// WOIDList holds the bare work order id, e.g. woid 1234 adds "1234", while the
                	// task row gets the prefixed id "WO1234"; keep the two in step with
                	// FlyWOServiceAddressPrefix.
                	if(addresscode !=null && !addresscode.equals("") && !WOIDList.contains(addresscode)){
                		WOIDList.add(addresscode); 
                	}                	
                	addresscode = FlyWOServiceAddressPrefix + woid;
                }
                String zoneid = "";
                
                String loactionstart = "";
                String loactionend = "";
                // Location start and end stay empty strings unless the location window option
                // equals 1.
                if(inputParamInfo.getCLocationWindow()==1){
                   String wonumsiteid = wonum+"||"+siteid;
                   // The location window is cached per wonum and siteid, so several activities of
                   // the same work order query it only once; the key joins both with "||" so equal
                   // wonums at different sites stay apart.
                   Date[] locationwindow = woLocationWindowMap.get(wonumsiteid);
                   if(locationwindow ==null){
                	   // The looked-up window must have at least two entries: index 0 is the start
                	   // and index 1 the end.
                	   locationwindow = populateReplocStartAndFinish(wonum, siteid);
                	   woLocationWindowMap.put(wonumsiteid, locationwindow);
                   }
                    Date locStart = locationwindow[0];
                    Date locEnd = locationwindow[1];
                	loactionstart = MXODMModelDateConverter.convertDateToString(locStart, Locale.getDefault());
                	loactionend = MXODMModelDateConverter.convertDateToString(locEnd, Locale.getDefault());   	
                }
                
                // Rows go to the scenario repository only when not running on the cloud; the debug
                // output and the record count below still run either way.
                if(!doCplexCloud) {
                	
	                IloTable taskDOTable = getScenarioRepositoryTable("app.BO_TASK");
	                 
	                IloRow row = taskDOTable.makeNewRow();	                
	                row.setValue("TASKNAME", taskName);
	                row.setIntValue("DURATIONSEC", durationSec);
	                row.setValue("EARLIESTSTARTDATE", MXODMModelDateConverter.convertDateToString(earliestStartDate, Locale.getDefault()));
	                row.setValue("LATESTENDDATE", MXODMModelDateConverter.convertDateToString(latestEndDate, Locale.getDefault()));
	                row.setIntValue("ISINTERRUPTIBLE", isInterruptible);	                
	                row.setValue("INTSHIFTNAME", intShiftName);
	                row.setIntValue("PRIORITY",priority);
	                row.setValue("PARENTTASKNAME", parentTaskName);      
	                row.setValue("ASSETNAME", assetNum);
	                row.setIntValue("AMSFLAG", amsflag);
	                row.setIntValue("AOSFLAG", aosflag);
	                row.setIntValue("LMSFLAG", lmsflag);
	                row.setIntValue("LOSFLAG", losflag);
	                row.setValue("LOCATIONNAME", location);
	                row.setValue("SCHEDULEDSTARTDATE", MXODMModelDateConverter.convertDateToString(schedstart, Locale.getDefault()));
	                row.setValue("SCHEDULEDENDDATE", MXODMModelDateConverter.convertDateToString(schedfinish, Locale.getDefault()));
	                row.setValue("SERVICEADDRESSID", addresscode);	        
	                row.setValue("ZONEID", zoneid);
	                row.setValue("LOCATIONSTART", loactionstart);
	                row.setValue("LOCATIONEND", loactionend);	                
	                taskDOTable.addRow(row);
                }
                if (debug) {
                	// Task
                	debugPrint("<");
                	debugPrint("\"" + taskName + "\",");
                	debugPrint(durationSec + ",");
                	debugPrint("\"" + MXODMModelDateConverter.convertDateToString(earliestStartDate, Locale.getDefault()) + "\",");
                	debugPrint("\"" + MXODMModelDateConverter.convertDateToString(latestEndDate, Locale.getDefault()) + "\",");
                	debugPrint(isInterruptible + ",");
                	debugPrint("\"" + ((intShiftName == null)?"":intShiftName) + "\",");
                	debugPrint(priority + ",");
                	debugPrint("\"" + parentTaskName + "\",");
                	debugPrint("\"" + assetNum + "\",");
                	// The debug line prints the hard constraint settings from inputParamInfo, not
                	// the per-row AMS, AOS, LMS and LOS flags that go into the table row.
                	debugPrint(inputParamInfo.getHardConstraintAMS() + ",");
                	debugPrint(inputParamInfo.getHardConstraintAOS() + ",");
                	debugPrint("\"" + location + "\",");
                	debugPrint(inputParamInfo.getHardConstraintLMS()  + ",");
                	debugPrint(inputParamInfo.getHardConstraintLOS() + ",");
    	            debugPrint("\"" + MXODMModelDateConverter.convertDateToString(schedstart, Locale.getDefault()) + "\",");
    	            debugPrint("\"" + MXODMModelDateConverter.convertDateToString(schedfinish, Locale.getDefault()) + "\",");                	
                	debugPrint("\"" + addresscode + "\",");
                	debugPrint("\"" + zoneid + "\",");
                	debugPrint("\"" + loactionstart + "\",");
                	debugPrint("\"" + loactionend + "\"");                	
                	debugPrint(">");
                	debugPrintln();
                }

        		count++;
        	}
        	
        	UserInfo userInfo=MXServer.getMXServer().getSystemUserInfo();
        	
        	// The record count and query time are logged only at info level; the time covers
        	// executeQuery only, not the row loop.
        	if(sqlLogger.isInfoEnabled()){
        		Object [] params=new Object[]{userInfo.getLoginUserName(),ConnUtil.getSPID(connection),adapter,"Task",projectId,count,timeTaken};
        		SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
        	}
        	
        	String queryClone=query;
    	    SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, queryClone);
        	
        } finally {
        	// Each close is guarded on its own so a failure closing the result set still lets the
        	// statement close.
        	try {
        		if (rs != null)
        			rs.close();
        	} catch (Exception e) {
        		// Ignore
        	}
			
        	try {
        		if (stmt != null)
        			stmt.close();
        	} catch (Exception e) {
        		// Ignore
        	}
        }
		
	}
	

	/**
	 * Loads BO_REQUIREMENT rows for craft assignments, then the labor assigned, crew and crew
	 * assigned requirements, all inside the same debug block so they print as one set.
	 */
	private void loadRequirement() throws Exception {
		
		PreparedStatement stmt = null;
        ResultSet rs = null;
        
        long startTimeSql = 0;
        long endTimeSql = 0;
        long timeTaken = 0;

        MXLogger sqlLogger = getSqlLogger();
        
        int count = 0;
        
        try {        	
        	//boRequirement
        	StringBuffer queryBuffer = new StringBuffer();        	
        	
        	//for workassignment
        	queryBuffer.append(" select ag.assignmentid as reqid, 1  as Num,  ag.craft as Craft, ag.vendor as vendor , ag.contractnum as contractnum,");
        	queryBuffer.append(" a.id as TaskName, cs.rank as Lvl,ag.laborhrs*60*60 as reqdur  ");
        	queryBuffer.append(" from skdactivity a, craft c, skdproject p, skdreservation r, skdresource rs, craftskill cs, assignment ag  "); 
        	queryBuffer.append(" where ");
        	queryBuffer.append(" a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid and rs.objectid=c.craftid and rs.refobjname='CRAFT' and a.id=r.skdactivityid ");
        	queryBuffer.append(" and r.skdprojectid=p.skdprojectid  ");        	
        	queryBuffer.append(" and r.skdresourceid =rs.id  ");            
        	queryBuffer.append(" and ag.assignmentid=r.objectid ");
        	// Skill levels match when both are null or both equal, since a plain equals would
        	// never match two nulls in SQL.
        	queryBuffer.append(" and ag.craft = cs.craft and (( ag.skilllevel is null and cs.skilllevel is null) or(  ag.skilllevel = cs.skilllevel)) and ag.orgid = cs.orgid ");
        	queryBuffer.append("and p.skdprojectid = ? ");
        	queryBuffer.append(" order by a.id, ag.craft");       	
          	       	        	
        	String query = queryBuffer.toString();
        	
    	    if (getSqlLogger().isInfoEnabled())
    	    	getSqlLogger().info(queryBuffer.toString()); 
    		stmt = connection.prepareStatement(query);
    		stmt.setLong(1,projectId);
        	startTimeSql = System.currentTimeMillis();
    		rs = stmt.executeQuery();
    		endTimeSql = System.currentTimeMillis();
    		timeTaken = endTimeSql - startTimeSql;
    		        	
    		if (debug) {
    			debugPrintln("/*");
    	        debugPrintln("tuple TBoRequirement {");
    	        debugPrintln("      String requirementid;");	        
    	        debugPrintln("      string taskname;");        
    	        debugPrintln("      int num;");
    	        debugPrintln("      string resourcetype;");  
    	        debugPrintln("      string craft;");
    	        debugPrintln("      int lvl;");
    	        debugPrintln("      string laborcode;");    	        
    	        debugPrintln("      int requirementdurationsec;");                 
    	        debugPrintln("};");
    	        debugPrintln("{TBoRequirement} boRequirement = ...;");
    	        debugPrintln("*/");
    	        debugPrintln("boRequirement = {");
    		}
    		        	
                while (rs.next()) {
                	String reqid = rs.getString("reqid");
                	int num = rs.getInt("Num");
                	String craft = rs.getString("Craft");
                	String vendor = rs.getString("vendor");
                	String contractnum = rs.getString("contractnum");     	            
                	// Vendor and contract are appended to the craft name so the same craft under
                	// different vendors or contracts counts as a separate resource, e.g. "ELEC"
                	// with vendor "V1" and contract "C2" becomes "ELEC_V1_C2".
                	if(vendor!=null && !vendor.equals("")){
                		craft+="_"+vendor;
                	}
                	if(contractnum!=null && !contractnum.equals("")){
                		craft+="_"+contractnum;
                	} 
                	String taskName = rs.getString("TaskName");
                	String resType = "LABOR";
                	int level = rs.getInt("Lvl");
                	// Skill rank is capped at 999; a null rank reads as 0.
                	if(level>=999)
                		level=999;                	
                	int reqdur = rs.getInt("reqdur");
                	
                	// The labor code is left empty because these rows are by craft, not by a named
                	// labor.
                	String laborcode = "";
                	
                	if(!doCplexCloud) {
	                	IloTable requirementDOTable = getScenarioRepositoryTable("app.BO_REQUIREMENT");
	                	IloRow row = requirementDOTable.makeNewRow();	                	
	                	row.setValue("REQUIREMENTID", reqid);
	                    row.setIntValue("NUM", num);	                    
	                    row.setIntValue("LVL", level);	                    
	                    row.setValue("CRAFT", craft);
	                    row.setValue("TASKNAME", taskName);
	                    row.setValue("RESOURCETYPE", resType);	                    
	                    row.setIntValue("REQUIREMENTDURATIONSEC", reqdur);
	                    row.setValue("LABORCODE", laborcode);                 
	                    requirementDOTable.addRow(row);
                	}
                	if (debug) {
	                	debugPrint("<");
	                	debugPrint("\"" + reqid + "\",");
	                	debugPrint("\"" + taskName + "\",");
	                	debugPrint(num + ",");
	                	debugPrint("\"" + resType + "\",");
	                	debugPrint("\"" + craft + "\",");
	                	debugPrint(level + ",");	                	
	                	debugPrint("\"" + laborcode + "\",");	                	
	                	debugPrint(reqdur+"") ;
	                	debugPrint(">");
	                	debugPrintln();
                	}
                	
            		count++;
                }
                
                //Labor Assigned Requirements
                loadLaborAssignedRequirement();
                
                //Crew Requirement
                loadCrewRequirement();
              
                //Crew Assigned Requirement
                loadCrewAssignedRequirement();
                
            		
                if (debug) {
                	debugPrintln("};");
                	debugPrintln();
                	debugPrintln();
                }
                
                UserInfo userInfo=MXServer.getMXServer().getSystemUserInfo();
            	
            	if(sqlLogger.isInfoEnabled()){
            		Object [] params=new Object[]{userInfo.getLoginUserName(),ConnUtil.getSPID(connection),adapter,"Requirement",projectId,count,timeTaken};
            		SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
            	}
            	
            	String queryClone=queryBuffer.toString();
        	    SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, queryClone);
                
        } finally {
        	try {
        		if (rs != null)
        			rs.close();
        	} catch (Exception e) {
        		// Ignore
        	}
			
        	try {
        		if (stmt != null)
        			stmt.close();
        	} catch (Exception e) {
        		// Ignore
        	}
        }
        
	}	
	
	/**
	 * Loads precedence links between activities of the project into BO_DEPENDENCY; lead or lag
	 * hours are turned into seconds, e.g. 0.5 hours gives 1800.
	 */
	public void loadDependency() throws Exception {

		  PreparedStatement stmt = null;
	      ResultSet rs = null;
	      long startTimeSql = 0;
	      long endTimeSql = 0;
	      long timeTaken = 0;

	      MXLogger sqlLogger = getSqlLogger();
	      
	      int count = 0;
	      
	      try {     	 
	    	  //Precedence Relationship
	    	  //boDependency
	    	  String query="select c.type as Type, c.leadlaghours*60*60 as LagSec, c.fromactivityid as Task1Name, c.toactivityid as Task2Name from skdconstraint c where c.skdprojectid = ? ";
	    	  
		      if (getSqlLogger().isInfoEnabled())
			    	getSqlLogger().info(query); 
		      
	      	  stmt = connection.prepareStatement(query);	
	      	  stmt.setLong(1,projectId);
	      	  startTimeSql = System.currentTimeMillis();
	          rs = stmt.executeQuery();
	          endTimeSql = System.currentTimeMillis();
	          timeTaken = endTimeSql - startTimeSql;
	  		  

	  		  if (debug) {
	  			  debugPrintln("/*");
	  	          debugPrintln("tuple TBoDependency {");
	  	          debugPrintln("      string type;");
	  	          debugPrintln("      int lagsec;");
	  	          debugPrintln("      string task1Name;");
	  	          debugPrintln("      string task2Name;");
	  	          debugPrintln("};");
	  	          debugPrintln("{TBoDependency} boDependency = ...;");
	  	          debugPrintln("*/");
	  	          debugPrintln("boDependency = {");
	  		  }
	  		  
	              while (rs.next()) {
	                  String type = rs.getString("Type");
	                  int lagSeconds = rs.getInt("LagSec");
	                  String fromTaskName = rs.getString("Task1Name");
	                  String toTaskName = rs.getString("Task2Name");
	                  
	                  if(!doCplexCloud) {
	                  
		                  IloTable dependencyDOTable = getScenarioRepositoryTable("app.BO_DEPENDENCY");
		                                                        
		                  IloRow row = dependencyDOTable.makeNewRow();
		                  row.setValue("TYPE", type);
		                  // LAGSEC is set through setValue with an int, unlike the other int
		                  // columns, which use setIntValue.
		                  row.setValue("LAGSEC", lagSeconds);                  
		          	      row.setValue("TASK1NAME", fromTaskName);
		                  row.setValue("TASK2NAME", toTaskName);
		                
		                  dependencyDOTable.addRow(row);
	                  }
	                  if (debug) {
			            	debugPrint("<");
			            	debugPrint("\"" + type + "\",");
	                        debugPrint(lagSeconds + ",");
	                        debugPrint("\"" + fromTaskName + "\",");
	                        debugPrint("\"" + toTaskName + "\"");
	                        debugPrint(">");
	                        
	                        debugPrintln();	                        
	                  }
	          		
	          		count++;
	          	}
	        	
	  				
		        if (debug) {
	            	debugPrintln("};");
	            	debugPrintln();
	            	debugPrintln();
	            }
	        	
	  		  UserInfo userInfo=MXServer.getMXServer().getSystemUserInfo();
	      	
	      	  if(sqlLogger.isInfoEnabled()){
	      		Object [] params=new Object[]{userInfo.getLoginUserName(),ConnUtil.getSPID(connection),adapter,"Dependency",projectId,count,timeTaken};
	      		SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
	      	  }
	      	
	      	  String queryClone=query;
	    	  SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, queryClone);
	      
	      } finally {
	      	try {
	      		if (rs != null)
	      			rs.close();
	      	} catch (Exception e) {
	      		// Ignore
	      	}
				
	      	try {
	      		if (stmt != null)
	      			stmt.close();
	      	} catch (Exception e) {
	      		// Ignore
	      	}
	      }
	      
		}
}
