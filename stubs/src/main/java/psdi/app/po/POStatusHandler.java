// Stand-in for the purchase order's status handler.
package psdi.app.po;

import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;

public class POStatusHandler extends StatusHandler {
	public POStatusHandler(StatefulMbo parent) {
		super(parent);
	}
}
