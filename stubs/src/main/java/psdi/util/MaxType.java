// Stand-in for the server framework's typed value: a value with its attribute type code (see MboValueInfo.getTypeAsInt).
package psdi.util;

import java.util.Date;

public class MaxType {
	private final int type;
	private Object value;

	public MaxType(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	/** A typed value with no value yet (the locale and time zone are not used here). */
	public static MaxType createMaxType(Object locale, Object timeZone, int type) {
		return new MaxType(type, null);
	}

	public void setValue(byte[] bytes) {
		value = bytes;
	}

	/** Same type and same value; byte values compare byte by byte. */
	public boolean equals(Object o) {
		if (!(o instanceof MaxType) || ((MaxType) o).type != type)
			return false;
		Object v = ((MaxType) o).value;
		if (value instanceof byte[] && v instanceof byte[])
			return java.util.Arrays.equals((byte[]) value, (byte[]) v);
		return value == null ? v == null : value.equals(v);
	}

	public int hashCode() {
		return type;
	}

	public int getType() {
		return type;
	}

	public boolean isNull() {
		return value == null;
	}

	private double number() {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		return value == null || value.toString().trim().isEmpty() ? 0 : Double.parseDouble(value.toString().trim());
	}

	public double asDouble() {
		return number();
	}

	public float asFloat() {
		return (float) number();
	}

	public long asLong() {
		return (long) number();
	}

	public int asInt() {
		return (int) number();
	}

	public boolean asBoolean() {
		return number() != 0;
	}

	public Date asDate() {
		return value instanceof Date ? new Date(((Date) value).getTime()) : value == null ? null : new Date(asLong());
	}

	public String asString() {
		return value == null ? "" : value.toString();
	}

	/** The value as text (no locale formatting here). */
	public String asLocaleString() {
		return asString();
	}

	public String toString() {
		return asString();
	}
}
