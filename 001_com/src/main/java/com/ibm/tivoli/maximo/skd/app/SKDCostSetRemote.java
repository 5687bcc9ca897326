package com.ibm.tivoli.maximo.skd.app;

import psdi.mbo.MboSetRemote;

/**
 * The remote view of SKDCostSet.
 */
public interface SKDCostSetRemote extends MboSetRemote {
}
