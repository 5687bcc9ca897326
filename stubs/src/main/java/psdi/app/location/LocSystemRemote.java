// Stand-in for the location system business object's interface (LOCSYSTEM).
package psdi.app.location;

import psdi.mbo.MboRemote;

public interface LocSystemRemote extends MboRemote {
}
