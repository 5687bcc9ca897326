// Stand-in for the integration framework's object structure description: its name and main object (maxintobject,
// maxintobjdetail).
package psdi.iface.mos;

public class MosInfo {
	private final String intObjectName;
	private final String mainObjectName;

	public MosInfo(String intObjectName, String mainObjectName) {
		this.intObjectName = intObjectName;
		this.mainObjectName = mainObjectName;
	}

	public String getIntObjectName() {
		return intObjectName;
	}

	public String getMainObjectName() {
		return mainObjectName;
	}
}
