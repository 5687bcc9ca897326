// Stand-in for the integration framework's end-point handler base: keeps its end point and answers its properties.
package psdi.iface.router;

import java.util.Map;

import psdi.iface.mic.MaxEndPointInfo;
import psdi.util.MXException;

public abstract class BaseRouterHandler extends RouterHandler {
	protected MaxEndPointInfo endPointInfo;

	public BaseRouterHandler() {
	}

	public BaseRouterHandler(MaxEndPointInfo endPointInfo) {
		this.endPointInfo = endPointInfo;
	}

	public void setEndPointInfo(MaxEndPointInfo endPointInfo) {
		this.endPointInfo = endPointInfo;
	}

	public MaxEndPointInfo getEndPointInfo() {
		return endPointInfo;
	}

	/** The end point's value of a property, or null. */
	public String getPropertyValue(String name) {
		return endPointInfo == null ? null : endPointInfo.getProperty(name).getValue();
	}

	/** The base handler sends nothing and hands the data back. */
	public byte[] invoke(Map<String, ?> metaData, byte[] data) throws MXException {
		return data;
	}
}
