package com.ibm.tivoli.maximo.miniapps.scheduler.tooltips;

import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.util.TextReplacement;

import ilog.views.gantt.property.IlvUserPropertyHolder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import psdi.security.UserInfo;

/**
 * The values of a tool tip template's place holders: its own values ({@link #put}), then those of the resolvers
 * added ({@link #addResolverData}), first answer wins. Dates are shown in the user's locale and time zone (UTC when
 * {@link #formatDateAsUTC()}), numbers with two decimals at most; HTML in values is escaped.
 */
public class GenericTextResolver implements TextReplacement.Resolver {
	protected final IMXGanttModel model;
	protected final UserInfo userInfo;
	private final Map<String, Object> values = new HashMap<String, Object>();
	private final List<TextReplacement.Resolver> resolvers = new ArrayList<TextReplacement.Resolver>();

	public GenericTextResolver(IMXGanttModel model, UserInfo userInfo) {
		this.model = model;
		this.userInfo = userInfo;
	}

	public void put(String name, Object value) {
		values.put(name, value);
	}

	public void addResolverData(TextReplacement.Resolver resolver) {
		resolvers.add(resolver);
	}

	protected boolean formatDateAsUTC() {
		return false;
	}

	/** A property of a model row, by "name" (the holder's property of that name). */
	protected Object property(IlvUserPropertyHolder holder, String name) {
		return holder == null ? null : holder.getProperty(name);
	}

	public Object resolve(String name) {
		// A value given to put is used instead of lookup. A name put with null skips lookup and
		// falls through to the added resolvers.
		Object v = values.containsKey(name) ? values.get(name) : lookup(name);
		if (v == null) {
			for (TextReplacement.Resolver r : resolvers) {
				// Added resolvers are asked in the order they were added. Their answer is returned
				// as given, without being formatted or escaped here.
				v = r.resolve(name);
				if (v != null) {
					return v;
				}
			}
			return null;
		}
		return format(v);
	}

	/** The value of a name this resolver knows itself (sub-classes), or null. */
	protected Object lookup(String name) {
		return null;
	}

	protected String format(Object v) {
		if (v instanceof Date) {
			Locale loc = userInfo != null && userInfo.getLocale() != null ? userInfo.getLocale() : Locale.getDefault();
			// A new format is made on each call because DateFormat instances are not thread-safe.
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, loc);
			TimeZone tz = formatDateAsUTC() ? TimeZone.getTimeZone("UTC")
					: (userInfo != null && userInfo.getTimeZone() != null ? userInfo.getTimeZone() : TimeZone.getDefault());
			df.setTimeZone(tz);
			return df.format((Date) v);
		}
		if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			// Whole numbers lose their decimals and others get two: 3.0 gives "3" and 2.5 gives
			// "2.50". Locale.ROOT keeps '.' as the separator.
			return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d);
		}
		// Only values that are not Dates, Doubles or Floats are escaped. Integer and Long values
		// arrive here as text.
		return escape(String.valueOf(v));
	}

	protected static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
