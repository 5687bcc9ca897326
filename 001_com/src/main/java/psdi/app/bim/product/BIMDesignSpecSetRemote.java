package psdi.app.bim.product;

import psdi.mbo.MboSetRemote;

/** The set of BIMDESIGNSPEC records. */
public interface BIMDesignSpecSetRemote extends MboSetRemote {
}
