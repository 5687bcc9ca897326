package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * Builds the SQL that syncs a project's crew labor rows into skdactivity, plus date and org filter
 * fragments for crew queries. With assigndays 7 and showolddays 0, the window is today to today +
 * 7.
 */
public class CrewActivityDataManager extends AbstractActivityDataManager {

    int assigndays = 7;
    int showolddays = 0;

    //Amcrew Labor Queries
    
    // dbType 2 is SQL Server, 3 is DB2; anything else uses the Oracle syntax
    public String getAmcrewLaborRestrictQuery(int dbType) throws SchedulerException {	  
	    	  String dateQuery="";
	      	  String startdateStr = "sp.startassigndate";
	      	  // The fragment is appended right after another condition, so it starts with " and ".
	      	  // It expects the outer query to alias amcrewlabor as a and skdproject as sp. With
	      	  // assigndays 7, Oracle and SQL Server get "sp.startassigndate  + 7" (day
	      	  // arithmetic).
	      	  String enddateStr = "sp.startassigndate  + " + assigndays;
	      	  if (dbType == 2) {
	      		  enddateStr = "sp.startassigndate  + " + assigndays;
	      	  } else if (dbType == 3) {
	      		  // DB2 needs an explicit unit on date arithmetic, giving "sp.startassigndate  + 7
	      		  // days".
	      		  enddateStr = "sp.startassigndate  + " + assigndays + " days";
	      	  }
	      	  	// This is an overlap test. A labor row is kept when it starts on or before the
	      	  	// window end and has no end date or ends on or after the window start.
	      	  	dateQuery = " and ( a.effectivedate <=" + enddateStr + " and (a.enddate is null or a.enddate >= " + startdateStr + ")) ";

	          return dateQuery;
    }

    
    
    /**
     * Builds a "not exists" fragment that drops an outer row aliased a when a matching amcrewtool
     * row exists. The match is on the same crew, tool sequence, item and item set, effective on or
     * before dateStrs[1] and open or ending on or after dateStrs[2].
     */
    public String getAmcrewAssetExcludeQuery(int dbType) throws SchedulerException {	  
  	  String excludeQuery="";
  	  String[] dateStrs = getDateDBSqlString(dbType);
      String startdateStr = dateStrs[1];
      String enddateStr = dateStrs[2];
      
  	  	String amcrewAssetDateRestrictQuery = " and ( al.effectivedate <=" + startdateStr + " and (al.enddate is null or al.enddate >= " + enddateStr + ")) ";

  	  	excludeQuery = " and not exists ( select al.rowstamp from amcrewtool al where al.amcrew=a.amcrew and al.toolseq=a.toolseq and  al.itemnum = a.itemnum and al.itemsetid = a.itemsetid " +  amcrewAssetDateRestrictQuery + ")";

        return excludeQuery;
  }

    
  /**
   * Same overlap test as the labor fragment, but measured from the current database time instead
   * of the project start date.
   */
  public String getAmcrewAssetRestrictQuery(int dbType) throws SchedulerException {	  
	  String dateQuery="";
	  String[] dateStrs = getDateDBSqlString(dbType);
      String startdateStr = dateStrs[1];
      String enddateStr = dateStrs[2];
      
  	  dateQuery = " and ( a.effectivedate <=" + enddateStr + " and (a.enddate is null or a.enddate >= " + startdateStr + ")) ";

        return dateQuery;
  }

  
  
  /**
   * Syncs the crew labor activities of the current project, in order: optional delete of stale
   * rows, refresh of changed rows, insert of missing rows, then clamping end and start times. Each
   * step commits on its own, so a failure rolls back only the step in progress. Any failure is
   * wrapped in SchedulerException "failedtopopulateactivities".
   */
  public void populateCrewLabActivities(HashMap<String,ArrayList<String>> queryMap) throws SchedulerException {

        UserInfo userInfo = this.getUserInfo();
        Statement stmt = null;
        DBManager dbManager = null;
        Connection connection = null;
        MXLogger sqlLogger = this.getSqlLogger();

        Statement stmt5 = null;
        Statement stmt6 = null;
        Statement stmt7 = null;
        Statement stmt8 = null;
        Statement stmt9 = null;

        try {
            
            // The project id is a number, so it is appended to the SQL directly without quoting.
            String projectId = new Long(this.getProjectMbo().getUniqueIDValue()).toString();
            boolean preserveSkdData = this.getProjectMbo().getBoolean("preserveskddata");

            MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            mxServer.getMaximoDD();

            dbManager = mxServer.getDBManager();
            connection = dbManager.getConnection(userInfo.getConnectionKey());

            // Duration in hours for the whole assignment window: 7 * 24 = "168".
            String duration = new Long(assigndays * 24).toString();

            // Oracle and DB2 concatenate with ||; SQL Server (dbType 2) uses +.
            String STRING_CONCATENATION_CHAR = "||";
            if (dbType == 2)
                STRING_CONCATENATION_CHAR = "+";

            long startTime = 0, timeTaken = 0, endTime = 0;
            StringBuilder queryBufDeleteAssignment = new StringBuilder();

            int noOfRecordsCreated = 0;

            // When preserveskddata is set, stale rows are kept and only the refresh below touches
            // them.
            if (!preserveSkdData) // delete crew labor activities whose crew activity is gone or whose crew labor row has changed
            {

                queryBufDeleteAssignment.append("delete from skdactivity where skdprojectid= ");
                queryBufDeleteAssignment.append(projectId);
                queryBufDeleteAssignment.append(" and objectname = '");			 
                queryBufDeleteAssignment.append("AMCREWLABOR");			        
                // A labor activity is removed when its parent is no longer an AMCREW activity of
                // this project, or when its stored rowstamp differs from the current amcrewlabor
                // rowstamp. Rows removed this way are recreated by the insert below with fresh
                // values.
                queryBufDeleteAssignment.append("' and ((parentid not in (select id from skdactivity where skdprojectid= ");
                queryBufDeleteAssignment.append(projectId);
                queryBufDeleteAssignment.append(" and objectname = '");			 
                queryBufDeleteAssignment.append("AMCREW");			        
                queryBufDeleteAssignment.append("')) or ( objrowstamp not in (select rowstamp from amcrewlabor where amcrewlaborid = objectid))) ");

                stmt7 = connection.createStatement();
                if (sqlLogger.isInfoEnabled()) {
                    sqlLogger.info(queryBufDeleteAssignment.toString());
                }
                startTime = System.currentTimeMillis();
                noOfRecordsCreated = stmt7.executeUpdate(queryBufDeleteAssignment.toString());			    
                endTime = System.currentTimeMillis();
                timeTaken = (endTime - startTime);
                if (sqlLogger.isInfoEnabled()) {
                    Object[] params = {			        	     
                            userInfo.getLoginUserName(),
                            ConnUtil.getSPID(connection),
                            projectId,
                            timeTaken,
                            noOfRecordsCreated        
                    };

                    SKDAppService.logDebugStatementForInfo(sqlLogger,"actdelete",params);		        					    
                }

                SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDeleteAssignment.toString());
                stmt7.close();
                stmt7 = null;
                connection.commit();
            }

            // Refresh the crew labor activities whose rowstamp no longer matches amcrewlabor:
            // copy the latest rowstamp, the effective date to starttime and the enddate to endtime
            StringBuilder queryBufUpdate = new StringBuilder();
            
            // SQL Server has no row-value SET (a, b) = (select ...), so it uses UPDATE ... FROM
            // with a join. Only this branch also resets duration.
            if (dbType == 2) {

                queryBufUpdate.append("update skdactivity set objrowstamp = ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append(".rowstamp, ");

                queryBufUpdate.append("starttime = ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append(".effectivedate ,endtime= ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append(".enddate,duration=");
                queryBufUpdate.append(duration);                        


                queryBufUpdate.append(" from ");
                queryBufUpdate.append("amcrewlabor");
                queryBufUpdate.append(" inner join skdactivity on ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append("id = skdactivity.objectid ");

                queryBufUpdate.append("where skdprojectid = ");
                queryBufUpdate.append(projectId);
                queryBufUpdate.append(" and refobjname = '");
                queryBufUpdate.append("AMCREWLABOR");			        
                queryBufUpdate.append("'");
                queryBufUpdate.append("  and skdactivity.objrowstamp not in (select rowstamp from ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append(" where ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append("id =skdactivity.objectid) ");



            } else {

                // A correlated row-value update. The rowstamp filter limits it to rows whose
                // source row changed, so the subquery finds a match for each of them.
                queryBufUpdate.append("update skdactivity y1 ");
                queryBufUpdate.append("set (objrowstamp,  starttime, endtime) = (select rowstamp,  effectivedate, enddate from ");            
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append(" where ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append("id = y1.objectid) ");

                queryBufUpdate.append("where skdprojectid = ");
                queryBufUpdate.append(projectId);
                queryBufUpdate.append(" and refobjname = '");
                queryBufUpdate.append("AMCREWLABOR");			        
                queryBufUpdate.append("'");
                queryBufUpdate.append("  and y1.objrowstamp not in (select rowstamp from ");			    
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append(" where ");
                queryBufUpdate.append("amcrewlabor");			        
                queryBufUpdate.append("id = y1.objectid) ");

            }


            // Runs even after the delete above. When data was not preserved, the delete has
            // already removed the changed rows, so this usually affects nothing.
            stmt9 = connection.createStatement();
            if (sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufUpdate.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt9.executeUpdate(queryBufUpdate.toString());

            endTime = System.currentTimeMillis();
            timeTaken = (endTime - startTime);
            if (sqlLogger.isInfoEnabled()) {
                Object[] params = {                   
                        userInfo.getLoginUserName(),
                        ConnUtil.getSPID(connection),
                        projectId,
                        timeTaken,
                        noOfRecordsCreated        
                };

                SKDAppService.logDebugStatementForInfo(sqlLogger,"actupdate",params);        					    
            }

            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
            stmt9.close();
            stmt9 = null;
            connection.commit();

            // The numeric id must become text before concatenation. SQL Server would otherwise try
            // numeric addition. DB2 char() pads with blanks, which strip() removes.
            String assignmentidStr = "a.amcrewlaborid";
            if (dbType == 2) {
                assignmentidStr = "CAST(a.amcrewlaborid AS varchar(20))";
            } else if (dbType == 3) {
            	assignmentidStr = "strip(char(a.amcrewlaborid))";
            }

            String parentAssignmentidStr = "b.amcrewlabposid";
            if (dbType == 2) {
                parentAssignmentidStr = "CAST(b.amcrewlabposid AS varchar(20))";
            } else if (dbType == 3) {
            	parentAssignmentidStr = "strip(char(b.amcrewlabposid))";
            }

            StringBuilder queryBufInsertAssignment = new StringBuilder();
            queryBufInsertAssignment.append("insert into skdactivity (name, id, parentid, starttime, endtime,duration, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized ) ");
	        queryBufInsertAssignment.append("select  ");
	        queryBufInsertAssignment.append("a.position ");
	        // name is built as position/craft/laborcode.
	        queryBufInsertAssignment.append( STRING_CONCATENATION_CHAR+"'/'"+STRING_CONCATENATION_CHAR);
	        queryBufInsertAssignment.append("a.craft ");
	        queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR+ "'/'" + STRING_CONCATENATION_CHAR);
	        queryBufInsertAssignment.append("a.laborcode ");
		    queryBufInsertAssignment.append(" as name, ");
		    
            // The id has the form AMCREWLABOR_<amcrewlaborid>_<orgid>. For example, id 42 in org
            // EAGLE gives AMCREWLABOR_42_EAGLE.
            queryBufInsertAssignment.append(" 'AMCREWLABOR_' "+ STRING_CONCATENATION_CHAR + assignmentidStr + STRING_CONCATENATION_CHAR + "'_'"+ STRING_CONCATENATION_CHAR);
	        queryBufInsertAssignment.append(" a.orgid as id,");
	        
	        // parentid points at the crew labor position in the same format:
	        // AMCREWLABPOS_<amcrewlabposid>_<orgid>.
	        queryBufInsertAssignment.append(" 'AMCREWLABPOS_' "+ STRING_CONCATENATION_CHAR + parentAssignmentidStr + STRING_CONCATENATION_CHAR + "'_'"+ STRING_CONCATENATION_CHAR);
	        queryBufInsertAssignment.append(" a.orgid as parentid,");

	        queryBufInsertAssignment.append(" a.effectivedate as starttime, a.enddate as endtime,  ");
	        queryBufInsertAssignment.append( duration + " as duration, s.skdprojectid, 'AMCREWLABOR' as objectname, 'AMCREWLABOR' as refobjname, ");
	        queryBufInsertAssignment.append(" a.amcrewlaborid as objectid, a.rowstamp as objrowstamp,0 as modified, 1 as initialized ");
	        // Only labor on crews that already have an AMCREW activity in this project is
	        // inserted. The crew activities must therefore exist before this method runs.
	        queryBufInsertAssignment.append(" from amcrewlabor a, amcrewlabpos b,amcrew w,skdactivity s,skdproject sp where  ");
	        queryBufInsertAssignment.append("sp.skdprojectid = ");
	        queryBufInsertAssignment.append(projectId);
	        queryBufInsertAssignment.append(" and sp.skdprojectid = s.skdprojectid and s.objectname = 'AMCREW' and s.objectid=w.amcrewid ");
	        queryBufInsertAssignment.append(" and a.amcrew = w.amcrew and a.orgid = w.orgid ");
	        queryBufInsertAssignment.append(" and a.amcrew = b.amcrew and a.orgid = b.orgid and a.position=b.position  ");
	        queryBufInsertAssignment.append(getAmcrewLaborRestrictQuery( dbType));
	        
	        
	        // Skips labor rows that already have an activity, so reruns do not create duplicates.
	        queryBufInsertAssignment.append(" and a.amcrewlaborid not in (select objectid from skdactivity where skdprojectid = ");
	        queryBufInsertAssignment.append(projectId);
	        queryBufInsertAssignment.append(" and objectname = 'AMCREWLABOR')");

            stmt8 = connection.createStatement();
            if (sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufInsertAssignment.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt8.executeUpdate(queryBufInsertAssignment.toString());

            endTime = System.currentTimeMillis();
            timeTaken = (endTime - startTime);
            if (sqlLogger.isInfoEnabled()) {
                Object[] params = {			        	     
                        userInfo.getLoginUserName(),
                        ConnUtil.getSPID(connection),
                        projectId,
                        timeTaken,
                        noOfRecordsCreated        
                };

                SKDAppService.logDebugStatementForInfo(sqlLogger,"actcreate",params);		        					    
            }

            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufInsertAssignment.toString());
            stmt8.close();
            stmt8 = null;
            connection.commit();

            StringBuilder queryBufUpdate2 = new StringBuilder();

            // cap endtime at the end of the viewed period: one day after the project start
            // for the daily view, seven days after it otherwise
            getDateDBSqlString(dbType);
            // This runs after the insert so newly created rows are capped too. A null endtime
            // (open-ended labor) is also set to the cap.
            queryBufUpdate2.append("update skdactivity set endtime = ");

            // The returned fragment is left open. The project id and a closing parenthesis must
            // follow it, as done here.
            queryBufUpdate2.append( getSelectDateDBSqlString( dbType));
            queryBufUpdate2.append( projectId);
            queryBufUpdate2.append( ")");
            queryBufUpdate2.append(" where skdprojectid = ");
            queryBufUpdate2.append(projectId);
            queryBufUpdate2.append(" and refobjname = '");
            queryBufUpdate2.append("AMCREWLABOR'  and (endtime is null or endtime > ");
            queryBufUpdate2.append( getSelectDateDBSqlString( dbType));
            queryBufUpdate2.append( projectId);
            queryBufUpdate2.append( ")) ");



            stmt6 = connection.createStatement();
            if (sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufUpdate2.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt6.executeUpdate(queryBufUpdate2.toString());

            endTime = System.currentTimeMillis();
            timeTaken = (endTime - startTime);
            if (sqlLogger.isInfoEnabled()) {
                Object[] params = {			        	     
                        userInfo.getLoginUserName(),
                        ConnUtil.getSPID(connection),
                        projectId,
                        timeTaken,
                        noOfRecordsCreated        
                };

                SKDAppService.logDebugStatementForInfo(sqlLogger,"actupdate",params);		        					    
            }

            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate2.toString());
            stmt6.close();
            stmt6 = null;
            connection.commit();



            // move starttimes before the project start up to the project start
            StringBuilder queryBufUpdate3 = new StringBuilder();
            // Runs after the insert so new rows are raised to the project start as well. Rows with
            // a null starttime are left unchanged, because the comparison is not true for them.
            queryBufUpdate3.append("update skdactivity set starttime = ");

            queryBufUpdate3.append(" (select startassigndate from skdproject where skdprojectid=  ");            
            queryBufUpdate3.append( projectId);
            queryBufUpdate3.append( ") ");

            queryBufUpdate3.append(" where skdprojectid = ");
            queryBufUpdate3.append(projectId);
            queryBufUpdate3.append(" and refobjname = '");
            queryBufUpdate3.append("AMCREWLABOR'  and starttime<");
            queryBufUpdate3.append(" (select startassigndate from skdproject where skdprojectid=  ");            
            queryBufUpdate3.append( projectId);
            queryBufUpdate3.append( ") ");


            stmt5 = connection.createStatement();
            if (sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBufUpdate3.toString());
            }
            startTime = System.currentTimeMillis();
            noOfRecordsCreated = stmt5.executeUpdate(queryBufUpdate3.toString());

            endTime = System.currentTimeMillis();
            timeTaken = (endTime - startTime);
            if (sqlLogger.isInfoEnabled()) {
                Object[] params = {			        	     
                        userInfo.getLoginUserName(),
                        ConnUtil.getSPID(connection),
                        projectId,
                        timeTaken,
                        noOfRecordsCreated        
                };

                SKDAppService.logDebugStatementForInfo(sqlLogger,"actupdate",params);		        					    
            }

            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate3.toString());
            stmt5.close();
            stmt5 = null;
            connection.commit();
        } catch (Throwable ex) {
            try {
                if (connection != null)
                    connection.rollback();
            } catch (Exception ex1) {
            }
            throw new SchedulerException("failedtopopulateactivities",ex);
        } finally {
            try { if (stmt != null) stmt.close();
            } catch (Exception e) {}

            try { if (stmt5 != null) stmt5.close();
            } catch (Exception e) {}
            try { if (stmt6 != null) stmt6.close();
            } catch (Exception e) {}
            try { if (stmt7 != null) stmt7.close();
            } catch (Exception e) {}
            try { if (stmt8 != null) stmt8.close();
            } catch (Exception e) {}
            try { if (stmt9 != null) stmt9.close();
            } catch (Exception e) {}

            // The connection is returned by its connection key, not closed, because it came from
            // the DBManager pool.
            if (connection != null)
                dbManager.freeConnection(userInfo.getConnectionKey());

        }

    }

    /**
     * Returns a filter on amcrew for the project's org, calendar and shift, or null when the
     * project has no orgid. Values are escaped with SqlFormat and quoted. Any exception is
     * swallowed, which can leave null or a partial filter.
     */
    public String getOrgQuery() throws SchedulerException {
        String orgQuery = null;
        try { 
            String skdOrgid = this.getProjectMbo().getString("orgid");
            String skdCalnum = this.getProjectMbo().getString("calnum");
            String skdshiftnum = this.getProjectMbo().getString("shiftnum");

            if(skdOrgid!=null && skdOrgid.trim().length()>0) {                
                skdOrgid = "'"+SqlFormat.getSQLString(skdOrgid)+"'";
                orgQuery = "  amcrew.orgid = "+ skdOrgid;
                skdCalnum = "'"+SqlFormat.getSQLString(skdCalnum)+"'";
                if(skdCalnum !=null && skdCalnum.trim().length()>0) {
                    orgQuery += " and  amcrew.calnum = "+ skdCalnum;
                    
                    skdshiftnum = "'"+SqlFormat.getSQLString(skdshiftnum)+"'";
                    //if we have a single shift only then add that to the query
                    if(skdshiftnum !=null && skdshiftnum.trim().length()>0 && !skdshiftnum.contains(",")) {                    
                        orgQuery += " and  amcrew.shiftnum = "+ skdshiftnum;
                    }
                }
            }
        }catch(Exception e) {
        }
        return orgQuery;
    }

    // index 0 holds the current date, 1 the start date, 2 the end date
    public String[] getDateOnlyDBSqlString(int dbType) throws SchedulerException {	
        // Date-only values as yyyy/mm/dd strings. SQL Server style 111 produces the same format.
        // With defaults, index 1 is today + 0 and index 2 is today + 7.
        String[] dateStrs = new String[] {"", "", ""};
        dateStrs[0] = "to_char(sysdate, 'yyyy/mm/dd')";
        dateStrs[1] = dateStrs[0] + " + " + showolddays;
        dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays);
        if (dbType == 2) {
            dateStrs[0] = " convert(varchar(10),getdate(),111)";
            dateStrs[1] = " convert(varchar(10),getdate() + " + (showolddays) + ",111)";
            dateStrs[2] = " convert(varchar(10),getdate() + " + (assigndays + showolddays) + ",111)";
        } else if (dbType == 3) {
            dateStrs[0] = "current date";
            dateStrs[1] = dateStrs[0] + " + " + showolddays + " days";
            dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays) + " days";
        }
        return dateStrs;
    }

    /**
     * Returns the opening of a scalar subquery for the end of the viewed period. The caller must
     * append the project id and ")".
     */
    public String getSelectDateDBSqlString(int dbType) throws SchedulerException {
        String viewTypeselect="";
        boolean viewtype = true;
        try{
        	// If viewtype cannot be read, the daily (+1) view is assumed.
        	viewtype = this.getProjectMbo().getBoolean("viewtype");
      
         }catch(Exception e){}
        if (dbType == 3) {
        	if( viewtype ){
        		// DB2 needs the "days" unit. The other platforms add plain day counts.
        		viewTypeselect = " (select startassigndate + 1 days from skdproject where skdprojectid=  ";
        	}else{
        		viewTypeselect = " (select startassigndate + 7 days from skdproject where skdprojectid=  ";
        	}
        }else{
        	if( viewtype ){
        		viewTypeselect = " (select startassigndate + 1 from skdproject where skdprojectid=  ";
        	}else{
        		viewTypeselect = " (select startassigndate + 7 from skdproject where skdprojectid=  ";
        	}
        }
    	
    	return viewTypeselect;
    }
    
    // index 0 holds the current time, 1 the start date, 2 the end date
    public String[] getDateDBSqlString(int dbType) throws SchedulerException {	
        // Like getDateOnlyDBSqlString, but keeps the time of day. With defaults, index 2 is now +
        // 7 days.
        String[] dateStrs = new String[] {"", "", ""};
        dateStrs[0] = "sysdate";
        dateStrs[1] = dateStrs[0] + " + " + showolddays;
        dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays);
        if (dbType == 2) {
            dateStrs[0] = "getdate()";
            dateStrs[1] = dateStrs[0] + "+" + showolddays;
            dateStrs[2] = dateStrs[0] + "+" + (assigndays + showolddays);
        } else if (dbType == 3) {
            dateStrs[0] = "current timestamp";
            dateStrs[1] = dateStrs[0] + " + " + showolddays+" days";
            dateStrs[2] = dateStrs[0] + " + " + (assigndays + showolddays) + " days";
        }
        return dateStrs;
    }

}
