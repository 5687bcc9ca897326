// Stand-in for the shipment business object's remote interface.
package psdi.app.po;

import psdi.mbo.MboRemote;

public interface ShipmentRemote extends MboRemote {
}
