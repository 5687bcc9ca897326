// Stand-in for the integration framework's endpoint handler property description.
package psdi.iface.router;

public class RouterPropsInfo {
	private final String name;

	public RouterPropsInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
