// Stand-in for the integration framework's converter of a structure's XML to flat rows (no rows here).
package psdi.iface.intertables;

import java.util.ArrayList;
import java.util.List;

import psdi.security.UserInfo;
import psdi.util.MXException;

public class StructureToFlat {
	private UserInfo userInfo;

	public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }
	public List convertToFlat(String osName, byte[] xml) throws MXException { return new ArrayList(); }
	public List getActionsForPrimaryTable() { return new ArrayList(); }
	public String getTransLanguage() { return userInfo == null ? null : userInfo.getLangCode(); }
}
