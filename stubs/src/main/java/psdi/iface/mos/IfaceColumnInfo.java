// Stand-in for the integration framework's column of an object structure member (an attribute and its interface name).
package psdi.iface.mos;

import psdi.mbo.MboValueInfo;

public class IfaceColumnInfo {
	private final MboValueInfo mboValueInfo;
	private String ifaceTbColName;
	private String title;

	public IfaceColumnInfo(MboValueInfo mboValueInfo) {
		this.mboValueInfo = mboValueInfo;
	}

	public IfaceColumnInfo(String name) {
		this.mboValueInfo = null;
		this.ifaceTbColName = name;
	}

	public MboValueInfo getMboValueInfo() {
		return mboValueInfo;
	}

	public String getName() {
		return mboValueInfo != null ? mboValueInfo.getAttributeName() : ifaceTbColName;
	}

	public String getIfaceTbColName() {
		return ifaceTbColName == null ? getName() : ifaceTbColName;
	}

	public void setIfaceTbColName(String n) {
		ifaceTbColName = n;
	}

	public String getTitle() {
		return title == null ? getName() : title;
	}

	public void setTitle(String t) {
		title = t;
	}

	public int getTypeAsInt() {
		return mboValueInfo == null ? 0 : mboValueInfo.getTypeAsInt();
	}

	public boolean isRequired() {
		return mboValueInfo != null && mboValueInfo.isRequired();
	}
	// the column's object and whether it is the object's key
	public String getTableName() {
		return mboValueInfo == null ? null : mboValueInfo.getObjectName();
	}

	public boolean isKey() {
		if (mboValueInfo == null)
			return false;
		psdi.mbo.MboSetInfo msi = psdi.server.MXServer.getMXServer().getMaximoDD().getMboSetInfo(mboValueInfo.getObjectName());
		if (msi != null)
			for (String k : msi.getKeyAttributes())
				if (k.equalsIgnoreCase(mboValueInfo.getAttributeName()))
					return true;
		return false;
	}
}
