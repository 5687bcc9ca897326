package psdi.dm.distribution;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** Database distribution of a package to a target's staging tables (no remote target database on this server). */
public class DMStagingHandler {
	public void action(MboRemote pkg, MboRemote target) throws MXException, RemoteException {
	}
}
