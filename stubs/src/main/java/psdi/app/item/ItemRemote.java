// Stand-in for the item business object's remote interface.
package psdi.app.item;

import psdi.mbo.MboRemote;

public interface ItemRemote extends MboRemote {
}
