// Stand-in for the PM forecast business object : a forecast row; canDeletePMForecast lets a delete skip its warnings check.
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class PMForecast extends Mbo {
	public boolean canDeletePMForecast;

	public PMForecast(MboSet ms) throws RemoteException {
		super(ms);
	}
}
