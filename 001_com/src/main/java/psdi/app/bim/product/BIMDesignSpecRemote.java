package psdi.app.bim.product;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** A BIMDESIGNSPEC record. */
public interface BIMDesignSpecRemote extends MboRemote {
	/** Sets the record's status as of the date. */
	void changeStatus(String status, Date asOfDate, String memo) throws MXException, RemoteException;
}
