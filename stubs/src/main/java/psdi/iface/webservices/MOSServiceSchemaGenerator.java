// Stand-in for the integration framework's object structure service schema generator: the root element of a message.
package psdi.iface.webservices;

public class MOSServiceSchemaGenerator {
	private final String mosName;

	public MOSServiceSchemaGenerator(String mosName) {
		this.mosName = mosName;
	}

	/** The root element of a message of the operation, e.g. SyncMXASSET. */
	public String getSchemaElementFor(String operation) {
		return operation + mosName.toUpperCase();
	}

	// a sample message of the operation: its empty root element
	public String generateSampleXml(String operation) {
		return "<" + getSchemaElementFor(operation) + "/>";
	}
}
