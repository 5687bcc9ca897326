// Stand-in for the person business objects' remote interface ModAvailRemote (skd3).
package psdi.app.person;

import psdi.mbo.MboRemote;

public interface ModAvailRemote extends MboRemote {
}
