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
import java.util.Locale;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * The class handle tranferring the Data to ODM Input table from the database. 
 */
public class LoadWorkAssignmentInputData extends LoadODMAppInputData {
	/**
	 * Determines if all crafts of a labor resource are sent, not only the default craft 
	 */
	private  boolean enablemulticraft= true;

	/**
	 * The adapter name for identifying the adapter responsible for inserting the record. 
	 */
	static String adapter="Work Assignment";
	
	/**
	 * ArrayList is used to  uniquely add a ServiceAddressId.
	 */
	ArrayList<String> ServiceAddressList = null;
	
	/**
	 * The Array to hold projectInformation returned from getProjectInfo.
	 */
	String [] projectInfo = null;

	/**
	 * The function is to load Resource to BO_RESOURCE.
	 * @exception Exception Whenever occurs a error related to the query database, a exception will be throw. 
	 */
	private void loadResource()  throws Exception   {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0L;
		long endTimeSql =0L;
		long timeTaken=0L;
		MXLogger sqlLogger =getSqlLogger();
		int count=0;
		if(projectInfo==null) {
			projectInfo = this.getProjectInfo(); 	
		}

		//projectInfo holds orgid at 0, projectStartSA at 2 and projectEndSA at 3 
		String orgid=projectInfo[0];
		String projectStartSA=projectInfo[2];
		String projectEndSA=projectInfo[3];
		
		//Get the database specific query strings   
		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		String STRING_CONCATENATION_CHAR= "||";
		// Platform 2 joins strings with "+" instead of "||"; the operator is spliced into the
		// res.id match below, so it must fit the connected database.
		if (dbType==2) STRING_CONCATENATION_CHAR="+";
				
		try {
			//Platform 3 matches the resource id with locate_in_string, the others with like
			String query="";

			// The input parameters, when present, override the field default of true, so the
			// choice of query depends on them for every later call too.
			if (inputParamInfo!=null){
				enablemulticraft=inputParamInfo.getCSendMultiCraft();
			} 
			// The two query pairs are alike except for how res.id is matched against the labor
			// code. This branch uses locate_in_string instead of like.
			if (dbType==3){
				if (enablemulticraft) {
						query = "select distinct l.laborcode laborcode, pc.shiftnum ShiftName, lc.craft craft,lc.vendor vendor , lc.contractnum contractnum, ps.name as ProjectName,s.rank as lvl "
								+ ", l.startlocation startlocation, l.startlocsiteid startlocsiteid ,l.endlocation endlocation ,l.endlocsiteid endlocsiteid, lc.defaultcraft isdefault  "
								+ " from personcal pc, skdprojectshifts ps,  laborcraftrate lc, skdproject p, craftskill s, skdreservation sr,skdresource res, labor l  "
								+ " where  p.name = ps.name and ps.shiftnum = pc.shiftnum and l.orgid=p.orgid  and l.laborcode = lc.laborcode  and l.orgid=lc.orgid    "
								+ "and l.personid = pc.personid and pc.calnum = p.calnum and s.craft =  lc.craft  and s.orgid= lc.orgid "
								+" and (( s.skilllevel is null and lc.skilllevel is null) or(  s.skilllevel = lc.skilllevel)) "
								+ " and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid and locate_in_string(res.id , '' " 
								+ STRING_CONCATENATION_CHAR + "l.laborcode" + STRING_CONCATENATION_CHAR + "'_',1)>0  and p.skdprojectid = ?  order by lc.craft,s.rank ";	
				} else {
						query = "select distinct l.laborcode laborcode, pc.shiftnum ShiftName, lc.craft craft, lc.vendor vendor , lc.contractnum contractnum, ps.name as ProjectName,s.rank as lvl "
								+ ", l.startlocation startlocation, l.startlocsiteid startlocsiteid ,l.endlocation endlocation ,l.endlocsiteid endlocsiteid "
								+ " from personcal pc, skdprojectshifts ps,  laborcraftrate lc, skdproject p, craftskill s, skdreservation sr,skdresource res, labor l  "
								+ " where  p.name = ps.name and ps.shiftnum = pc.shiftnum and l.orgid=p.orgid  and l.laborcode = lc.laborcode  and l.orgid=lc.orgid and lc.defaultcraft = 1   "
								+ "and l.personid = pc.personid and pc.calnum = p.calnum and s.craft =  lc.craft  and s.orgid= lc.orgid "
								+" and (( s.skilllevel is null and lc.skilllevel is null) or(  s.skilllevel = lc.skilllevel)) "
								+ " and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid and locate_in_string(res.id , '' " 
								+ STRING_CONCATENATION_CHAR + "l.laborcode" + STRING_CONCATENATION_CHAR + "'_',1)>0  and p.skdprojectid = ?  order by lc.craft,s.rank ";	
				}
			}else if (enablemulticraft) {
					query = "select distinct l.laborcode laborcode, pc.shiftnum ShiftName, lc.craft craft,lc.vendor  vendor , lc.contractnum  contractnum, ps.name as ProjectName,s.rank as lvl "
							+ ", l.startlocation startlocation, l.startlocsiteid startlocsiteid ,l.endlocation endlocation ,l.endlocsiteid endlocsiteid , lc.defaultcraft isdefault "
							+ " from personcal pc, skdprojectshifts ps,  laborcraftrate lc, skdproject p, craftskill s, skdreservation sr,skdresource res, labor l  "
							+ " where  p.name = ps.name and ps.shiftnum = pc.shiftnum and l.orgid=p.orgid  and l.laborcode = lc.laborcode  and l.orgid=lc.orgid    "
							+ "and l.personid = pc.personid and pc.calnum = p.calnum and s.craft =  lc.craft  and s.orgid= lc.orgid "
							+" and (( s.skilllevel is null and lc.skilllevel is null) or(  s.skilllevel = lc.skilllevel)) "
							+ " and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid and res.id like '' " 
							+ STRING_CONCATENATION_CHAR + "l.laborcode" + STRING_CONCATENATION_CHAR +  "'_%'  and p.skdprojectid = ?  order by lc.craft,s.rank ";	
			}else {

					query = "select distinct l.laborcode laborcode, pc.shiftnum ShiftName, lc.craft craft, lc.vendor vendor , lc.contractnum  contractnum, ps.name as ProjectName,s.rank as lvl "
							+ ", l.startlocation startlocation, l.startlocsiteid startlocsiteid ,l.endlocation endlocation ,l.endlocsiteid endlocsiteid "
							+ " from personcal pc, skdprojectshifts ps,  laborcraftrate lc, skdproject p, craftskill s, skdreservation sr,skdresource res, labor l  "
							+ " where  p.name = ps.name and ps.shiftnum = pc.shiftnum and l.orgid=p.orgid  and l.laborcode = lc.laborcode  and l.orgid=lc.orgid and lc.defaultcraft = 1   "
							+ "and l.personid = pc.personid and pc.calnum = p.calnum and s.craft =  lc.craft  and s.orgid= lc.orgid "
							+" and (( s.skilllevel is null and lc.skilllevel is null) or(  s.skilllevel = lc.skilllevel)) "
							+ " and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid and res.id like '' " 
							+ STRING_CONCATENATION_CHAR + "l.laborcode" + STRING_CONCATENATION_CHAR +  "'_%'  and p.skdprojectid = ?  order by lc.craft,s.rank ";	
			}
			if (this.getSqlLogger().isInfoEnabled()) this.getSqlLogger().info(query);
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;	

			if (debug) {
				debugPrintln("/*");

				debugPrintln("tuple TBoResource {");
				debugPrintln("    string resourcetype;");
				debugPrintln("    string laborcode;");
				debugPrintln("    string shiftname;");
				debugPrintln("    string craft;");
				debugPrintln("    int lvl;");
				debugPrintln("    string serviceaddressidfrom;");
				debugPrintln("    string serviceaddressidto;");
				debugPrintln("    int default;");
				debugPrintln("};");
				debugPrintln("{TBoResource} boResource = ...;");
				debugPrintln("*/");
				debugPrintln("boResource = {");
			}
			while (rs.next()) {
				String laborcode= rs.getString("laborcode");
				String shiftName=rs.getString("shiftName");
				String craft=rs.getString("craft");
				String vendor=rs.getString("vendor");
				String contractnum= rs.getString("contractnum");
				// Vendor, then contract number, are added to the craft with "_". For example craft
				// "ELEC", vendor "V1" and contract "C9" give "ELEC_V1_C9". Empty or null parts are
				// skipped.
				if ((vendor!=null)&&(!vendor.equals(""))){
					craft=craft+"_"+vendor;
				}
				if ((contractnum!=null)&&(!contractnum.equals(""))){
					craft=craft+"_"+contractnum;
				}
				String resType="LABOR";
				String serviceAddressIdFrom= MXODMInputLoadUtil.checkNullString(projectStartSA);
				String serviceAddressIdTo=MXODMInputLoadUtil.checkNullString(projectEndSA);
				//check work zone for labor.
				this.getWorkZone("LABOR", laborcode, "", orgid,"");
				
				String startLocation=rs.getString("startlocation");
				String endLocation=rs.getString("endlocation");
				String startLocSite=rs.getString("startlocsiteid");
				String endLocSite=rs.getString("endlocsiteid");

				// When either project service address is empty, both addresses come from the
				// labor's own start and end locations, so a project that sets only one address
				// still ignores the one it has.
				if  ((projectStartSA.equals(""))||(projectEndSA.equals(""))){
					serviceAddressIdFrom=MXODMInputLoadUtil.checkNullString(this.getStartEndSA(startLocation,startLocSite));
					serviceAddressIdTo=MXODMInputLoadUtil.checkNullString(this.getStartEndSA(endLocation,endLocSite));
				}

				int lvl=rs.getInt("lvl");
				// The level is capped at 999, so any rank above 999 is sent as 999.
				if (lvl>=999){
					lvl=999;
				}
				int isdefault=1;
				// The isdefault column exists only in the multi-craft queries, so reading it in
				// any other case would fail.
				if (enablemulticraft){
					isdefault=rs.getInt("isdefault");
				}
				// Rows are written to the scenario table only when not using the cloud path.
				// Service addresses and the debug output are still gathered in both cases.
				if (!doCplexCloud){
					IloTable resourceDoTable = getScenarioRepositoryTable("app.BO_RESOURCE");
					IloRow row=resourceDoTable.makeNewRow();
					row.setValue("RESOURCETYPE", resType);
					row.setValue("LABORCODE",laborcode);
					row.setValue("SHIFTNAME",shiftName);
					row.setValue("CRAFT",craft);
					row.setValue("SERVICEADDRESSIDFROM",serviceAddressIdFrom);
					row.setValue("SERVICEADDRESSIDTO",serviceAddressIdTo);
					row.setIntValue("LVL",lvl);
					row.setIntValue("DEFAULTS",isdefault);
					resourceDoTable.addRow(row);
				}
				// The list keeps each non-empty service address once, in the order it was first
				// seen, across all rows.
				if ((serviceAddressIdFrom!=null)&&(!serviceAddressIdFrom.equals(""))&&(!ServiceAddressList.contains(serviceAddressIdFrom))){
					ServiceAddressList.add(serviceAddressIdFrom);
				}
				if ((serviceAddressIdTo!=null)&&(!serviceAddressIdTo.equals(""))&&(!ServiceAddressList.contains(serviceAddressIdTo))){
					ServiceAddressList.add(serviceAddressIdTo);
				}	
				if (debug) {
					debugPrint("<");
					debugPrint("\""+resType+"\",");
					debugPrint("\""+laborcode+"\",");
					debugPrint("\""+shiftName+"\",");
					debugPrint("\""+craft+"\",");
					debugPrint(lvl+",");
					debugPrint("\""+serviceAddressIdFrom+"\",");
					debugPrint("\""+serviceAddressIdTo+"\",");
					debugPrint(isdefault);
					debugPrint(">");
					debugPrintln();
				}	
				count++;
			}
			// The record count and timing are logged only after all rows are read. The timing
			// covers the query run and not the row loop.
			UserInfo userInfo= MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params =new Object[]{userInfo.getLoginUserName() ,ConnUtil.getSPID(connection),adapter,"Resource",projectId,count,timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,connection, String.valueOf(projectId),timeTaken, query);
			// Crew resources are loaded after the labor rows, and inside the try, so their debug
			// rows come before the closing brace of boResource.
			this.loadCrewResource();
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}
			
		} finally {
			// Close errors are ignored so that an exception from the body is the one the caller
			// sees.
			try { if (rs   != null) rs.close(); } catch (Exception e) {};
			try { if (stmt != null) stmt.close(); } catch (Exception e) {};
		}
	}
	
	/**
	 * The function is to load the existing Assignment to BO_EXISTINGASSIGNMENT  for the project.
	 * @exception Exception Whenever occurs a error related to the query database, a exception will be throw. 
	 */
	private void loadExistingAssignment()  throws Exception   {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0L;
		long endTimeSql =0L;
		long timeTaken=0L;
		MXLogger sqlLogger =getSqlLogger();
		int count=0;
		try {
			// The assignment id is read twice, as reqid and as assignmentid, so each existing
			// assignment is its own requirement.
			String query =  "select ag.assignmentid  as reqid, ag.assignmentid  as assignmentid,ag.laborcode as laborcode,p.name as ProjectName, ag.appointment as islocked,"
					+ "  ag.scheduledate as startdate, ag.finishdate as finishdate "
					+ "  from   skdactivity a,  skdproject p, skdreservation r, skdresource rs, assignment ag  " + " where a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid  "
					+ " and a.id=r.skdactivityid and r.skdprojectid=p.skdprojectid and r.skdresourceid=rs.id "
					+ " and rs.refobjname='LABOR' "
					+ " and ag.assignmentid=r.objectid and ( ag.status in (select value from synonymdomain where domainid='ASSTAT' and maxvalue='COMPLETE') "
					+"or (ag.appointment=1 and ag.status in (select value from synonymdomain where domainid='ASSTAT' and maxvalue !='WAITASGN')) ) "
					+ "and p.skdprojectid = ? ";
			
			if (this.getSqlLogger().isInfoEnabled()) this.getSqlLogger().info(query);
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			if (debug) {
				debugPrintln("/*");

				debugPrintln("tuple TBoExistingassignment {");
				debugPrintln("    string assignmentid;");
				debugPrintln("    string startdate;");
				debugPrintln("    string enddate;");
				debugPrintln("    string requirementid;");
				debugPrintln("    string laborcode;");
				debugPrintln("    string resourcetype;");
				debugPrintln("};");
				debugPrintln("{TBoExistingassignment} boExistingassignment = ...;");
				debugPrintln("*/");
				debugPrintln("boExistingassignment = {");
			}
			while (rs.next()) {
				String assignmentid=rs.getString("assignmentid");
				Date startDate=rs.getTimestamp("startdate");
				Date endDate=rs.getTimestamp("finishdate");
				String laborcode=rs.getString("laborcode");
				String reqid=rs.getString("reqid");
				String resourcetype="LABOR";
				
				if (!doCplexCloud){
					IloTable existassignmentDoTable = getScenarioRepositoryTable("app.BO_EXISTINGASSIGNMENT");
					IloRow row=existassignmentDoTable.makeNewRow();

					row.setValue("ASSIGNMENTID",assignmentid);
					row.setValue("LABORCODE",laborcode);
					row.setValue("STARTDATE",
							MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault()));
					row.setValue("ENDDATE",
							MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault()));
					row.setValue("REQUIREMENTID",reqid);
					row.setValue("RESOURCETYPE",resourcetype);
					existassignmentDoTable.addRow(row);
				}
				
				if (debug) {
					debugPrint("<");
					debugPrint("\""+assignmentid+"\",");
					debugPrint("\""+MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault() )+"\",");
					debugPrint("\""+MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault())+"\",");
					debugPrint("\""+reqid+"\",");
					debugPrint("\""+laborcode+"\",");
					debugPrint("\""+resourcetype+"\"");
					debugPrint(">");
					debugPrintln();
				}					
				count++;
			}
			UserInfo userInfo= MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params =new Object[]{userInfo.getLoginUserName() ,ConnUtil.getSPID(connection),adapter,"ExistAssignment",projectId,count,timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,connection, String.valueOf(projectId),timeTaken, query);
			//assignments of the project's labor on work orders outside this project.
			this.loadOtherExistingAssignment();
			this.loadExistingCrewAssignment();
			this.loadOtherExistingCrewAssignment();
			
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}
		} finally {
			try { if (rs   != null) rs.close(); } catch (Exception e) {};
			try { if (stmt != null) stmt.close(); } catch (Exception e) {};
		}
	}	
	

	
	/**
	 * The function is to load the open assignments of the project's labor on work orders outside the project to BO_EXISTINGASSIGNMENT  
	 * @exception Exception Whenever occurs a error related to the query database, a exception will be throw. 
	 */
	private void loadOtherExistingAssignment()  throws Exception   {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0L;
		long endTimeSql =0L;
		long timeTaken=0L;
		MXLogger sqlLogger =getSqlLogger();
		int count=0;
		try {
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			// The default "sysdate" is used for any platform other than 2 and 3. The chosen
			// expression is spliced into the SQL as text and is not bound.
			String dateStr= "sysdate";
			if (dbType == 2){
				dateStr = "getdate()";
			}
			else if (dbType == 3) {
				dateStr = "current timestamp";
			}
			// MS SqlServer GETDATE()
			String query =  "select ag.assignmentid as reqid, ag.assignmentid as assignmentid,ag.laborcode as laborcode,p.name as ProjectName, ag.appointment as islocked,"
					+ "  ag.scheduledate as startdate, ag.finishdate as finishdate "
					+ "  from  assignment ag,skdresource rs, labor l, skdproject p "
					+ " where rs.skdprojectid=p.skdprojectid   and  ag.laborcode = l.laborcode and l.laborid = rs.objectid  "
					+ " and rs.refobjname='LABOR' "
					+ " and ag.status in ( 'ASSIGNED' ,  'STARTED' )"
					+ " and ag.finishdate >  " + dateStr
					+ " and ag.wonum not in (select wonum from workorder a, skdactivity s  where s.skdprojectid =?  "
					+ " and s.objectid = a.workorderid and objectname='WORKORDER')" 
					+ " and p.skdprojectid = ? ";
			if (this.getSqlLogger().isInfoEnabled()) this.getSqlLogger().info(query);
			stmt = connection.prepareStatement(query);
			// The project id is bound twice, first in the subquery and then in the outer filter,
			// in the order the placeholders appear.
			stmt.setLong(1, projectId);
			stmt.setLong(2, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			// No debug header is printed here; these rows go into the boExistingassignment block
			// that the caller opens and closes.
			while (rs.next()) {
				String assignmentid=rs.getString("assignmentid");
				Date startDate=rs.getTimestamp("startdate");
				Date endDate=rs.getTimestamp("finishdate");
				String laborcode=rs.getString("laborcode");
				String reqid=rs.getString("reqid");
				String resourcetype="LABOR";
				if (!doCplexCloud){
					IloTable existassignmentDoTable = getScenarioRepositoryTable("app.BO_EXISTINGASSIGNMENT");
					IloRow row=existassignmentDoTable.makeNewRow();

					row.setValue("ASSIGNMENTID",assignmentid);
					row.setValue("LABORCODE",laborcode);
					row.setValue("STARTDATE",
							MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault()));
					row.setValue("ENDDATE",
							MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault()));
					row.setValue("REQUIREMENTID",reqid);
					row.setValue("RESOURCETYPE",resourcetype);
					existassignmentDoTable.addRow(row);				
				}
				if (debug) {
					debugPrint("<");
					debugPrint("\""+assignmentid+"\",");
					debugPrint("\""+MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault())+"\",");
					debugPrint("\""+MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault())+"\",");
					debugPrint("\""+reqid+"\",");
					debugPrint("\""+laborcode+"\",");
					debugPrint("\""+resourcetype+"\"");
					debugPrint(">");
					debugPrintln();
				}				
				count++;

			}
			UserInfo userInfo= MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params =new Object[]{userInfo.getLoginUserName() ,ConnUtil.getSPID(connection),adapter,"OtherExistingAssignment",projectId,count,timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,connection, String.valueOf(projectId),timeTaken, query);
		
		} finally {
			try { if (rs   != null) rs.close(); } catch (Exception e) {};
			try { if (stmt != null) stmt.close(); } catch (Exception e) {};
		}
	}	
	

}
