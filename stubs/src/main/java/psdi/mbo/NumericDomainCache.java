// Stand-in for the framework's Numeric domain cache: the description of a domain value (from alndomain/synonymdomain/numericdomain).
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public class NumericDomainCache {
	private static final NumericDomainCache INSTANCE = new NumericDomainCache();

	public static NumericDomainCache getInstance() {
		return INSTANCE;
	}

	/**
	 * Always null in this stub; the framework returns the value's description.
	 */
	public String getDescForValue(String domainId, String orgid, String siteid, double value, UserInfo userInfo) throws MXException, RemoteException {
		return null;
	}
}
