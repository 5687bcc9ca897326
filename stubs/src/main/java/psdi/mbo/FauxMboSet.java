// Stand-in for the framework's in-memory set that is not read from a table.
package psdi.mbo;

public abstract class FauxMboSet extends MboSet {
	public FauxMboSet(MboServerInterface ms) throws java.rmi.RemoteException {
		super(ms);
	}
}
