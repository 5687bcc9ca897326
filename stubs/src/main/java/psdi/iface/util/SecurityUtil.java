// Stand-in for the integration framework's security helper: the user integration work runs as.
package psdi.iface.util;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class SecurityUtil {
	/** A new user info of the server's system user (its own locale and connection key). */
	public static UserInfo getNewUserInfo() throws MXException {
		UserInfo sys = MXServer.getMXServer().getSystemUserInfo();
		return new UserInfo(sys.getUserName(), sys.getPersonId(), false);
	}
}
