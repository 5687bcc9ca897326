// Stand-in for the integration framework's value conversion: ISO 8601 dates and plain strings.
package psdi.iface.mos;

import java.text.SimpleDateFormat;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class ConversionUtil {
	private static final String ISO = "yyyy-MM-dd'T'HH:mm:ssXXX";

	public static String dateToString(Date d) {
		return d == null ? null : new SimpleDateFormat(ISO).format(d);
	}

	public static Date stringToDate(String s) throws MXException {
		try {
			return s.length() == 10 ? new SimpleDateFormat("yyyy-MM-dd").parse(s) : new SimpleDateFormat(ISO).parse(s);
		} catch (java.text.ParseException e) {
			throw new MXApplicationException("iface", "invaliddate", new Object[] { s });
		}
	}

	public static boolean stringToBoolean(String s) {
		return s != null && (s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("y"));
	}

	public static double stringToDouble(String s) {
		return Double.parseDouble(s);
	}

	public static long stringToLong(String s) {
		return Long.parseLong(s);
	}

	public static String getMboValueAsXMLValue(String attr, MboRemote mbo, int type) throws MXException, java.rmi.RemoteException {
		// The type is ignored here; the real method formats the value by its type.
		return mbo.getString(attr);
	}

	// max type groups (3-5 dates, 8-11 decimals, 6/7/19 integers) and number text
	public static boolean isMaxTypeDate(int t) { return t >= 3 && t <= 5; }
	public static boolean isMaxTypeDouble(int t) { return t >= 8 && t <= 11; }
	public static boolean isMaxTypeLong(int t) { return t == 6 || t == 7 || t == 19; }
	public static String longToString(Long l) { return l == null ? null : l.toString(); }
	public static String doubleToString(Double d) { return d == null ? null : d.toString(); }
}
