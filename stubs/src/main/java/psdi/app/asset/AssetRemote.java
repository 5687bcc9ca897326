// Stand-in for the asset business object's interface.
package psdi.app.asset;

import psdi.mbo.MboRemote;

public interface AssetRemote extends MboRemote {
}
