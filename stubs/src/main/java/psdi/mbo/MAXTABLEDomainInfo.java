// Stand-in for the framework's table domain description: its object and list where clause.
package psdi.mbo;

public class MAXTABLEDomainInfo extends DomainInfo {
	private final String objectName;
	private final String listWhere;

	public MAXTABLEDomainInfo(long rowstamp, String objectName, String listWhere) {
		super(rowstamp);
		this.objectName = objectName;
		this.listWhere = listWhere;
	}

	public String getObjectName(String[] signature) {
		return objectName;
	}

	public String getListWhere(String[] signature) {
		return listWhere;
	}
}
