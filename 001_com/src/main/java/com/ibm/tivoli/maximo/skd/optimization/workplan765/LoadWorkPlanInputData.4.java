package com.ibm.tivoli.maximo.skd.optimization.workplan765;

import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * Loads work plan input data for one scheduling project (projectId) into the scenario table
 * app.SHIFTCAPDO and, when debug is set, into the debug output. Every query binds only the project
 * id; the filter texts from getAMCrewQuery, getToolItemQuery and getLabQuery are pasted in as SQL.
 */
public class LoadWorkPlanInputData extends LoadODMAppInputData{

	/**
	 * Writes one SHIFTCAPDO row per crew type and shift, where NUM is the number of matching
	 * active crews. For example, 4 crews of type ELEC in org EAGLENA on shift DAY give SKILLNAME
	 * "CR_ELEC_EAGLENA", SHIFTNAME "DAY", NUM 4 and LVL 1.
	 */
	private void loadShiftCapacityforCrew() throws Exception {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql = 0;
		long endTimeSql = 0;
		MXLogger sqlLogger = this.getSqlLogger();
		int count = 0;

		try{
			MXServer mxServer = MXServer.getMXServer();
			
			// The platform code decides the SQL dialect. Platform 2 uses "+" to join strings and
			// platform 3 uses locate_in_string in place of LIKE.
			int dbType = mxServer.getDBPlatform();
			
			//default to oracle
			String STRING_CONCATENATION_CHAR = "||";
			
			//for sqlserver string concatenation char is +
			if (dbType == 2)
			{
				STRING_CONCATENATION_CHAR = "+";
			}
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.setLength(0);

			String skdAMCrewQuery = getAMCrewQuery();

			boolean cIncludeExtLabor = inputParamInfo.getCIncludeExtLabor();
			String includeExtLaborStr = "";
			if (!cIncludeExtLabor){
				// Without the external labor option, crews with a vendor are left out of the
				// capacity.
				includeExtLaborStr = " and c.vendor is null ";
			}

			queryBuffer.append("select distinct c.shiftnum as shiftnum, t.amcrewtype as crewtype, p.orgid as OrgId, ");
			queryBuffer.append("p.name as projectname, count(*) as num ");
			queryBuffer.append("from  skdprojectshifts ps, amcrewt t, amcrew c,  skdproject p, skdresource sr  ");

			queryBuffer.append(" where ");
			queryBuffer.append(" p.name = ps.name and ps.shiftnum = c.shiftnum ");
			queryBuffer.append(includeExtLaborStr);
			queryBuffer.append(" and c.amcrewtype = t.amcrewtype and c.orgid = t.orgid ");
			// Only crews whose status maps to the ACTIVE internal value are counted, so synonym
			// statuses are included too.
			queryBuffer.append(" and c.status in (select value from synonymdomain where domainid='CREWSTATUS' and maxvalue='ACTIVE') ");
			queryBuffer.append(" and t.orgid = p.orgid and c.calnum = p.calnum ");
			// The project's resource ids carry the crew type after an "AMCREWT_" prefix. This join
			// keeps only crew types the project has resources for.
			if (dbType == 3)
			{
				queryBuffer.append(" and locate_in_string(sr.id, 'AMCREWT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.amcrewtype");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");	
			}else{	
				queryBuffer.append(" and sr.id like 'AMCREWT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.amcrewtype");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append(" '%' ");
			}	
			queryBuffer.append(" and sr.skdprojectid = p.skdprojectid ");
			// An empty filter means there is no crew restriction. Otherwise the filter text must
			// be a valid WHERE clause over the amcrew table.
			if (skdAMCrewQuery.length() > 0){
				queryBuffer.append(" and c.amcrew in ( select amcrew from amcrew where ");
				queryBuffer.append(skdAMCrewQuery);
				queryBuffer.append(") ");
			}
			queryBuffer.append(" and p.skdprojectid = ? ");
			// Grouping by shift, crew type, project and org makes count(*) the number of crews per
			// shift and type.
			queryBuffer.append(" group by c.shiftnum, t.amcrewtype, p.name, p.orgid ");

			stmt = connection.prepareStatement(queryBuffer.toString());	
			stmt.setLong(1, projectId);
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuffer);
			}

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = (endTimeSql - startTimeSql);

			while (rs.next()) {

				String shift = rs.getString("shiftnum");
				// The prefix and org suffix keep crew names apart from tool ("TL_") and craft
				// ("CF_") names in the same SKILLNAME column.
				String crewType = "CR_" + rs.getString("crewtype") + "_" + rs.getString("OrgId");
				double num = rs.getDouble("num");
				Integer rank = 1;

				String startdate = "";
				String enddate = "";

				// Rows go into the scenario repository only when the run is not sent to CPLEX
				// cloud. The debug text below is written either way.
				if (!doCplexCloud) {
					IloTable shiftCapDOTable = this.getScenarioRepositoryTable("app.SHIFTCAPDO");
					IloRow row =shiftCapDOTable.makeNewRow();
					row.setValue("SKILLNAME", crewType);
					row.setValue("SHIFTNAME", shift);
					row.setDoubleValue("NUM", num);
					row.setIntValue("LVL", rank);
					shiftCapDOTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("" + num + ",");
					debugPrint("" + rank + ",");
					debugPrint("\"" + crewType + "\",");
					debugPrint("\"" + shift + "\",");
					debugPrint("\"" + startdate + "\",");
					debugPrint("\"" + enddate + "\"");
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}

			} // while resultset 

			// The reader and statement are closed and nulled here, so the finally block only acts
			// when an exception happened earlier.
			rs.close();
			stmt.close();
			rs = null;
			stmt = null;
			UserInfo userInfo =  MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()){
				Object[] params = {userInfo.getLoginUserName(),ConnUtil.getSPID(connection),"Work Plan", "crew shift capacity",projectId,count,timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			try{
				if (rs!=null) rs.close();
			}catch (Exception iqe){  
			}
			try{
				if (stmt!=null) stmt.close();
			}catch (Exception iqe){  
			}
		} 

	} // loadShiftCapacityforCrew


	/**
	 * Tools have no shift of their own. Each tool count is therefore repeated on every shift of
	 * the project. For example, 2 tool items and 3 project shifts give 6 SHIFTCAPDO rows.
	 */
	private void loadShiftCapacityforTool() throws Exception {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql = 0;
		long endTimeSql = 0;
		int count = 0;

		MXLogger sqlLogger = this.getSqlLogger();
		UserInfo userInfo =  MXServer.getMXServer().getSystemUserInfo();


		try{
			MXServer mxServer = MXServer.getMXServer();

			int dbType = mxServer.getDBPlatform();

			//default to oracle
			String STRING_CONCATENATION_CHAR = "||";

			//for sqlserver string concatenation char is +
			if (dbType == 2)
			{
				STRING_CONCATENATION_CHAR = "+";
			}
			StringBuffer queryBuffer = new StringBuffer();
			
			PreparedStatement stmt1 = null;
			ResultSet rs1 = null;
			
			
			// The first query collects the project's shift numbers, which the tool rows are spread
			// over.
			queryBuffer.append("select distinct ps.shiftnum as ShiftNum ");			
			queryBuffer.append(" from  skdprojectshifts ps , skdproject p ");
			queryBuffer.append(" where ps.name = p.name and ps.orgid = p.orgid and p.skdprojectid = ? ");
			
			stmt1 = connection.prepareStatement(queryBuffer.toString());	
			stmt1.setLong(1, projectId);
			
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuffer);
			}
			startTimeSql = System.currentTimeMillis();
			rs1 = stmt1.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = (endTimeSql - startTimeSql);
			
			ArrayList<String> projectShifts = new ArrayList<String>();
			while(rs1.next()) {
				projectShifts.add(rs1.getString("ShiftNum"));
				
				count++;
			}
			
			if (sqlLogger.isInfoEnabled()){
				Object[] params = {userInfo.getLoginUserName(),ConnUtil.getSPID(connection),"Work Plan", "tool shiftnum",projectId,count,timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			
			// count is reset so the second log line reports the tool rows written, not the shifts
			// read.
			count = 0;

			String skdToolItemQuery = getToolItemQuery();
			queryBuffer.setLength(0);
			queryBuffer.append("select t.itemnum as ToolItem, p.orgid as OrgId, ");
			queryBuffer.append(" p.name as projectname, count(*) as num ");
			queryBuffer.append("from toolitem t, asset c,  skdproject p, skdresource sr  ");
			queryBuffer.append(" where ");
			queryBuffer.append(" c.itemnum = t.itemnum and c.itemsetid = t.itemsetid ");
			// Only assets whose status maps to OPERATING count toward a tool's capacity.
			queryBuffer.append(" and c.status  in (select value from synonymdomain where domainid='LOCASSETSTATUS' and maxvalue='OPERATING') ");
			queryBuffer.append(" and c.orgid = p.orgid");
			if (dbType == 3)
			{
				queryBuffer.append(" and locate_in_string(sr.id, 'TOOLITEM_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.itemnum");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");	
			}else{	
				queryBuffer.append(" and sr.id like 'TOOLITEM_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.itemnum");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append(" '%' ");
			}	
			queryBuffer.append(" and sr.skdprojectid = p.skdprojectid ");
			if (skdToolItemQuery.length() > 0){
				queryBuffer.append(" and t.itemnum in ( select itemnum from toolitem where ");
				queryBuffer.append(skdToolItemQuery);
				queryBuffer.append(") ");
			}
			queryBuffer.append(" and p.skdprojectid = ? ");
			// count(*) per item is the number of operating assets of that tool item in the
			// project's org.
			queryBuffer.append(" group by t.itemnum, p.name, p.orgid ");

			stmt = connection.prepareStatement(queryBuffer.toString());	
			stmt.setLong(1, projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = (endTimeSql - startTimeSql);

			while (rs.next()) {

				String toolType = "TL_" + rs.getString("ToolItem") + "_" + rs.getString("OrgId");
				double num = rs.getDouble("num");
				Integer rank = 1;

				String startdate = "";
				String enddate = "";
				
				// If the project has no shifts, no row is written for any tool.
				for (String shiftNum : projectShifts) {
					if (!doCplexCloud) {
						IloTable shiftCapDOTable = this.getScenarioRepositoryTable("app.SHIFTCAPDO");
						IloRow row =shiftCapDOTable.makeNewRow();
						row.setValue("SKILLNAME", toolType);
						row.setDoubleValue("NUM", num);
						row.setIntValue("LVL", rank);
						row.setValue("SHIFTNAME", shiftNum);	
						shiftCapDOTable.addRow(row);
					}
					if (debug) {
						debugPrint("<");
						debugPrint("" + num + ",");
						debugPrint("" + rank + ",");
						debugPrint("\"" + toolType + "\",");
						debugPrint("\"" + shiftNum + "\",");
						debugPrint("\"" + startdate + "\",");
						debugPrint("\"" + enddate + "\"");
						debugPrint(">");
						debugPrint(",");
						debugPrintln();
					}
					// count grows once per shift, so it equals the number of rows, not the number
					// of tool items.
					count++;
				}
			} // while resultset	

			rs1.close();
			stmt1.close();
			rs1 = null;
			stmt1 = null;
			
			if (sqlLogger.isInfoEnabled()){				
				Object[] params = {userInfo.getLoginUserName(),ConnUtil.getSPID(connection),"Work Plan", "tool shift capacity",projectId,count,timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			try{
				if (rs!=null) rs.close();
			}catch (Exception iqe){   
			}
			try{
				if (stmt!=null) stmt.close();
			}catch (Exception iqe){
			}        
		} 

	} // loadShiftCapacityforTool

	/**
	 * Reads each labor's default craft per shift on the project calendar, with the rank taken from
	 * craftskill. It writes no SHIFTCAPDO rows; the results reach only the debug output and the
	 * row count.
	 */
	private void loadShiftCapacityforCraftLabors() throws Exception {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql = 0;
		long endTimeSql = 0;
		int count = 0;
		MXLogger sqlLogger = this.getSqlLogger();

		try{
			MXServer mxServer = MXServer.getMXServer();

			int dbType = mxServer.getDBPlatform();

			//default to oracle
			String STRING_CONCATENATION_CHAR = "||";

			//for sqlserver string concatenation char is +
			if (dbType == 2)
			{
				STRING_CONCATENATION_CHAR = "+";
			}
			StringBuffer queryBuffer = new StringBuffer();

			String skdLabQuery = getLabQuery();
			boolean cIncludeExtLabor = inputParamInfo.getCIncludeExtLabor();
			String includeExtLaborStr = "";
			if (!cIncludeExtLabor){
				includeExtLaborStr = " and lc.vendor is null ";
			}
			queryBuffer.append("select distinct pc.shiftnum as shiftnum, ");
			queryBuffer.append("lc.craft as craft, l.laborcode as laborcode, s.rank as rank, p.orgid as OrgId, ");
			queryBuffer.append("p.name as projectname ");
			queryBuffer.append("from personcal pc, skdprojectshifts ps, labor l, laborcraftrate lc, ");
			queryBuffer.append(" skdproject p, craftskill s, skdresource sr  ");
			queryBuffer.append(" where ");
			queryBuffer.append(" p.name = ps.name and ps.shiftnum = pc.shiftnum ");
			// Only the default craft rate of each labor is used, so a labor appears under one
			// craft.
			queryBuffer.append(" and l.laborcode = lc.laborcode and lc.defaultcraft = 1 ");	
			queryBuffer.append(includeExtLaborStr);
			queryBuffer.append(" and l.personid = pc.personid ");	
			queryBuffer.append(" and l.status in (select value from synonymdomain where domainid='LABORSTATUS' and maxvalue='ACTIVE') ");
			queryBuffer.append(" and lc.orgid = p.orgid ");
			queryBuffer.append(" and pc.orgid = p.orgid and l.orgid = p.orgid ");
			queryBuffer.append(" and pc.calnum = p.calnum and s.craft =  lc.craft ");
			// The skill level must match, and a null skill level matches only a null skill level.
			// A plain equality would drop labor with no skill level.
			queryBuffer.append(" and (s.skilllevel = lc.skilllevel or (s.skilllevel is null and lc.skilllevel is null)) ");
			queryBuffer.append(" and s.orgid = p.orgid ");			
			if (dbType == 3)
			{
				// Craft resources in the project carry ids with a "CRAFT_" prefix before the craft
				// code.
				queryBuffer.append(" and locate_in_string(sr.id, 'CRAFT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("lc.craft");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");	
			}else{	
				queryBuffer.append(" and sr.id like 'CRAFT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("lc.craft");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append(" '%' ");
			}	
			queryBuffer.append(" and sr.skdprojectid = p.skdprojectid ");	
			if (skdLabQuery.length() > 0){
				queryBuffer.append(" and lc.laborcode in ( select laborcode from labor where  ");
				queryBuffer.append(skdLabQuery);
				queryBuffer.append(") ");
			}
			queryBuffer.append(" and p.skdprojectid = ? ");
			stmt = connection.prepareStatement(queryBuffer.toString());		
			stmt.setLong(1, projectId);
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuffer);
			}

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = (endTimeSql - startTimeSql);

			while (rs.next()) {

				String shift = rs.getString("shiftnum");
				String craft = "CF_" + rs.getString("craft") + "_" + rs.getString("OrgId");
				String laborcode = rs.getString("laborcode");
				Integer rank = rs.getInt("rank");

				if (!doCplexCloud) {
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\"" + shift + "\",");
					debugPrint("\"" + craft + "\",");
					debugPrint("" + rank);
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}

				count++;
			} // while resultset	

			rs.close();
			stmt.close();
			rs = null;
			stmt = null;
			UserInfo userInfo =  MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()){
				Object[] params = {userInfo.getLoginUserName(),ConnUtil.getSPID(connection),"Work Plan", "craft shift capacity",projectId,count,timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			try{
				if (rs!=null) rs.close();
			}catch (Exception iqe){   
			}
			try{
				if (stmt!=null) stmt.close();
			}catch (Exception iqe){ 
			}        
		} 

	} // loadShiftCapacityforCraftLabors


	//Crews by crewtypes
	private void loadShiftCapacityforCrewTypeCrews() throws Exception {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql = 0;
		long endTimeSql = 0;
		MXLogger sqlLogger = this.getSqlLogger();
		int count = 0;

		try{
			MXServer mxServer = MXServer.getMXServer();

			int dbType = mxServer.getDBPlatform();

			//default to oracle
			String STRING_CONCATENATION_CHAR = "||";

			//for sqlserver string concatenation char is +
			if (dbType == 2)
			{
				STRING_CONCATENATION_CHAR = "+";
			}

			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.setLength(0);

			String skdAMCrewQuery = getAMCrewQuery();

			boolean cIncludeExtLabor = inputParamInfo.getCIncludeExtLabor();
			String includeExtLaborStr = "";
			if (!cIncludeExtLabor){
				includeExtLaborStr = " and c.vendor is null ";
			}

			queryBuffer.append("select distinct c.shiftnum as shiftnum, c.amcrew as amcrew, t.amcrewtype as crewtype, p.orgid as OrgId, ");
			queryBuffer.append("p.name as projectname ");
			queryBuffer.append("from  skdprojectshifts ps, amcrewt t, amcrew c,  skdproject p, skdresource sr  ");

			queryBuffer.append(" where ");
			queryBuffer.append(" p.name = ps.name and ps.shiftnum = c.shiftnum ");
			queryBuffer.append(includeExtLaborStr);
			queryBuffer.append(" and c.amcrewtype = t.amcrewtype and c.orgid = t.orgid ");
			queryBuffer.append(" and c.status in (select value from synonymdomain where domainid='CREWSTATUS' and maxvalue='ACTIVE') ");
			queryBuffer.append(" and t.orgid = p.orgid and c.calnum = p.calnum ");


			if (dbType == 3)
			{
				queryBuffer.append(" and locate_in_string(sr.id, 'AMCREWT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.amcrewtype");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");	
			}else{	
				queryBuffer.append(" and sr.id like 'AMCREWT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.amcrewtype");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append(" '%' ");
			}	
			queryBuffer.append(" and sr.skdprojectid = p.skdprojectid ");

			if (skdAMCrewQuery.length() > 0){
				queryBuffer.append(" and c.amcrew in ( select amcrew from amcrew where ");
				queryBuffer.append(skdAMCrewQuery);
				queryBuffer.append(") ");
			}
			queryBuffer.append(" and p.skdprojectid = ? ");

			stmt = connection.prepareStatement(queryBuffer.toString());		
			stmt.setLong(1, projectId);
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuffer);
			}

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = (endTimeSql - startTimeSql);

			while (rs.next()) {

				String shift = rs.getString("shiftnum");
				String crewType = "CR_" + rs.getString("crewtype") + "_" + rs.getString("OrgId");
				String amcrew = rs.getString("amcrew");
				// Crews are given the fixed level 1, the same level the grouped crew capacity
				// uses.
				Integer rank = 1;	

				if (!doCplexCloud) {
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + amcrew + "\",");
					debugPrint("\"" + shift + "\",");
					debugPrint("\"" + crewType + "\",");
					debugPrint("" + rank);
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}

			} // while resultset	

			rs.close();
			stmt.close();
			rs = null;
			stmt = null;
			UserInfo userInfo =  MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()){
				Object[] params = {userInfo.getLoginUserName(),ConnUtil.getSPID(connection),"Work Plan", "crew shift capacity",projectId,count,timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			try{
				if (rs!=null) rs.close();
			}catch (Exception iqe){ 
			}
			try{
				if (stmt!=null) stmt.close();
			}catch (Exception iqe){
			}
		} 
	} // loadShiftCapacityforCrewTypeCrews
}
