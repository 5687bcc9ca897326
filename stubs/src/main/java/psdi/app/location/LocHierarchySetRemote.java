// Stand-in for the location hierarchy business object's set interface (LOCHIERARCHY).
package psdi.app.location;

import psdi.mbo.MboSetRemote;

public interface LocHierarchySetRemote extends MboSetRemote {
}
