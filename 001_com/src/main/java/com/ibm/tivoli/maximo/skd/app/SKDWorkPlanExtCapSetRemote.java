package com.ibm.tivoli.maximo.skd.app;

import psdi.mbo.MboSetRemote;

/**
 * The remote view of SKDWorkPlanExtCapSet.
 */
public interface SKDWorkPlanExtCapSetRemote extends MboSetRemote {
}
