// Stand-in for the integration framework's end-point property (a maxendpointdtl row: property and value).
package psdi.iface.mic;

public class MaxEndPointPropInfo {
	private final String name;
	private final String value;

	public MaxEndPointPropInfo(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
