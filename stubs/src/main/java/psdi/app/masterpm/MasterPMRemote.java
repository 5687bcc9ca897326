// Stand-in for the master PM business object's interface (MASTERPM).
package psdi.app.masterpm;

import psdi.mbo.MboRemote;

public interface MasterPMRemote extends MboRemote {
}
