// Stand-in for the instrument's points of the chosen kinds (calibration points, function checks, dynamic checks): the
// records of the given point set, as they are (unsaved edits included), whose kind flag (calpoint, calfunction,
// caldynamic) is chosen.
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public class PlusCWODSPointMultipleSet extends PlusCWODSPointSet {
	private final List<MboRemote> chosen = new ArrayList<MboRemote>();

	public PlusCWODSPointMultipleSet(MboRemote instr, PlusCWODSPointSet points, boolean calPoints, boolean functionChecks,
			boolean dynamicChecks) throws MXException, RemoteException {
		super(points.getMboServer());
		setupAs(points);
		for (int i = 0; points.getMbo(i) != null; i++) {
			MboRemote p = points.getMbo(i);
			if ((calPoints && p.getBoolean("CALPOINT")) || (functionChecks && p.getBoolean("CALFUNCTION"))
					|| (dynamicChecks && p.getBoolean("CALDYNAMIC"))) {
				chosen.add(p);
			}
		}
	}

	public MboRemote getMbo(int index) {
		return index >= 0 && index < chosen.size() ? chosen.get(index) : null;
	}

	public int count() {
		return chosen.size();
	}

	public int getSize() {
		return chosen.size();
	}

	public void deleteAll(long accessModifier) throws MXException, RemoteException {
		for (MboRemote p : chosen) {
			p.delete(accessModifier);
		}
	}

	public void undeleteAll() throws MXException, RemoteException {
		for (MboRemote p : chosen) {
			p.undelete();
		}
	}
}
