package psdi.app.bim.viewer.virtual;

import psdi.mbo.HierarchicalMboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;

/** Remote interface of the BIM viewer's work order tree. */
public interface BIMWorkOrderTreeSetRemote extends NonPersistentMboSetRemote, HierarchicalMboSetRemote {
}
