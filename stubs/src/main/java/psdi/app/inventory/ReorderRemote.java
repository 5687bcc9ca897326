// Stand-in for the reorder business object's remote interface.
package psdi.app.inventory;

public interface ReorderRemote extends psdi.mbo.MboRemote {
}
