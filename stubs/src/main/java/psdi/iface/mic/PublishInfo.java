// Stand-in for the integration framework's publish channel description: its name and the object structure it sends.
package psdi.iface.mic;

public class PublishInfo {
	private final String ifaceName;
	private final String mosName;

	public PublishInfo(String ifaceName, String mosName) {
		this.ifaceName = ifaceName;
		this.mosName = mosName;
	}

	public String getIfaceName() {
		return ifaceName;
	}

	public String getMosName() {
		return mosName;
	}
}
