/*
 * Each test loads SKDDEMO fresh, wraps it in an AppletGanttModel and hosts it in an
 * SKDViewerApplet built on the Swing event thread. The window's SortGanttModel is the model its
 * chart shows, and the tests read every row through it. So a sort or filter is checked by child
 * positions and counts under the first group row. Teardown clears the session and stops the
 * server, so no state carries from one test to the next.
 */
package com.ibm.tivoli.maximo.skd.applet.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.tivoli.maximo.skd.applet.SKDDemoModel;
import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.SKDViewerApplet;
import com.ibm.tivoli.maximo.skd.applet.SerializedDataManager;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.TableSortableColumnHeaderRenderer;
import com.ibm.tivoli.maximo.skd.applet.util.StateManager;
import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivityPropertyInfo;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;

import psdi.server.FreshServer;

/**
 * The scheduler window's work chart on SKDDEMO (101) from the running server: a saved table state
 * sorted by a column re-sorts the chart's rows (StateManager -> SortGanttModel), and a name filter
 * (SKDActivityAttrFilter) hides the work that does not match; a QBE filter takes "like" (%) and "!=".
 */
public class SortGanttModelTest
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

	/**
	 * Picks rows by position in the model passed in: the root's first child (the group row), then
	 * that row's first child. The row returned therefore depends on the model's current order.
	 */
	private static IlvActivity wo5000(IlvGanttModel m)
	{
		IlvActivity group = m.getChildActivity(m.getRootActivity(), 0);
		return m.getChildActivity(group, 0);
	}

	@Test
	public void savedSortReordersRowsAndNameFilterHidesWork() throws Exception
	{
		final SKDViewerApplet[] host = new SKDViewerApplet[1];
		SwingUtilities.invokeAndWait(() -> {
			host[0] = new SKDViewerApplet();
			host[0].setAppletGanttModel(model);
		});
		// assertSame shows the chart displays this very model, so rows read here are the rows on
		// screen.
		SortGanttModel rows = host[0].getSortAndFilterGanttModel();
		assertSame(rows, host[0].getGanttChart().getGanttModel());
		IlvActivity wo = wo5000(rows);
		assertEquals("Drain and isolate", rows.getChildActivity(wo, 0).getName());
		// the first task is renamed; the user had sorted the table by its Name column
		rows.getChildActivity(wo, 0).setName("Zero pressure check");
		SwingUtilities.invokeAndWait(() -> {
			TableColumn name = host[0].getGanttChart().getTable().getColumn("Name");
			// The header renderer marked as sorted by "Name" is what saveTableState records.
			// Restoring that state on the same table is what re-sorts the model.
			TableSortableColumnHeaderRenderer header = new TableSortableColumnHeaderRenderer();
			header.setSort("Name");
			name.setHeaderRenderer(header);
			StateManager.TableState state = new StateManager.TableState();
			StateManager.getInstance().saveTableState(host[0].getGanttChart().getTable(), state);
			StateManager.getInstance().restoreTableState(host[0].getGanttChart().getTable(), state);
		});
		assertEquals("Replace seals", rows.getChildActivity(wo, 0).getName());
		assertEquals("Zero pressure check", rows.getChildActivity(wo, 1).getName());

		SKDActivityAttrFilter filter = new SKDActivityAttrFilter();
		filter.setRegex("overhaul|seal");
		rows.setActivityFilter(filter);
		// Rebuilds the cached rows after the filter is set and before the counts are read.
		rows.reInitCache();
		// Of the work order's tasks only "Replace seals" matches the alternation, so one child is
		// left.
		assertEquals(1, rows.getChildActivityCount(wo));
		assertEquals("Replace seals", rows.getChildActivity(wo, 0).getName());
	}

	@Test
	public void qbeFilterOnNameTakesLikeAndNotEquals() throws Exception
	{
		// the project's settings: the name column (the activity's own name) can be filtered
		GanttConfigInfo config = new GanttConfigInfo();
		MXActivityPropertyInfo name = new MXActivityPropertyInfo("name");
		name.setDataType(0);
		name.setInternal(true);
		config.addActivityPropertyInfo(name);
		model.getMXGanttModel().setGanttConfigInfo(config);
		final SKDViewerApplet[] host = new SKDViewerApplet[1];
		SwingUtilities.invokeAndWait(() -> {
			host[0] = new SKDViewerApplet();
			host[0].setAppletGanttModel(model);
		});
		SortGanttModel rows = host[0].getSortAndFilterGanttModel();
		// The window installed this filter on its own; the cast relies on it being an
		// SKDActivityAttrFilter.
		SKDActivityAttrFilter filter = (SKDActivityAttrFilter) rows.getActivityFilter();
		IlvActivity group = rows.getChildActivity(rows.getRootActivity(), 0);

		// "%overhaul" matches names ending in "overhaul". One row under the group matches, and
		// none of its tasks do, so it shows no children.
		filter.setQbeFilter(Collections.singletonMap("NAME", "%overhaul"));
		assertEquals(1, rows.getChildActivityCount(group));
		assertEquals(0, rows.getChildActivityCount(rows.getChildActivity(group, 0)));

		// "!=" drops the exact name. Nothing is left under the group, so the one row matched
		// before is named exactly "Pump overhaul". The counts are read right after setQbeFilter,
		// with no cache rebuild.
		filter.setQbeFilter(Collections.singletonMap("NAME", "!=Pump overhaul"));
		assertEquals(0, rows.getChildActivityCount(group));
	}
}
