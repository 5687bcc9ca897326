// Stand-in for the framework's signature option cache: the description of an application option.
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public class SigOptionCache {
	private static final SigOptionCache INSTANCE = new SigOptionCache();

	public static SigOptionCache getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the option name itself, not its stored description as the real cache does.
	 */
	public String getOptionDescription(String app, String option, UserInfo userInfo) throws MXException, RemoteException {
		return option;
	}
}
