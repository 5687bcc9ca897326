// Stand-in for the asset attribute set interface (ASSETATTRIBUTE).
package psdi.app.assetcatalog;

import psdi.mbo.MboSetRemote;

public interface AssetAttributeSetRemote extends MboSetRemote {
}
