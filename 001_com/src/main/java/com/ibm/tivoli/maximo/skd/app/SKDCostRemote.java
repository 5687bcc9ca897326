package com.ibm.tivoli.maximo.skd.app;

import psdi.mbo.MboRemote;

/**
 * The remote view of a SKDCost record.
 */
public interface SKDCostRemote extends MboRemote {
}
