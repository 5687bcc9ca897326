// Stand-in for the integration framework's endpoint handler base: the properties a handler takes.
package psdi.iface.router;

import java.util.List;

public abstract class RouterHandler {
	public List<RouterPropsInfo> getProperties() {
		return null;
	}
}
