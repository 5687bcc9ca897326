// Stand-in for the server framework's SYNONYM domain shell handed back by its factory (the rowstamp of the loaded domain).
package psdi.mbo;

public class SYNONYMDomainInfo extends DomainInfo {
	public SYNONYMDomainInfo(long rowstamp) {
		super(rowstamp);
	}
}
