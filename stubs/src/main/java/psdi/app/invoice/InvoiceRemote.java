// Stand-in for the invoice business object's remote interface.
package psdi.app.invoice;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public interface InvoiceRemote extends StatefulMboRemote {
	MboRemote createInvoiceForPurchSched(MboRemote poLine, MboRemote scheduleLine, MboRemote receipt) throws MXException, RemoteException;

	void changeStatus(String status, Date date, String memo, boolean check) throws MXException, RemoteException;
}
