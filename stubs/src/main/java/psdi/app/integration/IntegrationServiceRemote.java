// Stand-in for the integration service's remote interface: whether integration rules apply between two owner systems.
package psdi.app.integration;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface IntegrationServiceRemote {
	boolean useIntegrationRules(String ownerSysId, String otherSysId, String ruleName, UserInfo userInfo) throws MXException, RemoteException;
}
