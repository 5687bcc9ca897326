// Stand-in for the shipment line business object's remote interface.
package psdi.app.po;

import psdi.mbo.MboRemote;

public interface ShipmentLineRemote extends MboRemote {
}
