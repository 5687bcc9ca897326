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
}
