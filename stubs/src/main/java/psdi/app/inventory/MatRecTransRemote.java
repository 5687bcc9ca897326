// Stand-in for the material receipt business object's remote interface.
package psdi.app.inventory;

public interface MatRecTransRemote extends psdi.mbo.MboRemote {
}
