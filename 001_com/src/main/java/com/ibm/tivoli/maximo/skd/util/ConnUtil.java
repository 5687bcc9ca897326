package com.ibm.tivoli.maximo.skd.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connection helpers for the scheduler's log lines.
 */
public class ConnUtil {
	/**
	 * The database session id of the connection, as text; an empty string when it cannot be read.
	 */
	public static String getSPID(Connection connection) {
		if (connection == null) {
			return "";
		}
		// Statement and result set are closed by try-with-resources. Any failure, including a
		// database without this function or table, gives "".
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery("select session_id() from dual")) {
			return rs.next() ? rs.getString(1) : "";
		} catch (Exception e) {
			return "";
		}
	}
}
