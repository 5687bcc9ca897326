// Stand-in for the integration framework's endpoint handler base: the properties a handler takes.
package psdi.iface.router;

import java.util.List;

public abstract class RouterHandler {
	public List<RouterPropsInfo> getProperties() {
		return null;
	}

	/** Sends the data to the end point the meta data names and answers its reply (none here). */
	public byte[] invoke(java.util.Map<String, ?> metaData, byte[] data) throws psdi.util.MXException {
		return null;
	}
}
