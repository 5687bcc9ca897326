package com.ibm.tivoli.maximo.skd.app;

import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import psdi.app.pm.PMRemote;
import psdi.app.pm.PMSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Builds the PM cost forecast for one schedule project through two tables. Rows are first grouped
 * into skdpmfocosttemp by week, month and year, then rolled up into skdpmfocost.
 */
public class SKDPMFOCostSet extends MboSet implements SKDPMFOCostSetRemote {

	public SKDPMFOCostSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new SKDPMFOCost(ms);
	}

	/**
	 * These fields are shared by every method. The connection is only set in populate(String,
	 * long), so any SQL helper called before it has run has no connection to use.
	 */
	MXServer mxServer = MXServer.getMXServer();
	DBManager dbManager = mxServer.getDBManager();
	UserInfo userInfo;
	Connection connection;
	private boolean cleaningTemp = false;

	/** Query the Forecast Information for all PMs in the Project
	 * and populate the PM section on the Cost Forecast Summary based on the
	 * selected Start Week Day attribute.
	 *
	 * @param startWeekDay
	 * @param SKDProjectId
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void populate(String startWeekDay, long SKDProjectId)
			throws MXException, RemoteException {

		// Each populate call replaces the connection held in the field. Later helpers then run on
		// this user's connection.
		userInfo = getUserInfo();
		// initialize database connection info
		connection = dbManager.getConnection(userInfo.getConnectionKey());
		try {
			// DELETE EXISTING COST INFO for the project before populate
			deleteSKDPMFOCost(SKDProjectId);
			// Running deleteSKDPMFOCost above already clears the temp rows. This second delete repeats
			// that work.
			deleteSKDPMFOCostTemp(SKDProjectId);

			//ReCALCULATE PM COST
			CalculatePMCost(SKDProjectId);
			
			// POPULATE AND UPDATE COST TEMP TABLE
			populatePMCost(startWeekDay, SKDProjectId);
			// The null-to-zero step and the zero-row purge must run before the emptiness check.
			// Otherwise rows with all-zero costs would make the project look non-empty.
			updateSKDPMFOCostTemp(SKDProjectId);
			
			// If every forecast row was purged, the cost table stays empty and the temp table is left
			// as it is.
			if (isSKDPMTempEmpty(SKDProjectId))
				return;
			
			// POPULATE COST TABLE
			populateSKDPMCost(SKDProjectId);
			// The total cost and the time period rename only act on rows that populateSKDPMCost has
			// already written. They rely on that order.
			updateTotalCost(SKDProjectId);
			updateTimePeriod(SKDProjectId);

			//Refresh the set
			if (getMbo(0) != null) {
				// Marking the first record as modified makes the set reload and show the rows that
				// were inserted directly through SQL.
				getMbo(0).setModified(true);
			}

			// DELETE COST TEMP TABLE DATA ONCE POPULATE FINISHES
			deleteSKDPMFOCostTemp(SKDProjectId);
		} finally {
			dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}
	
	/**
	 * Recomputes the stored forecast resource data for every PM linked to the project, so the
	 * later forecast queries read current figures.
	 */
	public void CalculatePMCost(long SKDProjectId) throws MXException, RemoteException {

		MXServer mxserver = MXServer.getMXServer();
		PMSetRemote pmSet = (PMSetRemote) mxserver
		.getMboSet("PM", getUserInfo());

		
		// PM number and site are matched separately, not as a pair. A PM number that exists at two
		// sites is picked up at both if either one is in the project.
		String SKDPMCost = "pmnum in (select pmnum from pm p, skdactivity s where s.objectname = 'PM' and skdprojectid=:1 and s.objectid = p.pmuid) and siteid in (select siteid from pm p, skdactivity s where s.objectname = 'PM' and skdprojectid=:1 and s.objectid = p.pmuid) ";
		SqlFormat sqf = new SqlFormat(SKDPMCost.toString());

		sqf.setLong(1, SKDProjectId);
		pmSet.setWhere(sqf.format());
		
		if (!pmSet.isEmpty()) {
			// This flag is set on the outer set only. Each PM is edited and saved through its own
			// fresh set, tempPMSet.
			pmSet.setFlag(39L, true);
			PMRemote pmMbo = null;
			PMSetRemote tempPMSet = (PMSetRemote) mxserver.getMboSet("PM",
			        getUserInfo());
			// The loop stops at the first index where getMbo returns null, so every PM in the set
			// is visited.
			for (int i = 0; (pmMbo = (PMRemote) pmSet.getMbo(i)) != null; i++) {
				try {
					SqlFormat sqf2 = new SqlFormat(pmMbo,
											"pmnum = :pmnum and siteid = :siteid");
					tempPMSet.setWhere(sqf2.format());
					((PMRemote) tempPMSet.getMbo(0)).storeResourceDataForForecast();
					tempPMSet.save();
				}
				catch (MXException mxe) {
					// A failure on one PM is recorded as a warning and the loop goes on, so a
					// single bad PM does not stop the whole recalculation.
					pmSet.addWarning(mxe);
				}
				// The temp set is cleaned up after every PM, even one that failed, so the next
				// setWhere starts from an empty set.
				tempPMSet.cleanup();
			}
			// Resetting releases the PM records that were fetched for the loop.
			pmSet.reset();
		}
	}


	/** Query the Forecast Information for all PMs in the Project
	 * and populate the PM section on the Cost Forecast Summary based on the
	 * selected Start Week Day attribute.
	 *
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void populate() throws MXException, RemoteException {

		// The project and the start week day are taken from the owner record. This overload needs
		// an owner.
		MboRemote owner = getOwner();
		String startWeekDay = owner.getString("STARTWEEKDAY");
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		
		// Use this existing method to process user's input
		populate(startWeekDay, SKDProjectId);

		// update the last calculation date field with the current date
		owner.setValue("skdpmfocostcaldate",
					   ((AppService) getMboServer()).getMXServer().getDate(), 11L);
	}

	/** DELETE all records from SKD PM CostTable
	 *
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void deleteSKDPMFOCost() throws MXException, RemoteException {

		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		deleteSKDPMFOCost(SKDProjectId);
	}
	
	/** DELETE all records from SKD PM CostTable
	 *
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void deleteSKDPMFOCost(long SKDProjectId) throws MXException, RemoteException {

		String deleteSKDPMCost = "delete from skdpmfocost where skdprojectid=" + SKDProjectId;
		executeStatement (deleteSKDPMCost);

		// Delete COST TEMP TABLE DATA
		deleteSKDPMFOCostTemp(SKDProjectId);
	}
	
	/** DELETE all records from SKD PM Cost Temp Table
	 *
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void deleteSKDPMFOCostTemp() throws MXException, RemoteException {
		
		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		deleteSKDPMFOCostTemp(SKDProjectId);
	}

	/** DELETE all records from SKD PM Cost Temp Table
	 *
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void deleteSKDPMFOCostTemp(long SKDProjectId) throws MXException, RemoteException {
		
		String deletePMCostTemp = "delete from skdpmfocosttemp where skdprojectid=" + SKDProjectId;
		executeStatement (deletePMCostTemp);
	}

	/** Query for PM Forecast Information for all PMs in the Project
	 * and store in the Cost Temp table based on the grouping.
	 *
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void populatePMCost() throws MXException, RemoteException {
		
		MboRemote owner = getOwner();
		String startWeekDay = owner.getString("STARTWEEKDAY");
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		populatePMCost(startWeekDay, SKDProjectId);
	}

	/** Query for PM Forecast Information for all PMs in the Project
	 * and store in the Cost Temp table based on the grouping.
	 *
	 * @param startWeekDay
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void populatePMCost(String startWeekDay, long SKDProjectId) throws MXException, RemoteException {
		// Inserts three groupings of PM forecast rows into the temp table. They are weekly
		// (timeperiod '13'), monthly (timeperiod = month number) and yearly (timeperiod '14').
		// Date expressions are chosen per database platform.
		String project = SKDProjectId + "";
		//========================================== Initial attributes
		String yearDate="to_char(forecastdate,'YYYY')";
		String yearDateP=yearDate;
		String monthDate="to_number(to_char(forecastdate, 'MM'))";
		String monthDateP=monthDate;
		String weekDate="to_char(forecastdate, 'WW')";
		String startWeekDate = null;

		// Any value other than "01" or "07", null excepted, is treated as a Monday start. A null
		// startWeekDay throws a NullPointerException.
		if (startWeekDay.equalsIgnoreCase("01")) {
			// Start on Sunday
			startWeekDate="to_char(forecastdate+ (1-to_char(forecastdate,'D')))";
		} else if (startWeekDay.equalsIgnoreCase("07")) {
			// Start on Saturday
			startWeekDate="to_char(forecastdate- (to_char(forecastdate,'D')))";
		} else {
			// Assume "02" or "Monday"
			startWeekDate="to_char(forecastdate+ (2-to_char(forecastdate,'D')))";
		}

		// For sorting purpose
		String primaryKey = getPrimaryKey(project, "pmforecastjpid");
		// These suffixes are added to contentuid so that week, month and year rows for the same
		// project and PM forecast id stay distinct. For example, project 5 with max id 42 gives
		// "542_WEEK_LAB".
		String cond1="'_WEEK_LAB'";
		String cond2="'_MONTH_LAB'";
		String cond3="'_YEAR_LAB'";

		// Re-initialize the dateTime based on the database type
		int dbType = mxServer.getDBPlatform();
		// When the platform is 2 the MSSQL date functions are used, and when it is 3 the DB2
		// functions are used. Any other value keeps the Oracle expressions set above.
		if (dbType == 2) {
			// MSSQL database
			yearDate="datepart(year, forecastdate)";
			yearDateP=yearDate;
			monthDate="datepart(month, forecastdate)";
			monthDateP=monthDate;
			weekDate="datepart(week, forecastdate)";

			if (startWeekDay.equalsIgnoreCase("01")) {
				// Start on Sunday
				startWeekDate="forecastdate, dateadd(dd, 1-(DATEPART(dw, forecastdate)), forecastdate)";
			} else if (startWeekDay.equalsIgnoreCase("07")) {
				// Start on Saturday
				startWeekDate="forecastdate, dateadd(dd, -(DATEPART(dw, forecastdate)), forecastdate)";
			} else {
				// Assume "02" or "Monday"
				startWeekDate="forecastdate, dateadd(dd, 2-(DATEPART(dw, forecastdate)), forecastdate)";
			}
		} else if (dbType == 3) {
	 		// DB2 database
			yearDate="char(year(forecastdate))";
			// On DB2 the year column takes a char value but period takes a numeric year. Other
			// platforms use the same expression for both.
			yearDateP="year(forecastdate)";
			monthDate="char(month(forecastdate))";
			monthDateP="month(forecastdate)";
			weekDate="week(forecastdate)";
			
			if (startWeekDay.equalsIgnoreCase("01")) {
				// Start on Sunday
				startWeekDate="(date(7) + (((days(forecastdate) - days(date(7)))/7)*7) days)";
			} else if (startWeekDay.equalsIgnoreCase("07")) {
				// Start on Saturday
				startWeekDate="(date(6) + (((days(forecastdate) - days(date(6)))/7)*7) days)";
			} else {
				// Assume "02" or "Monday"
				startWeekDate="(date(1) + (((days(forecastdate) - days(date(1)))/7)*7) days)";		
			}
		} // Else is Oracle database

		// Initialize buffer for query
		StringBuffer queryBufWeek = new StringBuffer();
		StringBuffer queryBufMonth = new StringBuffer();
		StringBuffer queryBufYear = new StringBuffer();

		// The week insert is the only one that fills startweekdate. The month and year inserts
		// leave it null.
		String pmCommon1 =" insert into skdpmfocosttemp " +
						  "(skdprojectid, timeperiod, year, period, " +
						  "startweekdate, totallabhrs, totallabcost," +
						  "totalmatcost, totaltoolcost, totalservcost, contentuid) ";
		String weekPMCost2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, "+
							  "skd.startweekdate, sum(totallabhrs), sum(totallabcost), "+
							  "sum(totalmatcost), sum(totaltoolcost), sum(totalservcost), "+
							  primaryKey + cond1 +" from ";
		// The :1 placeholder appears both in this select list and in the PM subquery. setLong(1,
		// ...) fills every occurrence with the project id.
		String weekPMCost3 =" (select :1 as skdprojectid, '13' as timeperiod, " +
							  yearDate+" as year, "+ weekDate + " as period, " + startWeekDate + " as startweekdate, ";
		String pmCommon4 = " totallabhrs, totallabcost,totalmatcost, "+
							"totaltoolcost, totalservcost, pmforecastjpid ";
		String pmCommon5 =" from pmforecastjp pmfjp, pmforecast pf where pmfjp.pmnum in ";
		String pmCommon6 =" (select pmnum from pm p, skdactivity s where s.objectname = " +
				"'PM' and skdprojectid=:1 and s.objectid = p.pmuid) " +
				" and pf.pmnum = pmfjp.pmnum and pf.forecastseqno = pmfjp.forecastseqno ";
		String pmCommon7=" ) skd ";
		String groupBy8=" group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period, skd.startweekdate";
		String orderBy9=" order by skd.year, skd.period";

		// Create the query statement to store data into the temp table
		queryBufWeek.append(pmCommon1);
		queryBufWeek.append(weekPMCost2);
		queryBufWeek.append(weekPMCost3);
		queryBufWeek.append(pmCommon4);
		queryBufWeek.append(pmCommon5);
		queryBufWeek.append(pmCommon6);
		queryBufWeek.append(pmCommon7);
		queryBufWeek.append(groupBy8);
		queryBufWeek.append(orderBy9);

		SqlFormat sqf = new SqlFormat(queryBufWeek.toString());
		sqf.setLong(1, SKDProjectId);
		// Execute statement
		executeStatement (sqf.format());

		pmCommon1 =" insert into skdpmfocosttemp "+
				   "(skdprojectid, timeperiod, year, period, "+
				   "totallabhrs, totallabcost,totalmatcost, "+
				   "totaltoolcost, totalservcost, contentuid) ";
		String monthPMCost2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, "+
							   "sum(totallabhrs), sum(totallabcost), "+
							   "sum(totalmatcost), sum(totaltoolcost), sum(totalservcost), "+
							   primaryKey + cond2 +" from ";
		// Monthly rows store the month number in both timeperiod and period, so timeperiod for a
		// month runs from 1 to 12.
		String monthPMCost3 =" (select :1 as skdprojectid, " +
							  monthDate+" as timeperiod, "+
							  yearDate+" as year, "+
							  monthDateP+" as period, ";
		groupBy8=" group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period";

		queryBufMonth.append(pmCommon1);
		queryBufMonth.append(monthPMCost2);
		queryBufMonth.append(monthPMCost3);
		queryBufMonth.append(pmCommon4);
		queryBufMonth.append(pmCommon5);
		queryBufMonth.append(pmCommon6);
		queryBufMonth.append(pmCommon7);
		queryBufMonth.append(groupBy8);
		queryBufMonth.append(orderBy9);

		sqf = new SqlFormat(queryBufMonth.toString());
		sqf.setLong(1, SKDProjectId);
		// Execute statement
		executeStatement (sqf.format());

		pmCommon1 = " insert into skdpmfocosttemp "+
				   "(skdprojectid, timeperiod, year, period, "+
				   "totallabhrs, totallabcost,totalmatcost, "+
				   "totaltoolcost, totalservcost, contentuid) ";
		String yearPMCost2= " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, "+
							 "sum(totallabhrs), sum(totallabcost), "+
							 "sum(totalmatcost), sum(totaltoolcost), sum(totalservcost), "+
							 primaryKey + cond3 +" from ";
		String yearPMCost3 =" (select :1 as skdprojectid, '14' as timeperiod, " +
							 yearDate+" as year, "+yearDateP+" as period, ";
		groupBy8=" group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period";

		queryBufYear.append(pmCommon1);
		queryBufYear.append(yearPMCost2);
		queryBufYear.append(yearPMCost3);
		queryBufYear.append(pmCommon4);
		queryBufYear.append(pmCommon5);
		queryBufYear.append(pmCommon6);
		queryBufYear.append(pmCommon7);
		queryBufYear.append(groupBy8);
		queryBufYear.append(orderBy9);

		sqf = new SqlFormat(queryBufYear.toString());
		sqf.setLong(1, SKDProjectId);
		// Execute statement
		executeStatement (sqf.format());
	}

	/** Update all records from SKD PM Cost Temp Table
	 * If the PM forecast record has a zero value for all the cost
	 * items, delete the record from the cost temp table.
	 *
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void updateSKDPMFOCostTemp() throws MXException, RemoteException {
		
		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		updateSKDPMFOCostTemp(SKDProjectId);
	}	
	
	/**
	 * Update all records from SKD PM Cost Temp Table
	 * If the PM forecast record has a zero value for all the cost items, delete the record from the cost temp table.
	 * 
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void updateSKDPMFOCostTemp(long SKDProjectId) throws MXException, RemoteException {

		//========================================== Update null fields to 0 first
		String updateNullFields="update skdpmfocosttemp set totallabhrs=0 where totallabhrs is null and skdprojectid=" + SKDProjectId;
		// Sums over forecasts with no cost come out null. Each column is set to 0 here so the
		// addition in the purge below does not turn null and skip the row.
		executeStatement(updateNullFields);

		updateNullFields="update skdpmfocosttemp set totallabcost=0 where totallabcost is null and skdprojectid=" + SKDProjectId;
		executeStatement(updateNullFields);

		updateNullFields="update skdpmfocosttemp set totalmatcost=0 where totalmatcost is null and skdprojectid=" + SKDProjectId;
		executeStatement(updateNullFields);

		updateNullFields="update skdpmfocosttemp set totaltoolcost=0 where totaltoolcost is null and skdprojectid=" + SKDProjectId;
		executeStatement(updateNullFields);

		updateNullFields="update skdpmfocosttemp set totalservcost=0 where totalservcost is null and skdprojectid=" + SKDProjectId;
		executeStatement(updateNullFields);

		int dbType = mxServer.getDBPlatform();

		if (dbType == 2) {
			// MSSQL database
			updateNullFields="update skdpmfocosttemp set startweekdate= convert(varchar(10), startweekdate, 101) where skdprojectid=" + SKDProjectId;
			// On MSSQL the week start is reduced to a date-only mm/dd/yyyy string. This lets rows
			// from the same week group together later.
			executeStatement(updateNullFields);
		}

		// "Delete" records from the SKD cost temp tables which contains 0 for all the cost items
		updateNullFields="delete from skdpmfocosttemp where totallabhrs+totallabcost+totalmatcost+totaltoolcost+totalservcost = 0 and skdprojectid=" + SKDProjectId;
		executeStatement(updateNullFields);
	}	
	
	/**
	 * Checks if the SKD PM Cost Temp Table is empty for the project
	 * 
	 * @throws MXException
	 * @throws RemoteException
	 */
	public boolean isSKDPMTempEmpty() throws MXException, RemoteException {
		
		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		return isSKDPMTempEmpty(SKDProjectId);
	}
	
	/**
	 * Checks if the SKD PM Cost Temp Table is empty for the project
	 * @param SKDProjectId
	 * 
	 * @throws MXException
	 * @throws RemoteException
	 */
	public boolean isSKDPMTempEmpty(long SKDProjectId) throws MXException, RemoteException {

		ResultSet temprs = null;
		// The ordering has no effect, because only the presence of a first row is tested.
		String selectCostTemp = "select * from skdpmfocosttemp where skdprojectid=" + SKDProjectId + " order by year, timeperiod, period";
		try {
			Statement stmt1 = connection.createStatement();
			temprs = stmt1.executeQuery(selectCostTemp);

			if (!temprs.next())
				return true;

			stmt1.close();
			stmt1 = null;
			temprs.close();
		} catch (Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception e) {
			}

			// Any failure, including a missing connection, rolls back and is reported as a
			// scheduler error.
			throw new SchedulerException("failedtopopulateactivities", ex);
		}
		return false;
	}
	
	/** Populate SKD PM Cost Table from SKD PM Cost Temp Table
	 * group by SKDProjectId and timePeriod/Year/period
	 *
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void populateSKDPMCost() throws MXException, RemoteException {
		
		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		populateSKDPMCost(SKDProjectId);
	}

	/** Populate SKD PM Cost Table from SKD PM Cost Temp Table
	 * group by SKDProjectId and timePeriod/Year/period
	 *
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void populateSKDPMCost(long SKDProjectId) throws MXException, RemoteException {

		// Write the monthly and yearly cost data from the temp table into the cost table
		String insertCost = "insert into skdpmfocost (skdprojectid, timeperiod, year, period, startweekdate, "
				+ "totallabhrs, totallabcost,totalmatcost, totaltoolcost, totalservcost,  contentuid) "
				+ "select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, skd.startweekdate, "
				+ "sum(totallabhrs), sum(totallabcost), sum(totalmatcost),  sum(totaltoolcost), sum(totalservcost),"
				+ "  max(contentuid) from  (select skdprojectid, timeperiod, year, period, startweekdate, "
				+ "totallabhrs, totallabcost, totalmatcost,  totaltoolcost, totalservcost, "
				+ " contentuid  from skdpmfocosttemp where timeperiod !='13' and skdprojectid=" + SKDProjectId + ") skd "
				+ " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period, skd.startweekdate "
				+ " order by skd.year, skd.timeperiod, skd.period";

		// The month and year rows go in first, and the week rows go in second with period left
		// out. Weeks are therefore grouped only by start date, so week numbers that run across a
		// year end do not split a week.
		executeStatement(insertCost);

		// Write the weekly cost data, grouped by week start date
		insertCost = "insert into skdpmfocost (skdprojectid, timeperiod, year, startweekdate, "
				+ "totallabhrs, totallabcost,totalmatcost, totaltoolcost, totalservcost,  contentuid) "
				+ "select skd.skdprojectid, skd.timeperiod, skd.year, skd.startweekdate, "
				+ "sum(totallabhrs), sum(totallabcost), sum(totalmatcost),  sum(totaltoolcost), sum(totalservcost),"
				+ "  max(contentuid) from  (select skdprojectid, timeperiod, year, startweekdate, "
				+ " totallabhrs, totallabcost, totalmatcost, totaltoolcost, totalservcost, "
				+ " contentuid  from skdpmfocosttemp where timeperiod ='13' and skdprojectid=" + SKDProjectId + ") skd "
				+ " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.startweekdate "
				+ " order by skd.year, skd.timeperiod";
		executeStatement(insertCost);		
	}

	/** Update the Total cost value of the project's cost records
	 *
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void updateTotalCost() throws MXException, RemoteException {
		
		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		updateTotalCost(SKDProjectId);
	}
	
	/** Update the Total cost value of the project's cost records
	 *
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void updateTotalCost(long SKDProjectId) throws MXException, RemoteException {
		
		int dbType = mxServer.getDBPlatform();
		String dateStr = "sysdate";
		if (dbType == 2) {
			dateStr = "getdate()";
		} else if (dbType == 3) {
			dateStr = "current timestamp";
		}

		// Total cost is found by adding the four cost parts. Labor hours are not included, and
		// every row of the project is stamped with the current time.
		String updateCost = "update skdpmfocost set totalcost=totallabcost+totalmatcost+totaltoolcost+totalservcost"
				+ " , createdate="+dateStr+" where skdprojectid="+SKDProjectId;
		executeStatement(updateCost);		
	}
	
	/** Update the time period attribute to use the specific synonyms
	 *
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void updateTimePeriod() throws MXException, RemoteException {
		
		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		updateTimePeriod(SKDProjectId);
	}
	
	/** Update the time period attribute to use the specific synonyms
	 *
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void updateTimePeriod(long SKDProjectId) throws MXException, RemoteException {

		ResultSet synrs = null;
		// Each default TIMEPERIOD synonym maps an internal value to its display value. The update
		// below renames the stored codes, such as '13' and '14', to those display values.
		String selectSyn = "select maxvalue from synonymdomain where domainid='TIMEPERIOD' and defaults=1";
		try {
			Statement stmt9 = connection.createStatement();
			Statement stmt10 = connection.createStatement();

			String updateSKD = "update skdpmfocost set timeperiod=(select value from synonymdomain "
					+ " where domainid='TIMEPERIOD' and maxvalue=:1 and defaults=1) "
					+ "where timeperiod=:1 and skdprojectid=" + SKDProjectId;
			synrs = stmt9.executeQuery(selectSyn);
			while(synrs.next()) {
				SqlFormat sqf = new SqlFormat(updateSKD);
				sqf.setObject(1, "SYNONYMDOMAIN", "MAXVALUE", synrs.getString("MAXVALUE"));
				stmt10.executeUpdate(sqf.format());
			}

			stmt9.close();
			stmt9 = null;
			stmt10.close();
			stmt10 = null;
			synrs.close();
			
			// The commit happens only once every synonym update has run, so a failure part way
			// rolls back all the renames.
			connection.commit();
			
		} catch (Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception e) {
			}
			// This no-argument delete reads the project from the owner, so it needs an owner even
			// when the caller passed a project id.
			deleteSKDPMFOCostTemp();


			throw new SchedulerException("failedtopopulateactivities", ex);
		}
	}

	/** Execute the SQL statement
	 *
	 * @param sqlStatement
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void executeStatement(String sqlStatement) throws MXException,
			RemoteException {

		try {
			Statement stmt = connection.createStatement();
			stmt.executeUpdate(sqlStatement);
			stmt.close();
			stmt = null;
			// Every statement is committed on its own. A later failure only rolls back the current
			// statement, and the steps before it stay in place.
			connection.commit();
		} catch (Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception e) {
			}
			// On failure the temp rows of the owner's project are removed, so a failed run leaves
			// no partial temp data behind.
			if (!cleaningTemp) {
				cleaningTemp = true;
				try {
					deleteSKDPMFOCostTemp();
				} catch (Exception e) {
				} finally {
					cleaningTemp = false;
				}
			}

			throw new SchedulerException("failedtopopulateactivities", ex);
		}
	}
	
	/** Get the primary key of the table
	 *  Different format for different database
	 * @throws MXException
	 * @throws RemoteException
	 */
	public String getPrimaryKey(String project, String tableID) throws MXException, RemoteException {
		
		int dbType = mxServer.getDBPlatform();
		// This returns the start of a string concatenation that ends with a trailing operator, so
		// the caller must add one more operand. For example, Oracle gives "5||to_char(max(id))||".
		String primaryKey = project + "||to_char(max(" + tableID + "))||";
		if (dbType == 2) {
			primaryKey = "cast(" + project + " as varchar(20))+cast(max("
					+ tableID + ") as varchar(20))+";
		} else if (dbType == 3) {
			primaryKey = "strip(char(" + project + "))||strip(char(max("
					+ tableID + ")))||";
		}
		return primaryKey;
	}
}
