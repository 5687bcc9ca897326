// Stand-in for the person business objects' remote interface PersonCalRemote (skd3).
package psdi.app.person;

import psdi.mbo.MboRemote;

public interface PersonCalRemote extends MboRemote {
}
