// Stand-in for the server framework's SYNONYM domain description (see ALNDomainInfoBase).
package psdi.mbo;

public class SYNONYMDomainInfoBase extends ALNDomainInfoBase {
	public SYNONYMDomainInfoBase(String domainId, long rowstamp) {
		super(domainId, rowstamp);
	}
}
