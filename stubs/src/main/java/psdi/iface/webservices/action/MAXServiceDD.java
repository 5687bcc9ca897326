// Stand-in for the web services framework's registry of deployed services (none are deployed here).
package psdi.iface.webservices.action;

import java.util.HashMap;
import java.util.Map;

public class MAXServiceDD {
	public static Map<String, ServiceInfo> getAllServiceInfo() {
		return new HashMap<String, ServiceInfo>();
	}

	// (oas) a service by name: none is deployed, so an empty description
	public static ServiceInfo getServiceInfo(String name) {
		return new ServiceInfo(name);
	}
}
