package psdi.app.bim.loader;

import java.rmi.RemoteException;

import psdi.app.bim.parser.cobie.ItemFACILITY;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/** Writes what a model says about its facility (name, time stamp, units, currency) to the load's BIMSESSION record. */
public class LoaderBIMSession extends LoaderBase<ItemFACILITY, ModelLoaderBase> {
	public LoaderBIMSession(ModelLoaderBase loader) {
		super(loader);
	}

	public MboSetRemote getMboSet() throws RemoteException, MXException {
		return MXServer.getMXServer().getMboSet("BIMSESSION", getLoader().getUserInfo());
	}

	/** A session record is made by the session, not by the load. */
	public MboRemote addItem(ItemFACILITY facility, MboSetRemote set) {
		return null;
	}

	/**
	 * Units are stored upper-cased; a null or empty unit leaves the attribute as it was.
	 */
	protected void setUnitValue(MboRemote mbo, String attribute, String unit, ItemFACILITY facility) {
		setStringValue(mbo, attribute, unit == null ? null : unit.toUpperCase(), facility);
	}

	public void update(MboRemote mbo, ItemFACILITY facility) {
		// The currency is written only when the facility calls its code valid; otherwise the
		// session keeps its current value.
		if (facility.isCurrencyCodeValid())
			setStringValue(mbo, ModelLogger.FIELD_CURRENCYCODE, facility.getCurrencyUnit().toUpperCase(), facility);
	}
}
