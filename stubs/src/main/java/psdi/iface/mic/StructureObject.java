// Stand-in for the integration framework's child record of a message (one element of the structure).
package psdi.iface.mic;

import org.jdom.Element;

public class StructureObject {
	private final Element element;

	public StructureObject(Element element) {
		this.element = element;
	}

	/** The text of the named child element, or null when it is missing or empty. */
	public String getCurrentDataAsString(String name) {
		return StructureData.text(element, name);
	}
}
