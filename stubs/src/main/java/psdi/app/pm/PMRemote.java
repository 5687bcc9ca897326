// Stand-in for the preventive-maintenance (PM) business object's interface.
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PMRemote extends MboRemote {
	void generateWork(boolean useFrequency, int leadTime) throws MXException, RemoteException;

	void generateForecast(int duration) throws MXException, RemoteException;

	void storeResourceDataForForecast() throws MXException, RemoteException;

	// a new status for the PM
	default void changeStatus(String status, boolean checkAssetStatus) throws psdi.util.MXException, java.rmi.RemoteException {
		throw new UnsupportedOperationException("changeStatus");
	}
}
