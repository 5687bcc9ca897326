// Stand-in for the server framework's NUMRANGE domain shell handed back by its factory (the rowstamp of the loaded domain).
package psdi.mbo;

public class NUMRANGEDomainInfo extends DomainInfo {
	public NUMRANGEDomainInfo(long rowstamp) {
		super(rowstamp);
	}
}
