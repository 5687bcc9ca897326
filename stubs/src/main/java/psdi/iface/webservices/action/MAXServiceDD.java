// Stand-in for the web services framework's registry of services: a service the server started is described by its class.
package psdi.iface.webservices.action;

import java.util.HashMap;
import java.util.Map;

import psdi.server.MXServer;

public class MAXServiceDD {
	public static Map<String, ServiceInfo> getAllServiceInfo() {
		return new HashMap<String, ServiceInfo>();
	}

	/** The service of that name the server started (its @WebMethod methods), or an empty description. */
	public static ServiceInfo getServiceInfo(String name) {
		if (name != null) {
			try {
				Object service = MXServer.getMXServer().lookup(name);
				return new ServiceInfo(name, service.getClass());
			} catch (Exception e) {
				// not a started service
			}
		}
		return new ServiceInfo(name);
	}
}
