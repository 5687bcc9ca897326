// Stand-in for the web services framework's description of a deployed service.
package psdi.iface.webservices.action;

public class ServiceInfo {
	private final String name;

	public ServiceInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	// (oas) its methods by name: none
	public java.util.Map<String, MethodInfo> getOperationInfoMap() {
		return new java.util.HashMap<String, MethodInfo>();
	}
}
