/*
 * Remote interface of the inventory reservation set with one operation that adds a work order
 * reservation and returns it.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface InvReserveSetRemote extends MboSetRemote {
	InvReserveRemote addWorkOrderReservation(MboRemote wpm, boolean createInit, Date requestDate, Date requiredDate) throws MXException, RemoteException;
}
