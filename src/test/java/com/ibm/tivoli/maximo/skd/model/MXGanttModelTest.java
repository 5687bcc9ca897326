/*
 * Tests MXGanttModel on a fixture of a 0-24h root with WO1, WO2 and WO3 added in that order. JUnit
 * builds a new instance for each test, so every test starts from this insertion order. The first
 * test installs a sorted child order and checks that index lookups, iteration and the actual
 * start/end all follow it. The second round-trips the model through Java serialization and checks
 * the per-class applink list. The third feeds one typed row from an in-memory H2 query to
 * newConstraintFromActivity and checks the dependency it creates.
 */
package com.ibm.tivoli.maximo.skd.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraintType;

/**
 * The scheduler's Gantt model: children in the order the scheduler sorted them, and a dependency
 * read from the staging table's row.
 */
public class MXGanttModelTest
{
	private static final long H = 3600000L;

	private final MXGanttModel model = new MXGanttModel();
	private final MXActivity root = new MXActivity("ROOT", "Project", new Date(0), new Date(24 * H));
	private final MXActivity wo1 = new MXActivity("WO1", "Pump", new Date(8 * H), new Date(10 * H));
	private final MXActivity wo2 = new MXActivity("WO2", "Valve", new Date(10 * H), new Date(12 * H));
	/**
	 * WO3 is added last but starts earliest, at 6h, so the sorted order differs from the insertion
	 * order.
	 */
	private final MXActivity wo3 = new MXActivity("WO3", "Seal", new Date(6 * H), new Date(7 * H));

	public MXGanttModelTest()
	{
		model.setRootActivity(root);
		model.addActivity(wo1, root);
		model.addActivity(wo2, root);
		model.addActivity(wo3, root);
	}

	@Test
	public void childrenFollowTheSortedOrder()
	{
		// Before any sorting, index 0 is the first child added.
		assertSame(wo1, model.getChildActivity(root, 0));
		Map<IlvActivity, List<IlvActivity>> sorted = new HashMap<IlvActivity, List<IlvActivity>>();
		// The map is keyed by parent. With the order WO3, WO1, WO2, WO2 sits at index 2 and WO1 at
		// index 1.
		sorted.put(root, Arrays.<IlvActivity> asList(wo3, wo1, wo2));
		model.setSortedActivityChildren(sorted);

		assertSame(wo3, model.getChildActivity(root, 0));
		assertEquals(2, model.getParentActivityIndex(wo2));
		assertEquals(1, model.getChildIndex(root, wo1));
		Iterator<IlvActivity> it = model.childActivityIterator(root);
		assertSame(wo3, it.next());
		// The span of the work skips the root activity.
		assertEquals(new Date(6 * H), model.getActualStartEnd().getStart());
		// The span runs from 6h (WO3's start) to 12h (WO2's end). Counting the root would have
		// given 0 and 24h instead.
		assertEquals(new Date(12 * H), model.getActualStartEnd().getEnd());
	}

	/** A model sent across (serialized and read back) takes the applink lists of its activity classes. */
	@Test
	public void modelReadBackTakesApplinkLists() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(model);
		}
		MXGanttModel read;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
		{
			read = (MXGanttModel) in.readObject();
		}
		// After deserialization, no applink list exists for WORKORDER until one is set.
		assertNull(read.getActivityApplinkList("WORKORDER"));
		HashMap<String, HashMap<String, String>> links = new HashMap<String, HashMap<String, String>>();
		read.setActivityApplinkList("WORKORDER", links);
		assertSame(links, read.getActivityApplinkList("WORKORDER"));
	}

	@Test
	public void dependencyFromStagingRow() throws Exception
	{
		// A SELECT of cast parameters returns one row with named, typed columns without creating
		// any table.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:mxgantt");
				PreparedStatement ps = c.prepareStatement("SELECT CAST(? AS VARCHAR) TOACTIVITYID, CAST(? AS VARCHAR) TYPE, "
						+ "CAST(? AS VARCHAR) OBJECTNAME, CAST(? AS VARCHAR) REFOBJNAME, CAST(? AS DOUBLE) LEADLAGHOURS, "
						+ "CAST(? AS BOOLEAN) OPTIMIZE, CAST(? AS BIGINT) OBJECTID, CAST(? AS BOOLEAN) INITIALIZED, CAST(? AS INT) MODIFIED"))
		{
			// The values are bound in column order. TOACTIVITYID "WO2" resolves to wo2, and TYPE
			// "end_start" becomes END_START and is also kept as _SAVEDCONSTRAINTTYPE. OBJECTID
			// becomes _OBJECTID and MODIFIED becomes _UNCOMMITTED.
			Object[] row = { "WO2", "end_start", "WOACTIVITY", "WORKORDER", 1.5, true, 42L, true, 1 };
			for (int i = 0; i < row.length; i++)
				ps.setObject(i + 1, row[i]);
			try (ResultSet rs = ps.executeQuery())
			{
				// Moves the cursor onto the single row before it is handed to the model.
				rs.next();
				model.newConstraintFromActivity(null, wo1, rs);
			}
		}
		Iterator<?> it = model.iterateConstraintsFromActivity(wo1);
		MXConstraint dep = (MXConstraint) it.next();
		assertSame(wo2, dep.getToActivity());
		assertEquals(IlvConstraintType.END_START, dep.getType());
		assertEquals(1.5, (Double) dep.getProperty("LEADLAGHOURS"), 0.0);
		assertEquals("end_start", dep.getProperty("_SAVEDCONSTRAINTTYPE"));
		assertEquals(42L, dep.getProperty("_OBJECTID"));
		assertEquals(1, dep.getProperty("_UNCOMMITTED"));
	}
}
