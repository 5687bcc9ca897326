/*
 * Writes a described JSON resource into the system tables over one system connection. It first
 * refuses a name that already has a JSONRESOURCE row, then inserts that row. Unless useWith is
 * "API", it also inserts a MAXOBJECT row for the root object, plus one MAXATTRIBUTE row and one
 * matching JSONRESPROP row per root-object property. A SQL failure comes back as an
 * MXSystemException carrying the SQL error code, and the connection is given back in the finally
 * block.
 */
package com.ibm.tivoli.maximo.fdmbo.generate;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import com.ibm.tivoli.maximo.fdmbo.JSONPropertyInfo;
import com.ibm.tivoli.maximo.fdmbo.JSONResourceInfo;

import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Creates what a JSON resource needs: its JSONRESOURCE row, and unless it is used by API only, the object the resource's
 * records are read into (a non-persistent maxobject of class RESTMboSet), its attributes and the JSONRESPROP property map.
 */
public class JSONMaxArtifactsCreator {
	public static void create(JSONResourceInfo info, String url, String resourceType, String useWith, String description, String endPointName,
			String parentObject, String collectionProp, String pageParams, String orderByParam, String nullFormat, String stringQualifier,
			int fetchLimit, String processor, UserInfo userInfo, MXTransaction txn) throws MXException, RemoteException, IOException {
		// A null info is rejected as a missing "jsondata" value before any connection is taken.
		if (info == null)
			throw new MXApplicationException("oslc", "missingrequired", new Object[] { "jsondata" });
		String name = info.getResourceName();
		// Only the exact, case-sensitive "API" makes the resource API-only: its ROOTOBJECT column
		// stays null and no object, attribute or property rows are written.
		boolean api = "API".equals(useWith);
		String object = info.getRootObject().getObjectName();
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try {
			try (PreparedStatement ps = con.prepareStatement("select 1 from jsonresource where resourcename = ?")) {
				ps.setString(1, name);
				try (ResultSet rs = ps.executeQuery()) {
					// A name already present aborts with resourceexists before anything is
					// written.
					if (rs.next())
						throw new MXApplicationException("oslc", "resourceexists", new Object[] { name });
				}
			}
			try (PreparedStatement ps = con.prepareStatement("insert into jsonresource (resourcename, url, endpointname, resourcetype, collectionprop, pageparams, "
					+ "orderbyparam, nullformat, stringqualifier, fetchlimit, ismultiple, rootobject) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
				Object[] v = { name, url, endPointName, resourceType, collectionProp, pageParams, orderByParam, nullFormat, stringQualifier,
						Integer.valueOf(fetchLimit), Integer.valueOf(info.isMultiple() ? 1 : 0), api ? null : object };
				// Empty strings are stored as SQL null, so an empty stringQualifier leaves that
				// column null; ISMULTIPLE is written as 1 or 0.
				for (int i = 0; i < v.length; i++)
					ps.setObject(i + 1, "".equals(v[i]) ? null : v[i]);
				ps.executeUpdate();
			}
			// This return still passes through the finally block, so the connection is freed here
			// too.
			if (api)
				return;
			try (PreparedStatement ps = con.prepareStatement("insert into maxobject (objectname, classname, description) values (?, ?, ?)")) {
				ps.setString(1, object);
				ps.setString(2, "com.ibm.tivoli.maximo.fdmbo.RESTMboSet");
				ps.setString(3, description);
				ps.executeUpdate();
			}
			// Ids continue from the current highest JSONRESPROPID, or 0 on an empty table; with 7
			// as the maximum, three properties get 8, 9 and 10.
			long id = 0;
			try (PreparedStatement ps = con.prepareStatement("select coalesce(max(jsonrespropid), 0) from jsonresprop"); ResultSet rs = ps.executeQuery()) {
				rs.next();
				id = rs.getLong(1);
			}
			// Each root property gives a non-persistent attribute, whose type and length come from
			// the property info, and a JSONRESPROP row mapping the JSON property name (the map
			// key) to that attribute.
			for (Map.Entry<String, JSONPropertyInfo> e : info.getRootObject().getPropToAttrMap().entrySet()) {
				JSONPropertyInfo pi = e.getValue();
				try (PreparedStatement ps = con.prepareStatement("insert into maxattribute (objectname, attributename, maxtype, length, persistent) values (?, ?, ?, ?, 0)")) {
					ps.setString(1, object);
					ps.setString(2, pi.getAttributeName());
					ps.setString(3, pi.getMaxType());
					ps.setInt(4, pi.getLength());
					ps.executeUpdate();
				}
				try (PreparedStatement ps = con.prepareStatement("insert into jsonresprop (jsonrespropid, resourcename, objectname, propname, attributename) values (?, ?, ?, ?, ?)")) {
					ps.setLong(1, ++id);
					ps.setString(2, name);
					ps.setString(3, object);
					ps.setString(4, e.getKey());
					ps.setString(5, pi.getAttributeName());
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			// Only the vendor error code goes into the message; the SQLException itself is kept as
			// the cause.
			throw new MXSystemException("system", "sql", new Object[] { String.valueOf(e.getErrorCode()) }, e);
		} finally {
			db.freeConnection(db.getSystemConnectionKey());
		}
	}
}
