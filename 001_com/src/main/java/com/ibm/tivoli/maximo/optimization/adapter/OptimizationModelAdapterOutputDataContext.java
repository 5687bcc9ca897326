package com.ibm.tivoli.maximo.optimization.adapter;

import ilog.odm.datasvc.IloTable;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

import psdi.security.UserInfo;

/**
 * What an adapter reads the optimizer's results from: the scenario tables by name, and the
 * connection it writes them to.
 */
public class OptimizationModelAdapterOutputDataContext {
	private final Connection connection;
	private final UserInfo userInfo;
	/**
	 * Keeps the tables in the order they were first asked for.
	 */
	private final Map<String, IloTable> tables = new LinkedHashMap<String, IloTable>();

	public OptimizationModelAdapterOutputDataContext(Connection connection, UserInfo userInfo) {
		this.connection = connection;
		this.userInfo = userInfo;
	}

	public Connection getConnection() {
		return connection;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * The first request for a name creates an empty table, and later requests return that same
	 * table. A wrong name therefore gives an empty table, not an error.
	 */
	public IloTable getScenarioRepositoryTable(String tableName) {
		IloTable t = tables.get(tableName);
		if (t == null) {
			t = new IloTable(tableName);
			tables.put(tableName, t);
		}
		return t;
	}
}
