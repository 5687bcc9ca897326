// Stand-in for the DB2 driver's SQL exception class (no DB2 driver on this machine).
package com.ibm.db2.jcc.am;

import java.sql.SQLException;

public class SqlException extends SQLException {
	public SqlException(String reason, String sqlState, int errorCode) {
		super(reason, sqlState, errorCode);
	}
}
