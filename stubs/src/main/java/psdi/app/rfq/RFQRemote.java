// Stand-in for the request for quotation business object's remote interface.
package psdi.app.rfq;

public interface RFQRemote extends psdi.mbo.StatefulMboRemote {
}
