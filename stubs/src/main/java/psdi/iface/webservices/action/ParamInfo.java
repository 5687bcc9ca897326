// Stand-in for the web services framework's description of a method parameter.
package psdi.iface.webservices.action;

public class ParamInfo {
	public boolean isParamMbo() {
		return false;
	}

	public String getMboName() {
		return null;
	}
}
