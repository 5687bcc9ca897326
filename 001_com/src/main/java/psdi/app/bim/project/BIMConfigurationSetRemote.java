package psdi.app.bim.project;

import psdi.mbo.MboSetRemote;

/** The BIM configurations (BIMCONFIGURATION): per site, organization or global, default classifications and id counters. */
public interface BIMConfigurationSetRemote extends MboSetRemote {
}
