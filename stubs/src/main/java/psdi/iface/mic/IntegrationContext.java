// Stand-in for the integration framework's per-thread context: named properties of the current integration call.
package psdi.iface.mic;

import java.util.HashMap;
import java.util.Map;

public class IntegrationContext {
	private static final ThreadLocal<IntegrationContext> CURRENT = new ThreadLocal<IntegrationContext>();
	private final Map<String, Object> props = new HashMap<String, Object>();

	public static IntegrationContext getCurrentContext() {
		return CURRENT.get();
	}

	public static IntegrationContext createCurrentContext() {
		IntegrationContext ic = new IntegrationContext();
		CURRENT.set(ic);
		return ic;
	}

	public static void destroyCurrentContext() {
		CURRENT.remove();
	}

	public void setProperty(String name, Object value) {
		props.put(name, value);
	}

	public Object getProperty(String name) {
		return props.get(name);
	}

	public String getStringProperty(String name) {
		Object v = props.get(name);
		return v == null ? null : v.toString();
	}

	public Integer getIntegerProperty(String name) {
		Object v = props.get(name);
		return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
	}

	public boolean containsProperty(String name) {
		return props.containsKey(name);
	}

	public void removeProperty(String name) {
		props.remove(name);
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {
		Object v = getProperty(name);
		return v == null ? defaultValue : v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
	}
	public void setIntegerProperty(String name, int value) {
		props.put(name, value);
	}

	public Long getLongProperty(String name) {
		Object v = props.get(name);
		return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
	}
	// a number property (weather calls set the coordinates)
	public void setDoubleProperty(String name, double value) {
		props.put(name, value);
	}
}
