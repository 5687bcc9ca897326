// Stand-in for the action business object (ACTION table): a CUSTOM action runs the class its VALUE names with the
// comma-separated PARAMETER values.
package psdi.common.action;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class Action extends Mbo {
	public Action(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void executeAction(MboRemote target) throws MXException, RemoteException {
		if (!"CUSTOM".equalsIgnoreCase(getString("TYPE"))) {
			throw new MXApplicationException("action", "typenotsupported", new Object[] { getString("TYPE") });
		}
		ActionCustomClass custom;
		try {
			custom = (ActionCustomClass) Class.forName(getString("VALUE").trim()).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new MXApplicationException("action", "classnotfound", new Object[] { getString("VALUE") }, e);
		}
		custom.applyCustomAction(target, isNull("PARAMETER") ? null : (Object[]) getString("PARAMETER").split("\\s*,\\s*"));
	}
}
