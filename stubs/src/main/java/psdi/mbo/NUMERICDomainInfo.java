// Stand-in for the server framework's NUMERIC domain shell handed back by its factory (the rowstamp of the loaded domain).
package psdi.mbo;

public class NUMERICDomainInfo extends DomainInfo {
	public NUMERICDomainInfo(long rowstamp) {
		super(rowstamp);
	}
}
