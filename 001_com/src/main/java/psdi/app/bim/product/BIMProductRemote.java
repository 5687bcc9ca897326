package psdi.app.bim.product;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** A BIMPRODUCT record. */
public interface BIMProductRemote extends MboRemote {
	/** Sets the record's status as of the date. */
	void changeStatus(String status, Date asOfDate, String memo) throws MXException, RemoteException;

	/** The kind of a warranty duration unit (value list DURATIONUNIT): 2 days, 3 minutes, 4 months, 6 weeks, 7 years, 0 unknown. */
	int getDurationUnits(String unit);
}
