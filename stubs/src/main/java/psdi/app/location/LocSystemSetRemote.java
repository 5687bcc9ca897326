// Stand-in for the location system business object's set interface (LOCSYSTEM).
package psdi.app.location;

import psdi.mbo.MboSetRemote;

public interface LocSystemSetRemote extends MboSetRemote {
}
