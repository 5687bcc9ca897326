package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDDD;
import com.ibm.tivoli.maximo.skd.service.SKDPropertyInfo;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvActivity;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * Scheduler data manager for crew (AMCREW) activities. It keeps the AMCREWLABPOS child rows in
 * SKDACTIVITY in step with the AMCREWLABPOS table. Each statement runs and commits on its own, so
 * a later failure rolls back only the statement in progress.
 */
public class CrewActivityDataManager extends AbstractActivityDataManager {

	/**
	 * Span of a labor-position activity in days. It becomes the duration in hours: 7 days gives
	 * 7*24 = 168.
	 */
	int assigndays = 7;

	/**
	 * Rebuilds the AMCREWLABPOS activities of the current project in four committed steps: delete
	 * stale rows, refresh changed rowstamps, insert missing rows, reset dates. The order matters
	 * because the insert skips any objectid already present, so stale rows must be gone first.
	 * queryMap is not read here.
	 */
	public void populateCrewLabposActivities(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = this.getSqlLogger();
		Statement insertStmt = null;
		Statement deleteStmt = null;
		Statement updateStmt = null;
		Statement updateDatesStmt = null;
		try {
			// The project's unique id is spliced into every statement as a numeric literal, not
			// bound as a parameter.
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			mxServer.getMaximoDD();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			this.getOrgQuery();
			String duration = new Long(assigndays*24).toString(); // duration in hours

			// SQL Server (platform 2) concatenates strings with "+"
			String STRING_CONCATENATION_CHAR = "||";
			// Oracle and DB2 keep "||". Everything else that differs by platform in this method
			// hinges on the same dbType value.
			if (dbType == 2) STRING_CONCATENATION_CHAR = "+";

			// delete all amcrewlabpos activities whose amcrew activity no longer exists or whose amcrewlabpos row
			// has changed or no longer exists
			long startTime = 0;
			long endTime = 0;
			int noOfRecordsCreated = 0;
			long timeTaken = 0;
			// With preserveskddata set, stale rows are kept, and the rowstamp refresh below then
			// makes their stored rowstamps current again.
			if (!preserveSkdData) {
				StringBuilder queryBufDeleteAssignment = new StringBuilder();
				queryBufDeleteAssignment.append("delete from skdactivity where skdprojectid= ");
				queryBufDeleteAssignment.append(projectId);
				queryBufDeleteAssignment.append(" and objectname = 'AMCREWLABPOS' and ((parentid not in (select id from skdactivity where skdprojectid= ");
				queryBufDeleteAssignment.append(projectId);
				// A row counts as stale when its parent AMCREW activity is gone from this project,
				// or when its stored rowstamp no longer matches the source row. If the source row
				// was deleted, the subquery is empty, "not in" an empty set is true, and the row
				// is removed.
				queryBufDeleteAssignment.append(" and objectname = 'AMCREW')) or ( objrowstamp not in (select rowstamp from amcrewlabpos where amcrewlabposid = objectid))) ");
				deleteStmt = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufDeleteAssignment.toString());
				
				startTime = System.currentTimeMillis();
				// This holds the delete count even though the variable name says records created.
				noOfRecordsCreated = deleteStmt.executeUpdate(queryBufDeleteAssignment.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime-startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsCreated) };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDeleteAssignment.toString());
				deleteStmt.close();
				deleteStmt = null;
				connection.commit();
			}
			// refresh the stored rowstamp of the AMCREWLABPOS activities whose amcrewlabpos row changed
			StringBuilder queryBufUpdate = new StringBuilder();
			// SQL Server uses the UPDATE ... FROM join form. The other platforms use a correlated
			// subquery. Both filter on refobjname, not objectname.
			if (dbType == 2) {
				queryBufUpdate.append("update skdactivity set objrowstamp = amcrewlabpos.rowstamp ");
				queryBufUpdate.append(" from amcrewlabpos inner join skdactivity on amcrewlabposid = skdactivity.objectid ");
				queryBufUpdate.append("where skdprojectid = ");
				queryBufUpdate.append(projectId);
				queryBufUpdate.append(" and refobjname = '");
				queryBufUpdate.append("AMCREWLABPOS");
				queryBufUpdate.append("'");
				queryBufUpdate.append("  and skdactivity.objrowstamp not in (select rowstamp from amcrewlabpos where amcrewlabposid =skdactivity.objectid) ");
			} else {
				queryBufUpdate.append("update skdactivity y1 ");
				queryBufUpdate.append("set (objrowstamp) = (select rowstamp from ");
				queryBufUpdate.append("amcrewlabpos");
				queryBufUpdate.append(" where amcrewlabposid = y1.objectid) ");
				queryBufUpdate.append("where skdprojectid = ");
				queryBufUpdate.append(projectId);
				queryBufUpdate.append(" and refobjname = '");
				queryBufUpdate.append("AMCREWLABPOS");
				queryBufUpdate.append("'");
				// Only rows whose rowstamp differs are rewritten. When the delete step ran, only
				// rows with a deleted source can still match here, and their rowstamp would become
				// null.
				queryBufUpdate.append("  and y1.objrowstamp not in (select rowstamp from "); 
				queryBufUpdate.append("amcrewlabpos");
				queryBufUpdate.append(" where amcrewlabposid = y1.objectid) ");
			}

		    updateStmt = connection.createStatement();
		    if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufUpdate.toString());
			startTime = System.currentTimeMillis();
			noOfRecordsCreated = updateStmt.executeUpdate(queryBufUpdate.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime-startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsCreated) };
				// This step is logged under the "actdelete" key, the same key used for the delete.
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
			updateStmt.close();
			updateStmt = null;
			connection.commit();
			
			// The id column is numeric, so it is cast to text before concatenation on SQL Server
			// (2) and DB2 (3). Other platforms concatenate it directly.
			String assignmentidStr = "a.amcrewlabposid";

			// start and end date expressions for the inserted activities
			String[] dateStrs = this.getDateDBSqlString(dbType);
			// Element 0 of the returned array is not used here.
			String startdateStr = dateStrs[1];
			String enddateStr = dateStrs[2];
			if (dbType == 2) {
				assignmentidStr = "CAST(a.amcrewlabposid AS varchar(20))";
			} else if (dbType == 3) {
				assignmentidStr = "strip(char(a.amcrewlabposid))";
			}
			
			StringBuilder queryBufInsertAssignment = new StringBuilder();
			// Each activity id is 'AMCREWLABPOS_' + amcrewlabposid + '_' + orgid. The parent id is
			// 'AMCREW_' + crew + '_' + orgid, which must match the id format of the crew
			// activities so the earlier delete's parentid test holds. The name is position/craft.
			queryBufInsertAssignment.append("insert into skdactivity (name, id, parentid, starttime, endtime,duration, skdprojectid, objectname, refobjname, objectid, objrowstamp, modified, initialized ) ");
			queryBufInsertAssignment.append("select  ");
			queryBufInsertAssignment.append("a.position ");
			queryBufInsertAssignment.append(STRING_CONCATENATION_CHAR + "'/'" + STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append("a.craft ");
			queryBufInsertAssignment.append(" as name, ");
			queryBufInsertAssignment.append(" 'AMCREWLABPOS_' "+STRING_CONCATENATION_CHAR+assignmentidStr+STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append("'_'"+STRING_CONCATENATION_CHAR);			
			queryBufInsertAssignment.append(" a.orgid as id,");
			queryBufInsertAssignment.append(" 'AMCREW_'"+STRING_CONCATENATION_CHAR+"a.amcrew"+STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append("'_'"+STRING_CONCATENATION_CHAR);
			queryBufInsertAssignment.append("a.orgid as parentid,");
			queryBufInsertAssignment.append(startdateStr);
			// The alias reads endtime here, but the insert maps columns by position, so this value
			// fills starttime.
			queryBufInsertAssignment.append(" as endtime, ");
			queryBufInsertAssignment.append(enddateStr);
			queryBufInsertAssignment.append(" as endtime, ");			

			queryBufInsertAssignment.append(duration);
			queryBufInsertAssignment.append(" as duration, ");

			queryBufInsertAssignment.append(" skdprojectid, 'AMCREWLABPOS' as objectname, 'AMCREWLABPOS' as refobjname, ");
			queryBufInsertAssignment.append(" a.amcrewlabposid as objectid, a.rowstamp as objrowstamp,0 as modified, 1 as initialized ");
			// Only positions whose crew (matched on crew and orgid) already has an AMCREW activity
			// in this project are inserted. Positions that already have an activity are skipped,
			// so rerunning does not create duplicates.
			queryBufInsertAssignment.append(" from amcrewlabpos a, amcrew w,skdactivity s where  skdprojectid = ");
			queryBufInsertAssignment.append(projectId);
			queryBufInsertAssignment.append(" and objectname = 'AMCREW' and s.objectid=w.amcrewid and a.amcrew = w.amcrew and a.orgid = w.orgid");
			queryBufInsertAssignment.append(" and a.amcrewlabposid not in (select objectid from skdactivity where skdprojectid = ");
			queryBufInsertAssignment.append(projectId);
			queryBufInsertAssignment.append(" and objectname = 'AMCREWLABPOS')");
			insertStmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufInsertAssignment.toString());
			startTime = System.currentTimeMillis();
			noOfRecordsCreated = insertStmt.executeUpdate(queryBufInsertAssignment.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime-startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsCreated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufInsertAssignment.toString());
			insertStmt.close();
			insertStmt = null;
			connection.commit();

			// Now go and update the start and end times of the amcrewlabpos activities
			StringBuffer queryBufUpdateDates = new StringBuffer();
			queryBufUpdateDates.append("update skdactivity ");
			queryBufUpdateDates.append("set starttime = ");
			// set start date to be the project startassigndate
			queryBufUpdateDates.append(" (select startassigndate from skdproject where skdprojectid=  ");
			queryBufUpdateDates.append(projectId);
			queryBufUpdateDates.append("),");
			queryBufUpdateDates.append(" endtime = ");
    		// The returned fragment is expected to end just before the project id and an open
    		// subquery, which the next two appends complete.
    		queryBufUpdateDates.append(getSelectDateDBSqlString(dbType));			
			queryBufUpdateDates.append(projectId);
			queryBufUpdateDates.append(")");
			queryBufUpdateDates.append(" where skdprojectid = ");
			queryBufUpdateDates.append(projectId);
			queryBufUpdateDates.append(" and objectname = 'AMCREWLABPOS'");
			updateDatesStmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufUpdateDates.toString());
			startTime = System.currentTimeMillis();
			int noOfRecordsUpdated = updateDatesStmt.executeUpdate(queryBufUpdateDates.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime-startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsUpdated) };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actidupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdateDates.toString());
			updateDatesStmt.close();
			updateDatesStmt = null;
			connection.commit();
		} catch (Throwable ex) {
			try {
				if (connection != null) 
					connection.rollback();
			} catch (Exception e) {
			}
			throw new SchedulerException("failedtopopulateactivities", ex);
		} finally {
			try {
				if (deleteStmt != null) deleteStmt.close();
			} catch (Exception e) {}
			try {
				if (insertStmt != null) insertStmt.close();
			} catch (Exception e) {}
			try {
				if (updateStmt != null) updateStmt.close();
			} catch (Exception e) {}
			try {
				if (updateDatesStmt != null) updateDatesStmt.close();
			} catch (Exception e) {}
			// The connection is released through the manager by connection key, not closed
			// directly.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	/**
	 * Copies mapped attribute values from each source table onto this project's SKDACTIVITY rows.
	 * Only projects whose USEWITH is null or CGRPASSIGN are processed; any other value returns at
	 * once.
	 */
	public void populateActivityPropertyDetails() throws SchedulerException {
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = this.getObjectName();
		MXLogger sqlLogger = this.getSqlLogger();
		Statement stmt = null;
		try {
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			String useWith = getProjectMbo().getString("USEWITH");
			if (useWith != null && !useWith.equals("CGRPASSIGN")) return;
			MXServer mxServer = MXServer.getMXServer();
			MaximoDD dd = mxServer.getMaximoDD();
			SKDDD skdDD = this.getSKDDD();			
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			// There can be more than one objectName that refer to the selected object name.

			Set<String> sameAsObjectNameSet = skdDD.getAllSameAsObjectNames("SKDACTIVITY", objectName);
			Iterator<String> sameAsObjectNameIterator = sameAsObjectNameSet.iterator();
			while (sameAsObjectNameIterator.hasNext()) {
				String sameAsObjectName = sameAsObjectNameIterator.next();
				MboSetInfo msInfo = dd.getMboSetInfo(sameAsObjectName);
				String sameAsEntityName = msInfo.getEntityName(); // Actual table
																				// name might be different
																				// than the MBO.
				HashMap<String, SKDPropertyInfo> actPropInfoMap = skdDD.getPropertyInfoMap(
						"SKDACTIVITY", sameAsObjectName);
				MboSetInfo activitySetInfo = dd.getMboSetInfo("SKDACTIVITY");
				StringBuffer skdAttrBuf = new StringBuffer();
				StringBuffer attrBuf = new StringBuffer();
				int i = 0;
				for (Iterator<String> keyIterator = actPropInfoMap.keySet().iterator(); keyIterator.hasNext();) {
					String propertyName = keyIterator.next();
					String skdAttrName = actPropInfoMap.get(propertyName).getSKDAttrName();
					String attrName = actPropInfoMap.get(propertyName).getAttrName();
					// Properties with no scheduler attribute are skipped, and so are properties
					// whose attribute does not exist on SKDACTIVITY. The counter i counts only the
					// columns actually added, so commas stay correct.
					if (skdAttrName != null) {
						MboValueInfo attrInfo = activitySetInfo.getAttribute(skdAttrName);
						if (attrInfo == null)
							continue;
						// SQL Server needs a list of "skdactivity.col = table.col" pairs. The
						// other platforms need two parallel lists, "(cols) = (select vals)", whose
						// order must match. Both lists are filled in the same loop pass, which
						// keeps them aligned.
						if (dbType == 2) {
							if (i > 0) {
								attrBuf.append(", ");
							}
							attrBuf.append("skdactivity.");
							attrBuf.append(skdAttrName.toLowerCase());
							attrBuf.append(" = ");
							attrBuf.append(sameAsEntityName.toLowerCase());
							attrBuf.append(".");
							attrBuf.append(attrName.toLowerCase());
						} else {
							if (i > 0) {
								skdAttrBuf.append(", ");
								attrBuf.append(", ");
							}
							skdAttrBuf.append(skdAttrName.toLowerCase());						
							attrBuf.append(attrName);
						}
						i++;
					}
				}
				// If no attribute is mapped, the statement would have an empty set clause, so this
				// object name is skipped.
				if (attrBuf.length() == 0) {
					continue;
				}
				StringBuffer queryBufUpdate = new StringBuffer();
				if (dbType == 2) {
					queryBufUpdate.append("update skdactivity set  ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					queryBufUpdate.append(" where ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					queryBufUpdate.append(".amcrewid = objectid and skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
				} else {
					queryBufUpdate.append("update skdactivity set ( ");
					queryBufUpdate.append(skdAttrBuf.toString());
					queryBufUpdate.append(" ) = (select ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName);
					// The inner columns skdprojectid, objectid and refobjname resolve to the outer
					// skdactivity row, which makes this a correlated subquery. A row with no
					// source match is set to null.
					queryBufUpdate.append(" where amcrewid = objectid and skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
					queryBufUpdate.append(" )");
					queryBufUpdate.append(" where skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
				}
				stmt = connection.createStatement();

				if (sqlLogger.isInfoEnabled()) sqlLogger.info(queryBufUpdate.toString());
				long startTime = System.currentTimeMillis();
				int noOfRecordsUpdated = stmt.executeUpdate(queryBufUpdate.toString());
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime-startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsUpdated) };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
				stmt.close();
				stmt = null;
				connection.commit();
			}
		} catch (Exception ex) {
			try {
				if (connection != null) 
					connection.rollback();
			} catch (Exception e) {
			}
			throw new SchedulerException("failedtopopulateactprops", ex);
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (Exception e) {}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}

	}

	/**
	 * Builds the where clause for objectName by combining three parts. The first is the object
	 * set's complete where. The second is the default status restriction. The third is the OR of
	 * the queries held in queryMap. objectName must have an entry in queryMap, otherwise
	 * queries.size() throws.
	 */
	public String getCompleteQueryWhere(String objectName, HashMap<String, ArrayList<String>> queryMap) throws MXException, RemoteException {
		UserInfo userInfo = getUserInfo();
		MXServer mxServer = MXServer.getMXServer();
		MboSetRemote msr = mxServer.getMboSet(objectName, userInfo);
		String defaultCompleteWhere = msr.getCompleteWhere();
		String defaultRestrictionWhere = getDefaultRestriction(objectName);
		String allWosAccessWhere = "";
		defaultCompleteWhere = defaultCompleteWhere.trim();
		defaultRestrictionWhere = defaultRestrictionWhere.trim();
		if (defaultCompleteWhere.length() > 0) {
			allWosAccessWhere = defaultCompleteWhere;
			if (defaultRestrictionWhere.length() > 0) {
				allWosAccessWhere = "(" + allWosAccessWhere + ") and (" + defaultRestrictionWhere + ")";
			}
		} else {
			allWosAccessWhere = defaultRestrictionWhere;
		}
		StringBuffer tmpAccessBuf = new StringBuffer();
		StringBuffer tmpQueryBuf = new StringBuffer();
		ArrayList<String> queries = queryMap.get(objectName);
		int queriesListSize = queries.size();
		if (allWosAccessWhere.trim().length() > 0) {
			tmpAccessBuf.append("(");
			tmpAccessBuf.append(allWosAccessWhere);
			tmpAccessBuf.append(") ");
		}
		// Add the restrictions for the objectName to the "and part"
		if (tmpAccessBuf.length() == 0 && queriesListSize == 0) {
			tmpAccessBuf.append(" (1=2) ");
		} else {
			for (int i = 0; i < queriesListSize; i++) {
				if (i > 0) {
					tmpQueryBuf.append(" or ");
				}
				tmpQueryBuf.append("(");
				tmpQueryBuf.append(queries.get(i));
				tmpQueryBuf.append(")");
			}
			// An access clause with an empty query list still selects nothing. The queries are
			// required, not optional.
			if (tmpQueryBuf.length() == 0) {
				if (tmpAccessBuf.length() > 0) {
					tmpAccessBuf.append(" and (1=2) ");
				} else
					tmpAccessBuf.append(" (1=2) ");
			} else {
				tmpAccessBuf.append(" and ( ");
				tmpAccessBuf.append(tmpQueryBuf.toString());
				tmpAccessBuf.append(" ) ");
			}
		}
		// decode the text to take care of any dates or timestamp values in the
		// complete where clause.
		tmpAccessBuf = new StringBuffer(new SqlFormat(tmpAccessBuf.toString()).format(msr.getMboSetInfo(), msr));

		return tmpAccessBuf.toString();
	}

	/**
	 * objectName is unused. The restriction is always the crew status filter, wrapped in
	 * parentheses.
	 */
	public String getDefaultRestriction(String objectName) throws SchedulerException {
		StringBuffer buf = new StringBuffer();
		String statusRestriction = getDefaultStatusRestriction();
		buf.append("(");
		buf.append(statusRestriction);
		buf.append(")");
		return buf.toString();
	}

	protected String getDefaultStatusRestriction() throws SchedulerException {
		StringBuffer restrictionBuf = new StringBuffer();
		try {
	        MaximoDD dd = MXServer.getMXServer().getMaximoDD();
			Translate translate = dd.getTranslator();
			String crewStatusInternal = "ACTIVE";
			// Turns the internal ACTIVE status into the list of external CREWSTATUS values, giving
			// for example "status in (<values>)".
			String crewStatusList = translate.toExternalList("CREWSTATUS", crewStatusInternal);

			restrictionBuf.append("(");
			restrictionBuf.append("status in (");
			restrictionBuf.append(crewStatusList);
			restrictionBuf.append(")");
			restrictionBuf.append(")");
			return restrictionBuf.toString();
		} catch (Exception ex) {
			throw new SchedulerException("failedtogetdefaultrestriction", ex);
		}
	}

	/**
	 * Collects tool-assignment dummy nodes first, then assignment dummy nodes. A null from either
	 * call is treated as empty, so the result is never null.
	 */
	public List<IlvActivity> linkChildDummyNode(MXActivity activity, MXGanttModel model, SKDAppService.ActivityData activityData) throws SchedulerException {
		List<IlvActivity> retList1 = createToolAssignmentDummyNode(activity, model, activityData);
		List<IlvActivity> retList2 = createAssignmentDummyNode(activity, model, activityData);
		List<IlvActivity> retList = new ArrayList<>();
		if (retList1 != null)
			retList.addAll(retList1);
		if (retList2 != null)
			retList.addAll(retList2);
		return retList;
	}

}
