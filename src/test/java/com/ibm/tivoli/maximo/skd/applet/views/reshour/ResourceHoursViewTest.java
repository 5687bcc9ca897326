package com.ibm.tivoli.maximo.skd.applet.views.reshour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.SKDDemoModel;
import com.ibm.tivoli.maximo.skd.applet.SKDViewerApplet;
import com.ibm.tivoli.maximo.skd.applet.SerializedDataManager;

import ilog.views.gantt.model.filter.IlvBasicFilterGanttModel;

import psdi.server.FreshServer;

/**
 * The resource hours view hosted by the scheduler window on SKDDEMO (101) from the running server: its life cycle
 * builds the resource table and the hours chart that follows it; filtering the work keeps the resources it needs.
 */
public class ResourceHoursViewTest
{
	@After
	public void stop()
	{
		SerializedDataManager.setSession(null);
		FreshServer.stop();
	}

	@Test
	public void windowHostsTheViewAndFilterKeepsNeededResources() throws Exception
	{
		AppletGanttModel model = new AppletGanttModel(SKDDemoModel.load());
		ResourceHoursView view = new ResourceHoursView();
		SwingUtilities.invokeAndWait(() -> {
			SKDViewerApplet host = new SKDViewerApplet();
			host.setAppletGanttModel(model);
			host.addResourceView("hours", view);
			host.showResourceViews();
		});
		// The resource chart filters the project model itself, not the work chart's
		// sort-and-filter wrapper.
		IlvBasicFilterGanttModel rows = (IlvBasicFilterGanttModel) view.getResourceChart().getGanttModel();
		assertSame(model.getMXGanttModel(), rows.getFilteredModel());
		// Only the CRAFT_ rows are counted, since the root holds other rows too.
		int crafts = 0; // the craft rows: skd-seed adds a rotating tool and cost types
		for (int i = 0; i < rows.getChildResourceCount(rows.getRootResource()); i++)
			crafts += rows.getChildResource(rows.getRootResource(), i).getID().startsWith("CRAFT_") ? 1 : 0;
		assertEquals(2, crafts);
		// The hours chart is synced to the resource table, so its rows follow the table's.
		assertSame(view.getResourceChart(), view.getLoadChart().getSyncedChart());
		// After the work filter only one row is left: the craft the remaining work needs,
		// Electrician.
		SwingUtilities.invokeAndWait(() -> view.applyActivityFilter("overhaul|seal"));
		assertEquals(1, rows.getChildResourceCount(rows.getRootResource()));
		assertEquals("Electrician", rows.getChildResource(rows.getRootResource(), 0).getName());
	}
}
