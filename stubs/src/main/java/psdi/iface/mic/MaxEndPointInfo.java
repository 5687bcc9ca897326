// Stand-in for the integration framework's end-point description: name, handler class and properties.
package psdi.iface.mic;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class MaxEndPointInfo {
	private final String endPointName;
	private final String handlerName;
	private final String handlerClass;
	private final Map<String, MaxEndPointPropInfo> properties = new LinkedHashMap<String, MaxEndPointPropInfo>();

	public MaxEndPointInfo(String endPointName, String handlerName, String handlerClass) {
		this.endPointName = endPointName;
		this.handlerName = handlerName;
		this.handlerClass = handlerClass;
	}

	public String getEndPointName() {
		return endPointName;
	}

	public String getHandlerName() {
		return handlerName;
	}

	public String getHandlerClass() {
		return handlerClass;
	}

	public void addProperty(String name, String value) {
		properties.put(name.toUpperCase(Locale.ROOT), new MaxEndPointPropInfo(name.toUpperCase(Locale.ROOT), value));
	}

	/** The property, or one with a null value when the end point does not set it. */
	public MaxEndPointPropInfo getProperty(String name) {
		MaxEndPointPropInfo p = properties.get(name.toUpperCase(Locale.ROOT));
		return p != null ? p : new MaxEndPointPropInfo(name.toUpperCase(Locale.ROOT), null);
	}

	public Map<String, MaxEndPointPropInfo> getProperties() {
		return properties;
	}
}
