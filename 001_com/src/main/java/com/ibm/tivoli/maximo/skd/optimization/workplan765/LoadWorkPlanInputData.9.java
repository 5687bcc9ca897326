package com.ibm.tivoli.maximo.skd.optimization.workplan765;

import com.ibm.tivoli.maximo.optimization.util.MXODMModelDateConverter;
import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Locale;

import psdi.app.common.DateUtility;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class LoadWorkPlanInputData extends LoadODMAppInputData {

	private String projectName = null;

	private void loadCrewModAvail() throws Exception {
		final String FROM_CLAUSE = "from skdprojectshifts ps,  amcrew l, skdproject p, amcrewmodavail m,skdreservation sr, synonymdomain s ";
		final String WHERE_CLAUSE = " where  p.name = ps.name and l.orgid=p.orgid and l.shiftnum = ps.shiftnum and m.amcrew= l.amcrew and m.orgid=p.orgid  ";
		final String AND_CLAUSE1=" and s.domainid='RSNCODE' and s.value=m.reasoncode and  ";
		final String AND_CLAUSE2=" sr.skdprojectid=p.skdprojectid  ";
		String AND_CLAUSE3=" and sr.skdresourceid  like 'AMCREWT_' ";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
        MXLogger sqlLogger = getSqlLogger();
        int count = 0;
        
 		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		// SQL Server concatenates strings with '+'
		String STRING_CONCATENATION_CHAR = "||";
		// Platform code 2 is the one whose date clause below uses getdate() and convert, and it
		// gets '+' as the concatenation operator; codes 1 and 3 keep '||'.
		if (dbType == 2) {
			STRING_CONCATENATION_CHAR = "+";
		}
		
		try {
			String startdate = "startdateacm";
			String query = "";
			// Hours are converted to seconds here, so 7.5 work hours become 27000 in the hours
			// column.
			query = " select distinct l.amcrewtype as amcrewtype, l.orgid orgid, m.starttime as starttime, m.amcrew as amcrew, m.workhours*60*60 as hours, m.workdate as workdate, s.maxvalue as reasoncode, ps.name as ProjectName   "
					+ FROM_CLAUSE
					+ WHERE_CLAUSE
					+ AND_CLAUSE1
					+ AND_CLAUSE2
					+ AND_CLAUSE3
					+ STRING_CONCATENATION_CHAR + " l.amcrewtype " + STRING_CONCATENATION_CHAR + " '%'  and p.skdprojectid = ? ";
			
			// Availability rows are kept from the project's start date, truncated to midnight, or
			// from the current date when the start date is null. A platform code other than 1, 2
			// or 3 adds no date filter at all.
			if (dbType == 2) {
				query = query + " and (m.workdate >=   case  when p." +startdate+ "  is not null  then cast(convert(varchar(10), p."+startdate+" , 101) as date)  else getdate() end ) ";
		    }
			else if (dbType == 1) {
				query = query + " and (m.workdate >=   case  when p." +startdate+ "  is not null  then to_date(to_char(p."+startdate+" , 'MM/DD/YYYY'),'MM/DD/YYYY')  else sysdate end )";
			}
			else if (dbType == 3) {
				query = query + " and (m.workdate >=   case  when p." +startdate+ "  is not null  then date(p."+startdate+" ) else current date end)";
			}

			if (getSqlLogger().isInfoEnabled()) {
				getSqlLogger().info(query);
			}
		    stmt = connection.prepareStatement(query);
			stmt.setLong(1, projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
		   
			while (rs.next()) {
				// Each crew type maps to a skill name of the form CR_<amcrewtype>_<orgid>, so the
				// same crew type in two organizations gives two distinct skills.
				String amcrewtype = "" + "CR_" + (String) rs.getString("amcrewtype")+ "_" + (String) rs.getString("OrgId");

				// The work date and the start time are stored separately, so they are combined
				// before being shifted into the user's time zone.
				Date startTime = DateUtility.combineDate(rs.getDate("workdate"), rs.getTime("starttime"));
				startTime = DateUtility.convertDateToUserTimezone(startTime, inputProcessParameters.getUserInfo().getLocale(), inputProcessParameters.getUserInfo().getTimeZone());
				rs.getString("ProjectName");
				int isWorking = 0;
				String laborcode = (String) rs.getString("amcrew");
				int level = 1;
				
				String reasonCode = (String) rs.getString("reasoncode");
				// Only a reason code mapped to WORK marks the slot as working time; any other
				// value marks it as non-working. A null reason code throws here.
				if (reasonCode.equalsIgnoreCase("WORK")){
					isWorking = 1;
				}
				
				// Duration is read as an int in seconds; for example, 8 hours gives 28800.
				int timeDuration = rs.getInt("hours");

				
				// Rows go to the scenario table only when not solving in the cloud, while the
				// count and the debug output still cover every row.
				if (!doCplexCloud) {
					final IloTable modavailDoTable = getScenarioRepositoryTable( "app.MODIFIEDAVAILDO");
                    final IloRow row = modavailDoTable.makeNewRow();
            
                    row.setValue("SKILLNAME", amcrewtype);
                    row.setValue("LABORCODE", laborcode);
                    row.setValue("LVL", level);
                    row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startTime, 
                            Locale.getDefault()));
                    row.setIntValue("DURATION", timeDuration);
                    row.setIntValue("ISWORKTIME", isWorking);

                    modavailDoTable.addRow(row);
				}
			
				if (debug) {
					debugPrint("<");
					debugPrint("\"" + amcrewtype + "\",");
					debugPrint(level + ",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, 
			                Locale.getDefault()) + "\",");
					debugPrint(timeDuration + ",");
					debugPrint(isWorking);
					debugPrint(">");
					debugPrintln();
				}
				
				count++;
			}

		    UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

		    // The count and the elapsed time cover only the query execution, not the row loop
		    // above.
		    if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan", "CrewModAvail", projectId, count, timeTaken};
	            SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
		    }
		    SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, query);
		} finally {
			// Close failures are swallowed so they cannot mask an exception thrown from the try
			// block.
			try {
				if (rs != null) rs.close();
			} catch (Exception ex) {}

			try {
				if (stmt != null) stmt.close();
			} catch (Exception ex) {}
		}
	}
	
	
    /**
     * Builds an OR of every LABOR availability where clause saved under the current project name,
     * each clause in parentheses, for example "( ( a ) or ( b ) )". It returns an empty string
     * when none exist, so callers must check for empty before appending.
     */
    private String getLabQuery() throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            StringBuffer queryBuffer = new StringBuffer();
            queryBuffer.append(" select whereclause as WhereClause ");
            queryBuffer.append(" from skdquery qry ");
            queryBuffer.append(" where ");
            queryBuffer.append(" qry.name= ? and qry.objectname='LABOR' and qry.skdobjectname='SKDAVAILABILITY'");

            
            stmt = connection.prepareStatement(queryBuffer.toString());
            stmt.setString(1, projectName);
            
            rs = stmt.executeQuery();
            StringBuffer skdLabQuery = new StringBuffer();
            skdLabQuery.append("( ");
            int i = 0;

            while (rs.next()) {
                if (i > 0) {
                    skdLabQuery.append(" or ");
                }

                String labWhereClause = rs.getString("WhereClause");
                skdLabQuery.append("( ");
                // The stored where clause is pasted into the SQL verbatim and is not bound as a
                // parameter.
                skdLabQuery.append(labWhereClause);
                skdLabQuery.append(" ) ");

                i++;
            }

            skdLabQuery.append(" ) ");
            
            // With no rows the buffer would hold only "(  ) ", which is not valid SQL, so it is
            // cleared.
            if (i == 0) {
                skdLabQuery.setLength(0);
            }
            rs.close();
            stmt.close();
            // Nulling the handles after an explicit close keeps the finally block from closing
            // them a second time.
            rs = null;
            stmt = null;
            return skdLabQuery.toString();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Same construction as getLabQuery, but for AMCREW availability clauses.
     */
    private String getAMCrewQuery() throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            StringBuffer queryBuffer = new StringBuffer();
            queryBuffer.append(" select whereclause as WhereClause ");
            queryBuffer.append(" from skdquery qry ");
            queryBuffer.append(" where ");
            queryBuffer.append(" qry.name= ? and qry.objectname='AMCREW' and qry.skdobjectname='SKDAVAILABILITY'");

            
            stmt = connection.prepareStatement(queryBuffer.toString());
            stmt.setString(1, projectName);
            
            rs = stmt.executeQuery();
            StringBuffer skdAMCrewQuery = new StringBuffer();
            skdAMCrewQuery.append("( ");
            int i = 0;
            
            while (rs.next()) {
                if (i > 0) {
                    skdAMCrewQuery.append(" or ");
                }

                String amCrewWhereClause = rs.getString("WhereClause");
                skdAMCrewQuery.append("( ");
                skdAMCrewQuery.append(amCrewWhereClause);
                skdAMCrewQuery.append(" ) ");

                i++;
            }

            skdAMCrewQuery.append(" ) ");
            
            if (i == 0) {
                skdAMCrewQuery.setLength(0);
            }
            rs.close();
            stmt.close();
            rs = null;
            stmt = null;
            return skdAMCrewQuery.toString();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Same construction as getLabQuery, but for TOOLITEM availability clauses.
     */
    private String getToolItemQuery() throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            StringBuffer queryBuffer = new StringBuffer();
            queryBuffer.append(" select whereclause as WhereClause ");
            queryBuffer.append(" from skdquery qry ");
            queryBuffer.append(" where ");
            queryBuffer.append(" qry.name= ? and qry.objectname='TOOLITEM' and qry.skdobjectname='SKDAVAILABILITY'");

            
            stmt = connection.prepareStatement(queryBuffer.toString());
            stmt.setString(1, projectName);
            
            rs = stmt.executeQuery();
            StringBuffer skdToolItemQuery = new StringBuffer();
            skdToolItemQuery.append("( ");
            int i = 0;

            while (rs.next()) {
                if (i > 0) {
                    skdToolItemQuery.append(" or ");
                }

                String toolItemWhereClause = rs.getString("WhereClause");
                skdToolItemQuery.append("( ");
                skdToolItemQuery.append(toolItemWhereClause);
                skdToolItemQuery.append(" ) ");

                i++;
            }

            skdToolItemQuery.append(" ) ");
            
            if (i == 0) {
                skdToolItemQuery.setLength(0);
            }
            rs.close();
            stmt.close();
            rs = null;
            stmt = null;
            return skdToolItemQuery.toString();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
            }
        }
    }
    

	
    /**
     * Returns dtDate2 minus dtDate1 in whole seconds, which is negative when dtDate2 is earlier.
     * Both dates must be non-null.
     */
    private int getDatesDiff(Date dtDate1 ,Date dtDate2) throws MXException, RemoteException {
        int diffseconds = 0;

        // The division is done on longs, so the fraction is truncated before widening to double;
        // for example, 1999 ms gives 1 second. Differences beyond the int range of about 68 years
        // overflow when narrowed.
        double diff = (dtDate2.getTime() - dtDate1.getTime()) / 1000 ;
        diffseconds = (new Double(diff)).intValue();
        return diffseconds;
    }
 }
