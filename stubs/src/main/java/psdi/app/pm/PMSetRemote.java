// Stand-in for the preventive-maintenance (PM) business object's set interface.
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PMSetRemote extends MboSetRemote {
	void generateWork(boolean useFrequency, int leadTime) throws MXException, RemoteException;

	void generateForecast(int duration) throws MXException, RemoteException;
}
