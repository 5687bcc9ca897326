/*
 * Builds a JSONResourceInfo for a resource name by reading its JSONRESOURCE row and then its
 * JSONRESPROP rows, which add objects, link them into a parent-child tree and map properties to
 * attributes. Nothing is kept between calls: the single instance only shares code, and each lookup
 * takes and frees the system connection.
 */
package com.ibm.tivoli.maximo.fdmbo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import psdi.server.DBManager;
import psdi.server.MXServer;

/**
 * The JSON resources as configured: JSONRESOURCE (one row a resource: URL, end point, type, collection property, paging,
 * order-by and null formats, fetch limit, root object) and JSONRESPROP (one row a JSON property: the object holding it,
 * its parent object and relation property, and the attribute it fills). Read from the tables on each lookup.
 */
public class JSONResourceCache {
	private static final JSONResourceCache INSTANCE = new JSONResourceCache();

	public static JSONResourceCache getInstance() {
		return INSTANCE;
	}

	/** The resource, or null when there is no such row. */
	public JSONResourceInfo getResourceInfo(String resourceName) {
		DBManager db = db();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try {
			JSONResourceInfo ri = null;
			try (PreparedStatement ps = con.prepareStatement("select url, endpointname, resourcetype, collectionprop, pageparams, orderbyparam, "
					+ "nullformat, stringqualifier, fetchlimit, ismultiple, enabled, rootobject, dateformattype, dateformat from jsonresource where resourcename = ?")) {
				ps.setString(1, resourceName);
				try (ResultSet rs = ps.executeQuery()) {
					// Returning here still runs finally, so the connection is freed when the
					// resource is missing.
					if (!rs.next())
						return null;
					ri = new JSONResourceInfo();
					ri.resourceName = resourceName;
					ri.url = rs.getString(1);
					ri.endPointName = rs.getString(2);
					ri.resourceType = rs.getString(3);
					ri.collectionProp = rs.getString(4);
					ri.pagingParams = rs.getString(5);
					ri.orderByParam = rs.getString(6);
					ri.nullFormat = rs.getString(7);
					ri.stringQualifier = rs.getString(8) == null ? "" : rs.getString(8);
					ri.fetchLimit = rs.getInt(9);
					// ISMULTIPLE and ENABLED default to true: null or 1 gives true, only 0 gives
					// false.
					ri.multiple = rs.getObject(10) == null || rs.getInt(10) != 0;
					ri.enabled = rs.getObject(11) == null || rs.getInt(11) != 0;
					String root = rs.getString(12);
					ri.dateFormatType = rs.getString(13);
					ri.dateFormat = rs.getString(14);
					// The root object is named by ROOTOBJECT, else by the resource name, both
					// upper-cased, and has no parent or relation property.
					ri.rootObject = object(ri, root == null ? resourceName.toUpperCase() : root.toUpperCase(), null, null);
				}
			}
			// Child name to the first parent name seen, so objects whose parent is created later
			// can be linked after the loop.
			Map<String, String> parents = new LinkedHashMap<String, String>();
			try (PreparedStatement ps = con.prepareStatement("select objectname, parentobject, relationprop, propname, attributename, dateformattype, dateformat "
					+ "from jsonresprop where resourcename = ? order by jsonrespropid")) {
				ps.setString(1, resourceName);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						String parent = rs.getString(2) == null ? null : rs.getString(2).toUpperCase();
						// The first row naming an object fixes its parent and relation property;
						// later rows for it only add properties.
						JSONObjectInfo oi = object(ri, rs.getString(1).toUpperCase(), parent, rs.getString(3));
						if (parent != null && !parents.containsKey(rs.getString(1).toUpperCase()))
							parents.put(rs.getString(1).toUpperCase(), parent);
						// The property name keeps its case while the attribute name is
						// upper-cased; a repeated property name replaces the earlier entry.
						oi.getPropToAttrMap().put(rs.getString(4), new JSONPropertyInfo(rs.getString(5).toUpperCase(), rs.getString(6), rs.getString(7)));
					}
				}
			}
			// For example, if an ORDERLINE row with parent ORDER comes before any ORDER row,
			// object() cannot link it then; this pass adds it to ORDER's children, the contains
			// check keeps an already linked child from being added twice, and a parent never
			// created is skipped.
			for (Map.Entry<String, String> en : parents.entrySet()) {
				JSONObjectInfo p = ri.objects.get(en.getValue());
				JSONObjectInfo c = ri.objects.get(en.getKey());
				if (p != null && !p.getChildren().contains(c))
					p.getChildren().add(c);
			}
			return ri;
		} catch (SQLException e) {
			throw new IllegalStateException("jsonresource " + resourceName, e);
		} finally {
			db.freeConnection(db.getSystemConnectionKey());
		}
	}

	private static DBManager db() {
		try {
			return MXServer.getMXServer().getDBManager();
		} catch (java.rmi.RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObjectInfo object(JSONResourceInfo ri, String name, String parent, String relationProp) {
		JSONObjectInfo oi = ri.objects.get(name);
		if (oi == null) {
			oi = new JSONObjectInfo(name, parent, relationProp);
			ri.objects.put(name, oi);
			JSONObjectInfo p = parent == null ? null : ri.objects.get(parent);
			if (p != null)
				p.getChildren().add(oi);
		}
		return oi;
	}

	/** Date handling of the resource type, as the resource of that type gives it. */
	public ResourceTypeInfo getResourceTypeInfo(String resourceType) {
		DBManager db = db();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		// Takes the first row of the type that has a date format type; with several such rows the
		// query sets no order, so the database decides which one is used. With none, both fields
		// are null, but the result itself never is.
		try (PreparedStatement ps = con.prepareStatement("select dateformattype, dateformat from jsonresource where resourcetype = ? and dateformattype is not null")) {
			ps.setString(1, resourceType);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new ResourceTypeInfo(rs.getString(1), rs.getString(2)) : new ResourceTypeInfo(null, null);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("jsonresource type " + resourceType, e);
		} finally {
			db.freeConnection(db.getSystemConnectionKey());
		}
	}
}
