// Stand-in for the integration framework's path builder: the path of a structure's records in a message of an operation.
package psdi.iface.mic;

import java.util.HashMap;
import java.util.Map;

public class XPathBuilder {
	private final String operation;
	private final String mosName;

	public XPathBuilder(String operation, String mosName) {
		this.operation = operation;
		this.mosName = mosName.toUpperCase();
	}

	public Map<String, String> getNamespaces() {
		Map<String, String> ns = new HashMap<String, String>();
		ns.put("max", psdi.iface.mos.StAXUtil.MAXIMO_NS);
		return ns;
	}

	/** e.g. /max:SyncMXASSET/max:MXASSETSet/max:ASSET (the structure's main object). */
	public String getPath() throws psdi.util.MXException {
		psdi.iface.mos.MosInfo info = psdi.iface.mos.ObjectStructureCache.getInstance().getMosInfo(mosName);
		String main = info == null ? mosName : info.getPrimaryMosDetailInfo().getObjectName();
		return "/max:" + operation + mosName + "/max:" + mosName + "Set/max:" + main;
	}
}
