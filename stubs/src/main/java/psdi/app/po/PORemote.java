// Stand-in for the purchase order business object's remote interface.
package psdi.app.po;

import psdi.mbo.StatefulMboRemote;

public interface PORemote extends StatefulMboRemote {
}
