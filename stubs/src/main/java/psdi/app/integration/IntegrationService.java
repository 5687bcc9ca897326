// Stand-in for the integration service (maxservice INTEGRATION): no integration rules are set up here, so none apply.
package psdi.app.integration;

import psdi.security.UserInfo;
import psdi.server.AppService;

public class IntegrationService extends AppService implements IntegrationServiceRemote {
	public IntegrationService() throws java.rmi.RemoteException {
	}

	public boolean useIntegrationRules(String ownerSysId, String otherSysId, String ruleName, UserInfo userInfo) {
		// Always false, whatever systems or rule are named.
		return false;
	}
}
