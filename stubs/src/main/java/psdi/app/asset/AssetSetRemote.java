// Stand-in for the asset business object's set interface (ASSET).
package psdi.app.asset;

import psdi.mbo.MboSetRemote;

public interface AssetSetRemote extends MboSetRemote {
}
