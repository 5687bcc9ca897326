// Stand-in for the integration framework's object structure description: its name and main object (maxintobject,
// maxintobjdetail).
package psdi.iface.mos;

public class MosInfo {
	private final String intObjectName;
	private final String mainObjectName;

	public MosInfo(String intObjectName, String mainObjectName) {
		this.intObjectName = intObjectName;
		this.mainObjectName = mainObjectName;
	}

	public String getIntObjectName() {
		return intObjectName;
	}

	public String getMainObjectName() {
		return mainObjectName;
	}

	/** The main (top) object of the structure. */
	public MosDetailInfo getPrimaryMosDetailInfo() {
		for (MosDetailInfo d : getMosDetailList())
			if (d.isPrimaryTable())
				return d;
		return new MosDetailInfo(mainObjectName, null, null);
	}

	// members, usage and settings of the structure, read once from maxintobjdetail / maxintobject
	private java.util.List<MosDetailInfo> details;
	private String useWith;

	public synchronized java.util.List<MosDetailInfo> getMosDetailList() {
		if (details != null)
			return details;
		details = new java.util.ArrayList<MosDetailInfo>();
		String sql = "select objectname, relation, parentobjname, hierarchypath from maxintobjdetail where intobjectname = ? order by objectorder";
		try {
			psdi.server.DBManager db = psdi.server.MXServer.getMXServer().getDBManager();
			java.sql.Connection c = db.getConnection(db.getSystemConnectionKey());
			try (java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
				ps.setString(1, intObjectName);
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						details.add(new MosDetailInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), this));
				}
			}
			// and the application that authorizes the structure (authapp)
			try (java.sql.PreparedStatement ps = c.prepareStatement("select usewith, authapp from maxintobject where intobjectname = ?")) {
				ps.setString(1, intObjectName);
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					boolean found = rs.next();
					useWith = found ? rs.getString(1) : null;
					authApp = found ? rs.getString(2) : null;
				}
			}
		} catch (java.sql.SQLException | java.rmi.RemoteException e) {
			throw new IllegalStateException(e);
		}
		return details;
	}

	public MosDetailInfo getMosDetailInfo(String objectPath) {
		for (MosDetailInfo d : getMosDetailList())
			if (d.getObjectPath().equalsIgnoreCase(objectPath))
				return d;
		return null;
	}

	public String getUseWithApp() {
		getMosDetailList();
		return useWith;
	}

	private String authApp;

	/** maxintobject.authapp: the application whose rights and bookmarks the structure's records go by. */
	public String getAuthApp() {
		getMosDetailList();
		return authApp;
	}
	/**
	 * These return fixed values here, not the structure's maxintobject settings as the real class
	 * does.
	 */
	public String getDefClass() { return null; }
	public int getAutoPagingThreshold() { return -1; }
	public String getRestrictWhere() { return null; }
	public String getTimeLineAttr() { return null; }
	public boolean isSelfReferencing() { return false; }
	public String getSearchAttributes() { return null; }
	// (oas) no tags are kept; every structure is read and written
	public String getTags() { return null; }
	public boolean isQueryOnly() { return false; }
	// flat-file (CSV) import: allowed when maxintobject.flatsupported = 1; aliasconflict = 1 marks clashing column aliases
	public boolean isFlatSupported() { return flag("flatsupported"); }
	public boolean hasAliasConflict() { return flag("aliasconflict"); }

	private boolean flag(String column) {
		try {
			psdi.server.DBManager db = psdi.server.MXServer.getMXServer().getDBManager();
			try (java.sql.PreparedStatement ps = db.getConnection(db.getSystemConnectionKey())
					.prepareStatement("select " + column + " from maxintobject where intobjectname = ?")) {
				ps.setString(1, intObjectName);
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					return rs.next() && rs.getInt(1) == 1;
				}
			}
		} catch (java.sql.SQLException | java.rmi.RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
