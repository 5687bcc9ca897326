// Stand-in for the integration framework's object structure schema generator: the element names of a structure's message.
package psdi.iface.webservices;

public class MOSSchemaGenerator {
	private final String mosName;

	public MOSSchemaGenerator(String mosName) {
		this.mosName = mosName;
	}

	/** The element holding the structure's records, e.g. MXASSETSet. */
	public String getMosSetElementName() {
		return mosName.toUpperCase() + "Set";
	}

	// schema files are not generated here
	public void generateSchema() {
	}
}
