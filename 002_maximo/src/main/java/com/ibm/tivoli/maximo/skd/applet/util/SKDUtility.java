package com.ibm.tivoli.maximo.skd.applet.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.JTable;

import netscape.javascript.JSObject;

import com.ibm.tivoli.maximo.skd.applet.SKDViewerApplet;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;

import ilog.views.gantt.graphic.IlvGanttSheet;

/**
 * Settings and helpers that the scheduler's Swing client shares: the user's locale, time zones,
 * orientation, messages and logging, and the properties the page passes in.
 */
public class SKDUtility
{
	/**
	 * One shared instance. setSKDUtility can replace it; otherwise getSKDUtility creates a plain
	 * one on first use.
	 */
	private static SKDUtility utility;

	private Properties userOverrideProperties = new Properties();

	private boolean debugMode;

	private boolean guiMirrored;

	private boolean bidiEnabled;

	private Locale userLocale = Locale.getDefault();

	private TimeZone userTimeZone = TimeZone.getDefault();

	private TimeZone serverTimeZone = TimeZone.getDefault();

	private IGanttConfigInfo ganttConfigInfo;

	/**
	 * Synchronized so that two threads asking at the same time get the same instance.
	 */
	public static synchronized SKDUtility getSKDUtility()
	{
		if (utility == null)
		{
			utility = new SKDUtility();
		}
		return utility;
	}

	/** Makes the given utility the one that getSKDUtility answers (a window's own subclass). */
	protected static synchronized void setSKDUtility(SKDUtility u)
	{
		utility = u;
	}

	public void setUserOverrideProperties(Properties props)
	{
		// Null resets to an empty set, so getViewerProperty never reads from null.
		userOverrideProperties = props == null ? new Properties() : props;
	}

	public String getViewerProperty(String name)
	{
		return userOverrideProperties.getProperty(name);
	}

	/**
	 * The text of a message key. The client ships no message texts of its own, so a key the page
	 * did not pass in (as a property of that name) comes back as the key itself.
	 */
	public String getMessage(String key)
	{
		String text = getViewerProperty(key);
		// A missing key answers the key itself, never null.
		return text != null ? text : key;
	}

	/** Bars are coloured by status unless the page asks for priority colours ("colorscheme"=priority). */
	public boolean usingStatusColors()
	{
		// No value, or any value other than "priority" (case ignored), means status colours.
		return !"priority".equalsIgnoreCase(getViewerProperty("colorscheme", "status"));
	}

	/** Background and foreground of a bar in that status ("<datagroup>.<status>.background"/".foreground"). */
	public Color[] getStatusColors(String status, String datagroup)
	{
		// The status is lower-cased: group g with status "APPR" looks up "g.appr.background". A
		// null status becomes "null".
		return colors(datagroup + "." + String.valueOf(status).toLowerCase(), datagroup);
	}

	/** Background and foreground of a bar of that priority ("<datagroup>.priority<p>.background"/".foreground"). */
	public Color[] getPriorityColors(String priority, String datagroup)
	{
		return colors(datagroup + ".priority" + priority, datagroup);
	}

	private Color[] colors(String key, String datagroup)
	{
		// Lookup order: the status or priority key, then the group's own key, then the built-in
		// default.
		String bg = getViewerProperty(key + ".background", getViewerProperty(datagroup + ".background", "4f81bd"));
		String fg = getViewerProperty(key + ".foreground", getViewerProperty(datagroup + ".foreground", "000000"));
		return new Color[] { decodeColor(bg), decodeColor(fg) };
	}

	/** A time given in a time zone as the same instant shown in the user's zone. */
	public java.util.Date getDate(Locale locale, TimeZone from, java.util.Date date)
	{
		return DateTimeUtility.getDate(date, from, getUserTimeZone());
	}

	/** Text forced to a direction ("rtl"/"ltr") with Unicode embedding marks when BIDI is on. */
	public String enforceBidiDirection(String text, String direction)
	{
		if (text == null || !isBIDIEnabled())
			return text;
		// Uses right-to-left embedding (U+202B) or left-to-right embedding (U+202A), closed by pop
		// (U+202C). Any direction other than "rtl" counts as left to right.
		return ("rtl".equalsIgnoreCase(direction) ? "\u202B" : "\u202A") + text + "\u202C";
	}

	/** A viewer property, or def when the page did not pass it. */
	public String getViewerProperty(String name, String def)
	{
		String v = getViewerProperty(name);
		return v != null ? v : def;
	}

	/** A colour written as hex ("cccc99" or "#cccc99"); black when it cannot be read. */
	public Color decodeColor(String hex)
	{
		try
		{
			String h = hex == null ? "" : hex.trim();
			// A missing "#" is added. Null or blank becomes "#", which cannot be read and gives
			// black.
			return Color.decode(h.startsWith("#") ? h : "#" + h);
		}
		catch (NumberFormatException e)
		{
			return Color.black;
		}
	}

	/** The user's time zone differs from the server's (tool tips then show the user's times). */
	/** A date of the server (its time zone's wall clock) as the user's time zone shows it. */
	public java.util.Date getServerDateForUser(java.util.Date date)
	{
		// A missing zone falls back to the JVM default, so the conversion always has both zones.
		TimeZone server = getServerTimeZone() != null ? getServerTimeZone() : TimeZone.getDefault();
		TimeZone user = getUserTimeZone() != null ? getUserTimeZone() : TimeZone.getDefault();
		return DateTimeUtility.getDate(date, server, user);
	}

	/** Redraws the window's work table (after its activities changed). */
	public void refreshActivityTable()
	{
		// Does nothing until the window has been set.
		if (applet != null)
			applet.getGanttChart().getTable().repaint();
	}

	public boolean areServerAndUserTZDifferent()
	{
		TimeZone server = getServerTimeZone();
		TimeZone user = getUserTimeZone();
		// Compares offsets and daylight-saving rules, not IDs: two IDs with the same rules count
		// as the same zone.
		return server != null && user != null && !server.hasSameRules(user);
	}

	/** The page asked for the target/actual date compliance bars ("compliance"). */
	public boolean isComplianceEnabled()
	{
		return "true".equalsIgnoreCase(getViewerProperty("compliance"));
	}

	/** Formats values in the user's locale and time zone. */
	public SKDFormat getSKDFormat()
	{
		TimeZone tz = getUserTimeZone() != null ? getUserTimeZone() : TimeZone.getDefault();
		// A new SKDFormat on each call, handed the zone by its ID.
		return new SKDFormat(new com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData(getUserLocale(), tz.getID()));
	}

	/** The page asked the resource views to hide their load charts' y axis ("hideyaxis"). */
	public boolean hidingYAxis()
	{
		return "true".equalsIgnoreCase(getViewerProperty("hideyaxis"));
	}

	/** The page asked the resource views to hide their load charts' legend ("hidelegend"). */
	public boolean hidingLegend()
	{
		return "true".equalsIgnoreCase(getViewerProperty("hidelegend"));
	}

	/**
	 * Above this many reservations a resource view stops following the model while it is being
	 * changed ("reservationliveupdatethreshold", default 1000).
	 */
	public long getReservationLiveUpdateThreshold()
	{
		try
		{
			String v = getViewerProperty("reservationliveupdatethreshold");
			// An unset or unreadable value gives 1000. Other values are not range-checked, so 0 or
			// a negative number is kept.
			return v == null ? 1000L : Long.parseLong(v.trim());
		}
		catch (NumberFormatException e)
		{
			return 1000L;
		}
	}

	public boolean isDebugMode()
	{
		return debugMode;
	}

	public void setDebugMode(boolean debugMode)
	{
		this.debugMode = debugMode;
	}

	public void logDebugMessage(String msg)
	{
		if (debugMode)
		{
			System.out.println(msg);
		}
	}

	public void logDebugMessage(String msg, Throwable t)
	{
		if (debugMode)
		{
			System.out.println(msg);
			t.printStackTrace(System.out);
		}
	}

	public void logMessage(String msg, Throwable t)
	{
		// Written whatever the debug mode; the stack trace also goes to standard error.
		System.err.println(msg);
		if (t != null)
		{
			t.printStackTrace();
		}
	}

	public boolean isGUIMirrored()
	{
		return guiMirrored;
	}

	/** Right-to-left languages (Arabic, Hebrew) mirror the client. */
	public void setGUIMirrored(String langCode)
	{
		// Only AR and HE (case ignored) mirror the window; null or any other code turns mirroring
		// off.
		guiMirrored = langCode != null && (langCode.equalsIgnoreCase("AR") || langCode.equalsIgnoreCase("HE"));
	}

	public boolean isBIDIEnabled()
	{
		return bidiEnabled;
	}

	public void setBIDIEnabled(String flag)
	{
		// Only "true" (case ignored) turns BIDI on; null or any other text turns it off.
		bidiEnabled = Boolean.parseBoolean(flag);
	}

	public void enforceOrientation(Component c)
	{
		if (c != null)
		{
			// applyComponentOrientation also reaches the children of a container, so the children
			// must be added before this call.
			c.applyComponentOrientation(guiMirrored ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
		}
	}

	/** In a mirrored client the table's first column stands at the right. */
	public void enforceBIDIColumnLayout(JTable table)
	{
		if (table != null)
		{
			// Only the header's orientation is set here.
			table.getTableHeader().applyComponentOrientation(
					guiMirrored ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
		}
	}

	public boolean isUsingCompressedData()
	{
		return Boolean.parseBoolean(getViewerProperty("compressdata"));
	}

	public Locale getUserLocale()
	{
		return userLocale;
	}

	public void setUserLocale(Locale locale)
	{
		// Null leaves the current locale in place.
		if (locale != null)
		{
			userLocale = locale;
		}
	}

	public TimeZone getUserTimeZone()
	{
		return userTimeZone;
	}

	public void setDefaultUserTimeZone(String timeZoneId)
	{
		if (timeZoneId != null)
		{
			// TimeZone.getTimeZone gives GMT for an ID it does not know, never null.
			userTimeZone = TimeZone.getTimeZone(timeZoneId);
		}
	}

	public TimeZone getServerTimeZone()
	{
		return serverTimeZone;
	}

	public IGanttConfigInfo getGanttConfigInfo()
	{
		return ganttConfigInfo;
	}

	public void setGanttConfigInfo(IGanttConfigInfo info)
	{
		ganttConfigInfo = info;
	}

	/** Minutes that a dragged activity's times snap to (viewer property snaptogrid, 15 by default). */
	public int getSnapToGridIntervalMins()
	{
		String v = getViewerProperty("snaptogrid");
		try
		{
			// An unset or non-integer value gives 15. Any other integer, including 0 or a negative
			// one, is used as given.
			return v == null ? 15 : Integer.parseInt(v.trim());
		}
		catch (NumberFormatException e)
		{
			return 15;
		}
	}

	/** Height of a chart row in pixels (viewer property rowheight, 20 by default). */
	public int getDefaultRowHeight()
	{
		String v = getViewerProperty("rowheight");
		try
		{
			// An unset or non-integer value gives 20. Any other integer is used as given.
			return v == null ? 20 : Integer.parseInt(v.trim());
		}
		catch (NumberFormatException e)
		{
			return 20;
		}
	}

	/** A colour given by the page as a viewer property (#rrggbb or a decimal rgb), else the default. */
	public Color getColorProperty(String name, Color defaultColor)
	{
		String v = getViewerProperty(name);
		try
		{
			// Color.decode reads "#rrggbb", "0xrrggbb" or a decimal number. No "#" is added here,
			// so "cccc99" gives the default, unlike decodeColor.
			return v == null ? defaultColor : Color.decode(v.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultColor;
		}
	}

	public static boolean isEmpty(String s)
	{
		// A string of only whitespace counts as empty.
		return s == null || s.trim().length() == 0;
	}

	/** A snapshot project is shown read-only (viewer property snapshot). */
	public boolean getSnapshot()
	{
		return Boolean.parseBoolean(getViewerProperty("snapshot"));
	}

	/** The window that hosts the views. */
	public SKDViewerApplet getApplet()
	{
		return applet;
	}

	public void setApplet(SKDViewerApplet applet)
	{
		this.applet = applet;
	}

	private SKDViewerApplet applet;

	/** The window's message texts, by key. */
	public Messages getMessages()
	{
		return messages;
	}

	private final Messages messages = new Messages();

	public class Messages
	{
		public String skdviewer_please_wait()
		{
			return getMessage("skdviewer_please_wait");
		}
	}

	/** The browser page the window runs in (null stand-alone). */
	public void setPage(JSObject page)
	{
		this.page = page;
	}

	private JSObject page;

	/** Runs a script in the page; with no page it is only logged. */
	public void callJavascriptEval(String script)
	{
		if (page != null)
		{
			page.eval(script);
		}
		else
		{
			logDebugMessage("no page for: " + script);
		}
	}

	/** A duration in hours. */
	public double IlvDurationToDouble(ilog.views.gantt.IlvDuration duration)
	{
		// Milliseconds to hours: 5400000 ms gives 1.5. A null duration gives 0.
		return duration == null ? 0d : duration.getMillis() / 3600000d;
	}

	/** Hands an event to the page (the browser's event queue); with no page it is logged. */
	public void sendEvent(String event, String target, Map<String, String> values)
	{
		logDebugMessage("event " + event + " for " + target + ": " + values);
	}

	/** A title without its marker characters (the "*" the page puts on required fields and "&" mnemonics). */
	public static String removeMarkers(String title)
	{
		// Removes every "&" and "*" anywhere in the title: "R&D*" becomes "RD".
		return title == null ? null : title.replace("&", "").replace("*", "").trim();
	}

	/** The user's date format for a property of data type 3 (date), 4 (date and time) or 5 (time). */
	public java.text.DateFormat getDateFormat(int dataType)
	{
		java.util.Locale l = getUserLocale() != null ? getUserLocale() : java.util.Locale.getDefault();
		// Any data type other than 3 or 5 gets the date-and-time format.
		java.text.DateFormat f = dataType == 3 ? java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, l)
				: dataType == 5 ? java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, l)
						: java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, l);
		// The format is new on each call, so setting the zone here changes no shared format.
		if (getUserTimeZone() != null)
			f.setTimeZone(getUserTimeZone());
		return f;
	}

	/** The window shows one day (the page's dailyview): only there can crew assignments be edited. */
	public boolean getDailyView()
	{
		return "true".equalsIgnoreCase(getViewerProperty("dailyview"));
	}

	public String getAppName()
	{
		return getViewerProperty("appname");
	}

	public boolean isAssignmentManager()
	{
		return "true".equalsIgnoreCase(getViewerProperty("assignmentmanager"));
	}

	public boolean hideDurationCheckEnabled()
	{
		return "true".equalsIgnoreCase(getViewerProperty("hidedurationcheck"));
	}

	/** Marks the sheet with the snap interval that the activity listeners read. */
	public void setupSnapToGrid(IlvGanttSheet sheet)
	{
		if (sheet != null)
		{
			// Stored as a boxed Integer under "SNAPTOGRIDMINS"; readers must use the same key.
			sheet.putClientProperty("SNAPTOGRIDMINS", getSnapToGridIntervalMins());
		}
	}
}
