// Stand-in for the preventive-maintenance (PM) business object (its forecast is not rebuilt).
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PM extends Mbo implements PMRemote {
	// the reforecast flag kept over a save of the PM's forecast
	public boolean existingReforecast;

	public PM(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** Work-order generation is not rebuilt here. */
	public void generateWork(boolean useFrequency, int leadTime) throws MXException, RemoteException {
	}

	public void generateForecast(int duration) throws MXException, RemoteException {
	}

	/** The forecast's resource data is not rebuilt here. */
	public void storeResourceDataForForecast() throws MXException, RemoteException {
	}

	// sets STATUS only
	public void changeStatus(String status, boolean checkAssetStatus) throws MXException, RemoteException {
		setValue("STATUS", status, NOACCESSCHECK);
	}
}
