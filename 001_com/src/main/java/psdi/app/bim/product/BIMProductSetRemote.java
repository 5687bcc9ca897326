package psdi.app.bim.product;

import psdi.mbo.MboSetRemote;

/** The set of BIMPRODUCT records. */
public interface BIMProductSetRemote extends MboSetRemote {
}
