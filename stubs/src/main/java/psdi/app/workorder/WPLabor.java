// Stand-in for the work-plan labor business object (its associated tools are not rebuilt here).
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class WPLabor extends Mbo {
	public WPLabor(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void deleteAssociatedTool(MboValue mbv) throws MXException, RemoteException {
	}

	public void undeleteAddAssociatedTool() throws MXException, RemoteException {
	}

	public void deleteAssociatedTool() throws MXException, RemoteException {
	}

	/** Carries a changed attribute to the work plan's assignments (none are kept here). */
	public void updateAssignments(String attributeName, String value) throws MXException, RemoteException {
	}
}
