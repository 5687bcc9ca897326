// Stand-in for the contract business object's remote interface.
package psdi.app.contract;

import java.rmi.RemoteException;

import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public interface ContractRemote extends StatefulMboRemote {
	int getContractReleaseSeqNumber() throws MXException, RemoteException;
}
