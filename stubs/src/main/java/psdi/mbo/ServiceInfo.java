// Stand-in for the server framework's service description (a maxservice row).
package psdi.mbo;

public class ServiceInfo {
	private final String name;
	private final String className;
	private final boolean singleton;

	public ServiceInfo(String name, String className, boolean singleton) {
		this.name = name;
		this.className = className;
		this.singleton = singleton;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public boolean isSingleton() {
		return singleton;
	}

	public String toString() {
		return name + "=" + className;
	}
}
