package com.ibm.tivoli.maximo.skd.app;

import psdi.mbo.MboRemote;

/**
 * The remote view of a SKDPMFOCost record.
 */
public interface SKDPMFOCostRemote extends MboRemote {
}
