/*
 * Builds the AMCREW crew list for an assignment from a one-row, non-persistent criteria record
 * holding work group, crew type, vendor, a from/to date range and an assigned flag. getCrewSet
 * copies criteria from the owning assignment and applies them as QBE filters. When the assignment
 * has a crew type and its work order has an asset or location, it restricts crews by the
 * assignment's work-zone clause. Otherwise it splits the date range into past, today and future
 * segments and builds SQL that keeps crews with spare hours in any segment: shift hours minus
 * non-work changes plus extra work, compared with zero or with hours already assigned. The refresh
 * flag, fromSKD flag, work order and restrict clause are stored by setters and read during
 * getCrewSet, so they must be set before it runs.
 */
package com.ibm.tivoli.maximo.amcrew.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import psdi.app.workorder.Assignment;
import psdi.app.workorder.AssignmentRemote;
import psdi.app.workorder.WO;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * getCrewSet only ever reads the row at index 0, so the set acts as a single criteria record whose
 * AMCREW relationship set is what gets filtered and returned.
 */
@SuppressWarnings("serial")
public class AssignCrewSet extends NonPersistentMboSet implements AssignCrewSetRemote
{
	/**
	 * When false, getCrewSet overwrites the row's work group, crew type and vendor with the
	 * assignment's values; when true, values already on the row are kept and used as the filter.
	 */
	private boolean refresh = false;
	
    public AssignCrewSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Every row is an AssignCrew, which getCrewSet relies on when it casts row 0; returning
     * another type would make that cast throw.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new AssignCrew(ms);
    }

    public void setRefresh (boolean refresh) throws MXException, RemoteException
    {
    	this.refresh = refresh;
    }

    /**
     * Returns row 0's AMCREW relationship set after replacing its QBE values and where clause and
     * resetting it. If there is no owner, the set is returned with no new filter. It assumes a row
     * exists at index 0.
     */
    public MboSetRemote getCrewSet() throws MXException, RemoteException
    {
    	AssignCrew assignCrewMbo = (AssignCrew) getMbo(0);
    	MboSetRemote crewSet = assignCrewMbo.getMboSet("$ASSIGNCREW", "AMCREW");
    	// The cast assumes any owner is an Assignment; an owner of another type throws
    	// ClassCastException here.
    	Assignment assignMbo = (Assignment) getOwner();
    	if (assignMbo == null)
    		return crewSet;
    	
    	// Copying happens before the QBE step below, so on a normal call the filter reflects the
    	// assignment rather than anything left on the row.
    	if (!refresh) {
    		assignCrewMbo.setValue("crewworkgroup", assignMbo.getString("crewworkgroup"));
    	    assignCrewMbo.setValue("amcrewtype", assignMbo.getString("amcrewtype"));
    	    assignCrewMbo.setValue("vendor", assignMbo.getString("vendor"));
    	}

        // These three QBE values narrow the crews by work group, crew type and vendor, and they
        // are set on every path that reaches this line, including the work-zone paths.
        crewSet.setQbe("crewworkgroup", assignCrewMbo.getString("crewworkgroup"));
        crewSet.setQbe("amcrewtype", assignCrewMbo.getString("amcrewtype"));
        crewSet.setQbe("vendor", assignCrewMbo.getString("vendor"));
    	
        String whereClause = "";
        // This work-zone path applies only to a scheduler call on an assignment with no owner, so
        // the work order comes from setWO rather than from an owner; setWO must have been called
        // first because wo is dereferenced below.
        if (assignMbo.getOwner() == null && getFromSKD()) {
        	WO wo = getWO();
            // The zone filter is used only when the assignment has a crew type and the work
            // order's asset or location is not an empty string; otherwise control falls through to
            // the work-order-owner check and then to the availability query.
            if (assignMbo != null && (!assignMbo.isNull("AMCREWTYPE")) &&
                    (!(wo.getString("assetnum").equalsIgnoreCase("")) ||
                     !(wo.getString("location").equalsIgnoreCase(""))))
            {
	            // The owning assignment builds the zone clause from the work order's asset,
	            // location, site and org. It replaces the where clause wholesale, and the method
	            // returns before any date logic, so no availability test applies on this path.
	            AssignmentRemote assignRemote = (AssignmentRemote)getOwner();
	            whereClause = assignRemote.getCrewWorkZoneWhere(wo.getString("assetnum"),
	                                                             wo.getString("location"),
	                                                             wo.getString("siteid"),
	                                                             wo.getString("orgid"));
	            crewSet.setWhere(whereClause);
	            crewSet.reset();
	            return crewSet;
            }               	
        }
                                          
        if (assignMbo != null) {
        	// Same zone rule when the assignment is owned by a work order: the fields come from
        	// that owner instead of setWO, and emptiness is tested with isNull rather than against
        	// an empty string.
        	if (assignMbo.getOwner() != null && assignMbo.getOwner().isBasedOn("WORKORDER")) {
              if (   (!assignMbo.isNull("AMCREWTYPE"))
                  && ((!assignMbo.getOwner().isNull("assetnum")) ||
                      (!assignMbo.getOwner().isNull("location"))))
              {
                  AssignmentRemote assignRemote = (AssignmentRemote)getOwner();
                  // The cast to WO depends on the isBasedOn WORKORDER check above.
                  WO wo = (WO)assignMbo.getOwner();
                  whereClause = assignRemote.getCrewWorkZoneWhere(wo.getString("assetnum"),
                                                                  wo.getString("location"),
                                                                  wo.getString("siteid"),
                                                                  wo.getString("orgid"));
                  crewSet.setWhere(whereClause);
                  crewSet.reset();
                  return crewSet;
              }
            }
        }
        
        
        // Chooses the comparison the SQL makes for every segment: true only requires net available
        // hours above zero, false requires them to exceed hours already assigned in the same
        // period.
        boolean assigned = assignCrewMbo.getBoolean("assigned");
        boolean gotFutureDateRange = false;
        boolean gotCurrentDate = false;
        boolean gotPastDateRange = false;

        Date futureFromDate = null;
        Date futureToDate = null;
        Date pastFromDate = null;
        Date pastToDate = null;

        // One calendar is reused for each day shift below; setTime is called before every add, so
        // earlier shifts do not carry over.
        GregorianCalendar scratchCal = new GregorianCalendar();
        
        // Today is taken from the server clock. The full timestamp is kept for the current-day
        // bind :9, and the date-only value is used for day comparisons and bind :8.
        Date currentDateTime = MXServer.getMXServer().getDate();
        Date currentDate = MXFormat.getDateOnly(currentDateTime);
        // Both bounds are cut to midnight, so every comparison below is by calendar day, not by
        // time of day.
        Date fromDate = MXFormat.getDateOnly(assignCrewMbo.getDate("fromdate"));
        Date toDate = MXFormat.getDateOnly(assignCrewMbo.getDate("todate"));

        // When from is after to, the whole range goes to the future segment with the bounds
        // unchanged.
        if (fromDate.after(toDate)) {
            gotFutureDateRange = true;
            futureFromDate = fromDate;
            futureToDate = toDate;
        }
        else {
            // Worked split with today on the 10th: from 12 to 15 gives future 12–15 only; from 10
            // to 12 gives today plus future 11–12; from 8 to 12 gives past 8–9, today and future
            // 11–12; from 8 to 9 gives past 8–9 only. Because after, equals and before cover every
            // case, at least one segment is always produced.
            if (fromDate.after(currentDate)) {
                gotFutureDateRange = true;
                futureFromDate = fromDate;
                futureToDate = toDate;
            }
            else if (fromDate.equals(currentDate)) {
                    gotCurrentDate = true;
                    if (toDate.after(currentDate)) {
                        gotFutureDateRange = true;

                        // The future segment starts tomorrow, so today's hours are counted only by
                        // the time-aware current segment and not twice.
                        scratchCal.setTime(currentDate);
                        scratchCal.add(Calendar.DATE, 1);
                        futureFromDate = scratchCal.getTime();
                        futureToDate = toDate;
                    }
            }
            else if (fromDate.before(currentDate)) {
                   gotPastDateRange = true;
                   pastFromDate = fromDate;

                   // A range that ends before today produces only a past segment ending on the
                   // given to date.
                   if (toDate.before(currentDate)) {
                       pastToDate = toDate;
                   }
                   else {
                       // Otherwise the past segment ends yesterday, and today is handed to the
                       // current segment, plus a future segment if the range runs past today.
                       scratchCal.setTime(currentDate);
                       scratchCal.add(Calendar.DATE, -1);
                       pastToDate = scratchCal.getTime();

                       gotCurrentDate = true;
                       if (toDate.after(currentDate)) {
                            gotFutureDateRange = true;

                            scratchCal.setTime(currentDate);
                            scratchCal.add(Calendar.DATE, 1);
                            futureFromDate = scratchCal.getTime();
                            futureToDate = toDate;
                       }
                   }
            }
        }

        // ---------------------------------------
        // ---- Generate Where strings ----
        // ---------------------------------------
        StringBuilder tmpBuilder = new StringBuilder();
        // where clause strings
        String futureAvailCrewStr = "";
        String currentAvailCrewStr = "";
        String pastAvailCrewStr = "";
        // sub-query sections
        String selectStr = "";
        String orgIDStr = "";
        String workDateStr = "";
        String workTypeStr = "";
        // sub-queries
        String wpHoursStr = "";
        String nonWorkModAvailHoursStr = "";
        String workModAvailHoursStr = "";
        String assignedHoursStr = "";
        // current-timestamp bind-variable id within the SQL
        String nowTScolID = ":9";
        // table identifiers for the sub-queries
        String wptbID = "w";
        // The aliases w, m and a are passed to the helpers and are also written literally into the
        // select and date strings of each segment, so renaming one means changing both places.
        String matbID = "m";
        String astbID = "a";

        // 'future' where clause
        if (gotFutureDateRange)
        {
            // workperiod section setup
            tmpBuilder.append("select ");
            // The null-value wrapper turns the sum for a crew with no matching rows into 0.0
            // instead of null, so the arithmetic and the > comparison still produce a result.
            tmpBuilder.append(SqlFormat.getNullValueFunction("sum (w.workhours)", "0.0"));
            selectStr = tmpBuilder.toString();
            tmpBuilder.setLength(0);
            // Bind positions are fixed for the whole statement: :1 and :7 take the org id, :2/:3
            // the future bounds, :4/:5 the past bounds, :8 today's date and :9 the current
            // timestamp. Each segment uses its own positions whichever other segments exist.
            orgIDStr = "w.orgid = :1 ";
            workDateStr = "w.workdate >= :2 and w.workdate <= :3 ";
            wpHoursStr = getWPHoursStr(selectStr, orgIDStr, workDateStr, wptbID, matbID);
            // amcrewmodavail section setup
            tmpBuilder.append("select ");
            tmpBuilder.append(SqlFormat.getNullValueFunction("sum (m.workhours)", "0.0"));
            selectStr = tmpBuilder.toString();
            tmpBuilder.setLength(0);
            workDateStr = "m.workdate >= :2 and m.workdate <= :3 ";
            // NON-WORK modifications are subtracted from shift hours and WORK modifications are
            // added; both subqueries reuse the same select text and the :2/:3 bounds.
            workTypeStr = "NON-WORK";
            nonWorkModAvailHoursStr = getModAvailHoursStr(selectStr, workDateStr, workTypeStr, matbID);
            workTypeStr = "WORK";
            workModAvailHoursStr = getModAvailHoursStr(selectStr, workDateStr, workTypeStr, matbID);

            if (assigned)
            {
                // given that assigned is true we do *not need* to use the assignment
                // view sub-query to calculate 'avail-assigned'. Instead the whereclause
                // simply checks to see if (wpHours - nonWorkModHours + workModHours) > 0
                tmpBuilder.append("( ");
                // Example: 16 shift hours, 8 non-work hours and 2 extra work hours give 16 - 8 + 2
                // = 10 > 0, so the crew qualifies for this segment.
                tmpBuilder.append(wpHoursStr);
                tmpBuilder.append(" - ");
                tmpBuilder.append(nonWorkModAvailHoursStr);
                tmpBuilder.append(" + ");
                tmpBuilder.append(workModAvailHoursStr);
                tmpBuilder.append(" > 0.0 ) ");
            }
            else
            {
                // given that assigned is false we *need* to use the assignment view
                // sub-query to calculate 'avail-assigned'. The whereclause will then
                // compare: wpHours - nonWorkModHours + workModHours > assigned
                tmpBuilder.append("select ");
                tmpBuilder.append(SqlFormat.getNullValueFunction("sum (a.laborhrs)", "0.0"));
                selectStr = tmpBuilder.toString();
                tmpBuilder.setLength(0);
                workDateStr = "a.workdate >= :2 and a.workdate <= :3 ";
                assignedHoursStr = getAssignedHoursStr(selectStr, workDateStr, astbID);

                // Example: with the same 10 net hours and 12 hours already assigned in the range,
                // 10 > 12 is false and the crew is excluded for this segment; with 6 assigned
                // hours it is kept.
                tmpBuilder.append("( ( ");
                tmpBuilder.append(wpHoursStr);
                tmpBuilder.append(" - ");
                tmpBuilder.append(nonWorkModAvailHoursStr);
                tmpBuilder.append(" + ");
                tmpBuilder.append(workModAvailHoursStr);
                tmpBuilder.append(")");
                tmpBuilder.append(" > ");
                tmpBuilder.append(assignedHoursStr);
                tmpBuilder.append(") ");
            }
            // add orgid bind var to where clause segement
            tmpBuilder.append("and (orgid = :7)");
            // set the future where clause
            futureAvailCrewStr = tmpBuilder.toString();
            // The builder is cleared because the past and current segments reuse it; leftover text
            // would be prefixed to their SQL.
            tmpBuilder.setLength(0);
        }

        // 'past' where clause
        if (gotPastDateRange)
        {
            // workperiod section setup
            tmpBuilder.append("select ");
            tmpBuilder.append(SqlFormat.getNullValueFunction("sum (w.workhours)", "0.0"));
            selectStr = tmpBuilder.toString();
            tmpBuilder.setLength(0);
            orgIDStr = "w.orgid = :1 ";
            // The past segment has the same shape as the future one but binds :4/:5, so both can
            // sit in one statement with different ranges.
            workDateStr = "w.workdate >= :4 and w.workdate <= :5 ";
            wpHoursStr = getWPHoursStr(selectStr, orgIDStr, workDateStr, wptbID, matbID);
            // amcrewmodavail section setup
            tmpBuilder.append("select ");
            tmpBuilder.append(SqlFormat.getNullValueFunction("sum (m.workhours)", "0.0"));
            selectStr = tmpBuilder.toString();
            tmpBuilder.setLength(0);
            workDateStr = "m.workdate >= :4 and m.workdate <= :5 ";
            workTypeStr = "NON-WORK";
            nonWorkModAvailHoursStr = getModAvailHoursStr(selectStr, workDateStr, workTypeStr, matbID);
            workTypeStr = "WORK";
            workModAvailHoursStr = getModAvailHoursStr(selectStr, workDateStr, workTypeStr, matbID);

            if (assigned)
            {
                // given that assigned is true we do *not need* to use the assignment
                // view sub-query to calculate 'avail-assigned'. Instead the whereclause
                // simply checks to see if (wpHours - nonWorkModHours + workModHours) > 0
                tmpBuilder.append("( ");
                tmpBuilder.append(wpHoursStr);
                tmpBuilder.append(" - ");
                tmpBuilder.append(nonWorkModAvailHoursStr);
                tmpBuilder.append(" + ");
                tmpBuilder.append(workModAvailHoursStr);
                tmpBuilder.append(" > 0.0 ) ");
            }
            else
            {
                // given that assigned is false we *need* to use the assignment view
                // sub-query to calculate 'avail-assigned'. The whereclause will then
                // compare: wpHours - nonWorkModHours + workModHours > assigned
                tmpBuilder.append("select ");
                tmpBuilder.append(SqlFormat.getNullValueFunction("sum (a.laborhrs)", "0.0"));
                selectStr = tmpBuilder.toString();
                tmpBuilder.setLength(0);
                workDateStr = "a.workdate >= :4 and a.workdate <= :5 ";
                assignedHoursStr = getAssignedHoursStr(selectStr, workDateStr, astbID);

                tmpBuilder.append("( ( ");
                tmpBuilder.append(wpHoursStr);
                tmpBuilder.append(" - ");
                tmpBuilder.append(nonWorkModAvailHoursStr);
                tmpBuilder.append(" + ");
                tmpBuilder.append(workModAvailHoursStr);
                tmpBuilder.append(")");
                tmpBuilder.append(" > ");
                tmpBuilder.append(assignedHoursStr);
                tmpBuilder.append(") ");
            }
            // add orgid bind var to where clause segement
            tmpBuilder.append("and (orgid = :7)");
            // set the past where clause
            pastAvailCrewStr = tmpBuilder.toString();
            tmpBuilder.setLength(0);
        }

        // 'current' where clause
        if (gotCurrentDate)
        {
            // worperiod section setup
            String currWPHrsCase = getCurrDateWPModHrsCaseStr(nowTScolID, wptbID);
            // For today, each work-period row contributes only the shift hours still ahead of the
            // current timestamp, through the CASE expression, instead of its full workhours.
            tmpBuilder.append("select ");
            tmpBuilder.append(SqlFormat.getNullValueFunction("sum ( "+ currWPHrsCase +" )", "0.0"));
            selectStr = tmpBuilder.toString();
            tmpBuilder.setLength(0);
            orgIDStr = "w.orgid = :1 ";
            // Only rows dated exactly today are summed, matched through bind :8.
            workDateStr = "w.workdate = :8 ";
            wpHoursStr = getWPHoursStr(selectStr, orgIDStr, workDateStr, wptbID, matbID);

            // amcrewmodavail section setup
            String currModAvailHrsCase = getCurrDateWPModHrsCaseStr(nowTScolID, matbID);
            // Modification rows use the same remaining-hours CASE, built on alias m, so non-work
            // and extra work already in the past no longer count.
            tmpBuilder.append("select ");
            tmpBuilder.append(SqlFormat.getNullValueFunction("sum ( "+ currModAvailHrsCase +" )", "0.0"));
            selectStr = tmpBuilder.toString();
            tmpBuilder.setLength(0);
            workDateStr = "m.workdate = :8 ";
            workTypeStr = "NON-WORK";
            nonWorkModAvailHoursStr = getModAvailHoursStr(selectStr, workDateStr, workTypeStr, matbID);
            workTypeStr = "WORK";
            workModAvailHoursStr = getModAvailHoursStr(selectStr, workDateStr, workTypeStr, matbID);

            if (assigned)
            {
                // given that assigned is true we do *not need* to use the assignment
                // view sub-query to calculate 'avail-assigned'. Instead the whereclause
                // simply checks to see if (wpHours - nonWorkModHours + workModHours) > 0
                tmpBuilder.append("( ");
                tmpBuilder.append(wpHoursStr);
                tmpBuilder.append(" - ");
                tmpBuilder.append(nonWorkModAvailHoursStr);
                tmpBuilder.append(" + ");
                tmpBuilder.append(workModAvailHoursStr);
                tmpBuilder.append(" > 0.0 ) ");
            }
            else
            {
                // given that assigned is false we *need* to use the assignment view
                // sub-query to calculate 'avail-assigned'. The whereclause will then
                // compare: wpHours - nonWorkModHours + workModHours > assigned
                String currAssignHrsCase = getCurrDateAssignHrsCaseStr(nowTScolID, astbID);
                // Assigned hours for today count only the part of each assignment after now,
                // through the assignment CASE expression.
                tmpBuilder.append("select ");
                tmpBuilder.append(SqlFormat.getNullValueFunction("sum ( "+ currAssignHrsCase +" )", "0.0"));
                selectStr = tmpBuilder.toString();
                tmpBuilder.setLength(0);
                // Assignment rows are selected by a workdate equal to today, while the CASE
                // measures remaining hours from their scheduledate and finishdate.
                workDateStr = "a.workdate = :8 ";
                assignedHoursStr = getAssignedHoursStr(selectStr, workDateStr, astbID);

                tmpBuilder.append("( ( ");
                tmpBuilder.append(wpHoursStr);
                tmpBuilder.append(" - ");
                tmpBuilder.append(nonWorkModAvailHoursStr);
                tmpBuilder.append(" + ");
                tmpBuilder.append(workModAvailHoursStr);
                tmpBuilder.append(")");
                tmpBuilder.append(" > ");
                tmpBuilder.append(assignedHoursStr);
                tmpBuilder.append(") ");
            }
            // add orgid bind var to where clause segement
            tmpBuilder.append("and (orgid = :7)");
            // set the current where clause
            currentAvailCrewStr = tmpBuilder.toString();
            tmpBuilder.setLength(0);
        }

        // if more than one date range then "availCrewStr" will be the union of these ranges
        boolean unionized = false;
        // Segments are joined with OR in the order future, past, current, so a crew qualifies if
        // it has spare hours in any single segment; hours are not totalled across the whole range.
        StringBuilder availCrewStr = new StringBuilder();
        if (gotFutureDateRange)
        {
            // add future date segment
            availCrewStr.append("( ");
            availCrewStr.append(futureAvailCrewStr);
            availCrewStr.append(" )");
        }
        if (gotPastDateRange)
        {
            // The separator is added only after an earlier segment, so a single segment has no
            // leading or.
            if (availCrewStr.length() > 0)
            {
                availCrewStr.append(" or ");
                unionized = true;
            }
            // add past date segment
            availCrewStr.append("( ");
            availCrewStr.append(pastAvailCrewStr);
            availCrewStr.append(" )");
        }
        if (gotCurrentDate)
        {
            if (availCrewStr.length() > 0)
            {
                availCrewStr.append(" or ");
                unionized = true;
            }
            // add current date segment
            availCrewStr.append("( ");
            availCrewStr.append(currentAvailCrewStr);
            availCrewStr.append(" )");
        }

        // add parenthesis around "availCrewStr" if unionized
        if (unionized)
        {
            // Outer parentheses keep the OR group together, so anything appended after it applies
            // to the group as a whole.
            availCrewStr.insert(0, "( ");
            availCrewStr.append(" )");
        }

        // The restrict clause is appended right after the closing parenthesis with no separator,
        // so it has to carry its own leading connective and spacing; it is used only on scheduler
        // calls.
        if (restrictCrewClause != null && getFromSKD())
      	  availCrewStr.append(restrictCrewClause);

        // create a SqlFormat instance
        SqlFormat sqlf = new SqlFormat(getUserInfo(), availCrewStr.toString());

        // set organization id
        sqlf.setObject(1, "AMCREW", "ORGID", assignMbo.getString("orgid"));

        // set future date bind variables, if future date range
        if (gotFutureDateRange)
        {
            // Dates are bound only for segments that were built, matching the placeholders present
            // in the clause text.
            sqlf.setDate(2, futureFromDate);
            sqlf.setDate(3, futureToDate);
        }
        // set past date bind variables, if past date range
        if (gotPastDateRange)
        {
            sqlf.setDate(4, pastFromDate);
            sqlf.setDate(5, pastToDate);
        }
        // set today's date and timestamp bind variables, if current date
        if (gotCurrentDate)
        {
            // Today's date feeds the workdate equality, and the full server timestamp feeds the
            // now comparisons inside the CASE expressions.
            sqlf.setDate(8, currentDate);
            sqlf.setTimestamp(9, currentDateTime);
        }
        // set organization id
        sqlf.setObject(7, "AMCREW", "ORGID", assignMbo.getString("orgid"));

        // Apply constructed where clause
        crewSet.setWhere(sqlf.format());
        // reset re-queries the set so the formatted clause takes effect before the set is
        // returned.
        crewSet.reset();
        return crewSet;    	
    }

    /**
     * Builds a parenthesised scalar subquery over workperiod, correlated with the outer AMCREW row
     * by calendar, shift and org, then filtered by the given org and date conditions. For the
     * future segment the text reads roughly (select <sum> from workperiod w where w.calnum =
     * amcrew.calnum and w.shiftnum = amcrew.shiftnum and w.orgid = amcrew.orgid and w.orgid = :1
     * and w.workdate >= :2 and w.workdate <= :3 ).
     */
    private String getWPHoursStr(String selectStr, String orgIDStr, String workDateStr, String wptbID, String matbID)
            throws MXException, RemoteException
    {
        StringBuilder builder = new StringBuilder();

        // workperiod select part
        builder.append("(").append(selectStr).append(" from workperiod "). append(wptbID);
        // where section
        builder.append(" where ");

            // connection to the crew's calendar and shift
        builder.append(wptbID).append(".calnum = amcrew.calnum and ");
        builder.append(wptbID).append(".shiftnum = amcrew.shiftnum and ");
        builder.append(wptbID).append(".orgid = amcrew.orgid and ");

            // pass in organization id
        builder.append(orgIDStr);
        builder.append(" and ");
        builder.append(workDateStr);
        builder.append(") ");
        return builder.toString();
    }

    /**
     * Builds a scalar subquery over amcrewmodavail for the outer crew, correlated only by crew id,
     * and keeps rows whose reason code is an RSNCODE synonym value mapped to workTypeStr.
     * workTypeStr is written into the SQL as a quoted literal, not bound; getCrewSet passes
     * NON-WORK or WORK.
     */
    private String getModAvailHoursStr(String selectStr, String workDateStr, String workTypeStr, String matbID)
            throws MXException, RemoteException
    {
        StringBuilder builder = new StringBuilder();

        // amcrewmodavail select part
        builder.append("(");
        builder.append(selectStr);
        builder.append(" from amcrewmodavail ").append(matbID);
        // where section
        builder.append(" where ");
            // sub/connection query for modAvailableHours table
        builder.append(matbID).append(".amcrew = amcrew.amcrew and ");
            // reasoncode matches the given work type
        builder.append(matbID).append(".reasoncode in ");
        builder.append("(select value from synonymdomain where ");
        builder.append("domainid = 'RSNCODE' and maxvalue = '");
        builder.append(workTypeStr);
        builder.append("') and ");
        builder.append(workDateStr);
        // end select part
        builder.append(")");
        return builder.toString();
    }

    /**
     * Builds a scalar subquery summing assignment rows for the outer crew, correlated by crew and
     * org. What is summed comes from selectStr (plain laborhrs, or the remaining-hours CASE for
     * today), and the rows are limited by workDateStr.
     */
    private String getAssignedHoursStr(String selectStr, String workDateStr, String astbID)
            throws MXException, RemoteException
    {
        StringBuilder builder = new StringBuilder();
            // assignment select part
        builder.append("(");
        builder.append(selectStr);
        builder.append(" from assignment ").append(astbID);
            // where section
        builder.append(" where ");
                // sub/connection query
        builder.append(astbID).append(".amcrew = amcrew.amcrew and ");
        builder.append(astbID).append(".orgid = amcrew.orgid and ");
        builder.append(workDateStr);
        builder.append(")");
        return builder.toString();
    }

    /**
     * Returns a CASE giving each row's shift hours left after now. When the end is after the start
     * (a same-day shift), it yields 0 once now reaches the end, end minus now while the shift is
     * under way, and full workhours before it starts. Otherwise the end is taken on the next day,
     * e.g. a 22:00–06:00 shift at 23:00 gives 7 hours. If now is past that next-day end, no branch
     * matches and the CASE gives null, which SUM skips.
     */
    private String getCurrDateWPModHrsCaseStr(String nowTS, String tb)
            throws MXException, RemoteException
    {
        StringBuilder caseBuilder = new StringBuilder();
        StringBuilder tmpBuilder = new StringBuilder();
        String starttime = tb + ".starttime";
        String endtime = tb + ".endtime";
        String workdate = tb + ".workdate";
        String workhours = tb + ".workhours";
        String wpstartime = "";
        String wpendtime = "";
        String nightwpendtime = "";
        String now = "";
        String nowToWPEnd = "";
        String nowToNightWPEnd = "";

        // Each of the three platform branches builds the same five expressions in its own SQL
        // dialect: shift start, shift end, next-day end, now, and the hours from now to each end.
        if (getMboServer().getMaximoDD().getDBPlatform() == 1)
        {
            // Oracle platform
            tmpBuilder.append("to_date ( to_char(");
            tmpBuilder.append(workdate);
            tmpBuilder.append(", 'dd-mon-yyyy') || to_char(");
            tmpBuilder.append(starttime);
            tmpBuilder.append(", 'hh24:mi:ss'), 'dd-mon-yyyy hh24:mi:ss') ");
            wpstartime = tmpBuilder.toString();
            tmpBuilder.setLength(0);
            tmpBuilder.append("to_date ( to_char(");
            tmpBuilder.append(workdate);
            tmpBuilder.append(", 'dd-mon-yyyy') || to_char(");
            tmpBuilder.append(endtime);
            tmpBuilder.append(", 'hh24:mi:ss'), 'dd-mon-yyyy hh24:mi:ss') ");
            wpendtime = tmpBuilder.toString();
            tmpBuilder.setLength(0);
            tmpBuilder.append("to_date ( to_char(");
            tmpBuilder.append(workdate);
            // Adding 1 to an Oracle date adds one day, which gives the next-day end used for
            // overnight shifts.
            tmpBuilder.append("+1, 'dd-mon-yyyy') || to_char(");
            tmpBuilder.append(endtime);
            tmpBuilder.append(", 'hh24:mi:ss'), 'dd-mon-yyyy hh24:mi:ss') ");
            nightwpendtime = tmpBuilder.toString();
            tmpBuilder.setLength(0);
            tmpBuilder.append("to_date( to_char( ");
            tmpBuilder.append(nowTS); //":9"
            tmpBuilder.append(", 'dd-mon-yyyy hh24:mi:ss'), 'dd-mon-yyyy hh24:mi:ss') ");
            now = tmpBuilder.toString();
            tmpBuilder.setLength(0);

            // Subtracting Oracle dates yields days, so multiplying by 24.0 gives hours; for
            // example, 0.125 days gives 3.0 hours.
            tmpBuilder.append(" ( ");
            tmpBuilder.append(wpendtime);
            tmpBuilder.append(" - ");
            tmpBuilder.append(now);
            tmpBuilder.append(" ) * 24.0 ");
            nowToWPEnd = tmpBuilder.toString();
            tmpBuilder.setLength(0);

            tmpBuilder.append(" ( ");
            tmpBuilder.append(nightwpendtime);
            tmpBuilder.append(" - ");
            tmpBuilder.append(now);
            tmpBuilder.append(" ) * 24.0 ");
            nowToNightWPEnd = tmpBuilder.toString();
            tmpBuilder.setLength(0);
        }
        else if (getMboServer().getMaximoDD().getDBPlatform() == 2)
        {
            // SQL Server Platform
            tmpBuilder.append("convert(datetime, (convert(varchar, ");
            tmpBuilder.append(workdate);
            tmpBuilder.append(", 101) + ' ' + convert(varchar, ");
            tmpBuilder.append(starttime);
            tmpBuilder.append(", 108)) )");

            wpstartime = tmpBuilder.toString();
            tmpBuilder.setLength(0);
            tmpBuilder.append("convert(datetime, (convert(varchar, ");
            tmpBuilder.append(workdate);
            tmpBuilder.append(", 101) + ' ' + convert(varchar, ");
            tmpBuilder.append(endtime);
            tmpBuilder.append(", 108)) )");
            wpendtime = tmpBuilder.toString();
            tmpBuilder.setLength(0);
            tmpBuilder.append("convert(datetime, (convert(varchar, ");
            tmpBuilder.append(workdate);
            tmpBuilder.append("+1");
            tmpBuilder.append(", 101) + ' ' + convert(varchar, ");
            tmpBuilder.append(endtime);
            tmpBuilder.append(", 108)) )");
            nightwpendtime = tmpBuilder.toString();
            tmpBuilder.setLength(0);

            now = nowTS; //":9"
            // The difference in seconds divided by 3600 gives fractional hours; for example, 9000
            // seconds gives 2.5.
            tmpBuilder.append("datediff( second, ");
            tmpBuilder.append(now);
            tmpBuilder.append(", ");
            tmpBuilder.append(wpendtime);
            tmpBuilder.append(" ) / (60.0 * 60.0)");
            nowToWPEnd = tmpBuilder.toString();
            tmpBuilder.setLength(0);

            tmpBuilder.append("datediff( second, ");
            tmpBuilder.append(now);
            tmpBuilder.append(", ");
            tmpBuilder.append(nightwpendtime);
            tmpBuilder.append(" ) / (60.0 * 60.0)");
            nowToNightWPEnd = tmpBuilder.toString();
            tmpBuilder.setLength(0);
        }
        else if (getMboServer().getMaximoDD().getDBPlatform() == 3)
        {
            // DB2 platform
            tmpBuilder.append("timestamp( char(");
            tmpBuilder.append(workdate);
            tmpBuilder.append(") || '-' || char (");
            tmpBuilder.append(starttime);
            tmpBuilder.append(") ) ");
            wpstartime = tmpBuilder.toString();
            tmpBuilder.setLength(0);
            tmpBuilder.append("timestamp( char(");
            tmpBuilder.append(workdate);
            tmpBuilder.append(") || '-' || char (");
            tmpBuilder.append(endtime);
            tmpBuilder.append(") ) ");
            wpendtime = tmpBuilder.toString();
            tmpBuilder.setLength(0);
            tmpBuilder.append("timestamp( char(");
            tmpBuilder.append(workdate);
            // "+ 1 day" is the DB2 labeled duration that shifts the work date forward one day for
            // overnight shifts.
            tmpBuilder.append(" + 1 day) || '-' || char (");
            tmpBuilder.append(endtime);
            tmpBuilder.append(") ) ");
            nightwpendtime = tmpBuilder.toString();
            tmpBuilder.setLength(0);

            now = nowTS; //":9"
            // Subtracting DB2 timestamps yields a duration whose hour, minute and second parts are
            // added as hours; for example, 2 h 30 min 0 s gives 2 + 30/60 + 0 = 2.5.
            tmpBuilder.append("hour (");
            tmpBuilder.append(wpendtime);
            tmpBuilder.append(" - ");
            tmpBuilder.append(now);
            tmpBuilder.append(") + ");
            tmpBuilder.append("(minute (");
            tmpBuilder.append(wpendtime);
            tmpBuilder.append(" - ");
            tmpBuilder.append(now);
            tmpBuilder.append(") / 60.0 ) + ");
            tmpBuilder.append("(second (");
            tmpBuilder.append(wpendtime);
            tmpBuilder.append(" - ");
            tmpBuilder.append(now);
            tmpBuilder.append(") / (60.0 * 60.0) )");
            nowToWPEnd = tmpBuilder.toString();
            tmpBuilder.setLength(0);

            tmpBuilder.append("hour (");
            tmpBuilder.append(nightwpendtime);
            tmpBuilder.append(" - ");
            tmpBuilder.append(now);
            tmpBuilder.append(") + ");
            tmpBuilder.append("(minute (");
            tmpBuilder.append(nightwpendtime);
            tmpBuilder.append(" - ");
            tmpBuilder.append(now);
            tmpBuilder.append(") / 60.0 ) + ");
            tmpBuilder.append("(second (");
            tmpBuilder.append(nightwpendtime);
            tmpBuilder.append(" - ");
            tmpBuilder.append(now);
            tmpBuilder.append(") / (60.0 * 60.0) )");
            nowToNightWPEnd = tmpBuilder.toString();
            tmpBuilder.setLength(0);
        }

        // Make Case statement
        caseBuilder.append(" case when ").append(endtime).append(" > ").append(starttime);
        caseBuilder.append(" then case  when ( ").append(now).append(" >= ").append(wpendtime);
        caseBuilder.append(" ) then 0.0 ").append("when ( ").append(now).append(" < ").append(wpendtime);
        caseBuilder.append(" ) and ").append("( ").append(now).append(" > ").append(wpstartime).append(" ) ");
        caseBuilder.append("then ( ").append(nowToWPEnd).append(" ) ").append("when ( ").append(now).append(" <= ").append(wpstartime);
        caseBuilder.append(" ) then ").append(workhours).append(" end ");
        caseBuilder.append("when ").append(endtime).append(" <= ").append(starttime);
        caseBuilder.append(" then case when ( ").append(now).append(" < ").append(nightwpendtime);
        caseBuilder.append(" ) and ( ").append(now).append(" > ").append(wpstartime);
        caseBuilder.append(" ) then ( ").append(nowToNightWPEnd);
        caseBuilder.append(" ) when ( ").append(now).append(" <= ").append(wpstartime);
        caseBuilder.append(" ) then ").append(workhours).append(" end end ");
        return caseBuilder.toString();
    }

    /**
     * Returns a CASE giving each assignment's hours left after now: 0.0 once now reaches
     * finishdate, the wall-clock hours from now to finishdate while it is under way, and full
     * laborhrs when now is at or before scheduledate. Example: scheduled 09:00–17:00 with 8
     * laborhrs, and now 15:00, gives 2.0.
     */
    private String getCurrDateAssignHrsCaseStr(String nowTS, String tb)
            throws MXException, RemoteException
    {
        StringBuilder caseBuilder = new StringBuilder();
        StringBuilder tmpBuilder = new StringBuilder();
        String scheduledate = tb + ".scheduledate";
        String finishdate = tb + ".finishdate";
        String laborhrs = tb + ".laborhrs";
        String now = "";
        String nowToWPEnd = "";

        if (getMboServer().getMaximoDD().getDBPlatform() == 1)
        {
            // Oracle platform
            tmpBuilder.append("to_date( to_char( ");
            tmpBuilder.append(nowTS); //":9"
            tmpBuilder.append(", 'dd-mon-yyyy hh24:mi:ss'), 'dd-mon-yyyy hh24:mi:ss') ");
            now = tmpBuilder.toString();
            tmpBuilder.setLength(0);

            tmpBuilder.append("( ");
            tmpBuilder.append(finishdate);
            tmpBuilder.append(" - ");
            tmpBuilder.append(now);
            tmpBuilder.append(" )  * 24.0");
            nowToWPEnd = tmpBuilder.toString();
            tmpBuilder.setLength(0);
        }
        else if (getMboServer().getMaximoDD().getDBPlatform() == 2)
        {
            // SQL Server Platform
            now = nowTS; //":9"
            tmpBuilder.append("datediff( second, ");
            tmpBuilder.append(now);
            tmpBuilder.append(", ");
            tmpBuilder.append(finishdate);
            tmpBuilder.append(" ) / (60.0 * 60.0)");
            nowToWPEnd = tmpBuilder.toString();
            tmpBuilder.setLength(0);
        }
        else if (getMboServer().getMaximoDD().getDBPlatform() == 3)
        {
            // DB2 platform
            now = nowTS; //":9"
            tmpBuilder.append("hour (");
            tmpBuilder.append(finishdate);
            tmpBuilder.append(" - ");
            tmpBuilder.append(now);
            tmpBuilder.append(") + ");
            tmpBuilder.append("(minute (");
            tmpBuilder.append(finishdate);
            tmpBuilder.append(" - ");
            tmpBuilder.append(now);
            tmpBuilder.append(") / 60.0 ) + ");
            tmpBuilder.append("(second (");
            tmpBuilder.append(finishdate);
            tmpBuilder.append(" - ");
            tmpBuilder.append(now);
            tmpBuilder.append(") / (60.0 * 60.0) )");
            nowToWPEnd = tmpBuilder.toString();
            tmpBuilder.setLength(0);
        }

        // Make Case statement
        caseBuilder.append(" case when ").append(now).append(" >= ").append(finishdate);
        caseBuilder.append(" then 0.0 ");
        caseBuilder.append("when ( ( ").append(now).append(" < ").append(finishdate);
        caseBuilder.append(" ) and ( ").append(now).append(" > ").append(scheduledate);
        caseBuilder.append(" )) then ( ").append(nowToWPEnd);
        caseBuilder.append(" ) when ").append(now).append(" <= ").append(scheduledate);
        caseBuilder.append(" then ").append(laborhrs).append(" end ");
        return caseBuilder.toString();
    }
    
    /**
     * Gates both the setWO-based work-zone path and the restrict clause in getCrewSet; the field
     * is public, so it can also be set without the setter.
     */
    public boolean fromSKD = false;
    /**
     * Extra SQL appended verbatim after the availability clause on scheduler calls; null means
     * nothing is appended.
     */
    private String restrictCrewClause;
    public void setFromSKD(boolean fromSKD) throws MXException, RemoteException
    {
    	this.fromSKD = fromSKD;
    }

    public boolean getFromSKD() throws MXException, RemoteException
    {
    	return fromSKD;
    }
    
    
    public void setRestrictCrewClause(String restrictCrewClause) throws MXException, RemoteException
    {
    	this.restrictCrewClause = restrictCrewClause;
    }

    
    /**
     * The work order used by the work-zone path when the assignment has no owner; it is read only
     * when fromSKD is true.
     */
    public WO wo = null;
    public void setWO(WO wo) throws MXException, RemoteException
    {
    	this.wo = wo;
    }
    public WO getWO() throws MXException, RemoteException
    {
    	return wo;
    }

}
