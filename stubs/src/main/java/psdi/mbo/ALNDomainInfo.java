// Stand-in for the framework's ALN (value list) domain description.
package psdi.mbo;

public class ALNDomainInfo extends DomainInfo {
	public ALNDomainInfo(long rowstamp) {
		super(rowstamp);
	}
}
