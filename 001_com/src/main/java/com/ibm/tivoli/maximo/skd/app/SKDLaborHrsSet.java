/*
 * Fills the set with one row per craft and day for its owner project. populate takes the daily
 * availability and load buckets from the project's resource calculation and writes each craft's
 * planned and available hours for a day as a new row. It can then save those rows.
 */
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data.Shift;
import com.ibm.tivoli.maximo.skd.resources.ListDataSets;
import com.ibm.tivoli.maximo.skd.resources.SKDResourceLoadCalculator;
import com.ibm.tivoli.maximo.util.DateRangeWithValue;
import com.ibm.tivoli.maximo.util.buckets.AbstractShiftBucketDataSet;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The labor hours of a scheduler project (SKDLABORHRS): per craft and day, the hours planned by the
 * project's work and the hours its crafts are available.
 */
public class SKDLaborHrsSet extends MboSet {

	public SKDLaborHrsSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Mbo(ms);
	}

	/**
	 * Rebuilds the owner project's daily rows from its model's load and availability (the project's
	 * former rows are deleted by the calculation); with save, the new rows are saved at once.
	 */
	public void populate(boolean save) throws MXException, RemoteException {
		SKDProject project = (SKDProject) getOwner();
		// The calculation runs first, and reset then clears what the set held before the new rows
		// are added.
		List<ListDataSets> resources = new SKDResourceLoadCalculator(project).calculateLaborHrs();
		reset();
		// A null result leaves the set empty and skips the save, even when save is true.
		if (resources == null) {
			return;
		}
		Calendar c = Calendar.getInstance(getUserInfo().getTimeZone(), getUserInfo().getLocale());
		Set<String> used = new HashSet<String>();
		for (ListDataSets resource : resources) {
			// A resource is skipped only if it has no daily availability bucket, while a missing
			// load bucket just makes its planned hours 0.
			if (resource == null || resource.listAvailDataSets == null || resource.listAvailDataSets.dailyShiftBucket == null) {
				continue;
			}
			AbstractShiftBucketDataSet avail = resource.listAvailDataSets.dailyShiftBucket;
			AbstractShiftBucketDataSet load = resource.listLoadDataSets == null ? null : resource.listLoadDataSets.dailyShiftBucket;
			for (Shift shift : resource.shiftDatesList) {
				// The key from the availability bucket is used to look up both buckets for the
				// shift's start date.
				String key = avail.calculateKey(shift.getShiftStartDate());
				DateRangeWithValue availRange = avail.get(key);
				DateRangeWithValue loadRange = load == null ? null : load.get(key);
				boolean hasHours = (availRange != null && availRange.getValue() > 0.0) || (loadRange != null && loadRange.getValue() > 0.0);
				// Days with no positive hours in either bucket get no row, and the "craft-key"
				// entry in used lets only the first of two shifts with the same key make a row.
				if (!hasHours || !used.add(resource.resourceName + "-" + key)) {
					continue;
				}
				// hasHours ensures at least one range exists, and the row date comes from
				// availability when it is present, otherwise from load.
				DateRangeWithValue range = availRange != null ? availRange : loadRange;
				MboRemote row = addAtEnd();
				c.setTime(range.getStart());
				row.setValue("SKDPROJECTID", project.getLong("SKDPROJECTID"), NOACCESSCHECK);
				row.setValue("YEAR", String.valueOf(c.get(Calendar.YEAR)), NOACCESSCHECK);
				row.setValue("DAILY", range.getStart(), NOACCESSCHECK);
				row.setValue("TIMEPERIOD", "DAILY", NOACCESSCHECK);
				row.setValue("CRAFT", resource.resourceName, NOACCESSCHECK);
				row.setValue("PLANDURLABORHRS", 0.0, NOACCESSCHECK);
				// Bucket values are divided by 60 to get hours, so a value of 450 is stored as
				// 7.5.
				row.setValue("PLANWPLABORHRS", loadRange == null ? 0.0 : loadRange.getValue() / 60.0, NOACCESSCHECK);
				row.setValue("AVAILLABORHRS", availRange == null ? 0.0 : availRange.getValue() / 60.0, NOACCESSCHECK);
				row.setValue("CONTENTUID", UUID.randomUUID().toString(), NOACCESSCHECK);
			}
		}
		// Without save, the new rows stay unsaved in the set until the caller saves it.
		if (save) {
			save();
		}
	}
}
