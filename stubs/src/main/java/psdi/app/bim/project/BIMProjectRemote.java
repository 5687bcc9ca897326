// Stand-in for the BIM project business object's interface.
package psdi.app.bim.project;

import psdi.mbo.MboRemote;

public interface BIMProjectRemote extends MboRemote {
}
