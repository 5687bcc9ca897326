package psdi.app.bim.viewer.virtual;

import java.rmi.RemoteException;
import java.util.LinkedList;
import java.util.List;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;

/** One node of the BIM viewer's work order tree; PARENT holds the BIMWOTREEID of its parent node. */
public class BIMWorkOrderTree extends NonPersistentMbo {

	public BIMWorkOrderTree(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** A node without a parent. */
	boolean isTop() throws MXException, RemoteException {
		return isNull("PARENT");
	}

	/** The nodes of the set whose parent is this node (a new list). */
	List<BIMWorkOrderTree> getChildern() throws MXException, RemoteException {
		List<BIMWorkOrderTree> children = new LinkedList<BIMWorkOrderTree>();
		String id = getString("BIMWOTREEID");
		MboSet set = (MboSet) getThisMboSet();
		// Walks the set until getMbo returns null, so every row is fetched on each call.
		for (int i = 0; set.getMbo(i) != null; i++) {
			BIMWorkOrderTree node = (BIMWorkOrderTree) set.getMbo(i);
			// Top nodes are skipped before PARENT is compared.
			if (!node.isTop() && id.equals(node.getString("PARENT"))) children.add(node);
		}
		return children;
	}
}
