// Stand-in for the integration framework's JMS end-point handler: the properties it takes.
package psdi.iface.router;

import java.util.ArrayList;
import java.util.List;

public class JMSHandler extends BaseRouterHandler {
	/** The destination and connection settings, and the message producer's delivery mode, priority and time to live. */
	public List<RouterPropsInfo> getProperties() {
		List<RouterPropsInfo> props = new ArrayList<RouterPropsInfo>();
		for (String name : new String[] { "JMSEXIT", "CONFACTORYJNDINAME", "DESTJNDINAME", "INITIALCNTXFACTORY", "PROVIDERURL", "ISCOMPRESS",
				"DESTINATIONTYPE", "USERNAME", "PROVIDERUSER", "DELIVERYMODE", "PRIORITY", "TIMETOLIVE" }) {
			props.add(new RouterPropsInfo(name, false, null));
		}
		props.add(new RouterPropsInfo("PASSWORD", true, null));
		props.add(new RouterPropsInfo("PROVIDERPASSWORD", true, null));
		return props;
	}
}
