package com.ibm.tivoli.maximo.skd.max.util;

import ilog.views.gantt.property.IlvUserPropertyHolder;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Typed transfer of values between the scheduler's nodes and JDBC, by the attribute's type code
 * (3/4/5 dates, 6/7 integers, 19 big integers, 8-11 decimals, 12 yes/no, others text).
 */
public class DataManagerUtil {

	/** Copies a column of the current row into a property. */
	public static void populatePropertyValue(IlvUserPropertyHolder holder, String propertyName, int type, ResultSet rs, String column) throws SQLException {
		Object value;
		switch (type) {
		case 3:
		case 4:
		case 5:
			value = rs.getTimestamp(column);
			break;
		case 6:
		case 7:
			value = Integer.valueOf(rs.getInt(column));
			break;
		case 19:
			value = Long.valueOf(rs.getLong(column));
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			value = Double.valueOf(rs.getDouble(column));
			break;
		case 12:
			value = Boolean.valueOf(rs.getBoolean(column));
			break;
		default:
			value = rs.getString(column);
		}
		// wasNull is checked after the read, because getInt, getLong, getDouble and getBoolean
		// return 0 or false for SQL NULL. The property gets null instead.
		holder.setProperty(propertyName, rs.wasNull() ? null : value);
	}

	/** Binds a value given as text to a statement parameter. */
	public static void setParameterValue(int index, int type, String value, PreparedStatement stmt) throws SQLException {
		if (value == null) {
			// A null value binds SQL NULL whatever the type.
			stmt.setObject(index, null);
			return;
		}
		switch (type) {
		case 3:
		case 4:
		case 5:
			// The text must be in Timestamp's yyyy-mm-dd hh:mm:ss[.f] form, or valueOf throws
			// IllegalArgumentException.
			stmt.setTimestamp(index, java.sql.Timestamp.valueOf(value));
			break;
		case 6:
		case 7:
		case 19:
			// Trimmed and bound as long for every integer type. Text that is not a number throws
			// NumberFormatException.
			stmt.setLong(index, Long.parseLong(value.trim()));
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			stmt.setDouble(index, Double.parseDouble(value.trim()));
			break;
		default:
			// Type 12, yes/no, has no case here and is bound as text.
			stmt.setString(index, value);
		}
	}
}
