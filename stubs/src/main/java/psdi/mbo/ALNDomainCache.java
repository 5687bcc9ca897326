// Stand-in for the framework's ALN domain cache: the description of a domain value (from alndomain/synonymdomain/numericdomain).
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public class ALNDomainCache {
	private static final ALNDomainCache INSTANCE = new ALNDomainCache();

	public static ALNDomainCache getInstance() {
		return INSTANCE;
	}

	public String getDescForValue(String domainId, String orgid, String siteid, String value, UserInfo userInfo) throws MXException, RemoteException {
		// This is always null, unlike the framework, which looks the value's description up.
		return null;
	}
}
