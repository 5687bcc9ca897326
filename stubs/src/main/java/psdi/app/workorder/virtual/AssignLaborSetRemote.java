// Stand-in for the work-order application's assignment labor set (the labor that can take an assignment), as the scheduler's dialog uses it.
package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface AssignLaborSetRemote extends MboSetRemote
{
	void setFromSKD(boolean fromSKD) throws MXException, RemoteException;
}
