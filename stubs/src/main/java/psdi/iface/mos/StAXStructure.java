// Stand-in for the integration framework's StAX writer base of a structure's XML.
package psdi.iface.mos;

import javax.xml.stream.XMLStreamWriter;

import psdi.security.UserInfo;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class StAXStructure {
	protected XMLStreamWriter writer;
	protected XMLStreamWriter externalWriter;
	protected java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
	protected boolean retainMbos;
	protected UserInfo userInfo;
	protected static final MXLogger integrationLogger = MXLoggerFactory.getLogger("maximo.integration");

	protected void setDefaultNS() { }
	protected void setXSINS() { }
	protected void writeDefaultNS() throws javax.xml.stream.XMLStreamException { }
	protected void writeXSINS() throws javax.xml.stream.XMLStreamException { }
	public boolean isUseRowStamp() { return false; }
	public boolean isUseTotalCount() { return false; }
}
