package psdi.common.parse;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** A node whose value is a boolean; its string form is "true" / "false". */
public abstract class BooleanTreeNodeAdapter extends TreeNode {
	public int getNodeDataType() {
		// 0 is the boolean type in TreeNode's numbering.
		return 0;
	}

	public String getString(MboRemote mbo) throws MXException, RemoteException {
		// Subclasses supply getBoolean, and the string form follows from it.
		return String.valueOf(getBoolean(mbo));
	}
}
