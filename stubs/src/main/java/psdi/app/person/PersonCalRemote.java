// Stand-in for the person business objects' remote interface PersonCalRemote .
package psdi.app.person;

import psdi.mbo.MboRemote;

public interface PersonCalRemote extends MboRemote {
}
