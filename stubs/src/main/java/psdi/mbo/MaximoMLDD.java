// Stand-in for the framework's multi-language data dictionary : attribute descriptions (titles) for a user's language.
package psdi.mbo;

import psdi.security.UserInfo;

public class MaximoMLDD {
	/** The attribute's description (titles are those of the data dictionary; one language here); null for an unknown object. */
	public MboValueInfoStatic getMboValueInfoStatic(UserInfo userInfo, String objectName, String attributeName) throws java.rmi.RemoteException {
		MboSetInfo info = psdi.server.MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName);
		return info == null ? null : info.getMboValueInfo(attributeName);
	}
}
