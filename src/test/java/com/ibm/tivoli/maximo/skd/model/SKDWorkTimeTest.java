/*
 * Tests shift expansion in SKDWorkTime. Calendars are built with SKDCalendarInfo from pattern days
 * dated 1970-01-01, of which only the time of day shows in the results. A two-date applied range
 * and per-date exception days complete each calendar. setSKDCalendarInfo turns each calendar into
 * an SKDShiftWorkTime under the same key. Its getWorkingPeriodMap yields dates alternating start
 * and end. The third test also passes craft hours keyed by "date/shift", which turns a zero-hour
 * exception day into working time.
 */
package com.ibm.tivoli.maximo.skd.model;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Shift expansion: a shift calendar's pattern, applied over a date range with days that differ from the pattern,
 * gives the shift's working periods.
 */
public class SKDWorkTimeTest {
	/**
	 * Parsing uses the default time zone, the same one passed to SKDWorkTime, so the formatted
	 * periods line up with the expected strings.
	 */
	private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private Date at(String s) throws Exception {
		return fmt.parse(s);
	}

	/**
	 * Flattens the periods to strings, where each start is followed by its end.
	 */
	private List<String> periods(SKDShiftWorkTime shift) {
		List<String> out = new ArrayList<String>();
		for (Date d : shift.getWorkingPeriodMap()) {
			out.add(fmt.format(d));
		}
		return out;
	}

	private SKDCalendarInfo dayShiftOnOffPattern() throws Exception {
		SKDCalendarInfo cal = new SKDCalendarInfo();
		// pattern: day 0 works 08:00-16:00, day 1 works 10:00-12:00
		cal.setPatternInfo(0, at("1970-01-01 08:00"), at("1970-01-01 16:00"), 8, false, 0, 1);
		// Pattern day 1 works 2 hours, from 10:00 to 12:00.
		cal.setPatternInfo(1, at("1970-01-01 10:00"), at("1970-01-01 12:00"), 2, false, 0, 1);
		ArrayList<Date> range = new ArrayList<Date>();
		// The range runs from the 14th to the 16th inclusive. The pattern wraps: the 14th is day
		// 0, the 15th is day 1 and the 16th is day 0 again, which is why the 16th shows
		// 08:00-16:00.
		range.add(at("2026-12-14 00:00"));
		range.add(at("2026-12-16 00:00"));
		cal.setPatternAppliedWorkDayList(range);
		cal.setShiftDescription("Day shift");
		return cal;
	}

	@Test
	public void patternRepeatsOverTheRangeAndAnExceptionDayReplacesItsPatternDay() throws Exception {
		SKDCalendarInfo cal = dayShiftOnOffPattern();
		SKDWorkTimeInfo overtime = new SKDWorkTimeInfo();
		overtime.setStartTime(at("1970-01-01 06:00"));
		overtime.setEndTime(at("1970-01-01 18:00"));
		overtime.setWorkHour(12);
		// The 15th gets 06:00-18:00, a 12-hour day that replaces pattern day 1's 10:00-12:00.
		cal.setPatternNotAppliedWorkDayList(at("2026-12-15 00:00"), overtime);
		HashMap<String, SKDCalendarInfo> shifts = new HashMap<String, SKDCalendarInfo>();
		shifts.put("DAY", cal);
		SKDWorkTime workTime = new SKDWorkTime(Locale.US, TimeZone.getDefault());
		workTime.setSKDCalendarInfo(shifts);

		SKDShiftWorkTime day = workTime.getCalendarInfo().get("DAY");

		assertEquals("Day shift", day.getShiftDescription());
		assertEquals("[2026-12-14 08:00, 2026-12-14 16:00, 2026-12-15 06:00, 2026-12-15 18:00, 2026-12-16 08:00, 2026-12-16 16:00]",
				periods(day).toString());
	}

	@Test
	public void overnightPeriodEndsTheNextDay() throws Exception {
		SKDCalendarInfo cal = new SKDCalendarInfo();
		// The end (06:00) comes before the start (22:00), so the period crosses midnight into the
		// 15th.
		cal.setPatternInfo(0, at("1970-01-01 22:00"), at("1970-01-01 06:00"), 8, false, 0, 0);
		ArrayList<Date> range = new ArrayList<Date>();
		range.add(at("2026-12-14 00:00"));
		// Equal first and last dates make the range a single day.
		range.add(at("2026-12-14 00:00"));
		cal.setPatternAppliedWorkDayList(range);
		HashMap<String, SKDCalendarInfo> shifts = new HashMap<String, SKDCalendarInfo>();
		shifts.put("NIGHT", cal);
		SKDWorkTime workTime = new SKDWorkTime(Locale.US, TimeZone.getDefault());
		workTime.setSKDCalendarInfo(shifts);

		assertEquals("[2026-12-14 22:00, 2026-12-15 06:00]", periods(workTime.getCalendarInfo().get("NIGHT")).toString());
	}

	@Test
	public void craftHoursOnANonWorkingDayKeepTheirFraction() throws Exception {
		SKDCalendarInfo cal = new SKDCalendarInfo();
		SKDWorkTimeInfo off = new SKDWorkTimeInfo();
		off.setStartTime(at("2026-12-19 08:00"));
		// A zero-length, zero-hour exception marks the 19th as non-working.
		off.setEndTime(at("2026-12-19 08:00"));
		off.setWorkHour(0);
		cal.setPatternNotAppliedWorkDayList(at("2026-12-19 00:00"), off);
		HashMap<String, SKDCalendarInfo> shifts = new HashMap<String, SKDCalendarInfo>();
		shifts.put("DAY", cal);
		SKDWorkTime workTime = new SKDWorkTime(Locale.US, TimeZone.getDefault());
		workTime.setSKDCalendarInfo(shifts);
		HashMap<Long, Double> hours = new HashMap<Long, Double>();
		hours.put(1L, 7.5);
		HashMap<String, HashMap<Long, Double>> craftHours = new HashMap<String, HashMap<Long, Double>>();
		// The craft hours are keyed by date and shift, here the 19th on the DAY shift.
		craftHours.put("2026-12-19/DAY", hours);

		// The period starts at the exception's 08:00 and adds the craft's 7.5 hours, giving 08:00
		// + 7h30 = 15:30.
		assertEquals("[2026-12-19 08:00, 2026-12-19 15:30]", periods(workTime.getCalendarInfo(craftHours, shifts.keySet()).get("DAY")).toString());
	}
}
