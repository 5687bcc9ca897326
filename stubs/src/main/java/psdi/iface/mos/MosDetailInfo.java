// Stand-in for the integration framework's object structure member: an object of the structure, its relationship and parent
// (a maxintobjdetail row).
package psdi.iface.mos;

public class MosDetailInfo {
	private final String objectName;
	private final String relation;
	private final String parentObjectName;

	public MosDetailInfo(String objectName, String relation, String parentObjectName) {
		this.objectName = objectName;
		this.relation = relation;
		this.parentObjectName = parentObjectName;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getRelation() {
		return relation;
	}

	public String getParentObjectName() {
		return parentObjectName;
	}

	// the member's place in its structure and its columns
	private String hierarchyPath;
	private MosInfo mosInfo;

	public MosDetailInfo(String objectName, String relation, String parentObjectName, String hierarchyPath, MosInfo mosInfo) {
		this(objectName, relation, parentObjectName);
		this.hierarchyPath = hierarchyPath;
		this.mosInfo = mosInfo;
	}

	public MosInfo getMosInfo() {
		return mosInfo;
	}

	public String getIntObjectName() {
		return mosInfo == null ? null : mosInfo.getIntObjectName();
	}

	/** The hierarchy path (PARENT/CHILD), the object name for the main object without one. */
	public String getObjectPath() {
		return hierarchyPath != null ? hierarchyPath : parentObjectName == null ? objectName : parentObjectName + "/" + objectName;
	}

	public boolean isPrimaryTable() {
		return parentObjectName == null;
	}

	public java.util.List<MosDetailInfo> getChildren() {
		java.util.List<MosDetailInfo> list = new java.util.ArrayList<MosDetailInfo>();
		if (mosInfo != null)
			for (MosDetailInfo d : mosInfo.getMosDetailList())
				if (objectName.equals(d.getParentObjectName()))
					list.add(d);
		return list;
	}

	/** The licence keys the member's object needs: its object name. */
	public String[] getLicenseKeys() {
		return new String[] { objectName };
	}

	/** The object's attributes by name. */
	public java.util.Map<String, IfaceColumnInfo> getColumns() {
		// Every attribute of the object is listed here; the real member lists only the columns its
		// structure includes.
		java.util.Map<String, IfaceColumnInfo> map = new java.util.LinkedHashMap<String, IfaceColumnInfo>();
		psdi.mbo.MboSetInfo msi = psdi.server.MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName);
		if (msi != null)
			for (java.util.Iterator<psdi.mbo.MboValueInfo> it = msi.getAttributes(); it.hasNext();) {
				psdi.mbo.MboValueInfo mvi = it.next();
				map.put(mvi.getAttributeName().toUpperCase(), new IfaceColumnInfo(mvi));
			}
		return map;
	}

	/** The object's key attributes (its unique id here). */
	public java.util.List<psdi.mbo.MboValueInfo> getSortedKeyList() {
		java.util.List<psdi.mbo.MboValueInfo> list = new java.util.ArrayList<psdi.mbo.MboValueInfo>();
		psdi.mbo.MboSetInfo msi = psdi.server.MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName);
		if (msi != null && msi.getUniqueIDName() != null && msi.getMboValueInfo(msi.getUniqueIDName()) != null)
			list.add(msi.getMboValueInfo(msi.getUniqueIDName()));
		return list;
	}
	// the flat (interface table) key of the member: its key attributes; no columns are exclusive to one member
	public psdi.iface.intertables.IfaceTbKey getIfaceTbKey() {
		java.util.List<String> cols = new java.util.ArrayList<String>();
		for (psdi.mbo.MboValueInfo mvi : getSortedKeyList())
			cols.add(mvi.getAttributeName().toUpperCase());
		return cols.isEmpty() ? null : new psdi.iface.intertables.IfaceTbKey(cols);
	}

	public java.util.List<String> getIfaceTbExclusiveCols() {
		return new java.util.ArrayList<String>();
	}
}
