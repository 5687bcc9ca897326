// Stand-in for the web services framework's description of a service method.
package psdi.iface.webservices.action;

public class MethodInfo {
	public ParamInfo[] getParameters() {
		return new ParamInfo[0];
	}

	public boolean isHttpGET() {
		return false;
	}
}
