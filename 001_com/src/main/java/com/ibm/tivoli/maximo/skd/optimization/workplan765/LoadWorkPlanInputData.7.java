package com.ibm.tivoli.maximo.skd.optimization.workplan765;

import com.ibm.tivoli.maximo.optimization.util.MXODMModelDateConverter;
import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Locale;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

public class LoadWorkPlanInputData extends LoadODMAppInputData
{
    Date workPeriodDate = null;

	/**
	 *  This procedure lets us load the "existing schedule" into the repository. 
	 */
	
	private void loadExistingScheduleCraft() throws Exception
	{
		// Get the existing work plan components that have been scheduled, grouping them by skill name. We take IN-PRG and COMPLETED tasks   
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql=0;  
		long endTimeSql=0;
	    MXLogger sqlLogger = getSqlLogger();

		int count = 0;
		
		try 
		{
			MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            // Platform 2 uses "+" for string concatenation; every other platform gets the standard
            // "||".
            String STRING_CONCATENATION_CHAR = "||";
            // platform 2 concatenates strings with "+"
            if( dbType == 2 ) {
            	STRING_CONCATENATION_CHAR = "+";
            }
   	      
            StringBuilder queryBuffer = new StringBuilder();
            queryBuffer.append("select distinct a.id as TaskName, a.starttime, a.endtime, c.craft as Craft, p.orgid as OrgId, "); 
            queryBuffer.append("\t\tcs.rank as Lvl, wo.intshift as ShiftName "); 
            queryBuffer.append("from    wplabor wp, skdactivity a, craft c, skdproject p, skdreservation r, skdresource rs, craftskill cs, workorder wo "); 
            queryBuffer.append("where   a.skdprojectid = p.skdprojectid and rs.skdprojectid = p.skdprojectid "); 
            queryBuffer.append("        and rs.objectid = c.craftid and a.id = r.skdactivityid and r.skdprojectid = p.skdprojectid "); 
            // The reservation and the resource are both tied to the craft by ID prefix; both
            // patterns must change together or rows silently vanish.
            queryBuffer.append("        and r.skdresourceid like 'CRAFT_'");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("c.craft");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("'_%' ");
            // The concatenation builds a LIKE pattern such as 'CRAFT_' + craft + '_%', so the
            // reservation must name this craft; in LIKE the underscores are also single-character
            // wildcards, not literal underscores.
            queryBuffer.append("        and wp.wplaboruid=r.objectid and wp.craft = cs.craft "); 
            // Plain equality never matches two NULLs, so a labor line with no skill level would
            // drop out without the explicit IS NULL pair.
            queryBuffer.append("        and (wp.skilllevel = cs.skilllevel or (wp.skilllevel is null and cs.skilllevel is null)) "); 
            queryBuffer.append("        and wp.orgid = cs.orgid "); 
            queryBuffer.append("        and wo.workorderid = a.objectid "); 
            queryBuffer.append("        and rs.id like 'CRAFT_'");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("c.craft");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("'_%' "); 
            // Only in-progress and completed activities count as existing schedule.
            queryBuffer.append("        and a.status in ('INPRG', 'COMP') ");
            // Bound to projectId, so only this project's activities are read.
            queryBuffer.append("        and p.skdprojectid = ? ");
			queryBuffer.append("order by a.id, c.craft "); 
			
   		  	stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong( 1, projectId);

   		  	if ( sqlLogger.isInfoEnabled() ) {
   		  		sqlLogger.info( queryBuffer );
   		  	}

   			startTimeSql = System.currentTimeMillis();

			rs = stmt.executeQuery();
			
			endTimeSql = System.currentTimeMillis();
			
			// Measures only executeQuery, not the row fetching that follows.
			long timeTaken = (endTimeSql - startTimeSql);
			
			while (rs.next()) 
			{
				// The skill key is "CF_" + craft + "_" + org, e.g. craft ELEC in org EAGLE gives
				// "CF_ELEC_EAGLE"; it has to match the key other loaders use for the same skill.
				String skillName = "CF_" + rs.getString("Craft") + "_" + rs.getString("OrgId");
				String taskName = rs.getString("TaskName");
				int level = rs.getInt("Lvl");
                String shiftName = rs.getString("ShiftName");
				Date startDate = rs.getTimestamp("starttime");
				Date endDate = rs.getTimestamp("endtime");
                // An absent shift is written as an empty string so the row never carries a null
                // shift name.
                if( shiftName == null ) {
                    shiftName = "";
                }
				
				// Only work starting strictly after workPeriodDate is loaded; a null start is
				// skipped, and a null workPeriodDate would throw here once any row has a start
				// time.
				if( (startDate != null) &&
				     startDate.after( workPeriodDate )) {
                    // When doCplexCloud is true nothing goes into the repository table, yet the
                    // debug dump and the count still run.
                    if( doCplexCloud == false ) {
                        IloTable existingScheduleDOTable = getScenarioRepositoryTable("app.EXISTINGSCHEDULEDO");
                        IloRow row = existingScheduleDOTable.makeNewRow();
                        row.setValue("TASKNAME", taskName);
                        row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString( startDate, Locale.getDefault() ));
                        row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString( endDate, Locale.getDefault() ));
                        row.setValue("SKILLNAME", skillName); 
                        row.setValue("SHIFTNAME", shiftName); 
                        row.setValue("LVL", level); 
                        existingScheduleDOTable.addRow(row);
                    } 

                    if( debug ) {
                        debugPrint( "<" );
                        debugPrint( "\"" + taskName + "\"," );
                        debugPrint( "\""+ MXODMModelDateConverter.convertDateToString( startDate, Locale.getDefault() ) + "\","); 
                        debugPrint( "\""+ MXODMModelDateConverter.convertDateToString( endDate, Locale.getDefault() ) + "\","); 
                        debugPrint( "\""+ skillName + "\",");
                        debugPrint( "\"" + shiftName + "\"," ); 
                        debugPrint( "" + level );
                        debugPrint( ">" );
                        debugPrint( "," );
                        debugPrintln();
                    }  
                }
                
				// count covers every fetched row, including the ones filtered out above, so the
				// logged record count can exceed the rows written.
				count++;
			}
		
			// Closed and nulled here so the finally block skips a second close on the normal path.
			rs.close();
			stmt.close();		
			rs=null;
			stmt=null;

            UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

   		  	if ( sqlLogger.isInfoEnabled() ) {
   		  	    Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID( connection ), "Work Plan", "craft existing schedule", projectId, count, timeTaken };
                SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
   		  	}

            SKDAppService.logDebugStatementForTime( sqlLogger, userInfo, connection, String.valueOf( projectId ), timeTaken, queryBuffer.toString());

		}
		finally
		{
			// Close errors are swallowed so they never mask an exception thrown from the try body.
			try
			{
				if( rs != null )
				{
					rs.close();
				}
			} catch( Exception e )
			{

			}
			try
			{
				if( stmt != null )
				{
					stmt.close();
				}
			} catch( Exception e )
			{

			}
		}
	}

	
	/**
	 *  This procedure lets us load the "existing schedule" into the repository. 
	 */
	
	private void loadExistingScheduleCrew() throws Exception
	{
		/******************************************************
		 * SEE IF WORK IS ALREADY SCHEDULED 				  *
		 * This will only look at records in work plan labor  * 
		 * Add it to the existing schedule.					  *
		 ******************************************************/
		PreparedStatement stmt = null;
		ResultSet rs = null;
	    long startTimeSql=0;  
		long endTimeSql=0;
	    MXLogger sqlLogger = getSqlLogger();

		int count = 0;
		try 
		{
			/******************************************************
			 * GET THE EXISTING SCHEDULED WORK 					  *
			 * SKDRESOURCE and SKDACTIVITY 						  *
			 * The ID gives us the TASK name, and the OBJECTID    * 
			 * is the CREWTYPE we have by the WPLABORUID pulled   *
			 * from the id.                                       *
			 ******************************************************/
			MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            String STRING_CONCATENATION_CHAR = "||";
            // platform 2 concatenates strings with "+"
            if( dbType == 2 ) {
            	STRING_CONCATENATION_CHAR = "+";
            }

			StringBuilder queryBuffer = new StringBuilder();
            queryBuffer.append("select \tdistinct a.id as TaskName, a.starttime, a.endtime, "); 
            queryBuffer.append("\t\tc.amcrewtype as CrewType, p.orgid as OrgId, wo.intshift as ShiftName "); 
            queryBuffer.append(" from   wplabor wp, skdactivity a, amcrewt c, skdproject p, skdreservation r, skdresource rs, workorder wo "); 
            queryBuffer.append(" where  a.skdprojectid = p.skdprojectid and rs.skdprojectid = p.skdprojectid and rs.objectid = c.amcrewtid "); 
            queryBuffer.append(" \t\tand a.id=r.skdactivityid  and r.skdprojectid=p.skdprojectid "); 
            // Same prefix rule as for crafts, with 'AMCREWT_' and the crew type; the resource
            // pattern below must stay in step.
            queryBuffer.append(" \t\tand r.skdresourceid like 'AMCREWT_'");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("c.amcrewtype");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("'_%' ");
            // Unlike the craft query, the org match is made against the project's org, not a skill
            // table.
            queryBuffer.append(" \t\tand wp.wplaboruid=r.objectid  and wp.amcrewtype = c.amcrewtype  and wp.orgid = p.orgid "); 
            queryBuffer.append(" \t\tand wo.workorderid = a.objectid "); 
            queryBuffer.append(" \t\tand rs.id like 'AMCREWT_'");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("c.amcrewtype");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("'_%' "); 
            queryBuffer.append(" \t\tand p.skdprojectid = ? "); 
            queryBuffer.append("        and a.status in ('INPRG', 'COMP') ");
            queryBuffer.append(" order by a.id, c.amcrewtype"); 
			
   		  	stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong( 1, projectId);

   		  	if ( sqlLogger.isInfoEnabled() ) {
   		  		sqlLogger.info( queryBuffer );
   		  	}

   			startTimeSql = System.currentTimeMillis();

			rs = stmt.executeQuery();
			
			endTimeSql = System.currentTimeMillis();
			
			long timeTaken = (endTimeSql - startTimeSql);
			
			while (rs.next()) 
			{
				// Crew keys use the "CR_" prefix, e.g. crew type LINE in org EAGLE gives
				// "CR_LINE_EAGLE".
				String skillName = "CR_" + rs.getString("CrewType") + "_" + rs.getString("OrgId");
				String taskName = rs.getString("TaskName");
				int level = 1;
                String shiftName = rs.getString("ShiftName");
				Date startDate = rs.getTimestamp("starttime");
				Date endDate = rs.getTimestamp("endtime");
                if( shiftName == null ) {
                    shiftName = "";
                }
				
				// Same rule as for crafts: only work starting after workPeriodDate, and rows with
				// no start are skipped.
				if( (startDate != null) && startDate.after( workPeriodDate ) ) {
                    if( doCplexCloud == false ) {
                        IloTable existingScheduleDOTable = getScenarioRepositoryTable("app.EXISTINGSCHEDULEDO");
                        IloRow row = existingScheduleDOTable.makeNewRow();
                        row.setValue("TASKNAME", taskName);
                        row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString( startDate, Locale.getDefault() ));
                        row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString( endDate, Locale.getDefault() ));
                        row.setValue("SKILLNAME", skillName); 
                        row.setValue("SHIFTNAME", shiftName); 
                        row.setValue("LVL", level); 
                        existingScheduleDOTable.addRow(row);
                    }

                    if( debug ) {
                        debugPrint( "<" );
                        debugPrint( "\"" + taskName + "\"," );
                        debugPrint( "\""+ MXODMModelDateConverter.convertDateToString( startDate, Locale.getDefault() ) + "\","); 
                        debugPrint( "\""+ MXODMModelDateConverter.convertDateToString( endDate, Locale.getDefault() ) + "\","); 
                        debugPrint( "\""+ skillName + "\",");
                        debugPrint( "\"" + shiftName + "\"," ); 
                        debugPrint( "" + level );
                        debugPrint( ">" );
                        debugPrint( "," );
                        debugPrintln();
                    }  
                }
	
				// Counts every row returned, filtered or not.
				count++;
			}
		
			rs.close();
			stmt.close();		
			rs=null;
			stmt=null;

            UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

   		  	if ( sqlLogger.isInfoEnabled() ) {
   		  	    Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID( connection ), "Work Plan", "crew existing schedule", projectId, count, timeTaken };
                SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
   		  	}

            SKDAppService.logDebugStatementForTime( sqlLogger, userInfo, connection, String.valueOf( projectId ), timeTaken, queryBuffer.toString());

		}
		finally
		{
			try
			{
				if( rs != null )
				{
					rs.close();
				}
			} catch( Exception e )
			{

			}
			try
			{
				if( stmt != null )
				{
					stmt.close();
				}
			} catch( Exception e )
			{

			}
		}
	}
	

	/**
	 *  This procedure lets us load the "existing schedule" into the repository. 
	 */

	private void loadExistingScheduleTool() throws Exception
	{
		/******************************************************
		 * SEE IF WORK IS ALREADY SCHEDULED 				  *
		 * This will only look at records in work plan tools  *
		 * Add it to the existing schedule.					  *
		 ******************************************************/
		PreparedStatement stmt = null;
		ResultSet rs = null;
	    long startTimeSql=0;  
		long endTimeSql=0;
	    MXLogger sqlLogger = getSqlLogger();

		int count = 0;
		
		try 
		{
			/******************************************************
			 * GET THE EXISTING SCHEDULED WORK 					  *
			 * SKDRESOURCE and SKDACTIVITY 						  *
			 * The ID gives us the TASK name, and the OBJECTID    * 
			 * is the ITEMID we have by the WPITEMID pulled       *
			 * from the id.                                       *
			 ******************************************************/
			MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            String STRING_CONCATENATION_CHAR = "||";
            // platform 2 concatenates strings with "+"
            if( dbType == 2 ) {
            	STRING_CONCATENATION_CHAR = "+";
            }

			StringBuilder queryBuffer = new StringBuilder();
            queryBuffer.append("select \tdistinct ");
            queryBuffer.append("\t\ta.id as TaskName, ");
            queryBuffer.append("\t\ta.starttime, a.endtime, ");
            queryBuffer.append("\t\tc.itemnum as ToolItem, ");
            queryBuffer.append("\t\tp.orgid as OrgId, ");
            queryBuffer.append("\t\two.intshift as ShiftName ");
            queryBuffer.append("from \twptool wp, skdactivity a, toolitem c, skdproject p, skdreservation r, skdresource rs, workorder wo ");
            queryBuffer.append("where   a.skdprojectid = p.skdprojectid and rs.skdprojectid = p.skdprojectid and rs.objectid = c.itemid and a.id = r.skdactivityid ");
            queryBuffer.append("        and r.skdprojectid = p.skdprojectid ");
            // Reservation and resource IDs must both start with 'TOOLITEM_' plus the item number;
            // '_' still acts as a wildcard.
            queryBuffer.append("        and r.skdresourceid like 'TOOLITEM_'");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("c.itemnum");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("'_%' ");
            // Tools join through the work plan item ID rather than a labor ID, and no org
            // condition ties wptool to the project.
            queryBuffer.append("        and wp.wpitemid = r.objectid ");
            queryBuffer.append("        and rs.id like 'TOOLITEM_'");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("c.itemnum");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("'_%' ");
            queryBuffer.append("        and wo.workorderid = a.objectid ");
            queryBuffer.append("        and a.status in ('INPRG', 'COMP') ");
            queryBuffer.append("        and p.skdprojectid = ? ");

			queryBuffer.append("order by a.id, c.itemnum");
			
   		  	stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong( 1, projectId);

   		  	if ( sqlLogger.isInfoEnabled() ) {
   		  		sqlLogger.info( queryBuffer );
   		  	}

   			startTimeSql = System.currentTimeMillis();

			rs = stmt.executeQuery();
			
			endTimeSql = System.currentTimeMillis();
			
			long timeTaken = (endTimeSql - startTimeSql);
			
			while (rs.next()) 
			{
				// Tool keys use the "TL_" prefix, e.g. item T100 in org EAGLE gives
				// "TL_T100_EAGLE".
				String skillName = "TL_" + rs.getString("ToolItem") + "_" + rs.getString("OrgId");
				String taskName = rs.getString("TaskName");
				int level = 1;
                String shiftName = rs.getString("ShiftName");
				Date startDate = rs.getTimestamp("starttime");
				Date endDate = rs.getTimestamp("endtime");
                if( shiftName == null ) {
                    shiftName = "";
                }
				
				// Only tool use starting after workPeriodDate is kept.
				if( (startDate != null) && startDate.after( workPeriodDate )) {
                    if (doCplexCloud == false) {

                        IloTable existingScheduleDOTable = getScenarioRepositoryTable("app.EXISTINGSCHEDULEDO");
                        IloRow row = existingScheduleDOTable.makeNewRow();
                        row.setValue("TASKNAME", taskName);
                        row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startDate, Locale.getDefault()));
                        row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endDate, Locale.getDefault()));
                        row.setValue("SKILLNAME", skillName);
                        row.setValue("SHIFTNAME", shiftName);
                        row.setValue("LVL", level);
                        existingScheduleDOTable.addRow(row);
                    }

                    if( debug ) {
                        debugPrint( "<" );
                        debugPrint( "\"" + taskName + "\"," );
                        debugPrint( "\""+ MXODMModelDateConverter.convertDateToString( startDate, Locale.getDefault() ) + "\","); 
                        debugPrint( "\""+ MXODMModelDateConverter.convertDateToString( endDate, Locale.getDefault() ) + "\","); 
                        debugPrint( "\""+ skillName + "\",");
                        debugPrint( "\"" + shiftName + "\"," ); 
                        debugPrint( "" + level );
                        debugPrint( ">" );
                        debugPrint( "," );
                        debugPrintln();
                    }  
                }
	
				// Counts every row returned, including those skipped above.
				count++;
			}
		
			rs.close();
			stmt.close();		
			rs=null;
			stmt=null;

            UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

   		  	if ( sqlLogger.isInfoEnabled() ) {
   		  	    Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID( connection ), "Work Plan", "tool existing schedule", projectId, count, timeTaken };
                SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
   		  	}

            SKDAppService.logDebugStatementForTime( sqlLogger, userInfo, connection, String.valueOf( projectId ), timeTaken, queryBuffer.toString());

		}
		finally
		{
			try
			{
				if( rs != null )
				{
					rs.close();
				}
			} catch( Exception e )
			{

			}
			try
			{
				if( stmt != null )
				{
					stmt.close();
				}
			} catch( Exception e )
			{

			}
		}
	}

}
