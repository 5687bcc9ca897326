// Stand-in for the server framework's domain description shell: the rowstamp of a loaded domain, and the site/org key.
package psdi.mbo;

public class DomainInfo {
	private final long rowstamp;

	public DomainInfo(long rowstamp) {
		this.rowstamp = rowstamp;
	}

	public long getRowstamp() {
		return rowstamp;
	}

	// the domain's name (set by the subclass that knows it)
	protected String domainName;
	public String getName() { return domainName; }

	/** The key of a site/org pair: "siteid/orgid" with empty parts for null. */
	public static String getKey(String siteId, String orgId) {
		return (siteId == null ? "" : siteId) + "/" + (orgId == null ? "" : orgId);
	}
}
