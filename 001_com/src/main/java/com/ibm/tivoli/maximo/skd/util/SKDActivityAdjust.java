/*
 * Shifts an activity out of the model's merged non-working periods, which are read as a flat list
 * of begin and end pairs. Each pair is checked in list order against the activity's current start,
 * so after one move a later pair can move it again. A trailing date without a partner is ignored.
 */
package com.ibm.tivoli.maximo.skd.util;

import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Moves an activity that starts in a non-working period of the model to the end of that period,
 * keeping its length.
 */
public class SKDActivityAdjust {
	private final Locale locale;
	private final TimeZone timeZone;

	public SKDActivityAdjust(Locale locale, TimeZone timeZone) {
		this.locale = locale;
		this.timeZone = timeZone;
	}

	public void adjustActivityForMergedShiftList(IMXActivity activity, MXGanttModel model) {
		ArrayList<Date> periods = model.getMergedNonWorkPeriod();
		if (periods == null || activity.getStartTime() == null || activity.getEndTime() == null) {
			return;
		}
		Iterator<Date> it = periods.iterator();
		while (it.hasNext()) {
			Date begin = it.next();
			if (!it.hasNext()) {
				break;
			}
			Date end = it.next();
			Date start = activity.getStartTime();
			// Begin is inclusive and end is exclusive, so a start exactly at end is not moved. For
			// example, a period of 12:00–13:00 and an activity of 12:30–14:00 give 13:00–14:30.
			if (!start.before(begin) && start.before(end)) {
				long length = activity.getEndTime().getTime() - start.getTime();
				activity.setStartTime(end);
				activity.setEndTime(new Date(end.getTime() + length));
			}
		}
	}
}
