// Stand-in for the preventive-maintenance (PM) business object's set (maxobject PM names it).
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PMSet extends MboSet implements PMSetRemote {
	public PMSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PM(ms);
	}

	/** Generates the work of every PM of the set. */
	public void generateWork(boolean useFrequency, int leadTime) throws MXException, RemoteException {
		MboRemote pm;
		for (int i = 0; (pm = getMbo(i)) != null; i++) {
			((PMRemote) pm).generateWork(useFrequency, leadTime);
		}
	}

	/** Forecasts every PM of the set. */
	public void generateForecast(int duration) throws MXException, RemoteException {
		MboRemote pm;
		for (int i = 0; (pm = getMbo(i)) != null; i++) {
			((PMRemote) pm).generateForecast(duration);
		}
	}
}
