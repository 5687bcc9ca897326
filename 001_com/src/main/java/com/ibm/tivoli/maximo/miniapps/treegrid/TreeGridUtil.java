/*
 * Converts server values and dates into the form a TreeGrid client expects, and builds its
 * localized text and format settings. Values go through writeValue or toSerializedValue, which
 * share one type mapping and use the helper's user time zone only for dates. Text is loaded as
 * properties files through the MiniAppControl, falling back from a specific locale to broader
 * ones. That text is layered over bundled defaults and nested into JSON by splitting keys on dots.
 * Day, month, am/pm and number symbols come from ICU for the user's locale.
 */
package com.ibm.tivoli.maximo.miniapps.treegrid;

import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.util.Calendar;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;
import com.ibm.tivoli.maximo.skd.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.webclient.system.session.WebClientSession;

public class TreeGridUtil {

	TreeGridUtil() {
	}

	/** What serializing a value for the grid needs to know of the user. */
	public interface ITGSerializationHelper {
		TimeZone getUserTimeZone();

		UserInfo getUserInfo();
	}

	public static void write(TGJsonWriter jsonWriter, String name, Object value, ITGSerializationHelper helper) throws IOException {
		jsonWriter.name(name);
		writeValue(value, jsonWriter, helper);
	}

	/**
	 * Null becomes an empty string and dates become epoch milliseconds through toTreeGridDate.
	 * Numbers and booleans keep their JSON types, and anything else is written as its toString.
	 */
	private static void writeValue(Object o, TGJsonWriter jsonWriter, ITGSerializationHelper helper) throws IOException {
		if (o == null) {
			jsonWriter.value("");
			return;
		}
		else if (o instanceof Date) {
			jsonWriter.value(toTreeGridDate((Date) o, helper.getUserTimeZone()));
			return;
		}
		else if (o instanceof Number) {
			jsonWriter.value((Number) o);
			return;
		}
		else if (o instanceof Boolean) {
			jsonWriter.value(((Boolean) o).booleanValue());
			return;
		}
		jsonWriter.value(o.toString());
	}

	/**
	 * Same mapping as writeValue, but the value is returned for callers that build the JSON
	 * themselves.
	 */
	public static Object toSerializedValue(Object o, ITGSerializationHelper helper) throws IOException {
		if (o == null) {
			return "";
		}
		else if (o instanceof Date) {
			return toTreeGridDate((Date) o, helper.getUserTimeZone());
		}
		else if (o instanceof Number) {
			return (Number) o;
		}
		else if (o instanceof Boolean) {
			return (Boolean) o;
		}
		return o.toString();

	}

	/**
	 * Truncates to the minute, then adds the zone's offset at that instant, so wall-clock time
	 * reads back as if it were UTC. Example: in a zone at UTC-5, 14:37:42 UTC becomes 09:37 UTC.
	 * Null gives 0.
	 */
	public static long toTreeGridDate(Date d, TimeZone tz) {
		if (d == null)
			return 0;

		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		// convert tz
		int off = tz.getOffset(c.getTimeInMillis());
		// add the timezone offset
		c.add(Calendar.MILLISECOND, -(off * -1));

		return c.getTimeInMillis();
	}

	/**
	 * Adds the server's default-zone offset to the time, then truncates to the minute in UTC;
	 * toMaximoDate shifts it back.
	 */
	public static long toTreeGridUTCDate(Date d) {
		if (d == null)
			return 0;

		Calendar c = Calendar.getInstance();
		c.setTimeZone(com.ibm.icu.util.TimeZone.getTimeZone("UTC"));

		// shift the time by the server's default timezone offset
		int off = -com.ibm.icu.util.TimeZone.getDefault().getOffset(d.getTime());
		c.setTimeInMillis(d.getTime() - off);

		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Subtracts the server's default-zone offset, taken at the given instant; seconds are kept.
	 */
	public static Date toMaximoDate(long utcMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeZone(com.ibm.icu.util.TimeZone.getTimeZone("UTC"));

		// shift the time back by the server's default timezone offset
		int off = -com.ibm.icu.util.TimeZone.getDefault().getOffset(utcMillis);
		c.setTimeInMillis(utcMillis + off);

		return c.getTime();
	}

	/**
	 * Reverse of toTreeGridDate: truncates to the minute, then subtracts the zone's offset.
	 * Example: at UTC+2, 10:00 becomes 08:00.
	 */
	public static Date fromTreeGridDate(long ms, java.util.TimeZone tz) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		// convert tz
		int off = tz.getOffset(c.getTimeInMillis());
		// subtract the timezone offset
		c.add(Calendar.MILLISECOND, (off) * -1);
		return c.getTime();
	}

	/**
	 * A non-blank _locale request parameter replaces the session locale and is parsed as a
	 * language tag such as fr-CA. On failure, a reply with Result 1 and the error message is
	 * returned instead of an exception.
	 */
	public static JSONObject loadTreeGridLocalizedText(WebClientSession sess, MiniAppControl miniapp) {
		Locale loc = sess.getLocale();

		// special override for locale
		String customLocale = sess.getRequest().getParameter("_locale");
		if (customLocale != null && customLocale.trim().length() > 0) {
			Log.warn("LOCALE is being overridden to {}", customLocale);
			loc = Locale.forLanguageTag(customLocale);
		}

		try {
			return loadLocaleResource(loc, miniapp);
		}
		catch (IOException | MXException e) {
			ReplyBuilder reply = new ReplyBuilder();
			reply.IO().put("Result", 1);
			reply.IO().put("Message", "Failed to load locale resource for " + loc + "; Error: " + e.getMessage());
			return reply;
		}
	}

	public static JSONObject loadLocaleResource(Locale loc, MiniAppControl miniapp) throws IOException, MXException {
		UIBuilder builder = new UIBuilder();
		builder.Cfg().put("TextVersion", 150001);

		// Null only when no file is found even after all fallbacks.
		String data = loadLocaleResource(loc.toString(), false, miniapp);
		if (data == null) {
			throw new IOException("Missing Language Files for " + loc);
		}

		Properties prop = new Properties();
		// Defaults are loaded first and the locale's properties are laid over them with putAll, so
		// localized keys win and missing keys keep the default text.
		prop.load(new StringReader(loadMiniAppResource("../libraries/treegrid/i18n/orig/Defaults.properties", miniapp)));

		Properties locProps = new Properties();
		locProps.load(new StringReader(data));
		// special-case PrintPageSizesExt
		locProps.remove("Lang.MenuPrint.PrintPageSizes");
		if (locProps.containsKey("Lang.MenuPrint.PrintPageSizesExt")) {
			locProps.put("Lang.MenuPrint.PrintPageSizes", locProps.getProperty("Lang.MenuPrint.PrintPageSizesExt"));
		}
		prop.putAll(locProps);
		populateJSONFromProperties(builder, prop);
		// Cleared after population, so these print settings are always empty whatever the files
		// hold.
		setJSONValue(builder, "Lang.MenuPrint.PrintWidth", "");
		setJSONValue(builder, "Lang.MenuPrint.PrintHeight", "");
		setJSONValue(builder, "Lang.MenuPrint.PrintMarginWidth", "");
		setJSONValue(builder, "Lang.MenuPrint.PrintMarginHeight", "");
		setJSONValue(builder, "Lang.MenuPrint.PrintPageRoot", "");
		return builder;
	}

	private static void populateJSONFromProperties(JSONObject jo, Properties prop) {
		// Properties iterate in no fixed order, so when one key is both a value and a prefix of
		// another (A and A.B), which one survives depends on that order.
		for (Object key : prop.keySet()) {
			Log.debug("Setting Message: {}={}", key, prop.getProperty((String) key));
			setJSONValue(jo, (String) key, prop.getProperty((String) key));
		}
		// explicitly set Solid.I.id
		setJSONValue(jo, "Solid.I.id", "NoData");
	}

	/**
	 * Splits on the first dot and recurses, creating nested objects as needed:
	 * Lang.MenuPrint.PrintWidth sets jo.Lang.MenuPrint.PrintWidth. A key with no dot overwrites.
	 * If a prefix already holds a non-object, the value is only logged and skipped.
	 */
	static void setJSONValue(JSONObject jo, String key, String property) {
		int dot = key.indexOf(".");
		if (dot < 0) {
			jo.put(key, property);
			return;
		}
		String left = key.substring(0, dot);
		Object oSrc = jo.get(left);
		if (oSrc != null) {
			if (oSrc instanceof JSONObject) {
				JSONObject o = (JSONObject) oSrc;
				String right = key.substring(dot + 1);
				setJSONValue(o, right, property);
			}
			else {
				Log.debug("Invalid Text key in Text: '{}'.'{}'", key, property);
			}
		}
		else {
			JSONObject o = new JSONObject();
			jo.put(left, o);
			String right = key.substring(dot + 1);
			setJSONValue(o, right, property);
		}
	}

	/**
	 * Tries TreeGridText_<loc>.properties, then falls back: fr_CA tries fr_CA, then fr, then the
	 * file with no suffix with failonerror set. Any error, including that final miss, is logged
	 * and yields null.
	 */
	public static String loadLocaleResource(String loc, boolean failonerror, MiniAppControl miniapp) throws IOException, MXException {
		String sloc = loc;

		if (sloc != null) {
			sloc = "_" + loc;
		}

		if (sloc == null)
			sloc = "";

		Log.debug("Loading Locale Resources for {}", sloc);
		try {
			String data = loadMiniAppResource("../libraries/treegrid/i18n/TreeGridText" + sloc + ".properties", miniapp);
			if (data != null)
				return data;
			if (failonerror)
				throw new IOException("No Localized Resources for " + loc);

			// Splits on a literal underscore; only the language part is kept for the next try.
			String[] parts = loc.split(Pattern.quote("_"));
			// no locale specific
			if (parts.length == 1) {
				return loadLocaleResource(null, true, miniapp);
			}
			// broaden locale
			return loadLocaleResource(parts[0], false, miniapp);
		}
		catch (Throwable t) {
			Log.warn("IOError loading locale resources for {}", loc);
		}
		return null;
	}

	private static String loadMiniAppResource(String path, MiniAppControl miniapp) {
		return miniapp.loadMiniAppResource(path);
	}

	public static void addCommonLangCFG(JSONObject root, UserInfo userInfo) {
		JSONObject Lang = new JSONObject();
		// Replaces any existing Lang entry on root with a fresh one.
		root.put("Lang", Lang);

		JSONObject Format = new JSONObject();
		Lang.put("Format", Format);
		Format.put("GMT", "1");
		updateTreeGridLangFormatForLocale(Format, userInfo);
	}

	public static void updateTreeGridLangFormatForLocale(JSONObject format, UserInfo userInfo) {
		DateFormatSymbols dfs = DateFormatSymbols.getInstance(userInfo.getICULocale());

		// Weekday arrays from DateFormatSymbols have an empty first element, so the joined
		// day-name strings begin with a comma.
		format.put("LongDayNames", TreeGridUtil.toStringArray(dfs.getWeekdays()));
		format.put("ShortDayNames", TreeGridUtil.toStringArray(dfs.getShortWeekdays()));
		format.put("LongMonthNames", TreeGridUtil.toStringArray(dfs.getMonths()));
		format.put("LongMonthNames2", TreeGridUtil.toStringArray(dfs.getMonths()));
		format.put("ShortMonthNames", TreeGridUtil.toStringArray(dfs.getShortMonths()));
		format.put("AMDesignator", dfs.getAmPmStrings()[0]);
		format.put("PMDesignator", dfs.getAmPmStrings()[1]);

		// Percent, Decimal, Group

		DecimalFormatSymbols decfs = DecimalFormatSymbols.getInstance(userInfo.getICULocale());
		format.put("Percent", String.valueOf(decfs.getPercent()));
		format.put("DecimalSeparator", String.valueOf(decfs.getDecimalSeparator()));
		format.put("GroupSeparator", String.valueOf(decfs.getGroupingSeparator()));
	}

	/**
	 * Returns one comma-joined string, not an array; null or empty input gives an empty string.
	 */
	public static Object toStringArray(String[] items) {
		StringBuilder sb = new StringBuilder();
		if (items != null && items.length > 0) {
			for (String s : items) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}

}
