// Stand-in for the tool item set interface (TOOLITEM).
package psdi.app.item;

import psdi.mbo.MboSetRemote;

public interface ToolItemSetRemote extends MboSetRemote {
}
