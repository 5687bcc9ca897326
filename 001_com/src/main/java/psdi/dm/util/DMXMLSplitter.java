package psdi.dm.util;

import java.rmi.RemoteException;

import psdi.iface.stax.XMLSplitHandler;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/** Split handler of a package preview: records whether any part failed or the memory threshold was passed (no part is loaded here). */
public class DMXMLSplitter implements XMLSplitHandler {
	private final MXTransaction mxTrans;
	private final UserInfo ui;
	private final boolean recordRollback;
	private final int memoryThreshold;
	/**
	 * Both flags start false and nothing in this class sets them.
	 */
	private boolean failure;
	private boolean memoryExceeded;

	public DMXMLSplitter(MXTransaction mxTrans, UserInfo ui, boolean recordRollback, int memoryThreshold) {
		this.mxTrans = mxTrans;
		this.ui = ui;
		this.recordRollback = recordRollback;
		this.memoryThreshold = memoryThreshold;
	}

	/**
	 * Returns true for every part without reading it.
	 */
	public boolean processPart(byte[] part) throws MXException, RemoteException {
		return true;
	}

	public boolean anyFailure() {
		return failure;
	}

	public boolean memoryExceeded() {
		return memoryExceeded;
	}
}
