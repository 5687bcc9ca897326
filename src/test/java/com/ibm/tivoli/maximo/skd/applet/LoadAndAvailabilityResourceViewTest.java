package com.ibm.tivoli.maximo.skd.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.tivoli.maximo.skd.applet.resview.LazyResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceView;

import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.model.filter.IlvBasicFilterGanttModel;

import psdi.server.FreshServer;

/**
 * The load and availability view hosted by the scheduler window on SKDDEMO (101) from the running
 * server: its life cycle builds the resource table (filtered model of the project) and the load
 * chart that follows it; filtering the work by name leaves only the resources that work needs.
 */
public class LoadAndAvailabilityResourceViewTest
{
	private AppletGanttModel model;

	@Before
	public void start() throws Exception
	{
		model = new AppletGanttModel(SKDDemoModel.load());
	}

	@After
	public void stop()
	{
		// The serialized-data session is static, so it is reset after each test.
		SerializedDataManager.setSession(null);
		FreshServer.stop();
	}

	@Test
	public void windowHostsTheViewAndNameFilterKeepsNeededResources() throws Exception
	{
		final LoadAndAvailabilityResourceView view = new LoadAndAvailabilityResourceView();
		final SKDViewerApplet[] host = new SKDViewerApplet[1];
		final ResourceView[] tab = new ResourceView[1];
		// The window and its views are built on the Swing event thread; invokeAndWait lets the
		// asserts after it see the finished state.
		SwingUtilities.invokeAndWait(() -> {
			host[0] = new SKDViewerApplet();
			host[0].setAppletGanttModel(model);
			tab[0] = host[0].addResourceView("load", view);
			host[0].showResourceViews();
		});
		// showResourceViews runs the lazy tab's initialisation, so the view is active afterwards.
		assertTrue(((LazyResourceView) tab[0]).isInitialized());
		assertTrue(view.isActive());
		IlvScheduleChart chart = view.getResourceChart();
		IlvBasicFilterGanttModel rows = (IlvBasicFilterGanttModel) chart.getGanttModel();
		assertSame(model.getMXGanttModel(), rows.getFilteredModel());
		// the project's crafts: Electrician and Mechanic
		int crafts = 0; // the craft rows: skd-seed adds a rotating tool and cost types
		// Only CRAFT_ rows are counted, because other resource rows sit alongside them.
		for (int i = 0; i < rows.getChildResourceCount(rows.getRootResource()); i++)
			crafts += rows.getChildResource(rows.getRootResource(), i).getID().startsWith("CRAFT_") ? 1 : 0;
		assertEquals(2, crafts);
		assertSame(chart, view.getLoadChart().getSyncedChart());
		assertSame(rows, view.getLoadChart().getGanttModel());
		// the work shown is filtered by name: only "Replace seals" (planned with an electrician) stays
		SwingUtilities.invokeAndWait(() -> view.applyActivityFilter("overhaul|seal"));
		assertEquals(1, rows.getChildResourceCount(rows.getRootResource()));
		assertEquals("Electrician", rows.getChildResource(rows.getRootResource(), 0).getName());
	}
}
