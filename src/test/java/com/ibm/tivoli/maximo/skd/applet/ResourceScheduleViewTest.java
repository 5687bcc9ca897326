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
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResourcePropertyInfo;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvScheduleChart;

import psdi.server.FreshServer;

/**
 * The resource schedule view hosted by the scheduler window on SKDDEMO (101) from the running
 * server: its life cycle (context, initialise, model, activate) shows the project's resources.
 */
public class ResourceScheduleViewTest
{
	private AppletGanttModel model;

	@Before
	public void start() throws Exception
	{
		MXGanttModel loaded = SKDDemoModel.load();
		// the page's column settings: the resource name, always shown, titled "Resource*" (required marker)
		GanttConfigInfo config = new GanttConfigInfo();
		MXResourcePropertyInfo name = new MXResourcePropertyInfo("name");
		// The trailing "*" is the required marker, which the table header drops.
		name.setTitle("Resource*");
		name.setAlwaysVisible(true);
		config.addResourcePropertyInfo(name);
		loaded.setGanttConfigInfo(config);
		model = new AppletGanttModel(loaded);
	}

	@After
	public void stop()
	{
		SerializedDataManager.setSession(null);
		// The override properties are static too, so the page set below must not leak into other
		// tests.
		SKDUtility.getSKDUtility().setUserOverrideProperties(null);
		FreshServer.stop();
	}

	/** The window on the project's page hosts the view through its life cycle. */
	private ResourceView host(final java.util.function.Supplier<ResourceScheduleView> make, final ResourceScheduleView[] made)
			throws Exception
	{
		final ResourceView[] tab = new ResourceView[1];
		SwingUtilities.invokeAndWait(() -> {
			SKDViewerApplet host = new SKDViewerApplet();
			// the page the window is on: the scheduler's project application
			java.util.Properties page = new java.util.Properties();
			page.setProperty("appname", "SKDPROJECT");
			// The page's properties are set before the view is made and hosted, so they apply for
			// its whole life cycle.
			SKDUtility.getSKDUtility().setUserOverrideProperties(page);
			host.setAppletGanttModel(model);
			made[0] = make.get();
			tab[0] = host.addResourceView("schedule", made[0]);
			host.showResourceViews();
		});
		return tab[0];
	}

	@Test
	public void windowShowsTheProjectsResources() throws Exception
	{
		final ResourceScheduleView[] made = new ResourceScheduleView[1];
		ResourceView tab = host(ResourceScheduleView::new, made);
		ResourceScheduleView view = made[0];
		assertTrue(((LazyResourceView) tab).isInitialized());
		assertTrue(view.isActive());
		IlvScheduleChart chart = view.getResourceChart();
		IlvGanttModel rows = chart.getGanttModel();
		// the project's crafts: Electrician and Mechanic
		int crafts = 0; // the craft rows: skd-seed adds a rotating tool and cost types
		for (int i = 0; i < rows.getChildResourceCount(rows.getRootResource()); i++)
			crafts += rows.getChildResource(rows.getRootResource(), i).getID().startsWith("CRAFT_") ? 1 : 0;
		assertEquals(2, crafts);
		assertEquals("Electrician", rows.getChildResource(rows.getRootResource(), 0).getName());
		// The resource chart itself serves as the divider component.
		assertSame(chart, view.getDividerComponent());
		// the resource table: one column, the name, under the page's title without its marker
		assertEquals(1, chart.getTable().getColumnCount());
		assertEquals("Resource", chart.getTable().getColumnModel().getColumn(0).getHeaderValue());
	}
}
