// Stand-in for the calibration data sheet of a work order: its remote interface.
package psdi.plusc.app.pluscds;

import psdi.mbo.MboRemote;

public interface PlusCWODSRemote extends MboRemote {
}
