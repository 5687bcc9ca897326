package psdi.dm.pkg;

import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;

/** Status handler of a deployment package. */
public class PkgStatusHandler extends StatusHandler {
	/**
	 * Status changes of this package go through the given record.
	 */
	public PkgStatusHandler(StatefulMbo pkg) {
		super(pkg);
	}
}
