/*
 * Decides whether a work order publish event is skipped for hierarchy reasons: it answers yes only
 * when the record's changebyparent flag is true.
 */
package psdi.iface.app.wo;

import java.rmi.RemoteException;

import psdi.iface.mic.MaximoEventFilter;
import psdi.iface.mic.MicUtil;
import psdi.iface.mic.PublishInfo;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public class WOHierarchyEventFilter extends MaximoEventFilter
{
	public WOHierarchyEventFilter(PublishInfo pubInfo) throws MXException
	{
		super(pubInfo);
	}

	protected boolean skipEventForHierarchy(MboRemote moMbo) throws MXException, RemoteException
	{
		// skip the event when the work order was changed by its parent
		if (moMbo.getBoolean("changebyparent"))
		{
			// Prints the work order number to standard output as well as writing the integration
			// log entry below.
			System.out.println("Number  " + moMbo.getString("wonum"));
			MicUtil.INTEGRATIONLOGGER.info("Skipping the event for mbo " + moMbo.getName() + " as mbo has owner with the same name and the MOS is self referencing");
			return true;
		}
		return false;
	}

}
