// Stand-in for the integration framework's StAX writer base of a structure's XML: the writer, the document bytes and
// the element of one attribute; serializeMboSet/serializeMboAsSet hand over to the subclass's createXML.
package psdi.iface.mos;

import java.rmi.RemoteException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public abstract class StAXStructure {
	protected XMLStreamWriter writer;
	protected boolean externalWriter;
	protected java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
	protected boolean retainMbos;
	protected boolean dropNullCols;
	protected UserInfo userInfo;
	protected static final MXLogger integrationLogger = MXLoggerFactory.getLogger("maximo.integration");

	public StAXStructure() {
	}

	public StAXStructure(boolean dropNullCols, boolean retainMbos) {
		this.dropNullCols = dropNullCols;
		this.retainMbos = retainMbos;
	}

	/** Starts a document on the given writer, or on a new one over the byte buffer. */
	protected void init(MboRemote mbo, XMLStreamWriter w) throws MXException, RemoteException {
		userInfo = mbo == null ? null : mbo.getUserInfo();
		bo.reset();
		externalWriter = w != null;
		try {
			writer = w != null ? w : XMLOutputFactory.newInstance().createXMLStreamWriter(bo, "UTF-8");
		} catch (XMLStreamException e) {
			throw new MXSystemException("iface", "xmlerror", e);
		}
	}

	protected abstract byte[] createXML(MboRemote mbo, boolean asSet) throws MXException, RemoteException;

	protected abstract byte[] createXML(MboIterator mboSet, int startIndex, int maxCount) throws MXException, RemoteException;

	public byte[] serializeMboAsSet(MboRemote mbo) throws MXException, RemoteException {
		init(mbo, null);
		return createXML(mbo, true);
	}

	public byte[] serializeMboSet(MboSetRemote mboSet, int startIndex, int maxCount) throws MXException, RemoteException {
		init(null, null);
		userInfo = mboSet.getUserInfo();
		return createXML(new MboSetIterator(mboSet), startIndex, maxCount);
	}

	/** One attribute as an element: its (overridden) value, left out when null and nulls are dropped. */
	protected void setMboColumnElement(String name, String alias, MboValueInfo mvi, MboRemote mbo, Object overrideValue, boolean overridden)
			throws MXException, RemoteException {
		try {
			String value = overridden ? (overrideValue == null ? null : overrideValue.toString()) : mbo.isNull(name) ? null : mbo.getString(name);
			if (value == null && dropNullCols)
				return;
			writer.writeStartElement(alias);
			if (value != null)
				writer.writeCharacters(value);
			writer.writeEndElement();
		} catch (XMLStreamException e) {
			throw new MXSystemException("iface", "xmlerror", e);
		}
	}

	protected void setDefaultNS() { }
	protected void setXSINS() { }
	protected void writeDefaultNS() throws XMLStreamException { }
	protected void writeXSINS() throws XMLStreamException { }
	public boolean isUseRowStamp() { return false; }
	public boolean isUseTotalCount() { return false; }
	// whether binary (long) values are written as text; kept only
	protected boolean allowBinaryText;

	public void setAllowBinaryText(boolean allow) {
		allowBinaryText = allow;
	}
}
