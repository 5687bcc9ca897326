package com.ibm.tivoli.maximo.skd.app;

import psdi.mbo.MboSetRemote;

/**
 * The remote view of SKDPMFOCostSet.
 */
public interface SKDPMFOCostSetRemote extends MboSetRemote {
}
