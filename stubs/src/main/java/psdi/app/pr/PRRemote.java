// Stand-in for the purchase requisition business object's remote interface.
package psdi.app.pr;

public interface PRRemote extends psdi.mbo.StatefulMboRemote {
}
