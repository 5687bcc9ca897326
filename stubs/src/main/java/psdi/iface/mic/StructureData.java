// Stand-in for the integration framework's message data: an XML document exchanged with an external system.
package psdi.iface.mic;

import org.jdom.Document;

public class StructureData {
	private Document data;

	public StructureData(Document data) {
		this.data = data;
	}

	public Document getData() {
		return data;
	}

	public void setData(Document data) {
		this.data = data;
	}
}
