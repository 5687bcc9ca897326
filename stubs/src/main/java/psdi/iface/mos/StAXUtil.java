// Stand-in for the integration framework's StAX helpers: the namespaces and common attributes of an object structure message.
package psdi.iface.mos;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class StAXUtil {
	public static final String MAXIMO_NS = "http://www.ibm.com/maximo";
	public static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

	public static void setDefaultNS(XMLStreamWriter writer) throws XMLStreamException {
		writer.setDefaultNamespace(MAXIMO_NS);
	}

	public static void setXSINS(XMLStreamWriter writer) throws XMLStreamException {
		writer.setPrefix("xsi", XSI_NS);
	}

	public static void writeDefaultNS(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeDefaultNamespace(MAXIMO_NS);
	}

	public static void writeXSINS(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeNamespace("xsi", XSI_NS);
	}

	/** The message's creation time and, when known, its language. */
	public static void setCommonContentAttributes(XMLStreamWriter writer, String transLanguage) throws XMLStreamException {
		writer.writeAttribute("creationDateTime", java.time.OffsetDateTime.now().withNano(0).toString());
		if (transLanguage != null)
			writer.writeAttribute("transLanguage", transLanguage);
	}
}
