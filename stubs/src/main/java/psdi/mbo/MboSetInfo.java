// Stand-in for the server framework's object description: table, set class, unique id and attributes of a business object,
// read from maxobject (objectname, classname, entityname) where that row exists, and from the table's columns.
package psdi.mbo;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import psdi.server.MXServer;

public class MboSetInfo implements Serializable {
	private static final Map<String, MboSetInfo> INFOS = new ConcurrentHashMap<String, MboSetInfo>();

	private final String objectName;
	private String entityName;
	private String className;
	private String uniqueIdName;
	private boolean persistent;
	private final LinkedHashMap<String, MboValueInfo> attributes = new LinkedHashMap<String, MboValueInfo>();

	private MboSetInfo(String objectName) {
		this.objectName = objectName;
		this.entityName = objectName;
	}

	/** The description of the object, read once from the database. */
	static MboSetInfo get(String objectName) {
		String key = objectName.toUpperCase(Locale.ROOT);
		MboSetInfo info = INFOS.get(key);
		if (info == null) {
			info = new MboSetInfo(key);
			info.load();
			INFOS.put(key, info);
		}
		return info;
	}

	/** A set of the object: its own set class where maxobject names one, or a plain set. */
	public static MboSet createMboSet(MboServerInterface server, String objectName, psdi.security.UserInfo userInfo) throws psdi.util.MXException, java.rmi.RemoteException {
		MboSetInfo info = get(objectName);
		MboSet set;
		if (info.getClassName() == null) {
			set = new DefaultMboSet(server);
		} else {
			try {
				set = (MboSet) Class.forName(info.getClassName()).getConstructor(MboServerInterface.class).newInstance(server);
			} catch (ReflectiveOperationException e) {
				throw new psdi.util.MXSystemException("system", "noclass", new Object[] { info.getClassName() }, e);
			}
		}
		set.setup(info.getObjectName(), userInfo);
		return set;
	}

	/** Forgets the descriptions, so that a changed schema is read again. */
	public static void clearCache() {
		INFOS.clear();
	}

	private void load() {
		MXServer server = MXServer.getMXServer();
		try {
			Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
			DatabaseMetaData md = con.getMetaData();
			if (tableExists(md, "MAXOBJECT")) {
				try (PreparedStatement ps = con.prepareStatement("select classname, entityname from maxobject where upper(objectname) = ?")) {
					ps.setString(1, objectName);
					try (ResultSet rs = ps.executeQuery()) {
						if (rs.next()) {
							className = rs.getString(1);
							if (rs.getString(2) != null) {
								entityName = rs.getString(2).toUpperCase(Locale.ROOT);
							}
						}
					}
				}
			}
			persistent = tableExists(md, entityName);
			if (persistent) {
				try (ResultSet rs = md.getColumns(null, null, entityName, null)) {
					while (rs.next()) {
						String col = rs.getString("COLUMN_NAME").toUpperCase(Locale.ROOT);
						attributes.put(col, new MboValueInfo(col, rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"), true,
								"NO".equals(rs.getString("IS_NULLABLE"))));
					}
				}
				for (MboValueInfo mvi : attributes.values()) {
					mvi.setEntityName(objectName);
				}
				// This stub guesses the unique id from the name first, objectname plus ID and then
				// entityname plus ID, so ASSET gives ASSETID. The framework takes it from
				// maxobject's uniquecolumnname.
				if (attributes.containsKey(objectName + "ID")) {
					uniqueIdName = objectName + "ID";
				} else if (attributes.containsKey(entityName + "ID")) {
					uniqueIdName = entityName + "ID";
				}
				// else the unique id column maxobject names (TOOLITEM: ITEMID, WPTOOL: WPITEMID)
				try (ResultSet c = md.getColumns(null, null, "MAXOBJECT", "UNIQUECOLUMNNAME")) {
					if (uniqueIdName == null && c.next()) {
						try (PreparedStatement ps = con.prepareStatement("select uniquecolumnname from maxobject where upper(objectname) = ?")) {
							ps.setString(1, objectName);
							try (ResultSet rs = ps.executeQuery()) {
								if (rs.next() && rs.getString(1) != null && attributes.containsKey(rs.getString(1).toUpperCase(Locale.ROOT))) {
									uniqueIdName = rs.getString(1).toUpperCase(Locale.ROOT);
								}
							}
						}
					}
				}
			}
			if (!persistent && tableExists(md, "MAXATTRIBUTE")) {
				// an object without a table (a dialog's records): its attributes as maxattribute describes them
				try (PreparedStatement ps = con.prepareStatement("select attributename, length, required from maxattribute where upper(objectname) = ?")) {
					ps.setString(1, objectName);
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							String att = rs.getString(1).toUpperCase(Locale.ROOT);
							// Every attribute of an object without a table is typed VARCHAR in
							// this stub, while the framework takes each attribute's type from
							// maxattribute.
							attributes.put(att, new MboValueInfo(att, java.sql.Types.VARCHAR, rs.getInt(2), false, rs.getInt(3) == 1));
							attributes.get(att).setEntityName(objectName);
						}
					}
				}
			}
		} catch (SQLException | java.rmi.RemoteException e) {
			throw new IllegalStateException("cannot describe " + objectName, e);
		}
	}

	private static boolean tableExists(DatabaseMetaData md, String table) throws SQLException {
		try (ResultSet rs = md.getTables(null, null, table, null)) {
			return rs.next();
		}
	}

	public String getObjectName() {
		return objectName;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getClassName() {
		return className;
	}

	public String getUniqueIDName() {
		return uniqueIdName;
	}

	// whether the attribute is the object's unique id
	public boolean isAsUniqueId(String attributeName) {
		return attributeName != null && attributeName.equalsIgnoreCase(uniqueIdName);
	}

	/** Objects here are tables, not views. */
	public boolean isView() {
		return false;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public MboValueInfo getMboValueInfo(String attributeName) {
		return attributes.get(attributeName.toUpperCase(Locale.ROOT));
	}

	/** Electronic auditing is not enabled on this server. */
	public boolean isEAuditEnabled() {
		return false;
	}

	public Entity getEntity() {
		return new Entity(entityName);
	}

	public MboValueInfo getAttribute(String attributeName) {
		return getMboValueInfo(attributeName);
	}

	/** The relationship of this object (maxrelationship), or null. */
	public RelationInfo getRelationInfo(String name) throws psdi.util.MXException {
		String[] rel = MXServer.getMXServer().getRelationship(objectName, name);
		return rel == null ? null : new RelationInfo(name.toUpperCase(Locale.ROOT), objectName, rel[0], rel[1]);
	}

	private Map<String, String> fieldClasses;

	/** The field class of an attribute (maxattribute.classname), or null. */
	synchronized String getFieldClassName(String attributeName) {
		if (fieldClasses == null) {
			fieldClasses = new java.util.HashMap<String, String>();
			MXServer server = MXServer.getMXServer();
			try {
				Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
				if (tableExists(con.getMetaData(), "MAXATTRIBUTE")) {
					try (PreparedStatement ps = con.prepareStatement("select attributename, classname from maxattribute where upper(objectname) = ? and classname is not null")) {
						ps.setString(1, objectName);
						try (ResultSet rs = ps.executeQuery()) {
							while (rs.next()) {
								fieldClasses.put(rs.getString(1).toUpperCase(Locale.ROOT), rs.getString(2));
							}
						}
					}
				}
			} catch (SQLException | java.rmi.RemoteException e) {
				throw new IllegalStateException("cannot read the field classes of " + objectName, e);
			}
		}
		return fieldClasses.get(attributeName.toUpperCase(Locale.ROOT));
	}

	public java.util.Enumeration<MboValueInfo> getMboValuesInfo() {
		return java.util.Collections.enumeration(attributes.values());
	}

	public java.util.Iterator<MboValueInfo> getAttributes() {
		return attributes.values().iterator();
	}

	// relationships are read by name (getRelationInfo); none are listed; site/org type 0 (system level)
	public java.util.Iterator getRelationsInfo() { return new java.util.ArrayList().iterator(); }
	public int getSiteOrgType() { return 0; }
	// the key of a record is its unique id here; no object extends another
	public String[] getKeyAttributes() { return uniqueIdName == null ? new String[0] : new String[] { uniqueIdName }; }
	public String getExtendsObject() { return null; }
	// the number of attributes
	public int getMboValueCount() { return attributes.size(); }
	// the attributes (or relation.attribute paths) holding a record's map position (geoobjectcfg)
	private String latitude, longtitude;
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public void setLongtitude(String longtitude) { this.longtitude = longtitude; }
	public String getLatitude() { return latitude; }
	public String getLongtitude() { return longtitude; }
	// the service the object belongs to: maxobject has no service column here
	public String getServiceName() { return null; }
	// the object's name
	public String getName() {
		return getObjectName();
	}
}
