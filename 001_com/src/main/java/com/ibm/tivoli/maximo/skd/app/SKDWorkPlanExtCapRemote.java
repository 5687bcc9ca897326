package com.ibm.tivoli.maximo.skd.app;

import psdi.mbo.MboRemote;

/**
 * The remote view of a SKDWorkPlanExtCap record.
 */
public interface SKDWorkPlanExtCapRemote extends MboRemote {
}
