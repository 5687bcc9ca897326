/*
 * Presents one day of a crew's availability as a non-persistent row and writes edits back as
 * availability-modification records. setupFields must run first: it stores the crew and the period
 * that the crew's getAvailableMbo returns for the date, and copies that period into this row.
 * modifiedAvailability compares the row against that stored period. saveModifiedAvailability
 * validates the row, then updates the stored modification record or adds a new one. Deletion also
 * goes through the stored period.
 */
package com.ibm.tivoli.maximo.amcrew.app.virtual;

import com.ibm.tivoli.maximo.amcrew.app.AMCrewRemote;

import java.rmi.RemoteException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class AMCrewAvail extends NonPersistentMbo implements AMCrewAvailRemote
{

	/**
	 * The period this row was filled from; null when the crew returned none for the date.
	 */
	public MboRemote availPeriodMbo = null;
	public MboRemote crew = null;

	public AMCrewAvail(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public void setAvailPeriodMbo( MboRemote m ) throws MXException, RemoteException
	{
		this.availPeriodMbo = m;
	}

	public MboRemote getAvailPeriodMbo() throws MXException, RemoteException
	{
		return this.availPeriodMbo;
	}

	public void setupFields( GregorianCalendar startCal, MboRemote crew ) throws MXException, RemoteException
	{
		this.crew = crew;
		// getWeekdays is indexed by the Calendar day constants 1 to 7, so DAY_OF_WEEK indexes it
		// directly and index 0 is never used.
		DateFormatSymbols d = new DateFormatSymbols(getClientLocale());
		String[] dow = d.getWeekdays();

		this.availPeriodMbo = ((AMCrewRemote)crew).getAvailableMbo(startCal.getTime());
		setAvailPeriodMbo(this.availPeriodMbo);
		this.setValue("WORKDATE", startCal.getTime(), NOACCESSCHECK);
		this.setValue("DAY", dow[startCal.get(Calendar.DAY_OF_WEEK)], NOACCESSCHECK);

		if (availPeriodMbo != null)
		{
			this.setValue("STARTTIME", availPeriodMbo.getDate("STARTTIME"), NOACCESSCHECK);
			this.setValue("ENDTIME", availPeriodMbo.getDate("ENDTIME"), NOACCESSCHECK);
			this.setValue("WORKHOURS", availPeriodMbo.getString("WORKHOURS"), NOACCESSCHECK);

			// Only modification records carry a reason code; for any other period the reason is
			// cleared and its NOTES become the description.
			if(availPeriodMbo.isBasedOn("AMCREWMODAVAIL"))
				this.setValue("REASONCODE", availPeriodMbo.getString("REASONCODE"), NOACCESSCHECK);
			else
			{
				this.setValueNull("REASONCODE", NOACCESSCHECK);
				this.setValue("DESCRIPTION", availPeriodMbo.getString("NOTES"), NOACCESSCHECK);	
			}
		}
		else
		{
			this.setValueNull("STARTTIME", NOACCESSCHECK);
			this.setValueNull("ENDTIME", NOACCESSCHECK);
			this.setValueNull("WORKHOURS", NOACCESSCHECK);
			this.setValueNull("REASONCODE", NOACCESSCHECK);
			this.setValueNull("DESCRIPTION", NOACCESSCHECK);
		}
	}

	/**
	 * The reason code is compared only for modification records, and a row marked for deletion
	 * always counts as modified.
	 */
	public boolean modifiedAvailability() throws MXException, RemoteException
	{
		if (this.availPeriodMbo == null)
			return ((!this.isNull("STARTTIME")) || (!this.isNull("ENDTIME")) || (!this.isNull("WORKHOURS")) || (!this.isNull("REASONCODE")));
		else
			return ((!availPeriodMbo.getDate("STARTTIME").equals(this.getDate("STARTTIME"))) || 
				(!availPeriodMbo.getDate("ENDTIME").equals(this.getDate("ENDTIME"))) ||
				(availPeriodMbo.getDouble("WORKHOURS") != this.getDouble("WORKHOURS")) ||
				(availPeriodMbo.isBasedOn("AMCREWMODAVAIL") && !availPeriodMbo.getString("REASONCODE").equals(this.getString("REASONCODE"))) || this.toBeDeleted());
	}

	public void saveModifiedAvailability() throws MXException, RemoteException
	{
		if (modifiedAvailability())
		{
			// The virtual row is undeleted, and the set holding the period the crew returns for
			// that work date is saved; delete() has already marked the period itself.
			if (this.toBeDeleted())
			{
				this.undelete();

				this.availPeriodMbo = ((AMCrewRemote)crew).getAvailableMbo(availPeriodMbo.getDate("WORKDATE"));
				this.availPeriodMbo.getThisMboSet().save();;
				return;
			}

			// Runs before either write path, so a new or updated record never holds a blank field
			// or too many work hours.
			this.appValidate();
			// An existing modification record is re-fetched for its work date and updated in
			// place; any other period gets a new record in the else branch.
			if (availPeriodMbo != null && availPeriodMbo.isBasedOn("AMCREWMODAVAIL"))
			{
				this.availPeriodMbo = ((AMCrewRemote)crew).getAvailableMbo(availPeriodMbo.getDate("WORKDATE"));
				this.availPeriodMbo.setValue("AMCREW", this.getString("AMCREW"), NOACCESSCHECK);
				this.availPeriodMbo.setValue("ORGID", this.getString("ORGID"), NOACCESSCHECK);
				this.availPeriodMbo.setValue("STARTTIME", this.getDate("STARTTIME"), NOACCESSCHECK);
				this.availPeriodMbo.setValue("ENDTIME", this.getDate("ENDTIME"), NOACCESSCHECK);
				this.availPeriodMbo.setValue("WORKHOURS", this.getString("WORKHOURS"), NOACCESSCHECK);
				this.availPeriodMbo.setValue("REASONCODE", this.getString("REASONCODE"), NOACCESSCHECK);

				this.availPeriodMbo.getThisMboSet().save();
			}
			else
			{
				MboSetRemote modavailSet =
					getMboSet("$AMCREWMODAVAIL", "AMCREWMODAVAIL", "1=1");

				MboRemote modavail = modavailSet.add();

				modavail.setValue("AMCREW", this.getString("AMCREW"), NOACCESSCHECK);
				modavail.setValue("ORGID", this.getString("ORGID"), NOACCESSCHECK);
				modavail.setValue("WORKDATE", this.getString("workdate"), NOACCESSCHECK);
				modavail.setValue("STARTTIME", this.getDate("STARTTIME"), NOACCESSCHECK);
				modavail.setValue("ENDTIME", this.getDate("ENDTIME"), NOACCESSCHECK);
				modavail.setValue("WORKHOURS", this.getString("WORKHOURS"), NOACCESSCHECK);
				modavail.setValue("REASONCODE", this.getString("REASONCODE"), NOACCESSCHECK);

				modavailSet.save();
			}
		}
	}

	public void appValidate() throws MXException, RemoteException
	{
		// All four fields are needed before hours can be checked against the time span.
		if (isNull("STARTTIME") || isNull("ENDTIME") || isNull("WORKHOURS") || isNull("REASONCODE"))
			throw new MXApplicationException("amcrew", "FieldsRequiredForModify");

		Date starttime = getDate("STARTTIME");
		Date endtime = getDate("ENDTIME");

		GregorianCalendar startcal = new GregorianCalendar();
		GregorianCalendar endcal = new GregorianCalendar();

		startcal.setTime(starttime);
		endcal.setTime(endtime);

		// Only hour and minute count, so the dates of STARTTIME and ENDTIME play no part.
		double startHours = startcal.get(Calendar.HOUR_OF_DAY) + (startcal.get(Calendar.MINUTE) / 60.0);
		double endHours = endcal.get(Calendar.HOUR_OF_DAY) + (endcal.get(Calendar.MINUTE) / 60.0);
		double timeRange;

		// The span wraps past midnight when start is after end. For example, 22:00 to 06:00 gives
		// 22 - 6 = 16 and a range of 24 - 16 = 8 hours. Equal times give a range of 0.
		if ((startHours - endHours) < 0.000001)
			timeRange = endHours - startHours;
		else
			timeRange = 24 - (startHours - endHours);

		// Check that the work hours is within the range of start and end time
		if (this.getDouble("workhours") - timeRange > 0.000001)
			throw new MXApplicationException("amcrew", "WorkHoursTooLong");
	}

	public void canDelete() throws MXException, RemoteException
	{
		super.canDelete();

		// Only a day that already has a modification record can be deleted.
		if (availPeriodMbo == null || !availPeriodMbo.isBasedOn("AMCREWMODAVAIL"))
			throw new MXApplicationException("amcrew", "NoCrewModAvailExists");
	}

	public void delete(long accessModifier) throws MXException, RemoteException 
	{
		// This row is deleted first, then the stored period, so the save path can find both
		// marked.
		super.delete(accessModifier);

		this.availPeriodMbo.delete(accessModifier);
	}

	public void add() throws MXException, RemoteException 
	{
		MboRemote owner = this.getOwner();
		// Crew and organisation are copied only when the owner is a crew record.
		if (owner.isBasedOn("AMCREW"))
		{
			this.setValue("AMCREW", owner.getString("AMCREW"), 11L);
			this.setValue("ORGID", owner.getString("ORGID"), 11L);
		}
	}

}
