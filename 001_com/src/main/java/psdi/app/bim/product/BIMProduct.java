/*
 * Holds a product record whose status change writes STATUS and STATUSDATE without access checks
 * and ignores the memo.
 */
package psdi.app.bim.product;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A BIMPRODUCT record. */
public class BIMProduct extends Mbo implements BIMProductRemote {
	public BIMProduct(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** STATUS takes the new status and STATUSDATE the date. */
	public void changeStatus(String status, Date asOfDate, String memo) throws MXException, RemoteException {
		setValue("STATUS", status, NOACCESSCHECK);
		setValue("STATUSDATE", asOfDate, NOACCESSCHECK);
	}

	public int getDurationUnits(String unit) {
		if (unit == null)
			return 0;
		// Trims and upper-cases before matching, so " days " and "Day" both give 2; null, empty
		// text and any other word, such as "HOURS", give 0.
		switch (unit.trim().toUpperCase()) {
		case "DAY": case "DAYS": return 2;
		case "MINUTE": case "MINUTES": return 3;
		case "MONTH": case "MONTHS": return 4;
		case "WEEK": case "WEEKS": return 6;
		case "YEAR": case "YEARS": return 7;
		default: return 0;
		}
	}
}
