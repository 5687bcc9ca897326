// Stand-in for the server framework's cron task parameter description.
package psdi.app.system;

public class CrontaskParamInfo {
	private String name;
	private String defaultValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Drops the description, unlike the framework class, which stores it.
	 */
	public void setDescription(String description) {
	}

	public void setDescription(String msgGroup, String msgKey) {
	}

	public String getDefault() {
		return defaultValue;
	}

	public void setDefault(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
