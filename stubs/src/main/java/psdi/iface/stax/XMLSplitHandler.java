// Stand-in for the integration framework's receiver of split XML parts.
package psdi.iface.stax;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface XMLSplitHandler {
	/** Takes one part (a standalone document of the matched element); false stops the split. */
	boolean processPart(byte[] part) throws MXException, RemoteException;

	/** Called once the whole document was split (or the handler stopped it; not after a failure). */
	default void endSplit() throws MXException, RemoteException {
	}
}
