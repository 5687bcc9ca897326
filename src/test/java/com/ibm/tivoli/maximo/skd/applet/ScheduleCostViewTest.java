package com.ibm.tivoli.maximo.skd.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXCostTypeData;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;

/**
 * The schedule cost view hosted by the scheduler window through its life cycle on a project whose
 * resources are cost categories: each work order's costs become reservations of the categories,
 * the cost table groups them (compare, estimated, actual), picking a group selects its categories,
 * and a single compare category is charted as its estimate with its actual cost over it.
 */
public class ScheduleCostViewTest
{
	private static final long T0 = 1797235200000L; // Mon 14 Dec 2026 08:00 UTC

	private static final long H = 3600000L;

	@Test
	public void windowChartsTheCostCategoriesOfTheWork() throws Exception
	{
		MXGanttModel model = new MXGanttModel();
		// Root and work order both span T0 to T0 + 8 h, that is 08:00 to 16:00 UTC.
		MXActivity root = new MXActivity("ROOT", "Project", new Date(T0), new Date(T0 + 8 * H));
		root.setProperty("_REFOBJECTNAME", "SKDPROJECT");
		model.setRootActivity(root);
		MXActivity wo = new MXActivity("WO1001", "Pump overhaul", new Date(T0), new Date(T0 + 8 * H));
		wo.setProperty("_OBJECTNAME", "WORKORDER");
		wo.setProperty("_REFOBJECTNAME", "WORKORDER");
		wo.setProperty("_OBJECTID", Long.valueOf(1001));
		// With this flag set, the assertions below expect ESTMATCOST (120) to be charted, not
		// ESTATAPPRMATCOST (100).
		wo.setProperty("_ESTIMATEDCOST", Boolean.TRUE);
		MXCostTypeData costs = new MXCostTypeData();
		costs.setCost("ESTMATCOST", 120);
		costs.setCost("ESTATAPPRMATCOST", 100);
		costs.setCost("ESTTOOLCOST", 30);
		costs.setCost("ACTMATCOST", 80);
		costs.setCost("ESTTOTALCOST", 150);
		// ACTTOTALCOST (110) is more than ACTMATCOST (80). The compare total of 110 below
		// therefore comes from the total field, not from a sum of the categories.
		costs.setCost("ACTTOTALCOST", 110);
		wo.setProperty("_COSTTYPEDATA", costs);
		model.addActivity(wo, root);
		// IDs follow COSTTYPE_<group>_<category>; the second test finds the compare total by the
		// suffix "_COMPARE_COMPTOTAL".
		MXResource costRoot = new MXResource("COSTTYPE_ROOT", "Costs");
		model.setRootResource(costRoot);
		MXResource compare = add(model, costRoot, "COSTTYPE_COMPARE", "Compare");
		MXResource compareMat = add(model, compare, "COSTTYPE_COMPARE_COMPMAT", "Materials");
		MXResource compareTotal = add(model, compare, "COSTTYPE_COMPARE_COMPTOTAL", "Total");
		MXResource estimated = add(model, costRoot, "COSTTYPE_ESTIMATED", "Estimated");
		MXResource estTool = add(model, estimated, "COSTTYPE_ESTIMATED_ESTTOOL", "Tools");
		MXResource estMat = add(model, estimated, "COSTTYPE_ESTIMATED_ESTMAT", "Materials");
		MXResource actual = add(model, costRoot, "COSTTYPE_ACTUAL", "Actual");
		MXResource actMat = add(model, actual, "COSTTYPE_ACTUAL_ACTMAT", "Materials");

		final AppletGanttModel appletModel = new AppletGanttModel(model);
		final ScheduleCostView view = new ScheduleCostView();
		SwingUtilities.invokeAndWait(() -> {
			SKDViewerApplet host = new SKDViewerApplet();
			host.setAppletGanttModel(appletModel);
			// The view is registered before showResourceViews, which is what the isActive check
			// below relies on.
			host.addResourceView("cost", view);
			host.showResourceViews();
		});
		assertTrue(view.isActive());

		// the work order's costs as reservations of the categories (estimates, not the at-approval ones)
		assertEquals(120d, cost(model, estMat, "loadDataValue"), 0d);
		assertEquals(30d, cost(model, estTool, "loadDataValue"), 0d);
		assertEquals(80d, cost(model, actMat, "loadDataValue"), 0d);
		assertEquals(120d, cost(model, compareMat, "loadDataValue"), 0d);
		assertEquals(80d, cost(model, compareMat, "LOADACTUALCOST"), 0d);
		// the compare total: estimated total against actual total
		assertEquals(150d, cost(model, compareTotal, "loadDataValue"), 0d);
		assertEquals(110d, cost(model, compareTotal, "LOADACTUALCOST"), 0d);

		// the cost table: the categories under their groups
		assertEquals(9, view.costTable.getRowCount());
		assertEquals("COSTTYPE_ESTIMATED", view.costTable.getHierarchyNode(4).getID());

		// picking the estimated group selects its categories in the view's chart
		SwingUtilities.invokeAndWait(() -> view.costTable.setRowSelectionInterval(4, 4));
		// ESTMAT is expected before ESTTOOL, the reverse of the order in which they were added.
		assertArrayEquals(new Object[] { "COSTTYPE_ESTIMATED_ESTMAT", "COSTTYPE_ESTIMATED_ESTTOOL" }, ids(view.getScheduleChart().getSelectedResources()));

		// one compare category: its estimate charted, its actual cost drawn over it, while the work runs
		SwingUtilities.invokeAndWait(() -> view.costTable.setRowSelectionInterval(2, 2));
		assertArrayEquals(new Object[] { "COSTTYPE_COMPARE_COMPMAT" }, ids(view.getScheduleChart().getSelectedResources()));
		List<IlvChartRenderer> renderers = view.getLoadChart().getRenderers();
		// The first renderer holds the estimate and the second holds the actual cost, each in its
		// data set 0.
		IlvDataSet estimate = renderers.get(0).getDataSource().getDataSet(0);
		IlvDataSet actualCost = renderers.get(1).getDataSource().getDataSet(0);
		assertTrue(estimate instanceof EstimatedDataSet);
		assertTrue(actualCost instanceof ActualDataSet);
		// X values are milliseconds as doubles, so the first point sits exactly at T0.
		assertEquals(T0, estimate.getXData(0), 0d);
		assertEquals(120d, estimate.getYData(0), 0d);
		assertEquals(80d, actualCost.getYData(0), 0d);
		// Only the first actual point carries the 80; the next one drops to zero.
		assertEquals(0d, actualCost.getYData(1), 0d);
	}

	/** A project the server builds (SKDDEMO): its cost categories are the shipped cost types, and each work order carries its costs. */
	@Test
	public void serverProjectCarriesItsCostCategoriesAndCosts() throws Exception
	{
		// This class has no @After and the first test starts no server, so this test clears the
		// session and stops the server itself.
		try
		{
			MXGanttModel model = SKDDemoModel.load();
			final AppletGanttModel appletModel = new AppletGanttModel(model);
			final ScheduleCostView view = new ScheduleCostView();
			SwingUtilities.invokeAndWait(() -> {
				SKDViewerApplet host = new SKDViewerApplet();
				host.setAppletGanttModel(appletModel);
				host.addResourceView("cost", view);
				host.showResourceViews();
			});
			assertEquals("COSTTYPE_COMPARE", view.costTable.getHierarchyNode(1).getID());
			// task 5000-10 (approved: its estimates at approval) against its labor and tool transactions
			Iterator<IlvReservation> it = model.reservationIterator(model.getActivityForId("WORKORDER_5000-10_BEDFORD_EAGLENA"));
			MXReservation total = null;
			while (it.hasNext())
			{
				IlvReservation r = it.next();
				// Keeps the last compare-total reservation seen. If there is none, total stays
				// null and the assertion below fails with a NullPointerException.
				total = r.getResource().getID().endsWith("_COMPARE_COMPTOTAL") ? (MXReservation) r : total;
			}
			assertEquals(150d, ((Number) total.getProperty("loadDataValue")).doubleValue(), 0d);
			assertEquals(102d, ((Number) total.getProperty("LOADACTUALCOST")).doubleValue(), 0d);
		}
		finally
		{
			SerializedDataManager.setSession(null);
			psdi.server.FreshServer.stop();
		}
	}

	private static MXResource add(MXGanttModel model, MXResource parent, String id, String name)
	{
		MXResource r = new MXResource(id, name);
		model.addResource(r, parent);
		return r;
	}

	/**
	 * Requires exactly one reservation on the resource: next() throws if there is none, and the
	 * assertion fails if there are more.
	 */
	private static double cost(MXGanttModel model, IlvResource resource, String property)
	{
		Iterator<IlvReservation> it = model.reservationIterator(resource);
		IlvReservation r = it.next();
		assertTrue(!it.hasNext());
		return ((Number) ((MXReservation) r).getProperty(property)).doubleValue();
	}

	/**
	 * Keeps the array's order, so assertArrayEquals also checks the selection order.
	 */
	private static Object[] ids(IlvResource[] resources)
	{
		List<String> ids = new ArrayList<String>();
		for (IlvResource r : resources)
			ids.add(r.getID());
		return ids.toArray();
	}
}
