// Stand-in for the integration framework's object structure event: the structure's name and the record of its root object.
package psdi.iface.mos;

import psdi.mbo.MboRemote;

public class OSEvent {
	private final String osName;
	private final MboRemote osRootMbo;

	public OSEvent(String osName, Object action, Object userInfo, MboRemote osRootMbo, Object context) {
		this.osName = osName;
		this.osRootMbo = osRootMbo;
	}

	public String getOsName() {
		return osName;
	}

	public MboRemote getOsRootMbo() {
		return osRootMbo;
	}
}
