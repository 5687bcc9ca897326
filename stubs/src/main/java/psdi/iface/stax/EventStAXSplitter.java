// Stand-in for the integration framework's StAX splitter: hands each element at a path to a handler as its own document.
package psdi.iface.stax;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class EventStAXSplitter {
	private final XMLSplitHandler handler;

	public EventStAXSplitter(XMLSplitHandler handler) {
		this.handler = handler;
	}

	public void split(InputStream in, XPathExpression path) throws MXException, RemoteException {
		try {
			XMLInputFactory inf = XMLInputFactory.newInstance();
			inf.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLEventReader reader = inf.createXMLEventReader(in);
			List<QName> open = new ArrayList<QName>();
			XMLEventWriter part = null;
			ByteArrayOutputStream buf = null;
			int depth = 0;
			read: while (reader.hasNext()) {
				XMLEvent ev = reader.nextEvent();
				if (ev.isStartElement()) {
					open.add(ev.asStartElement().getName());
					if (part == null && path.matches(open)) {
						buf = new ByteArrayOutputStream();
						XMLOutputFactory outf = XMLOutputFactory.newInstance();
						outf.setProperty(XMLOutputFactory.IS_REPAIRING_NAMESPACES, true);
						part = outf.createXMLEventWriter(buf, "UTF-8");
						depth = open.size();
					}
				}
				if (part != null)
					part.add(ev);
				if (ev.isEndElement()) {
					if (part != null && open.size() == depth) {
						part.close();
						part = null;
						if (!handler.processPart(buf.toByteArray()))
							break read;
					}
					open.remove(open.size() - 1);
				}
			}
			handler.endSplit();
		} catch (XMLStreamException e) {
			throw new MXApplicationException("iface", "invalidxml", new Object[] { e.getMessage() }, e);
		}
	}
}
