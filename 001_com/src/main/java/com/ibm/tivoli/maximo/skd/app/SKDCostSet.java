/*
 * Rebuilds a scheduling project's cost summary rows in skdcost from the work orders linked to it
 * through skdactivity and from their labor, material, service and tool transactions. populate runs
 * a fixed sequence. It clears the old rows, and each of eight populate methods writes week, month
 * and year rows into the staging table skdcosttemp. The staged rows are then zeroed and pruned,
 * copied into skdcost as grouped sums, given totals, and their time-period codes are renamed
 * through the TIMEPERIOD synonym domain before the staging rows are removed. Week rows are
 * computed in Java by calculateWeekCost and written by addWeekCost, using a map of project work
 * dates that getWorkPeriodForProject loads once per set instance. Month and year rows come from
 * INSERT ... SELECT statements assembled per database platform. Every statement runs on the user's
 * connection; a failing one rolls back, removes the owner's staging rows and raises
 * SchedulerException.
 */
package com.ibm.tivoli.maximo.skd.app;

import com.ibm.icu.util.Calendar;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import psdi.app.common.DateUtility;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Set whose methods mostly act on the database directly rather than on loaded rows. Each public
 * method without arguments reads SKDPROJECTID, and STARTWEEKDAY where needed, from the owner and
 * forwards to the overload taking them, so those forms need an owner holding both attributes.
 */
public class SKDCostSet extends MboSet implements SKDCostSetRemote{

	/**
	 * Work dates of the project's calendar shifts, keyed by work date, each holding that day's
	 * shift timestamps, hours, database week number and week start date. getWorkPeriodForProject
	 * fills it and calculateWeekCost reads it. It is never cleared, so later calls on this set
	 * reuse the first non-empty load.
	 */
	private Map<Date, WorkDate> projectWorkPeriod = new HashMap<Date, WorkDate>();
	/**
	 * True only while executeStatement runs its failure cleanup, so that a failure of the
	 * cleanup's own delete does not start a second cleanup.
	 */
	private boolean cleaningTemp = false;

	public SKDCostSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Returns a customized MBO corresponding to the class
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException,RemoteException {
		return new SKDCost(ms);
	}

	/**
	 * Server and database manager taken when the set is built; every database method gets the
	 * user's connection from this manager by getConnectionKey.
	 */
	MXServer mxServer = MXServer.getMXServer();
	DBManager dbManager = mxServer.getDBManager();

	/**
	 * The order is required. Old skdcost and staging rows go first, so a rerun does not add to
	 * earlier sums. All eight sources must be staged before updateSKDTemp, whose delete needs
	 * every cost column filled. populateSKDCost must read the staging rows before
	 * deleteSKDCostTemp removes them. startWeekDay reaches only getWorkPeriodForProject, which
	 * uses it on the call that actually loads the work dates.
	 */
	public void populate(String startWeekDay, long SKDProjectId) throws MXException, RemoteException {
		// Every step takes the user's connection; it is handed back once the cost rows are rebuilt.
		try {
			deleteSKDCost(SKDProjectId);
			// The four estimate steps fill the cest or sest columns and the four actual-cost steps
			// fill the alab, amat, aserv and atool columns; each step writes its own week, month
			// and year rows.
			populateWAPPRCestCost(startWeekDay, SKDProjectId);
			populateAPPRCestCost(startWeekDay, SKDProjectId);
			populateWAPPRSestCost(startWeekDay, SKDProjectId);
			populateAPPRSestCost(startWeekDay, SKDProjectId);
			populateActLabCost(startWeekDay, SKDProjectId);
			populateActMatCost(startWeekDay, SKDProjectId);
			populateActServCost(startWeekDay, SKDProjectId);
			populateActToolCost(startWeekDay, SKDProjectId);
			// Must come after all eight steps: it sets their empty columns to zero and drops rows
			// that add up to nothing.
			updateSKDTemp(SKDProjectId);
			// When no staging row survives the pruning, nothing is copied, totalled or renamed,
			// and the finally block still frees the connection.
			if(isSKDTempEmpty(SKDProjectId)) return;
			populateSKDCost(SKDProjectId);

			// Works on the rows populateSKDCost just inserted; their component columns are already
			// non-null because staging was zeroed first.
			updateTotalCost(SKDProjectId);
			// Replaces the internal timeperiod codes with synonym values: '13' for week rows, '14'
			// for year rows and the month number for month rows.
			updateTimePeriod(SKDProjectId);
			// Flags the first row of this set as modified when the set holds one; an empty set
			// skips this.
			if (getMbo(0) != null){
				getMbo(0).setModified(true);
			}

			// Staging rows are removed here only on the success path; failing steps remove them
			// through executeStatement, addWeekCost or updateTimePeriod instead.
			deleteSKDCostTemp(SKDProjectId);
		} finally {
			dbManager.freeConnection(getUserInfo().getConnectionKey());
		}

	}
	/**
	 * Reads the week start day and project id from the owner; any exception is printed and then
	 * rethrown unchanged.
	 */
	public void populate() throws MXException, RemoteException {
		try {
			MboRemote owner = getOwner();
			String startWeekDay = owner.getString("STARTWEEKDAY");
			long SKDProjectId = owner.getLong("SKDPROJECTID");
			populate(startWeekDay, SKDProjectId);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void deleteSKDCost() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		deleteSKDCost(SKDProjectId);
	}

	/**
	 * Deletes the project's summary rows and then its staging rows; each delete commits on its own
	 * through executeStatement.
	 */
	public void deleteSKDCost(long SKDProjectId) throws MXException, RemoteException {
		String deleteSKDCost = "delete from skdcost where skdprojectid=" + SKDProjectId;
		executeStatement(deleteSKDCost);
		deleteSKDCostTemp(SKDProjectId);
	}

	/**
	 * The failure paths of addWeekCost, updateTimePeriod and executeStatement call this form, so
	 * their cleanup always targets the owner's project, not the id the failing call was given.
	 */
	public void deleteSKDCostTemp() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		deleteSKDCostTemp(SKDProjectId);
	}

	public void deleteSKDCostTemp(long SKDProjectId) throws MXException, RemoteException {
		String deleteCostTemp = "delete from skdcosttemp where skdprojectid=" + SKDProjectId;
		executeStatement(deleteCostTemp);
	}

	public void populateWAPPRCestCost() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		String startWeekDay = owner.getString("STARTWEEKDAY");
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		populateWAPPRCestCost(startWeekDay, SKDProjectId);
	}

	/**
	 * Stages estimated costs (estlabcost to esttoolcost) of the project's orders whose status maps
	 * to WAPPR and that have a schedstart. Week rows go through calculateWeekCost and addWeekCost
	 * into the cest columns, then one row is added per calendar month and one per calendar year of
	 * schedstart. The other three estimate methods follow the same shape, differing in status
	 * filter, cost columns, date column and target columns.
	 */
	public void populateWAPPRCestCost(String startWeekDay, long SKDProjectId) throws MXException, RemoteException {
		// For month rows, timeperiod takes monthDate and period takes monthDateP. For year rows,
		// year takes yearDate and period takes yearDateP. Keeping these separate lets the platform
		// branches below supply text and numeric forms independently.
		String project = SKDProjectId+"";
		String yearDate="to_char(schedstart,'YYYY')";
		String yearDateP=yearDate;
		String monthDate="to_number(to_char(schedstart, 'MM'))";
		String monthDateP=monthDate;

		// SQL fragment that builds each month or year row's contentuid once cond2 or cond3 is
		// appended to it; see getPrimaryKey.
		String primaryKey = getPrimaryKey(project, "workorderid");

		// cond1 ends up without its quotes inside week contentuid values; cond2 and cond3 are SQL
		// string literals joined onto the month and year contentuid expressions.
		String cond1 = "'_WEEK_WAPPR_CEST'";
		String cond2 = "'_MONTH_WAPPR_CEST'";
		String cond3 = "'_YEAR_WAPPR_CEST'";
		// Platform 2 uses datepart for both forms. Platform 3 keeps to_char for the year column
		// but uses char(month(...)) for the month text and month(...) for the numeric period. Any
		// other platform keeps the to_char forms set above.
		int dbType = mxServer.getDBPlatform();
		if(dbType == 2) {
			yearDate="datepart(year, schedstart)";
			yearDateP=yearDate;
			monthDate="datepart(month, schedstart)";
			monthDateP=monthDate;
		} else if(dbType == 3) {
			yearDateP="year(schedstart)";
			monthDate="char(month(schedstart))";
			monthDateP="month(schedstart)";
		}

		// The week pass cannot bucket anything without the work dates; after the first non-empty
		// load on this set this call returns at once.
		getWorkPeriodForProject(startWeekDay, SKDProjectId);

		// Returns each order's start and end time, estdur and the four cost columns named in
		// costFields; calculateWeekCost reads the columns by exactly these names.
		StringBuilder selectWeekQuery = new StringBuilder();
		selectWeekQuery.append("select starttime, endtime, estdur, workorderid, estlabcost, estmatcost, estservcost, esttoolcost ");
		selectWeekQuery.append("from workorder w, skdactivity s where s.objectname = 'WORKORDER' ");
		selectWeekQuery.append("and s.skdprojectid=:1 and s.objectid = w.workorderid ");
		selectWeekQuery.append("and w.status in (select value from synonymdomain where domainid='WOSTATUS' and maxvalue in ('WAPPR')) ");
		selectWeekQuery.append("and w.schedstart is not null");

		Map<Date, SKDCostWeek> costWeekRecords = new HashMap<Date, SKDCostWeek>();
		Map<Integer, Set<CostValue>> costValues = new HashMap<Integer, Set<CostValue>>();
		// costFields and insertColumns pair by position: the value summed from estlabcost is bound
		// to cestlabcost, and so on, so both lists need the same length and order.
		String costFields[] = {"estlabcost","estmatcost","estservcost","esttoolcost"};
		calculateWeekCost(SKDProjectId, cond1, selectWeekQuery.toString(), costFields, costWeekRecords, costValues);
		String insertColumns = "cestlabcost, cestmatcost, cestservcost, cesttoolcost";
		addWeekCost(insertColumns, costWeekRecords, costFields);

		StringBuffer queryBufMonth = new StringBuffer();
		StringBuffer queryBufYear = new StringBuffer();


		String wapprCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, startweekdate, cestlabcost, cestmatcost, cestservcost, cesttoolcost, contentuid) ";
		String wapprCommon4 = " estlabcost, estmatcost, estservcost, esttoolcost, workorderid ";
		String wapprCommon5 = " from workorder where workorderid in ";
		String wapprCommon6 = " (select objectid from skdactivity where objectname='WORKORDER' and skdprojectid=:1) ";
		String wapprCommon7 = " and status in (select value from synonymdomain where domainid='WOSTATUS' and maxvalue in ('WAPPR')) ";
		String wapprCommon8 = " and schedstart is not null) skd ";
		String groupBy9 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period, skd.startweekdate";
		String orderBy10 = " order by skd.year, skd.period";
		SqlFormat sqf = null;

		// Month and year rows carry no startweekdate, so this column list, and the group-by
		// reassigned below, leave it out.
		wapprCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, cestlabcost, cestmatcost, cestservcost, cesttoolcost, contentuid) ";
		// Sums each cost column per month. The contentuid is the project id, the largest
		// workorderid in the month and the tag: project 42 with largest order 1234 gives
		// 421234_MONTH_WAPPR_CEST.
		String wapprMonthCest2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(estlabcost), sum(estmatcost), sum(estservcost), sum(esttoolcost), " + primaryKey + cond2 + " from ";
		// The inner select labels each order with the project id (bind :1), its month as
		// timeperiod and period, and its year, so the outer group-by yields one row per month. An
		// order scheduled in month 3 adds to the row with timeperiod 3 and period 3.
		String wapprMonthCest3 = " (select :1 as skdprojectid, " + monthDate + " as timeperiod, " + yearDate + " as year, " + monthDateP + " as period, ";
		groupBy9 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period";
		queryBufMonth.append(wapprCommon1);
		queryBufMonth.append(wapprMonthCest2);
		queryBufMonth.append(wapprMonthCest3);
		queryBufMonth.append(wapprCommon4);
		queryBufMonth.append(wapprCommon5);
		queryBufMonth.append(wapprCommon6);
		queryBufMonth.append(wapprCommon7);
		queryBufMonth.append(wapprCommon8);
		queryBufMonth.append(groupBy9);
		queryBufMonth.append(orderBy10);

		// The same bind index :1 appears both in the select list and in the skdactivity subquery,
		// and both receive this one project id.
		sqf = new SqlFormat(queryBufMonth.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());

		String wapprYearCest2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(estlabcost), sum(estmatcost), sum(estservcost), sum(esttoolcost), " + primaryKey + cond3 + " from ";
		// Year rows get the literal timeperiod '14' and use the year as both year and period, so
		// the grouping yields one row per calendar year.
		String wapprYearCest3 = " (select :1 as skdprojectid, '14' as timeperiod, " + yearDate + " as year, " + yearDateP + " as period, ";
		queryBufYear.append(wapprCommon1);
		queryBufYear.append(wapprYearCest2);
		queryBufYear.append(wapprYearCest3);
		queryBufYear.append(wapprCommon4);
		queryBufYear.append(wapprCommon5);
		queryBufYear.append(wapprCommon6);
		queryBufYear.append(wapprCommon7);
		queryBufYear.append(wapprCommon8);
		queryBufYear.append(groupBy9);
		queryBufYear.append(orderBy10);

		sqf = new SqlFormat(queryBufYear.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());
	}

	public void populateAPPRCestCost() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		String startWeekDay = owner.getString("STARTWEEKDAY");
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		populateAPPRCestCost(startWeekDay, SKDProjectId);
	}

	/**
	 * Same staging as populateWAPPRCestCost, but for orders whose status maps to anything other
	 * than WAPPR, reading the estatappr cost columns. Results go to the same cest columns, so
	 * populateSKDCost adds the WAPPR and non-WAPPR figures together wherever their grouping keys
	 * match.
	 */
	public void populateAPPRCestCost(String startWeekDay, long SKDProjectId) throws MXException, RemoteException {
		String project = SKDProjectId+"";
		String yearDate="to_char(schedstart,'YYYY')";
		String yearDateP=yearDate;
		String monthDate="to_number(to_char(schedstart, 'MM'))";
		String monthDateP=monthDate;

		String primaryKey = getPrimaryKey(project, "workorderid");

		String cond1 = "'_WEEK_APPR_CEST'";
		String cond2 = "'_MONTH_APPR_CEST'";
		String cond3 = "'_YEAR_APPR_CEST'";
		int dbType = mxServer.getDBPlatform();
		if(dbType == 2) {
			yearDate="datepart(year, schedstart)";
			yearDateP=yearDate;
			monthDate="datepart(month, schedstart)";
			monthDateP=monthDate;
		} else if(dbType == 3) {
			yearDateP="year(schedstart)";
			monthDate="char(month(schedstart))";
			monthDateP="month(schedstart)";
		}

		getWorkPeriodForProject(startWeekDay, SKDProjectId);

		StringBuilder selectWeekQuery = new StringBuilder();
		selectWeekQuery.append("select starttime, endtime, estdur, workorderid, estatapprlabcost, estatapprmatcost, ");
		selectWeekQuery.append("estatapprservcost, estatapprtoolcost ");
		selectWeekQuery.append("from workorder w, skdactivity s where s.objectname = 'WORKORDER' ");
		selectWeekQuery.append("and s.skdprojectid=:1 and s.objectid = w.workorderid ");
		// Complements the WAPPR filter of populateWAPPRCestCost, taking statuses whose synonym
		// maps to any other internal value.
		selectWeekQuery.append("and w.status in (select value from synonymdomain where domainid='WOSTATUS' and maxvalue not in ('WAPPR')) ");
		selectWeekQuery.append("and w.schedstart is not null");

		Map<Date, SKDCostWeek> costWeekRecords = new HashMap<Date, SKDCostWeek>();
		Map<Integer, Set<CostValue>> costValues = new HashMap<Integer, Set<CostValue>>();
		String costFields[] = {"estatapprlabcost","estatapprmatcost","estatapprservcost","estatapprtoolcost"};
		// These week rows share the cest columns with the WAPPR week rows. In staging they remain
		// separate rows, each with its own '_WEEK_APPR_CEST' contentuid, until populateSKDCost
		// merges rows with the same week start date.
		calculateWeekCost(SKDProjectId, cond1, selectWeekQuery.toString(), costFields, costWeekRecords, costValues);
		String insertColumns = "cestlabcost, cestmatcost, cestservcost, cesttoolcost";
		addWeekCost(insertColumns, costWeekRecords, costFields);

		StringBuffer queryBufMonth = new StringBuffer();
		StringBuffer queryBufYear = new StringBuffer();


		String apprCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, startweekdate, cestlabcost, cestmatcost, cestservcost, cesttoolcost, contentuid) ";
		String apprCommon4 = " estatapprlabcost, estatapprmatcost, estatapprservcost, estatapprtoolcost, workorderid ";
		String apprCommon5 = " from workorder where workorderid in ";
		String apprCommon6 = " (select objectid from skdactivity where objectname='WORKORDER' and skdprojectid=:1) ";
		String apprCommon7 = " and status in (select value from synonymdomain where domainid='WOSTATUS' and maxvalue not in ('WAPPR')) ";
		String apprCommon8 = " and schedstart is not null) skd ";
		String groupBy9 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period, skd.startweekdate";
		String orderBy10 = " order by skd.year, skd.period";
		SqlFormat sqf = null;

		apprCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, cestlabcost, cestmatcost, cestservcost, cesttoolcost, contentuid) ";
		// Month sums of the estatappr columns; the contentuid again uses the largest workorderid
		// in the month, tagged '_MONTH_APPR_CEST'.
		String apprMonthCest2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(estatapprlabcost), sum(estatapprmatcost), sum(estatapprservcost), sum(estatapprtoolcost), " + primaryKey + cond2 + " from ";
		String apprMonthCest3 = " (select :1 as skdprojectid, " + monthDate + " as timeperiod, " + yearDate + " as year, " + monthDateP + " as period, ";
		groupBy9 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period";
		queryBufMonth.append(apprCommon1);
		queryBufMonth.append(apprMonthCest2);
		queryBufMonth.append(apprMonthCest3);
		queryBufMonth.append(apprCommon4);
		queryBufMonth.append(apprCommon5);
		queryBufMonth.append(apprCommon6);
		queryBufMonth.append(apprCommon7);
		queryBufMonth.append(apprCommon8);
		queryBufMonth.append(groupBy9);
		queryBufMonth.append(orderBy10);

		sqf = new SqlFormat(queryBufMonth.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());

		String apprYearCest2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(estatapprlabcost), sum(estatapprmatcost), sum(estatapprservcost), sum(estatapprtoolcost), " + primaryKey + cond3 + " from ";
		String apprYearCest3 = " (select :1 as skdprojectid, '14' as timeperiod, " + yearDate + " as year, " + yearDateP + " as period, ";
		queryBufYear.append(apprCommon1);
		queryBufYear.append(apprYearCest2);
		queryBufYear.append(apprYearCest3);
		queryBufYear.append(apprCommon4);
		queryBufYear.append(apprCommon5);
		queryBufYear.append(apprCommon6);
		queryBufYear.append(apprCommon7);
		queryBufYear.append(apprCommon8);
		queryBufYear.append(groupBy9);
		queryBufYear.append(orderBy10);

		sqf = new SqlFormat(queryBufYear.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());
	}

	public void populateWAPPRSestCost() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		String startWeekDay = owner.getString("STARTWEEKDAY");
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		populateWAPPRSestCost(startWeekDay, SKDProjectId);
	}

	/**
	 * Stages the WAPPR orders' estimated costs into the sest columns. They are bucketed by the
	 * starttime the join with skdactivity returns rather than by schedstart. None of the queries
	 * here filters on schedstart.
	 */
	public void populateWAPPRSestCost(String startWeekDay, long SKDProjectId) throws MXException, RemoteException {
		String project = SKDProjectId+"";
		String yearDate="to_char(starttime,'YYYY')";
		String yearDateP=yearDate;
		String monthDate="to_number(to_char(starttime, 'MM'))";
		String monthDateP=monthDate;

		String primaryKey = getPrimaryKey(project, "workorderid");

		String cond1 = "'_WEEK_WAPPR_SEST'";
		String cond2 = "'_MONTH_WAPPR_SEST'";
		String cond3 = "'_YEAR_WAPPR_SEST'";
		int dbType = mxServer.getDBPlatform();
		if(dbType == 2) {
			yearDate="datepart(year, starttime)";
			yearDateP=yearDate;
			monthDate="datepart(month, starttime)";
			monthDateP=monthDate;
		} else if(dbType == 3) {
			yearDateP="year(starttime)";
			monthDate="char(month(starttime))";
			monthDateP="month(starttime)";
		}

		getWorkPeriodForProject(startWeekDay, SKDProjectId);

		// Unlike the CEST week query there is no schedstart condition; the week bucket still comes
		// from the starttime and endtime columns returned.
		StringBuilder selectWeekQuery = new StringBuilder();
		selectWeekQuery.append("select starttime, endtime, estdur, workorderid, estlabcost, estmatcost, estservcost, esttoolcost ");
		selectWeekQuery.append("from workorder w, skdactivity s where s.objectname = 'WORKORDER' ");
		selectWeekQuery.append("and s.skdprojectid=:1 and s.objectid = w.workorderid ");
		selectWeekQuery.append("and w.status in (select value from synonymdomain where domainid='WOSTATUS' and maxvalue in ('WAPPR'))");
		Map<Date, SKDCostWeek> costWeekRecords = new HashMap<Date, SKDCostWeek>();
		Map<Integer, Set<CostValue>> costValues = new HashMap<Integer, Set<CostValue>>();
		String costFields[] = {"estlabcost","estmatcost","estservcost","esttoolcost"};
		calculateWeekCost(SKDProjectId, cond1, selectWeekQuery.toString(), costFields, costWeekRecords, costValues);
		// The same estimate columns as the CEST form feed the sest columns here, so the two
		// results differ only in which orders are included and which date buckets them.
		String insertColumns = "sestlabcost, sestmatcost, sestservcost, sesttoolcost";
		addWeekCost(insertColumns, costWeekRecords, costFields);

		StringBuffer queryBufMonth = new StringBuffer();
		StringBuffer queryBufYear = new StringBuffer();


		String wapprCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, startweekdate, sestlabcost, sestmatcost, sestservcost, sesttoolcost, contentuid) ";
		String wapprCommon4 = " estlabcost, estmatcost, estservcost, esttoolcost, workorderid ";
		// Month and year rows join workorder to skdactivity directly instead of using an IN
		// subquery, with :1 as the project filter.
		String wapprCommon5 = " from workorder w, skdactivity s where s.objectname = 'WORKORDER' and s.skdprojectid=:1 and s.objectid = w.workorderid ";
		String wapprCommon6 = " and w.status in (select value from synonymdomain where domainid='WOSTATUS' and maxvalue in ('WAPPR')) ";
		String wapprCommon7 = " ) skd ";
		String groupBy8 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period, skd.startweekdate";
		String orderBy9 = " order by skd.year, skd.period";
		SqlFormat sqf = null;

		wapprCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, sestlabcost, sestmatcost, sestservcost, sesttoolcost, contentuid) ";
		String wapprMonthSest2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(estlabcost), sum(estmatcost), sum(estservcost), sum(esttoolcost), " + primaryKey + cond2 + " from ";
		// timeperiod and period come from starttime here, so an order whose starttime falls in
		// month 5 adds to the timeperiod 5 row.
		String wapprMonthSest3 = " (select :1 as skdprojectid, " + monthDate + " as timeperiod, " + yearDate + " as year, " + monthDateP + " as period, ";
		groupBy8 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period";
		queryBufMonth.append(wapprCommon1);
		queryBufMonth.append(wapprMonthSest2);
		queryBufMonth.append(wapprMonthSest3);
		queryBufMonth.append(wapprCommon4);
		queryBufMonth.append(wapprCommon5);
		queryBufMonth.append(wapprCommon6);
		queryBufMonth.append(wapprCommon7);
		queryBufMonth.append(groupBy8);
		queryBufMonth.append(orderBy9);

		sqf = new SqlFormat(queryBufMonth.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());

		String wapprYearSest2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(estlabcost), sum(estmatcost), sum(estservcost), sum(esttoolcost), " + primaryKey + cond3 + " from ";
		String wapprYearSest3 = " (select :1 as skdprojectid, '14' as timeperiod, " + yearDate + " as year, " + yearDateP + " as period, ";
		queryBufYear.append(wapprCommon1);
		queryBufYear.append(wapprYearSest2);
		queryBufYear.append(wapprYearSest3);
		queryBufYear.append(wapprCommon4);
		queryBufYear.append(wapprCommon5);
		queryBufYear.append(wapprCommon6);
		queryBufYear.append(wapprCommon7);
		queryBufYear.append(groupBy8);
		queryBufYear.append(orderBy9);

		sqf = new SqlFormat(queryBufYear.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());
	}

	/**
	 * Writes one staging row per week entry with a prepared statement. Each row has six fixed
	 * parameters (project, timeperiod, year, week number, week start date, contentuid) followed by
	 * one per cost field, so four fields give ten placeholders. Values are fetched from the entry
	 * by source field name and bound in costFields order to the columns in insertColumns. All
	 * inserts share one commit. An SQLException rolls back the uncommitted inserts, clears the
	 * owner's staging rows and raises SchedulerException.
	 */
	private void addWeekCost(String insertColumns, Map<Date, SKDCostWeek> costWeekRecords, String[] costFields) throws RemoteException, MXException {
		UserInfo userInfo = getUserInfo();
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		StringBuilder insertSQL = new StringBuilder();
		insertSQL.append("insert into skdcosttemp (skdprojectid, timeperiod, year, period, startweekdate, contentuid, ");
		insertSQL.append(insertColumns);
		insertSQL.append(") values (?,?,?,?,?,?");
		// One placeholder per cost field, matching the columns appended from insertColumns.
		for(int i = 0; i < costFields.length; i++) {
			insertSQL.append(",?");
		}
		insertSQL.append(")");
        try {
        	for(SKDCostWeek costWeekEntry : costWeekRecords.values()) {
        		System.out.println("SQL: " + insertSQL.toString());
	        	PreparedStatement pstmt = connection.prepareStatement(insertSQL.toString());
	        	pstmt.setLong(1, costWeekEntry.getSkdProjectID());
	        	// getTimePeriod always returns '13' for week entries, which is how populateSKDCost
	        	// later separates week rows from month and year rows.
	        	pstmt.setString(2, costWeekEntry.getTimePeriod());
	        	pstmt.setInt(3, costWeekEntry.getYear());
	        	pstmt.setInt(4, costWeekEntry.getWeekPeriod());
	        	pstmt.setDate(5, new java.sql.Date(costWeekEntry.getStartWeekDay().getTime()));
	        	pstmt.setString(6, costWeekEntry.getContentUID());
	        	int paramIndex = 7;
				for(int i = 0; i < costFields.length; i++) {
					String costField = costFields[i];
					// Every entry that survives calculateWeekCost has a value for each field,
					// because each order row files all costFields under its week.
					Double value = costWeekEntry.getValue(costField);
					pstmt.setDouble(paramIndex++, value);
				}
	        	pstmt.executeUpdate();
	        	pstmt.close();
        	}
        	// Committed only after every week row is inserted, so a failure part way leaves none
        	// of this call's week rows behind.
        	connection.commit();
		} catch(SQLException e) {
			try {
				if (connection != null) connection.rollback();
			} catch (Exception dummy) {}
			deleteSKDCostTemp();
			throw new SchedulerException("failedtopopulateactivities", e);
		}
	}

	/**
	 * Runs the week query, then handles each returned row in two ways. Its cost values are filed
	 * under the database week number of its start date. One SKDCostWeek is also created or
	 * extended, keyed by week start date, for each work week the row touches between its start and
	 * end dates. A final pass gives each week entry the summed costs filed under its week number
	 * and drops entries with none. Results land in the two caller-supplied maps; nothing is
	 * written to the database here.
	 */
	private void calculateWeekCost(long SKDProjectId, String cond1, String selectWeekQuery, String[] costFields, Map<Date, SKDCostWeek> costWeekRecords, Map<Integer, Set<CostValue>> costValues) throws MXException, RemoteException {
		try {
			UserInfo userInfo = getUserInfo();
			Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
			Statement stmt = connection.createStatement();
			SqlFormat sqf = new SqlFormat(selectWeekQuery);
			sqf.setLong(1, SKDProjectId);
	        System.out.println("SQL: " + sqf.format());
	        ResultSet rs = stmt.executeQuery(sqf.format());
	        while(rs.next()) {
	        	Date startTime = rs.getDate("starttime");
	        	Date endTime = rs.getDate("endtime");
	        	// The reduced start and end values are compared with the projectWorkPeriod keys
	        	// below, while startTime and endTime keep full timestamps for the partial-day
	        	// spans.
	        	Date startDate = DateUtility.getDate(startTime);
	        	Date endDate = DateUtility.getDate(endTime);
	        	Long workOrderID = rs.getLong("workorderid");
	        	double workOrderDuration = rs.getDouble("estdur");

	        	Calendar weekCal = Calendar.getInstance();
	        	weekCal.setTime(startDate);
        		// Costs are grouped by the week of the order's start date. Week records are matched
        		// below by the week number the database returned, so that number is taken from the
        		// start date's work period (the JVM calendar only when the date has none). An
        		// order's cost is attached to its start week, not spread over every week it spans.
        		WorkDate startWorkDate = projectWorkPeriod.get(startDate);
        		int weekNumber = startWorkDate != null ? startWorkDate.getWeek() : weekCal.get(Calendar.WEEK_OF_YEAR);
	        	// costValues is keyed by week number alone, and its set grows by one CostValue per
	        	// cost field for each result row.
	        	Set<CostValue> costValuesList = costValues.get(weekNumber);
	        	if(costValuesList == null){
	        		costValuesList = new HashSet<CostValue>();
	        		costValues.put(weekNumber, costValuesList);
	        	}
        		for(String costField : costFields) {
    				double value = rs.getDouble(costField);
    				// CostValue does not override equals or hashCode, so the HashSet keeps every
    				// instance; two orders with the same field and amount both count toward the
    				// sum.
    				costValuesList.add(new CostValue(costField, value));
        		}
	    		// Checks every work date of the project; a date is used when it lies from the
	    		// start date through the end date, both ends included.
	    		Set<Date> workDates = projectWorkPeriod.keySet();
	    		for(Date workDate : workDates) {
		        	WorkDate workDateEntry = projectWorkPeriod.get(workDate);
	        		boolean isStartDay = workDate.compareTo(startDate) == 0;
	        		boolean isEndDay = workDate.compareTo(endDate) == 0;
	        		if((isStartDay || workDate.after(startDate)) && (isEndDay || workDate.before(endDate))) {
			        	double hours = 0;
			        	// A row starting and ending on the same work date counts its own span.
			        	// Over several days, the first day counts from its start to that day's
			        	// shift end, the last day from the shift start to its end, and days in
			        	// between count the shift's workHours.
			        	if (isStartDay && isEndDay) {
			        		hours = DateUtility.durationBetweenTwoDates(startTime, endTime);
			        	} else if (isStartDay){
			        		hours = DateUtility.durationBetweenTwoDates(startTime, workDateEntry.getEndTime());
			        	} else if (isEndDay){
			        		hours = DateUtility.durationBetweenTwoDates(workDateEntry.getStartTime(), endTime);
			        	} else {
			        		hours = workDateEntry.getWorkHours().intValue();
			        	}
			        	// Entries are keyed by week start date, so all work dates of one week
			        	// share a single entry. The first order to reach a week fixes the entry's
			        	// contentuid and activity hours.
			        	SKDCostWeek costWeekEntry = costWeekRecords.get(workDateEntry.getStartWeekDay());
			        	if(costWeekEntry == null) {
			        		// Joins project id, workorderid, week number and the unquoted tag: 42,
			        		// 1234, week 7 and '_WEEK_LAB' give 4212347_WEEK_LAB.
			        		String contentUID = SKDProjectId + "" + workOrderID + "" + workDateEntry.getWeek() + cond1.replaceAll("'", "");
				        	costWeekEntry = new SKDCostWeek(SKDProjectId, workDateEntry.getYear(), workDateEntry.getWeek(), workDateEntry.getStartWeekDay(), contentUID);
				        	costWeekEntry.setActivityHours(workOrderDuration);
				        	costWeekRecords.put(costWeekEntry.getStartWeekDay(), costWeekEntry);
			        	}
			        	// totalHours accumulates over every order and every work date that falls
			        	// in this week.
			        	costWeekEntry.addHours(hours);

	        		}
	        	}
	        }
	        rs.close();
	        stmt.close();
        } catch(SQLException e) {
        	throw new SchedulerException("failedtopopulateactivities", e);
        }
        // Sum the cost values per week; weeks without any cost values are dropped
        Iterator<SKDCostWeek> iterator = costWeekRecords.values().iterator();
        while(iterator.hasNext()) {
        	SKDCostWeek costWeekEntry = iterator.next();
        	Map<String, Double> costPerWeek = new HashMap<String, Double>();
        	// Looks up by the database week number stored on the entry, the costValues key above.
        	Set<CostValue> costValueSet = costValues.get(costWeekEntry.getWeekPeriod());
        	if(costValueSet != null) {
        		for(CostValue costValue : costValueSet) {
	        		Double currentCostValue = costPerWeek.get(costValue.getField());
	        		if(currentCostValue == null){
	        			currentCostValue = 0d;
	        		}
	        		// Two orders filed under week 7 with estlabcost 100 and 50 give estlabcost 150
	        		// on every entry whose week number is 7.
	        		costPerWeek.put(costValue.getField(), currentCostValue + costValue.getValue());
        		}
        		for(String field: costPerWeek.keySet()) {
        			double value = costPerWeek.get(field);
        			costWeekEntry.setValue(field, value);
        		}
        	} else {
        		iterator.remove();
        	}
        }
    }

	public void populateAPPRSestCost() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		String startWeekDay = owner.getString("STARTWEEKDAY");
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		populateAPPRSestCost(startWeekDay, SKDProjectId);
	}

	/**
	 * Stages the non-WAPPR orders' estatappr costs into the sest columns, bucketed by starttime.
	 * It relates to populateWAPPRSestCost the way populateAPPRCestCost relates to the WAPPR
	 * estimate method.
	 */
	public void populateAPPRSestCost(String startWeekDay, long SKDProjectId) throws MXException, RemoteException {
		String project = SKDProjectId+"";
		String yearDate="to_char(starttime,'YYYY')";
		String yearDateP=yearDate;
		String monthDate="to_number(to_char(starttime, 'MM'))";
		String monthDateP=monthDate;
		String primaryKey = getPrimaryKey(project, "workorderid");
		String cond1 = "'_WEEK_APPR_SEST'";
		String cond2 = "'_MONTH_APPR_SEST'";
		String cond3 = "'_YEAR_APPR_SEST'";
		int dbType = mxServer.getDBPlatform();
		if(dbType == 2) {
			yearDate="datepart(year, starttime)";
			yearDateP=yearDate;
			monthDate="datepart(month, starttime)";
			monthDateP=monthDate;
		} else if(dbType == 3) {
			yearDateP="year(starttime)";
			monthDate="char(month(starttime))";
			monthDateP="month(starttime)";
		}

		getWorkPeriodForProject(startWeekDay, SKDProjectId);

		StringBuilder selectWeekQuery = new StringBuilder();
		selectWeekQuery.append("select starttime, endtime, estdur, workorderid, estatapprlabcost, estatapprmatcost, ");
		selectWeekQuery.append("estatapprservcost, estatapprtoolcost ");
		selectWeekQuery.append("from workorder w, skdactivity s where s.objectname = 'WORKORDER' ");
		selectWeekQuery.append("and s.skdprojectid=:1 and s.objectid = w.workorderid ");
		// No starttime or schedstart condition is applied, matching the WAPPR form of this method.
		selectWeekQuery.append("and w.status in (select value from synonymdomain where domainid='WOSTATUS' and maxvalue not in ('WAPPR'))");

		Map<Date, SKDCostWeek> costWeekRecords = new HashMap<Date, SKDCostWeek>();
		Map<Integer, Set<CostValue>> costValues = new HashMap<Integer, Set<CostValue>>();
		String costFields[] = {"estatapprlabcost","estatapprmatcost","estatapprservcost","estatapprtoolcost"};
		calculateWeekCost(SKDProjectId, cond1, selectWeekQuery.toString(), costFields, costWeekRecords, costValues);
		String insertColumns = "sestlabcost, sestmatcost, sestservcost, sesttoolcost";
		addWeekCost(insertColumns, costWeekRecords, costFields);

		StringBuffer queryBufMonth = new StringBuffer();
		StringBuffer queryBufYear = new StringBuffer();


		String apprCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, startweekdate, sestlabcost, sestmatcost, sestservcost, sesttoolcost, contentuid) ";
		String apprCommon4 = " estatapprlabcost, estatapprmatcost, estatapprservcost, estatapprtoolcost, workorderid ";
		String apprCommon5 = " from workorder w, skdactivity s where s.objectname = 'WORKORDER' and s.skdprojectid=:1 and s.objectid = w.workorderid ";
		String apprCommon6 = " and w.status in (select value from synonymdomain where domainid='WOSTATUS' and maxvalue not in ('WAPPR')) ";
		String apprCommon7 = " ) skd ";
		String groupBy8 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period, skd.startweekdate";
		String orderBy9 = " order by skd.year, skd.period";
		SqlFormat sqf = null;

		apprCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, sestlabcost, sestmatcost, sestservcost, sesttoolcost, contentuid) ";
		// Month sums of the estatappr columns, tagged '_MONTH_APPR_SEST' after the largest
		// workorderid in the month.
		String apprMonthSest2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(estatapprlabcost), sum(estatapprmatcost), sum(estatapprservcost), sum(estatapprtoolcost), " + primaryKey + cond2 + " from ";
		String apprMonthSest3 = " (select :1 as skdprojectid, " + monthDate + " as timeperiod, " + yearDate + " as year, " + monthDateP + " as period, ";
		groupBy8 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period";
		queryBufMonth.append(apprCommon1);
		queryBufMonth.append(apprMonthSest2);
		queryBufMonth.append(apprMonthSest3);
		queryBufMonth.append(apprCommon4);
		queryBufMonth.append(apprCommon5);
		queryBufMonth.append(apprCommon6);
		queryBufMonth.append(apprCommon7);
		queryBufMonth.append(groupBy8);
		queryBufMonth.append(orderBy9);

		sqf = new SqlFormat(queryBufMonth.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());

		String apprYearSest2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(estatapprlabcost), sum(estatapprmatcost), sum(estatapprservcost), sum(estatapprtoolcost), " + primaryKey + cond3 + " from ";
		String apprYearSest3 = " (select :1 as skdprojectid, '14' as timeperiod, " + yearDate + " as year, " + yearDateP + " as period, ";
		queryBufYear.append(apprCommon1);
		queryBufYear.append(apprYearSest2);
		queryBufYear.append(apprYearSest3);
		queryBufYear.append(apprCommon4);
		queryBufYear.append(apprCommon5);
		queryBufYear.append(apprCommon6);
		queryBufYear.append(apprCommon7);
		queryBufYear.append(groupBy8);
		queryBufYear.append(orderBy9);

		sqf = new SqlFormat(queryBufYear.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());
	}

	public void populateActLabCost() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		String startWeekDay = owner.getString("STARTWEEKDAY");
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		populateActLabCost(startWeekDay, SKDProjectId);
	}

	/**
	 * Stages actual labor cost. Week rows come from the linecost of labtrans lines whose refwo and
	 * siteid match a project order. Month and year rows are grouped by the labtrans startdate. The
	 * week pass places each line in the week of the starttime the query returns, because
	 * calculateWeekCost buckets by starttime and endtime, not by the line's startdate.
	 */
	public void populateActLabCost(String startWeekDay, long SKDProjectId) throws MXException, RemoteException {
		String project = SKDProjectId+"";
		String yearDate="to_char(startdate,'YYYY')";
		String yearDateP=yearDate;
		String monthDate="to_number(to_char(startdate, 'MM'))";
		String monthDateP=monthDate;

		String primaryKey = getPrimaryKey(project, "labtransid");

		String cond1 = "'_WEEK_LAB'";
		String cond2 = "'_MONTH_LAB'";
		String cond3 = "'_YEAR_LAB'";
		int dbType = mxServer.getDBPlatform();
		if(dbType == 2) {
			yearDate="datepart(year, startdate)";
			yearDateP=yearDate;
			monthDate="datepart(month, startdate)";
			monthDateP=monthDate;
		} else if(dbType == 3) {
			// Platform 3 here also turns the year column into text with char(year(...)), which the
			// other populate methods do not do.
			yearDate="char(year(startdate))";
			yearDateP="year(startdate)";
			monthDate="char(month(startdate))";
			monthDateP="month(startdate)";
		}

		getWorkPeriodForProject(startWeekDay, SKDProjectId);

		StringBuilder selectWeekQuery = new StringBuilder();
		// Each labor line is its own result row, so an order with three lines files three linecost
		// values under its week.
		selectWeekQuery.append("select starttime, endtime, estdur, workorderid, linecost ");
		selectWeekQuery.append("from workorder w, skdactivity s, labtrans l where s.objectname = 'WORKORDER' ");
		selectWeekQuery.append("and s.skdprojectid=:1 and s.objectid = w.workorderid and w.wonum = l.refwo ");
		selectWeekQuery.append("and w.siteid = l.siteid and startdate is not null");

		Map<Date, SKDCostWeek> costWeekRecords = new HashMap<Date, SKDCostWeek>();
		Map<Integer, Set<CostValue>> costValues = new HashMap<Integer, Set<CostValue>>();
		// Labor has one cost field, so addWeekCost builds seven placeholders.
		String costFields[] = {"linecost"};
		calculateWeekCost(SKDProjectId, cond1, selectWeekQuery.toString(), costFields, costWeekRecords, costValues);
		String insertColumns = "alabcost";
		addWeekCost(insertColumns, costWeekRecords, costFields);

		StringBuffer queryBufMonth = new StringBuffer();
		StringBuffer queryBufYear = new StringBuffer();

		String labCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, startweekdate, alabcost, contentuid) ";
		String labCommon4 = " linecost, labtransid ";
		String labCommon5 = "";
		String labCommon6 = "";
		// Platform 2 matches labor lines through a join with a derived table of the project's
		// orders; other platforms use a row-value IN on (refwo, siteid) against the same orders.
		if(dbType == 2) {
			labCommon5 = " from labtrans, (select wonum,siteid from workorder w, skdactivity s where s.objectname = 'WORKORDER' and skdprojectid=:1 and s.objectid = w.workorderid) woact ";
			labCommon6 = " where woact.wonum = labtrans.refwo and woact.siteid = labtrans.siteid ";
		} else {
			labCommon5 = " from labtrans where (refwo, siteid) in ";
			labCommon6 = " (select wonum,siteid from workorder w, skdactivity s where s.objectname = 'WORKORDER' and skdprojectid=:1 and s.objectid = w.workorderid) ";
		}
		String labCommon7 = " and startdate is not null) skd ";
		String groupBy8 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period, skd.startweekdate";
		String orderBy9 = " order by skd.year, skd.period";
		SqlFormat sqf = null;

		labCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, alabcost, contentuid) ";
		// Sums linecost per month of startdate; the contentuid uses the largest labtransid in that
		// month, tagged '_MONTH_LAB'.
		String monthLabCost2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(linecost), " + primaryKey + cond2 + " from ";
		String monthLabCost3 = " (select :1 as skdprojectid, " + monthDate + " as timeperiod, " + yearDate + " as year, " + monthDateP + " as period, ";
		groupBy8 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period";
		queryBufMonth.append(labCommon1);
		queryBufMonth.append(monthLabCost2);
		queryBufMonth.append(monthLabCost3);
		queryBufMonth.append(labCommon4);
		queryBufMonth.append(labCommon5);
		queryBufMonth.append(labCommon6);
		queryBufMonth.append(labCommon7);
		queryBufMonth.append(groupBy8);
		queryBufMonth.append(orderBy9);

		sqf = new SqlFormat(queryBufMonth.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());

		String yearLabCost2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(linecost), " + primaryKey + cond3 + " from ";
		// Year rows sum linecost per startdate year under timeperiod '14', with the contentuid
		// built from the year's largest labtransid.
		String yearLabCost3 = " (select :1 as skdprojectid, '14' as timeperiod, " + yearDate + " as year, " + yearDateP + " as period, ";
		queryBufYear.append(labCommon1);
		queryBufYear.append(yearLabCost2);
		queryBufYear.append(yearLabCost3);
		queryBufYear.append(labCommon4);
		queryBufYear.append(labCommon5);
		queryBufYear.append(labCommon6);
		queryBufYear.append(labCommon7);
		queryBufYear.append(groupBy8);
		queryBufYear.append(orderBy9);

		sqf = new SqlFormat(queryBufYear.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());
	}

	public void populateActMatCost() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		String startWeekDay = owner.getString("STARTWEEKDAY");
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		populateActMatCost(startWeekDay, SKDProjectId);
	}

	/**
	 * Stages actual material cost from matusetrans linecost into amatcost. Month and year rows are
	 * grouped by actualdate, and week rows follow the order's starttime as in populateActLabCost.
	 */
	public void populateActMatCost(String startWeekDay, long SKDProjectId) throws MXException, RemoteException {
		String project = SKDProjectId+"";
		String yearDate="to_char(actualdate,'YYYY')";
		String yearDateP=yearDate;
		String monthDate="to_number(to_char(actualdate, 'MM'))";
		String monthDateP=monthDate;

		String primaryKey = getPrimaryKey(project, "matusetransid");

		String cond1 = "'_WEEK_MAT'";
		String cond2 = "'_MONTH_MAT'";
		String cond3 = "'_YEAR_MAT'";
		int dbType = mxServer.getDBPlatform();
		if(dbType == 2) {
			yearDate="datepart(year, actualdate)";
			yearDateP=yearDate;
			monthDate="datepart(month, actualdate)";
			monthDateP=monthDate;
		} else if(dbType == 3) {
			yearDateP="year(actualdate)";
			monthDate="char(month(actualdate))";
			monthDateP="month(actualdate)";
		}

		getWorkPeriodForProject(startWeekDay, SKDProjectId);

		StringBuilder selectWeekQuery = new StringBuilder();
		selectWeekQuery.append("select starttime, endtime, estdur, workorderid, linecost ");
		selectWeekQuery.append("from workorder w, skdactivity s, matusetrans m where s.objectname = 'WORKORDER' ");
		// The week pass matches material lines by both wonum and siteid and needs an actualdate.
		selectWeekQuery.append("and s.skdprojectid=:1 and s.objectid = w.workorderid and w.wonum = m.refwo ");
		selectWeekQuery.append("and w.siteid = m.siteid and actualdate is not null");

		Map<Date, SKDCostWeek> costWeekRecords = new HashMap<Date, SKDCostWeek>();
		Map<Integer, Set<CostValue>> costValues = new HashMap<Integer, Set<CostValue>>();
		String costFields[] = {"linecost"};
		calculateWeekCost(SKDProjectId, cond1, selectWeekQuery.toString(), costFields, costWeekRecords, costValues);
		String insertColumns = "amatcost";
		addWeekCost(insertColumns, costWeekRecords, costFields);

		StringBuffer queryBufMonth = new StringBuffer();
		StringBuffer queryBufYear = new StringBuffer();

		String matCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, startweekdate, amatcost, contentuid) ";
		String matCommon4 = " linecost, matusetransid ";
		// The month and year passes match material lines by refwo against the project's wonum
		// values.
		String matCommon5 = " from matusetrans where refwo in ";
		String matCommon6 = " (select wonum from workorder w, skdactivity s where s.objectname = 'WORKORDER' and skdprojectid=:1 and s.objectid = w.workorderid) ";
		String matCommon7 = " and actualdate is not null) skd ";
		String groupBy8 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period, skd.startweekdate";
		String orderBy9 = " order by skd.year, skd.period";
		SqlFormat sqf = null;

		matCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, amatcost, contentuid) ";
		// The contentuid for material months uses the largest matusetransid of the month, tagged
		// '_MONTH_MAT'.
		String monthMatCost2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(linecost), " + primaryKey + cond2 + " from ";
		String monthMatCost3 = " (select :1 as skdprojectid, " + monthDate + " as timeperiod, " + yearDate + " as year, " + monthDateP + " as period, ";
		groupBy8 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period";
		queryBufMonth.append(matCommon1);
		queryBufMonth.append(monthMatCost2);
		queryBufMonth.append(monthMatCost3);
		queryBufMonth.append(matCommon4);
		queryBufMonth.append(matCommon5);
		queryBufMonth.append(matCommon6);
		queryBufMonth.append(matCommon7);
		queryBufMonth.append(groupBy8);
		queryBufMonth.append(orderBy9);

		sqf = new SqlFormat(queryBufMonth.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());

		String yearMatCost2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(linecost), " + primaryKey + cond3 + " from ";
		String yearMatCost3 = " (select :1 as skdprojectid, '14' as timeperiod, " + yearDate + " as year, " + yearDateP + " as period, ";
		queryBufYear.append(matCommon1);
		queryBufYear.append(yearMatCost2);
		queryBufYear.append(yearMatCost3);
		queryBufYear.append(matCommon4);
		queryBufYear.append(matCommon5);
		queryBufYear.append(matCommon6);
		queryBufYear.append(matCommon7);
		queryBufYear.append(groupBy8);
		queryBufYear.append(orderBy9);

		sqf = new SqlFormat(queryBufYear.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());
	}

	public void populateActServCost() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		String startWeekDay = owner.getString("STARTWEEKDAY");
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		populateActServCost(startWeekDay, SKDProjectId);
	}

	/**
	 * Stages actual service cost into aservcost. Month and year rows are grouped by the
	 * servrectrans enterdate, and week rows follow the order's starttime.
	 */
	public void populateActServCost(String startWeekDay, long SKDProjectId) throws MXException, RemoteException {
		String project = SKDProjectId+"";
		String yearDate="to_char(enterdate,'YYYY')";
		String yearDateP=yearDate;
		String monthDate="to_number(to_char(enterdate, 'MM'))";
		String monthDateP=monthDate;

		String primaryKey = getPrimaryKey(project, "servrectransid");

		String cond1 = "'_WEEK_SERV'";
		String cond2 = "'_MONTH_SERV'";
		String cond3 = "'_YEAR_SERV'";
		int dbType = mxServer.getDBPlatform();
		if(dbType == 2) {
			yearDate="datepart(year, enterdate)";
			yearDateP=yearDate;
			monthDate="datepart(month, enterdate)";
			monthDateP=monthDate;
		} else if(dbType == 3) {
			yearDateP="year(enterdate)";
			monthDate="char(month(enterdate))";
			monthDateP="month(enterdate)";
		}

		getWorkPeriodForProject(startWeekDay, SKDProjectId);

		StringBuilder selectWeekQuery = new StringBuilder();
		// Service cost is read from loadedcost rather than linecost, for the week rows and for the
		// month and year sums alike.
		selectWeekQuery.append("select starttime, endtime, estdur, workorderid, loadedcost ");
		selectWeekQuery.append("from workorder w, skdactivity s, servrectrans v where s.objectname = 'WORKORDER' ");
		selectWeekQuery.append("and s.skdprojectid=:1 and s.objectid = w.workorderid and w.wonum = v.refwo ");
		selectWeekQuery.append("and w.siteid = v.siteid and enterdate is not null");

		Map<Date, SKDCostWeek> costWeekRecords = new HashMap<Date, SKDCostWeek>();
		Map<Integer, Set<CostValue>> costValues = new HashMap<Integer, Set<CostValue>>();
		String costFields[] = {"loadedcost"};
		calculateWeekCost(SKDProjectId, cond1, selectWeekQuery.toString(), costFields, costWeekRecords, costValues);
		String insertColumns = "aservcost";
		addWeekCost(insertColumns, costWeekRecords, costFields);

		StringBuffer queryBufMonth = new StringBuffer();
		StringBuffer queryBufYear = new StringBuffer();

		String servCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, startweekdate, aservcost, contentuid) ";
		String servCommon4 = " loadedcost, servrectransid ";
		String servCommon5 = " from servrectrans where refwo in ";
		String servCommon6 = " (select wonum from workorder w, skdactivity s where s.objectname = 'WORKORDER' and skdprojectid=:1 and s.objectid = w.workorderid) ";
		String servCommon7 = " and enterdate is not null) skd ";
		String groupBy8 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period, skd.startweekdate";
		String orderBy9 = " order by skd.year, skd.period";
		SqlFormat sqf = null;

		servCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, aservcost, contentuid) ";
		// Sums loadedcost per month of enterdate; the contentuid uses the largest servrectransid,
		// tagged '_MONTH_SERV'.
		String monthMatCost2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(loadedcost), " + primaryKey + cond2 + " from ";
		String monthMatCost3 = " (select :1 as skdprojectid, " + monthDate + " as timeperiod, " + yearDate + " as year, " + monthDateP + " as period, ";
		groupBy8 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period";
		queryBufMonth.append(servCommon1);
		queryBufMonth.append(monthMatCost2);
		queryBufMonth.append(monthMatCost3);
		queryBufMonth.append(servCommon4);
		queryBufMonth.append(servCommon5);
		queryBufMonth.append(servCommon6);
		queryBufMonth.append(servCommon7);
		queryBufMonth.append(groupBy8);
		queryBufMonth.append(orderBy9);

		sqf = new SqlFormat(queryBufMonth.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());

		String yearMatCost2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(loadedcost), " + primaryKey + cond3 + " from ";
		String yearMatCost3 = " (select :1 as skdprojectid, '14' as timeperiod, " + yearDate + " as year, " + yearDateP + " as period, ";
		queryBufYear.append(servCommon1);
		queryBufYear.append(yearMatCost2);
		queryBufYear.append(yearMatCost3);
		queryBufYear.append(servCommon4);
		queryBufYear.append(servCommon5);
		queryBufYear.append(servCommon6);
		queryBufYear.append(servCommon7);
		queryBufYear.append(groupBy8);
		queryBufYear.append(orderBy9);

		sqf = new SqlFormat(queryBufYear.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());
	}

	public void populateActToolCost() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		String startWeekDay = owner.getString("STARTWEEKDAY");
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		populateActToolCost(startWeekDay, SKDProjectId);
	}

	/**
	 * Stages actual tool cost from tooltrans linecost into atoolcost. Month and year rows are
	 * grouped by enterdate, and week rows follow the order's starttime.
	 */
	public void populateActToolCost(String startWeekDay, long SKDProjectId) throws MXException, RemoteException {
		String project = SKDProjectId+"";
		String yearDate="to_char(enterdate,'YYYY')";
		String yearDateP=yearDate;
		String monthDate="to_number(to_char(enterdate, 'MM'))";
		String monthDateP=monthDate;

		String primaryKey = getPrimaryKey(project, "tooltransid");

		String cond1 = "'_WEEK_TOOL'";
		String cond2 = "'_MONTH_TOOL'";
		String cond3 = "'_YEAR_TOOL'";
		int dbType = mxServer.getDBPlatform();
		if(dbType == 2) {
			yearDate="datepart(year, enterdate)";
			yearDateP=yearDate;
			monthDate="datepart(month, enterdate)";
			monthDateP=monthDate;
		} else if(dbType == 3) {
			yearDateP="year(enterdate)";
			monthDate="char(month(enterdate))";
			monthDateP="month(enterdate)";
		}

		getWorkPeriodForProject(startWeekDay, SKDProjectId);

		StringBuilder selectWeekQuery = new StringBuilder();
		selectWeekQuery.append("select starttime, endtime, estdur, workorderid, linecost ");
		selectWeekQuery.append("from workorder w, skdactivity s, tooltrans t where s.objectname = 'WORKORDER' ");
		selectWeekQuery.append("and s.skdprojectid=:1 and s.objectid = w.workorderid and w.wonum = t.refwo ");
		selectWeekQuery.append("and w.siteid = t.siteid and enterdate is not null");

		Map<Date, SKDCostWeek> costWeekRecords = new HashMap<Date, SKDCostWeek>();
		Map<Integer, Set<CostValue>> costValues = new HashMap<Integer, Set<CostValue>>();
		String costFields[] = {"linecost"};
		calculateWeekCost(SKDProjectId, cond1, selectWeekQuery.toString(), costFields, costWeekRecords, costValues);
		String insertColumns = "atoolcost";
		addWeekCost(insertColumns, costWeekRecords, costFields);

		StringBuffer queryBufMonth = new StringBuffer();
		StringBuffer queryBufYear = new StringBuffer();

		String toolCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, startweekdate, atoolcost, contentuid) ";
		String toolCommon4 = " linecost, tooltransid ";
		String toolCommon5 = " from tooltrans where refwo in ";
		String toolCommon6 = " (select wonum from workorder w, skdactivity s where s.objectname = 'WORKORDER' and skdprojectid=:1 and s.objectid = w.workorderid) ";
		String toolCommon7 = " and enterdate is not null) skd ";
		String groupBy8 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period, skd.startweekdate";
		String orderBy9 = " order by skd.year, skd.period";
		SqlFormat sqf = null;

		toolCommon1 = " insert into skdcosttemp (skdprojectid, timeperiod, year, period, atoolcost, contentuid) ";
		// Sums tool linecost per month of enterdate; the contentuid uses the largest tooltransid,
		// tagged '_MONTH_TOOL'.
		String monthMatCost2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(linecost), " + primaryKey + cond2 + " from ";
		String monthMatCost3 = " (select :1 as skdprojectid, " + monthDate + " as timeperiod, " + yearDate + " as year, " + monthDateP + " as period, ";
		groupBy8 = " group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period";
		queryBufMonth.append(toolCommon1);
		queryBufMonth.append(monthMatCost2);
		queryBufMonth.append(monthMatCost3);
		queryBufMonth.append(toolCommon4);
		queryBufMonth.append(toolCommon5);
		queryBufMonth.append(toolCommon6);
		queryBufMonth.append(toolCommon7);
		queryBufMonth.append(groupBy8);
		queryBufMonth.append(orderBy9);

		sqf = new SqlFormat(queryBufMonth.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());

		String yearMatCost2 = " select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, sum(linecost), " + primaryKey + cond3 + " from ";
		String yearMatCost3 = " (select :1 as skdprojectid, '14' as timeperiod, " + yearDate + " as year, " + yearDateP + " as period, ";
		queryBufYear.append(toolCommon1);
		queryBufYear.append(yearMatCost2);
		queryBufYear.append(yearMatCost3);
		queryBufYear.append(toolCommon4);
		queryBufYear.append(toolCommon5);
		queryBufYear.append(toolCommon6);
		queryBufYear.append(toolCommon7);
		queryBufYear.append(groupBy8);
		queryBufYear.append(orderBy9);

		sqf = new SqlFormat(queryBufYear.toString());
		sqf.setLong(1, SKDProjectId);
		executeStatement(sqf.format());
	}

	public void updateSKDTemp() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		updateSKDTemp(SKDProjectId);
	}

	/**
	 * Each populate step fills only its own cost columns and leaves the others null. Setting every
	 * null to 0 first makes the final delete work, since in SQL any sum with a null operand is
	 * null and would never equal 0. Rows whose twelve costs then add up to 0 are removed.
	 */
	public void updateSKDTemp(long SKDProjectId) throws MXException, RemoteException {
		String updateNullFields = "update skdcosttemp set cestlabcost=0 where cestlabcost is null and skdprojectid="+SKDProjectId;
		executeStatement(updateNullFields);
		updateNullFields = "update skdcosttemp set sestlabcost=0 where sestlabcost is null and skdprojectid="+SKDProjectId;
		executeStatement(updateNullFields);
		updateNullFields = "update skdcosttemp set cestmatcost=0 where cestmatcost is null and skdprojectid="+SKDProjectId;
		executeStatement(updateNullFields);
		updateNullFields = "update skdcosttemp set sestmatcost=0 where sestmatcost is null and skdprojectid="+SKDProjectId;
		executeStatement(updateNullFields);
		updateNullFields = "update skdcosttemp set cestservcost=0 where cestservcost is null and skdprojectid="+SKDProjectId;
		executeStatement(updateNullFields);
		updateNullFields = "update skdcosttemp set sestservcost=0 where sestservcost is null and skdprojectid="+SKDProjectId;
		executeStatement(updateNullFields);
		updateNullFields = "update skdcosttemp set cesttoolcost=0 where cesttoolcost is null and skdprojectid="+SKDProjectId;
		executeStatement(updateNullFields);
		updateNullFields = "update skdcosttemp set sesttoolcost=0 where sesttoolcost is null and skdprojectid="+SKDProjectId;
		executeStatement(updateNullFields);
		updateNullFields = "update skdcosttemp set alabcost=0 where alabcost is null and skdprojectid="+SKDProjectId;
		executeStatement(updateNullFields);
		updateNullFields = "update skdcosttemp set amatcost=0 where amatcost is null and skdprojectid="+SKDProjectId;
		executeStatement(updateNullFields);
		updateNullFields = "update skdcosttemp set aservcost=0 where aservcost is null and skdprojectid="+SKDProjectId;
		executeStatement(updateNullFields);
		updateNullFields = "update skdcosttemp set atoolcost=0 where atoolcost is null and skdprojectid="+SKDProjectId;
		executeStatement(updateNullFields);

		// Platform 2 alone stores startweekdate back through convert(varchar(10), ...) before the
		// copy into skdcost.
		if(mxServer.getDBPlatform() == 2) {
			updateNullFields = "update skdcosttemp set startweekdate= convert(varchar(10), startweekdate, 101) where skdprojectid="+SKDProjectId;
			executeStatement(updateNullFields);
		}
		updateNullFields = "delete from skdcosttemp where cestlabcost+cestmatcost+cestservcost+cesttoolcost+sestlabcost+sestmatcost+sestservcost+sesttoolcost+alabcost+amatcost+aservcost+atoolcost=0 and skdprojectid="+SKDProjectId;
		executeStatement(updateNullFields);
	}

	public boolean isSKDTempEmpty() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		return isSKDTempEmpty(SKDProjectId);
	}

	/**
	 * Decides from the first staging row of the project alone; populate stops early when none
	 * remains. A failure rolls back and raises SchedulerException without clearing staging rows.
	 */
	public boolean isSKDTempEmpty(long SKDProjectId) throws MXException, RemoteException {
		UserInfo userInfo = getUserInfo();
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		String selectCostTemp = "select * from skdcosttemp where skdprojectid="+SKDProjectId+" order by year, timeperiod, period";
        try {
	        Statement stmt1 = connection.createStatement();
        	System.out.println("SQL: " + selectCostTemp);
	        ResultSet temprs = stmt1.executeQuery(selectCostTemp);
	        if(!temprs.next()) {
				temprs.close();
				stmt1.close();
				return true;
			} else {
				stmt1.close();
				stmt1 = null;
				temprs.close();
				return false;
			}
		} catch(Exception ex) {
			try {
				if (connection != null) connection.rollback();
			} catch (Exception dummy) {}
			throw new SchedulerException("failedtopopulateactivities", ex);
		}
	}

	public void populateSKDCost() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		populateSKDCost(SKDProjectId);
	}

	/**
	 * Copies staging rows into skdcost in two statements. Month and year rows (timeperiod other
	 * than '13') are summed per project, timeperiod, year, period and startweekdate, which merges,
	 * for example, the WAPPR and non-WAPPR rows of the same month. max(contentuid) keeps one
	 * identifier of the merged rows.
	 */
	public void populateSKDCost(long SKDProjectId) throws MXException, RemoteException {
		String insertCost = "insert into skdcost (skdprojectid, timeperiod, year, period, startweekdate, cestlabcost, sestlabcost, alabcost, " +
		" cestmatcost, sestmatcost, amatcost, cestservcost, sestservcost, aservcost, " +
		" cesttoolcost, sesttoolcost, atoolcost, contentuid)" +

		" select skd.skdprojectid, skd.timeperiod, skd.year, skd.period, skd.startweekdate," +
		" sum(cestlabcost), sum(sestlabcost), sum(alabcost), " +
		" sum(cestmatcost), sum(sestmatcost), sum(amatcost)," +
		" sum(cestservcost), sum(sestservcost), sum(aservcost), " +
		" sum(cesttoolcost), sum(sesttoolcost), sum(atoolcost)," +
		" max(contentuid)" +
		" from " +
		" (select skdprojectid, timeperiod, year, period, startweekdate, cestlabcost, sestlabcost, alabcost, " +
		" cestmatcost, sestmatcost, amatcost, cestservcost, sestservcost, aservcost, " +
		" cesttoolcost, sesttoolcost, atoolcost, contentuid " +

		" from skdcosttemp where timeperiod !='13' and skdprojectid="+SKDProjectId+") skd " +

		" group by skd.skdprojectid, skd.timeperiod, skd.year, skd.period, skd.startweekdate " +

		" order by skd.year, skd.timeperiod, skd.period";
		executeStatement(insertCost);

		// Week rows leave period out of both the grouping and the insert, so rows from different
		// sources with the same week start date merge even when their week numbers differ.
		insertCost = "insert into skdcost (skdprojectid, timeperiod, year, startweekdate, cestlabcost, sestlabcost, alabcost, " +
		" cestmatcost, sestmatcost, amatcost, cestservcost, sestservcost, aservcost, " +
		" cesttoolcost, sesttoolcost, atoolcost, contentuid)" +

		" select skd.skdprojectid, skd.timeperiod, skd.year, skd.startweekdate," +
		" sum(cestlabcost), sum(sestlabcost), sum(alabcost), " +
		" sum(cestmatcost), sum(sestmatcost), sum(amatcost)," +
		" sum(cestservcost), sum(sestservcost), sum(aservcost), " +
		" sum(cesttoolcost), sum(sesttoolcost), sum(atoolcost)," +
		" max(contentuid)" +
		" from " +
		" (select skdprojectid, timeperiod, year, startweekdate, cestlabcost, sestlabcost, alabcost, " +
		" cestmatcost, sestmatcost, amatcost, cestservcost, sestservcost, aservcost, " +
		" cesttoolcost, sesttoolcost, atoolcost, contentuid " +
		" from skdcosttemp where timeperiod ='13' and skdprojectid="+SKDProjectId+") skd " +
		" group by skd.skdprojectid, skd.timeperiod, skd.year, skd.startweekdate " +
		" order by skd.year, skd.timeperiod";
		executeStatement(insertCost);
	}

	public void updateTotalCost() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		updateTotalCost(SKDProjectId);
	}

	/**
	 * Fills the three total columns from the four component columns of each row and stamps
	 * createdate with the database's current time, written in the platform's own expression.
	 */
	public void updateTotalCost(long SKDProjectId) throws MXException, RemoteException {
		int dbType = mxServer.getDBPlatform();
		String dateStr = "sysdate";
		if(dbType == 2) {
			dateStr = "getdate()";
		} else if(dbType == 3) {
			dateStr = "current timestamp";
		}
		// Component values 100, 20, 0 and 5 give cesttotalcost 125; the same pattern applies to
		// the sest and actual totals.
		String updateCost = "update skdcost set cesttotalcost=cestlabcost+cestmatcost+cestservcost+cesttoolcost, sesttotalcost=sestlabcost+sestmatcost+sestservcost+sesttoolcost, atotalcost=alabcost+amatcost+aservcost+atoolcost,createdate="+dateStr+" where skdprojectid="+SKDProjectId;
		executeStatement(updateCost);
	}

	public void updateTimePeriod() throws MXException, RemoteException {
		MboRemote owner = getOwner();
		long SKDProjectId = owner.getLong("SKDPROJECTID");
		updateTimePeriod(SKDProjectId);
	}

	/**
	 * For each TIMEPERIOD synonym marked as default, rewrites skdcost rows whose timeperiod equals
	 * the synonym's maxvalue to its value. All these updates share one commit at the end. A
	 * failure rolls back, clears the owner's staging rows and raises SchedulerException.
	 */
	public void updateTimePeriod(long SKDProjectId) throws MXException, RemoteException {
		UserInfo userInfo = getUserInfo();
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
		String selectSyn = "select maxvalue from synonymdomain where domainid='TIMEPERIOD' and defaults=1";
		ResultSet synrs = null;
        try {
	        Statement stmt9 = connection.createStatement();
			Statement stmt10 = connection.createStatement();
			// Both :1 markers receive the same maxvalue: the subquery finds the default synonym
			// with that maxvalue, and the outer filter picks the project rows still holding it.
			String updateSKD = "update skdcost set timeperiod=(select value from synonymdomain  where domainid='TIMEPERIOD' and maxvalue=:1 and defaults=1) where timeperiod=:1 and skdprojectid="+SKDProjectId;
        	System.out.println("SQL: " + selectSyn);
	        synrs = stmt9.executeQuery(selectSyn);
	        while(synrs.next()) {
	        	SqlFormat sqf = new SqlFormat(updateSKD);
	        	sqf.setObject(1, "SYNONYMDOMAIN", "MAXVALUE", synrs.getString("MAXVALUE"));
	        	System.out.println("SQL: " + sqf.format());
	        	stmt10.executeUpdate(sqf.format());
	        }
			stmt9.close();
        	stmt9 = null;
        	stmt10.close();
        	stmt10 = null;
        	synrs.close();
        	connection.commit();
		} catch(Exception ex) {
			try {
				if (connection != null) connection.rollback();
			} catch (Exception dummy) {}
			deleteSKDCostTemp();
			throw new SchedulerException("failedtopopulateactivities", ex);
		}
	}

	/**
	 * Runs one statement and commits it at once, so each step of populate stays committed even if
	 * a later step fails. On failure it rolls back the uncommitted work, removes the owner's
	 * staging rows through deleteSKDCostTemp, and raises SchedulerException with the original
	 * cause.
	 */
	public void executeStatement(String sqlStatement) throws MXException, RemoteException {
		UserInfo userInfo = getUserInfo();
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
        try {
	        System.out.println("SQL: " + sqlStatement);
	        Statement stmt = connection.createStatement();
	        stmt.executeUpdate(sqlStatement);
	        stmt.close();
	        stmt = null;
	        connection.commit();
		} catch(Exception ex) {
			try {
				if (connection != null) connection.rollback();
			} catch (Exception dummy) {}
			// deleteSKDCostTemp itself runs through this method. The flag makes a failure of that
			// delete skip further cleanup instead of recursing, and its error is dropped so that
			// the first error is the one reported.
			if (!cleaningTemp) {
				cleaningTemp = true;
				try {
					deleteSKDCostTemp();
				} catch (Exception e) {
				} finally {
					cleaningTemp = false;
				}
			}
			throw new SchedulerException("failedtopopulateactivities", ex);
		}
	}

	/**
	 * Returns the start of a string-concatenation expression for a contentuid, ending in the
	 * platform's concatenation operator so the caller can append a quoted tag. With project 42 and
	 * workorderid the default form is 42||to_char(max(workorderid))||. Platform 2 casts both parts
	 * to varchar(20) and joins them with +, and platform 3 strips char() conversions and joins
	 * them with ||.
	 */
	public String getPrimaryKey(String project, String tableID) throws MXException, RemoteException {

		int dbType = mxServer.getDBPlatform();
		String primaryKey = project + "||to_char(max(" + tableID + "))||";
		if(dbType == 2) {
			primaryKey = "cast("+project+" as varchar(20))+cast(max(" + tableID + ") as varchar(20))+";
		} else if (dbType == 3) {
			primaryKey = "strip(char("+project+"))||strip(char(max(" + tableID + ")))||";
		}
		return primaryKey;
	}

	/**
	 * One work date of the project's calendar as loaded by getWorkPeriodForProject. It holds the
	 * shift start and end as full timestamps on that date, the shift's hours, the database week
	 * number, the week's start date and the calendar year of that start date.
	 */
	class WorkDate {
		private Date workDate;
		private Date startTime;
		private Date endTime;
		private Integer year;
		private Integer workHours;
		private Integer week;
		private Date startWeekDay;

		public WorkDate(Date workDate, Date startTime, Date endTime, Integer year, Integer workHours, Integer week, Date startWeekDay) {
			this.workDate = workDate;
			this.startTime = startTime;
			this.endTime = endTime;
			this.year = year;
			this.workHours = workHours;
			this.week = week;
			this.startWeekDay = startWeekDay;
		}

		public Date getWorkDate() {
			return workDate;
		}
		public Date getStartTime() {
			return startTime;
		}
		public Date getEndTime() {
			return endTime;
		}
		public Integer getYear() {
			return year;
		}
		public Integer getWorkHours() {
			return workHours;
		}
		public Integer getWeek() {
			return week;
		}
		public Date getStartWeekDay() {
			return startWeekDay;
		}
	}

	/**
	 * One week bucket built by calculateWeekCost and written by addWeekCost. values holds summed
	 * costs keyed by the source column names in costFields, not by the skdcosttemp column names
	 * they end up in.
	 */
	class SKDCostWeek {
		private long skdProjectID;
		/**
		 * Fixed at '13' with no setter; populateSKDCost uses this code to tell week rows from
		 * month and year rows.
		 */
		private String timePeriod = "13";
		private int year;
		private int weekPeriod;
		private Date startWeekDay;
		private String contentUID;
		/**
		 * totalHours sums the hours of every order day that falls in the week; activityHours holds
		 * the estdur of the order that created the entry.
		 */
		private double totalHours = 0;
		private double activityHours = 0;
		private Map<String,Double> values = new HashMap<String,Double>();

		public SKDCostWeek(long skdProjectID, int year, int weekPeriod, Date startWeekDay, String contentUID) {
			this.skdProjectID = skdProjectID;
			this.year = year;
			this.weekPeriod = weekPeriod;
			this.startWeekDay = startWeekDay;
			this.contentUID = contentUID;
		}
		public long getSkdProjectID() {
			return skdProjectID;
		}
		public String getTimePeriod() {
			return timePeriod;
		}
		public int getYear() {
			return year;
		}
		public int getWeekPeriod() {
			return weekPeriod;
		}
		public Date getStartWeekDay() {
			return startWeekDay;
		}
		public String getContentUID() {
			return contentUID;
		}
		public double getTotalHours() {
			return totalHours;
		}
		public void addHours(double hours) {
			totalHours += hours;
		}
		public double getActivityHours() {
			return activityHours;
		}
		public void setActivityHours(double activityHours) {
			this.activityHours = activityHours;
		}
		public void setValue(String field, Double value) {
			values.put(field, value);
		}
		public Double getValue(String field) {
			return values.get(field);
		}
	}

	/**
	 * One cost amount read from one result row, tagged with its source column name so
	 * calculateWeekCost can sum amounts per field.
	 */
	class CostValue {
		private String field;
		private Double value;

		public CostValue(String field, Double value) {
			this.field = field;
			this.value = value;
		}
		public String getField() {
			return field;
		}
		public Double getValue() {
			return value;
		}
		public void setField(String field) {
			this.field = field;
		}
		public void setValue(Double value) {
			this.value = value;
		}
	}

	/**
	 * Loads the project's calendar work periods from the day of the first activity start through
	 * the day of the last activity end, using a single query. The query is built from three
	 * platform-specific pieces: the date bounds, a week-number expression and a week-start-date
	 * expression derived from startWeekDay. Outside the special cases startWeekDay is parsed as an
	 * integer, so a non-numeric or null value fails here and surfaces as SchedulerException.
	 */
	private void getWorkPeriodForProject(String startWeekDay, Long skdProjectID) throws MXException, RemoteException {
		// Returns at once when the map already holds dates, so every populate step after the first
		// reuses the same load.
		if(projectWorkPeriod.size() > 0 ) return;
		UserInfo userInfo = getUserInfo();
		Connection connection = dbManager.getConnection(userInfo.getConnectionKey());
        try {
        	StringBuilder dateRangeCondition = new StringBuilder();
        	String startWeekDate = null;
        	String weekDate = null;
        	int dbType = mxServer.getDBPlatform();
        	if(dbType == 2) {
        		dateRangeCondition.append("(select cast(convert(varchar(10), min(starttime), 110) as datetime) from skdactivity where skdprojectid = ");
        		dateRangeCondition.append(skdProjectID);
        		dateRangeCondition.append(") and (select cast(convert(varchar(10), max(endtime), 110) as datetime) from skdactivity where skdprojectid = ");
        		dateRangeCondition.append(skdProjectID);
        		dateRangeCondition.append(")");
        		weekDate = "datepart(week, w.workdate)";
        		// dateadd moves the work date back by its weekday number from datepart(dw) and
        		// forward by startWeekDay. For example, 02 with a weekday number of 5 gives the
        		// work date minus 3 days, while 07 subtracts the weekday number alone.
        		if(startWeekDay.equalsIgnoreCase("07")) {
        			startWeekDate = "w.workdate, dateadd(dd, -(DATEPART(dw, w.workdate)), w.workdate)";
        		} else {
        			int startWeekDayNum = Integer.parseInt(startWeekDay);
        			startWeekDate = String.format("w.workdate, dateadd(dd, %d-(DATEPART(dw, w.workdate)), w.workdate)", startWeekDayNum);
        		}
        	} else if(dbType == 3) {
        		dateRangeCondition.append("(select trunc(min(starttime)) from skdactivity where skdprojectid = ");
        		dateRangeCondition.append(skdProjectID);
        		dateRangeCondition.append(") and (select trunc(max(endtime)) from skdactivity where skdprojectid = ");
        		dateRangeCondition.append(skdProjectID);
        		dateRangeCondition.append(")");
        		weekDate = "week(w.workdate)";
        		if(startWeekDay.equalsIgnoreCase("01")) {
        			// Integer division rounds the day distance from the anchor date down to a
        			// multiple of 7 (23 days becomes 21), giving a date a whole number of weeks
        			// from the anchor. The anchor is date(7) for 01 and date(n-1) for any other
        			// value n.
        			startWeekDate = "(date(7) + (((days(w.workdate) - days(date(7)))/7)*7) days)";
        		} else {
            		int startWeekDayNum = Integer.parseInt(startWeekDay);
            		startWeekDayNum--;
        			startWeekDate = String.format("(date(%d) + (((days(w.workdate) - days(date(%d)))/7)*7) days)", startWeekDayNum, startWeekDayNum);
        		}
			} else if(dbType == 1) {
        		dateRangeCondition.append("(select trunc(min(starttime)) from skdactivity where skdprojectid = ");
        		dateRangeCondition.append(skdProjectID);
        		dateRangeCondition.append(") and (select trunc(max(endtime)) from skdactivity where skdprojectid = ");
        		dateRangeCondition.append(skdProjectID);
        		dateRangeCondition.append(")");
        		weekDate = "to_char(w.workdate, 'WW')";
        		if(startWeekDay.equalsIgnoreCase("07")) {
        			startWeekDate = "w.workdate-(to_char(w.workdate,'D'))";
        		} else {
        			int startWeekDayNum = Integer.parseInt(startWeekDay);
        			// to_char(...,'D') gives the day number within the week; adding startWeekDay
        			// minus that number, such as 02 with a day number of 5, gives the work date
        			// minus 3 days. With 07 the day number alone is subtracted.
        			startWeekDate = String.format("w.workdate+(%d-to_char(w.workdate,'D'))", startWeekDayNum);
        		}
        	}
        	StringBuilder queryBuf = new StringBuilder();
        	queryBuf.append("select w.workdate, w.starttime, w.endtime, w.workhours, ");
        	queryBuf.append(weekDate);
        	queryBuf.append(" week, ");
        	queryBuf.append(startWeekDate);
        	queryBuf.append(" startweekdate from skdproject p, skdprojectshifts s, workperiod w, calendar c ");
        	queryBuf.append("where p.orgid = s.orgid and p.name = s.name and p.calnum = c.calnum and s.shiftnum = w.shiftnum ");
        	// Only work dates between the truncated first activity start and last activity end are
        	// read, joined through the project's calendar and its shifts.
        	queryBuf.append("and w.calnum = p.calnum and w.workdate between ");
        	queryBuf.append(dateRangeCondition);
        	queryBuf.append(" and p.skdprojectid = ");
        	queryBuf.append(skdProjectID);

        	Statement stmt = connection.createStatement();
			System.out.println("SQL: " + queryBuf.toString());
			ResultSet rs = stmt.executeQuery(queryBuf.toString());
	        while(rs.next()) {
	        	Date workDate = rs.getDate("workdate");
				Date startTime = rs.getTime("starttime");
	        	Date endTime = rs.getTime("endtime");
	        	int workHours = rs.getInt("workhours");
	        	int week = rs.getInt("week");
	        	Date startWeek = rs.getDate("startweekdate");
	        	// The year comes from the week start date, so a week that begins in one year and
	        	// ends in the next is counted under the first.
	        	Calendar weekCal = Calendar.getInstance();
	        	weekCal.setTime(startWeek);
	        	int year = weekCal.get(Calendar.YEAR);
				// Shift times read as times of day are combined with the work date, giving the
				// timestamps calculateWeekCost measures partial days against.
				startTime = DateUtility.combineDate(workDate, startTime);
				endTime = DateUtility.combineDate(workDate, endTime);
				// Keyed by work date, so when several shifts fall on one date the last row read
				// replaces the others.
				projectWorkPeriod.put(workDate, new WorkDate(workDate, startTime, endTime, year, workHours, week, startWeek));
			}
	        rs.close();
	        stmt.close();
	        stmt = null;
		} catch(Exception ex) {
			try {
				if (connection != null) connection.rollback();
			} catch (Exception dummy) {}
			throw new SchedulerException("failedtopopulateactivities", ex);
		}
	}
}
