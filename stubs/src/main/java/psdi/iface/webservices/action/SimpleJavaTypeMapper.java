// Stand-in for the web services framework's mapping of simple Java types (string, numbers, boolean, dates) to request values.
package psdi.iface.webservices.action;

import java.util.Locale;

public class SimpleJavaTypeMapper {
	public static boolean isByteArrayType(Class<?> c) {
		return c == byte[].class;
	}

	public static boolean isSimpleJavaType(Class<?> c) {
		return c.isPrimitive() || c == String.class || Number.class.isAssignableFrom(c) || c == Boolean.class
				|| c == Character.class || java.util.Date.class.isAssignableFrom(c) || java.util.Calendar.class.isAssignableFrom(c);
	}

	public static Object createObject(Class<?> c, String value) throws psdi.util.MXException {
		return createObject(c, value, Locale.ROOT);
	}

	/** The value of a string for a simple type. */
	public static Object createObject(Class<?> c, String value, Locale locale) throws psdi.util.MXException {
		if (value == null)
			return null;
		try {
			if (c == String.class || c == Object.class)
				return value;
			if (c == int.class || c == Integer.class)
				return Integer.valueOf(value.trim());
			if (c == long.class || c == Long.class)
				return Long.valueOf(value.trim());
			if (c == short.class || c == Short.class)
				return Short.valueOf(value.trim());
			if (c == double.class || c == Double.class)
				return Double.valueOf(value.trim());
			if (c == float.class || c == Float.class)
				return Float.valueOf(value.trim());
			if (c == boolean.class || c == Boolean.class)
				return Boolean.valueOf(value.trim().equals("1") || value.trim().equalsIgnoreCase("true"));
		} catch (NumberFormatException e) {
			throw new psdi.util.MXApplicationException("iface", "invalidvalue", new Object[] { value }, e);
		}
		throw new psdi.util.MXApplicationException("iface", "unsupportedtype", new Object[] { c.getName() });
	}
}
