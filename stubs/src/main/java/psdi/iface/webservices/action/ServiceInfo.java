// Stand-in for the web services framework's description of a deployed service: its public @WebMethod methods by name.
package psdi.iface.webservices.action;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceInfo {
	private final String name;
	private final Map<String, MethodInfo> operations = new LinkedHashMap<String, MethodInfo>();

	public ServiceInfo(String name) {
		this.name = name;
	}

	public ServiceInfo(String name, Class<?> serviceClass) {
		this.name = name;
		for (Method m : serviceClass.getMethods())
			if (m.isAnnotationPresent(javax.jws.WebMethod.class))
				operations.put(m.getName(), new MethodInfo(m));
	}

	public String getName() {
		return name;
	}

	public java.util.Map<String, MethodInfo> getOperationInfoMap() {
		return operations;
	}

	// the operations by method name
	public Map<String, MethodInfo> getMethodInfoMap() {
		return operations;
	}
}
