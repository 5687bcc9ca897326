// Stand-in for the server framework's NUMERIC domain description (see ALNDomainInfoBase).
package psdi.mbo;

public class NUMERICDomainInfoBase extends ALNDomainInfoBase {
	public NUMERICDomainInfoBase(String domainId, long rowstamp) {
		super(domainId, rowstamp);
	}
}
