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

	// (rest2) a user by login id and tenant (one tenant here): a fresh system-user info for that login
	public UserInfo authenticateUserForLoginIDAndTenantID(String[] loginAndTenant, boolean local) throws psdi.util.MXException, java.rmi.RemoteException {
		return getSystemUserInfo();
	}
}
