// Stand-in for the web UI framework's repair-facility conditional UI bean (psdi.webclient.beans.common): signature option checks.
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class RepairFacilityConditionalUIBean extends DataBean
{
	/** The user may use the option in the current application (the row is not looked at here). */
	public boolean hasSigOptionAccess(int row, String option) throws RemoteException, MXException
	{
		return app != null && app.hasSigOptionAccess(option);
	}
}
