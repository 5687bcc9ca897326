package com.ibm.tivoli.maximo.skd.applet.views.otherresources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.tivoli.maximo.skd.applet.SKDDemoModel;
import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.SKDViewerApplet;
import com.ibm.tivoli.maximo.skd.applet.SerializedDataManager;
import com.ibm.tivoli.maximo.skd.applet.resview.LazyResourceView;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceView;

import ilog.views.gantt.IlvScheduleChart;

import psdi.server.FreshServer;

/**
 * The scheduler window hosts the other-resources view on the shipped project SKDDEMO (101) loaded
 * from the running server: the view goes through its life cycle and follows its tab.
 */
public class OtherResourcesAvailabilityViewTest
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
		SerializedDataManager.setSession(null);
		FreshServer.stop();
	}

	@Test
	public void windowBuildsTheViewOnTheProjectModel() throws Exception
	{
		final OtherResourcesAvailabilityView view = new OtherResourcesAvailabilityView();
		final SKDViewerApplet[] host = new SKDViewerApplet[1];
		final ResourceView[] tab = new ResourceView[1];
		SwingUtilities.invokeAndWait(() -> {
			host[0] = new SKDViewerApplet();
			host[0].setAppletGanttModel(model);
			tab[0] = host[0].addResourceView("otherres", view);
			host[0].showResourceViews();
		});
		assertSame(model.getSortAndFilterGanttModel(), host[0].getGanttChart().getGanttModel());
		// The view is lazy: the window wraps it, and as its first tab it is built and activated at once.
		assertTrue(tab[0] instanceof LazyResourceView);
		assertTrue(((LazyResourceView) tab[0]).isInitialized());
		assertTrue(view.isActive());
		IlvScheduleChart chart = (IlvScheduleChart) view.getDividerComponent();
		// Nothing is selected in the work chart, so the view shows no resources yet (its empty model).
		assertNull(chart.getGanttModel().getRootResource());
		assertEquals(1, chart.getTable().getColumnCount());
		assertEquals("ganttviewer_otherres_rootcategory_label", chart.getTable().getColumnModel().getColumn(0).getHeaderValue());
	}

	@Test
	public void aLazyViewIsBuiltWhenItsTabIsFirstSelected() throws Exception
	{
		final OtherResourcesAvailabilityView first = new OtherResourcesAvailabilityView();
		final OtherResourcesAvailabilityView second = new OtherResourcesAvailabilityView();
		second.setViewId("second");
		final SKDViewerApplet[] host = new SKDViewerApplet[1];
		final ResourceView[] tabs = new ResourceView[2];
		SwingUtilities.invokeAndWait(() -> {
			host[0] = new SKDViewerApplet();
			tabs[0] = host[0].addResourceView("one", first);
			tabs[1] = host[0].addResourceView("two", second);
			host[0].showResourceViews();
			host[0].setAppletGanttModel(model);
		});
		assertFalse(((LazyResourceView) tabs[1]).isInitialized());
		assertFalse(second.isActive());
		SwingUtilities.invokeAndWait(() -> ((JTabbedPane) host[0].getResourceViewContainer().getResourceViewContainerComponent())
				.setSelectedIndex(1));
		assertTrue(((LazyResourceView) tabs[1]).isInitialized());
		assertTrue(second.isActive());
		assertFalse(first.isActive());
		assertSame(tabs[1], host[0].getResourceViewContainer().getSelectedResourceView());
	}
}
