package psdi.app.bim.project;

import psdi.mbo.MboRemote;

/** A commissioning request: the facility, which of its records change status, from which status to which. */
public interface BIMCommissionRemote extends MboRemote {
}
