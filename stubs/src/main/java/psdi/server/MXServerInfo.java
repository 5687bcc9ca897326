// Stand-in for the framework's server settings: application server security and local objects (neither is used here).
package psdi.server;

public class MXServerInfo {
	public boolean useAppServerSecurity() {
		return false;
	}

	public boolean allowLocalObjects() {
		return true;
	}
}
