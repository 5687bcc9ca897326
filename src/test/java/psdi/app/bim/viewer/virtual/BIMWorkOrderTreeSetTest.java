/*
 * Builds a small work order tree in the viewer's BIMWOTREE set and reads it back through the
 * hierarchical set's navigation calls. The node helper adds a record and links it to its parent by
 * copying the parent's BIMWOTREEID into PARENT. Every query asks only for WONUM, so wonums reads
 * the first column of each row and joins the values with commas.
 */
package psdi.app.bim.viewer.virtual;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.mbo.HierarchicalMboSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValueData;
import psdi.server.FreshServer;
import psdi.server.MXServer;

public class BIMWorkOrderTreeSetTest {
	private HierarchicalMboSetRemote tree;
	private final String[] attrs = { "WONUM" };

	@Before
	public void setUp() throws Exception {
		MXServer server = FreshServer.start();
		tree = (HierarchicalMboSetRemote) server.getMboSet("BIMWOTREE", server.getSystemUserInfo());
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	/**
	 * A null parent leaves PARENT unset, which makes a top node.
	 */
	private MboRemote node(String wonum, MboRemote parent) throws Exception {
		MboRemote n = tree.add();
		n.setValue("WONUM", wonum);
		if (parent != null) n.setValue("PARENT", parent.getString("BIMWOTREEID"));
		return n;
	}

	private static String wonums(MboValueData[][] rows) {
		StringBuilder b = new StringBuilder();
		for (MboValueData[] r : rows) b.append(b.length() == 0 ? "" : ",").append(r[0].getDataAsObject());
		return b.toString();
	}

	/** The viewer's work order tree: top, children, path to the top and siblings of a task. */
	@Test
	public void treeOfWorkOrders() throws Exception {
		MboRemote wo = node("1000", null);
		node("1000-10", wo);
		MboRemote task = node("1000-20", wo);
		String taskId = task.getString("BIMWOTREEID");
		// Only 1000 has no parent, so it alone comes back at the top.
		assertEquals("1000", wonums(tree.getTop(attrs, 10)));
		assertEquals(2, tree.getChildren("BIMWOTREE", wo.getString("BIMWOTREEID"), attrs, 10).length);
		assertEquals("1000", tree.getParent("BIMWOTREE", taskId, attrs)[0].getDataAsObject());
		// The path starts at the task itself and ends at the top.
		assertEquals("1000-20,1000", wonums(tree.getPathToTop("BIMWOTREE", taskId, attrs, 10)));
		// The task itself is left out of its siblings, so only 1000-10 remains.
		assertEquals("1000-10", wonums(tree.getSiblings("BIMWOTREE", taskId, attrs, 10)));
	}

	/** Setting the tree up again leaves only its new top node. */
	@Test
	public void setupStartsANewTree() throws Exception {
		// The earlier nodes are still in the set when setup() runs; setup() returns the new top
		// record, which gets WONUM 2000.
		node("1000-10", node("1000", null));
		((BIMWorkOrderTreeSet) tree).setup().setValue("WONUM", "2000");
		assertEquals("2000", wonums(tree.getTop(attrs, 10)));
	}
}
