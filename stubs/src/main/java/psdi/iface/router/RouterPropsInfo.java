// Stand-in for the integration framework's endpoint handler property description.
package psdi.iface.router;

public class RouterPropsInfo {
	private final String name;

	public RouterPropsInfo(String name) {
		this.name = name;
	}

	// a property with its "encrypted" flag and default value
	private boolean encrypted;
	private String defaultValue;
	public RouterPropsInfo(String name, boolean encrypted, String defaultValue) {
		this(name);
		this.encrypted = encrypted;
		this.defaultValue = defaultValue;
	}
	public boolean isEncrypted() { return encrypted; }
	public String getDefaultValue() { return defaultValue; }

	public String getName() {
		return name;
	}
}
