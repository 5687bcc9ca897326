// Stand-in for the work order status change dialog set (WOCHANGESTATUS): one record in memory holding the new status,
// its date and memo; status changes are made on the work orders themselves, so no failed record is kept here.
package psdi.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.ArrayList;

import com.ibm.tivoli.maximo.report.birt.runtime.ReportParameterData;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class WOChangeStatusSet extends psdi.mbo.NonPersistentMboSet implements WOChangeStatusSetRemote {
	private final ArrayList<Long> failed = new ArrayList<Long>();
	private ReportParameterData reportParameterData;

	public WOChangeStatusSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Mbo(ms);
	}

	/** The dialog's record, added when the set is first read; it starts with the owner's status. */
	public MboRemote setup() throws MXException, RemoteException {
		MboRemote mbo = super.getMbo(0);
		if (mbo == null) {
			mbo = add();
			if (getOwner() != null) {
				mbo.setValue("status", getOwner().getString("status"), NOACCESSCHECK);
			}
			mbo.setValue("asofdate", new java.util.Date(), NOACCESSCHECK);
		}
		return mbo;
	}

	public MboRemote getMbo(int index) throws MXException, RemoteException {
		if (index == 0) {
			return setup();
		}
		return super.getMbo(index);
	}

	public ArrayList getFailedWOChangeStatusRecord() {
		return failed;
	}

	public void clearFailedWOChangeStatusRecord() {
		failed.clear();
	}

	public void setReportParameterData(ReportParameterData data) {
		reportParameterData = data;
	}
}
