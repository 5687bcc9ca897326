// Stand-in for the server framework's security service: hands out the system user.
package psdi.security;

import java.rmi.RemoteException;

import psdi.server.AppService;
import psdi.server.MXServer;

public class SecurityService extends AppService {
	private static final UserInfo SYSTEM_USER = new UserInfo("MAXADMIN", "MAXADMIN", false);

	public SecurityService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	public UserInfo getSystemUserInfo() {
		return SYSTEM_USER;
	}

	// the session information of a user by user id (one set of rights here: the system user's, under that name)
	public UserInfo getUserInfo(String userId) {
		if (userId == null || userId.equalsIgnoreCase(SYSTEM_USER.getUserName())) {
			return SYSTEM_USER;
		}
		UserInfo ui = new UserInfo(userId.toUpperCase(), userId.toUpperCase(), false);
		ui.setInsertSite(SYSTEM_USER.getInsertSite());
		ui.setInsertOrg(SYSTEM_USER.getInsertOrg());
		return ui;
	}

	// a user by login id and tenant (one tenant here): a fresh system-user info for that login
	public UserInfo authenticateUserForLoginIDAndTenantID(String[] loginAndTenant, boolean local) throws psdi.util.MXException, java.rmi.RemoteException {
		return getSystemUserInfo();
	}

	// whether a tenant is the landlord: one tenant here, which is
	public static boolean isLandlord(int tenantId) {
		return true;
	}
}
