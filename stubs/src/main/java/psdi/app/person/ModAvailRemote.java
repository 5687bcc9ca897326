// Stand-in for the person business objects' remote interface ModAvailRemote .
package psdi.app.person;

import psdi.mbo.MboRemote;

public interface ModAvailRemote extends MboRemote {
}
