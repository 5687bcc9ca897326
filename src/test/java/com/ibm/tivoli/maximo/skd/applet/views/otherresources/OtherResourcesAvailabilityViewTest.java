/*
 * Each test loads SKDDEMO afresh, wraps it in an AppletGanttModel, builds a window on the Swing
 * event thread and asserts once invokeAndWait has returned. The window wraps each added view in a
 * LazyResourceView. The first tab is built and activated when the views are shown, while a later
 * tab waits until it is selected, and selecting it deactivates the other. With no task selected,
 * the view's schedule chart has a model without a root resource, and fetch calls leave it so. The
 * last test seeds assets and period rows over the server's database connection, selects a task
 * before adding the view, then polls until the view's model gets a root resource. The periods
 * helper turns a resource's reservations into their activities.
 */
package com.ibm.tivoli.maximo.skd.applet.views.otherresources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * The scheduler window hosts the other-resources view on the shipped project SKDDEMO (101) loaded
 * from the running server: the view goes through its life cycle and follows its tab.
 */
public class OtherResourcesAvailabilityViewTest
{
	/**
	 * Rebuilt before each test, so no test sees another's selection or views.
	 */
	private AppletGanttModel model;

	@Before
	public void start() throws Exception
	{
		model = new AppletGanttModel(SKDDemoModel.load());
	}

	@After
	public void stop()
	{
		// Clears the system-user session before the server stops; the next load installs a new
		// one.
		SerializedDataManager.setSession(null);
		FreshServer.stop();
	}

	@Test
	public void windowBuildsTheViewOnTheProjectModel() throws Exception
	{
		final OtherResourcesAvailabilityView view = new OtherResourcesAvailabilityView();
		final SKDViewerApplet[] host = new SKDViewerApplet[1];
		final ResourceView[] tab = new ResourceView[1];
		// addResourceView returns the wrapper the window keeps, not the view passed in; tab[0]
		// captures that wrapper.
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
		// The view's divider component is its schedule chart; the cast relies on that.
		IlvScheduleChart chart = (IlvScheduleChart) view.getDividerComponent();
		// Nothing is selected in the work chart, so the view shows no resources yet (its empty model).
		assertNull(chart.getGanttModel().getRootResource());
		// Only the resource-category column, whose header is the label key string as it stands.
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
			// Here the model is set after the tabs are shown; the first tab is still built, and
			// the second is not.
			host[0].setAppletGanttModel(model);
		});
		assertFalse(((LazyResourceView) tabs[1]).isInitialized());
		assertFalse(second.isActive());
		// The container's component is a JTabbedPane. Selecting index 1 builds and activates the
		// second view and deactivates the first.
		SwingUtilities.invokeAndWait(() -> ((JTabbedPane) host[0].getResourceViewContainer().getResourceViewContainerComponent())
				.setSelectedIndex(1));
		assertTrue(((LazyResourceView) tabs[1]).isInitialized());
		assertTrue(second.isActive());
		assertFalse(first.isActive());
		assertSame(tabs[1], host[0].getResourceViewContainer().getSelectedResourceView());
	}

	/** With no task selected the view is empty, and its menu's fetch items leave it so. */
	@Test
	public void fetchItemsOnAnEmptyViewDoNothing() throws Exception
	{
		final OtherResourcesAvailabilityView view = new OtherResourcesAvailabilityView();
		SwingUtilities.invokeAndWait(() -> {
			SKDViewerApplet host = new SKDViewerApplet();
			host.setAppletGanttModel(model);
			host.addResourceView("otherres", view);
			host.showResourceViews();
		});
		SwingUtilities.invokeAndWait(() -> {
			// With no task selected there is nothing to fetch for, so the root resource stays
			// null.
			view.fetchMoreStartTimeData();
			view.fetchMoreEndTimeData();
			view.fetchForVisibleRange();
		});
		assertNull(((IlvScheduleChart) view.getDividerComponent()).getGanttModel().getRootResource());
	}

	/**
	 * Task 5000-10 on asset PUMP100 (class PUMPS) plans the rotating tool PUMPLIFT: selected in the work chart, the view shows the
	 * periods of the PUMPS assets within its padded window (operational time taken, maintenance available) and the tool available.
	 */
	@Test
	public void viewShowsTheSelectedTasksOtherResources() throws Exception
	{
		// Seeds rows with a statement on the server's connection for the system user;
		// try-with-resources closes the statement.
		try (Statement s = MXServer.getMXServer().getDBManager().getConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey())
				.createStatement())
		{
			// Two assets of class PUMPS and one with no class that carries item PUMPLIFT.
			s.executeUpdate("insert into asset (assetid, assetnum, siteid, description, status, classstructureid, itemnum) values "
					+ "(801, 'PUMP100', 'BEDFORD', 'Feed pump', 'OPERATING', 'PUMPS', null), (802, 'PUMP200', 'BEDFORD', 'Spare pump', 'OPERATING', 'PUMPS', null), "
					+ "(803, 'JACK1', 'BEDFORD', 'Jack', 'OPERATING', null, 'PUMPLIFT')");
			// Puts PUMP100 on the work order row with id 5010.
			s.executeUpdate("update workorder set assetnum = 'PUMP100' where workorderid = 5010");
			// PUMP100 is operational until 09:00 and then in maintenance until 18:00. PUMP200 is
			// operational across the window, with a maintenance period months later.
			s.executeUpdate("insert into skdassetlocperiod (assetnum, siteid, periodtype, starttime, endtime) values "
					+ "('PUMP100', 'BEDFORD', 'Operational', TIMESTAMP '2026-12-13 00:00:00', TIMESTAMP '2026-12-14 09:00:00'), "
					+ "('PUMP100', 'BEDFORD', 'Maintenance', TIMESTAMP '2026-12-14 09:00:00', TIMESTAMP '2026-12-14 18:00:00'), "
					+ "('PUMP200', 'BEDFORD', 'Operational', TIMESTAMP '2026-12-14 00:00:00', TIMESTAMP '2026-12-31 00:00:00'), "
					+ "('PUMP200', 'BEDFORD', 'Maintenance', TIMESTAMP '2027-03-01 00:00:00', TIMESTAMP '2027-03-02 00:00:00')");
		}
		final OtherResourcesAvailabilityView view = new OtherResourcesAvailabilityView();
		SwingUtilities.invokeAndWait(() -> {
			SKDViewerApplet host = new SKDViewerApplet();
			host.setAppletGanttModel(model);
			// The task is selected before the view is added, so the view has a selection when it
			// is activated.
			host.getGanttChart().select(model.getMXGanttModel().getActivityForId("WORKORDER_5000-10_BEDFORD_EAGLENA"), true);
			host.addResourceView("otherres", view);
			host.showResourceViews();
		});
		IlvScheduleChart chart = (IlvScheduleChart) view.getDividerComponent();
		// Waits up to 100 × 100 ms = 10 s for the root resource. After that it goes on, and the
		// assertions below fail.
		for (int i = 0; i < 100 && chart.getGanttModel().getRootResource() == null; i++)
			Thread.sleep(100);
		IlvGanttModel shown = chart.getGanttModel();
		IlvResource root = shown.getRootResource();
		assertEquals(3, shown.getChildResourceCount(root)); // PUMP100, PUMP200, the tool
		IlvResource pump100 = shown.getChildResource(root, 0);
		assertEquals("Feed pump", pump100.getName());
		// Periods come in reservation order: the operational period first, then the maintenance
		// period.
		List<IlvActivity> periods = periods(shown, pump100);
		assertEquals(2, periods.size());
		assertEquals(Boolean.FALSE, ((IlvGeneralActivity) periods.get(0)).getProperty("AVAILABLE"));
		// the operational period is cut to the window, which starts at the task
		assertEquals(Timestamp.valueOf("2026-12-14 08:00:00").getTime(), periods.get(0).getStartTime().getTime());
		assertEquals(Boolean.TRUE, ((IlvGeneralActivity) periods.get(1)).getProperty("AVAILABLE"));
		assertEquals(1, periods(shown, shown.getChildResource(root, 1)).size()); // PUMP200's maintenance in March is outside
		IlvResource tool = shown.getChildResource(root, 2);
		assertEquals("PUMPLIFT", tool.getName());
		// The tool's single period is named after the tool with ": OK".
		assertEquals("PUMPLIFT: OK", periods(shown, tool).get(0).getName());
	}

	/**
	 * Collects the activity of each reservation on the resource, in iteration order; the list is
	 * empty when there are none.
	 */
	private static List<IlvActivity> periods(IlvGanttModel model, IlvResource resource)
	{
		List<IlvActivity> periods = new ArrayList<IlvActivity>();
		for (Iterator<IlvReservation> it = model.reservationIterator(resource); it.hasNext();)
			periods.add(it.next().getActivity());
		return periods;
	}
}
