package com.ibm.tivoli.maximo.optimization.adapter;

import ilog.odm.datasvc.IloTable;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

import psdi.security.UserInfo;

/**
 * What an adapter fills the optimizer's input from: the database connection and user, and the
 * scenario tables it writes, by name.
 */
public class OptimizationModelAdapterInputDataContext {
	private final Connection connection;
	private final UserInfo userInfo;
	/**
	 * A LinkedHashMap keeps the tables in the order they were first asked for, and
	 * getScenarioRepositoryTables returns them in that order.
	 */
	private final Map<String, IloTable> tables = new LinkedHashMap<String, IloTable>();

	public OptimizationModelAdapterInputDataContext(Connection connection, UserInfo userInfo) {
		this.connection = connection;
		this.userInfo = userInfo;
	}

	public Connection getConnection() {
		return connection;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/** The scenario table of the name; an empty one the first time it is asked for. */
	public IloTable getScenarioRepositoryTable(String tableName) {
		// Asking twice for the same name returns the same table object.
		IloTable t = tables.get(tableName);
		if (t == null) {
			t = new IloTable(tableName);
			tables.put(tableName, t);
		}
		return t;
	}

	public Map<String, IloTable> getScenarioRepositoryTables() {
		// Returns the live map, not a copy.
		return tables;
	}
}
