package psdi.app.bim.product;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A BIMDESIGNSPEC record. */
public class BIMDesignSpec extends Mbo implements BIMDesignSpecRemote {
	public BIMDesignSpec(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** STATUS takes the new status and STATUSDATE the date. */
	public void changeStatus(String status, Date asOfDate, String memo) throws MXException, RemoteException {
		// NOACCESSCHECK lets the status change even when these fields are read-only to the user.
		setValue("STATUS", status, NOACCESSCHECK);
		setValue("STATUSDATE", asOfDate, NOACCESSCHECK);
	}
}
