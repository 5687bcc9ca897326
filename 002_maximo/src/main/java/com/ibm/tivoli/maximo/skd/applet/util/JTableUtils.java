package com.ibm.tivoli.maximo.skd.applet.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import com.ibm.tivoli.maximo.skd.applet.CustomResourceColumn;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXResourcePropertyInfo;

import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.swing.IlvJTable;

/**
 * Helpers for the scheduler window's tables.
 */
public class JTableUtils
{
	private JTableUtils()
	{
	}

	/**
	 * The activity property a table column shows: the window names its columns after the properties
	 * (the built-in "Name" column shows the activity's name).
	 */
	/** The configured width of a resource property's column (0: not set). */
	public static java.util.function.ToIntFunction<String> resourceConfigAccessor(final IGanttConfigInfo config)
	{
		// Answers 0 for a null config, a null name or an unknown property, and
		// applyTableColumnSizes takes 0 as "keep the width".
		return name -> {
			IMXResourcePropertyInfo pi = config == null || name == null ? null : config.getResourcePropertyInfo(name);
			return pi == null ? 0 : pi.getWidth();
		};
	}

	/** Sets each column of the table to its configured width (columns with none keep theirs). */
	public static void applyTableColumnSizes(IlvJTable table, java.util.function.ToIntFunction<String> widths)
	{
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++)
		{
			javax.swing.table.TableColumn c = table.getColumnModel().getColumn(i);
			// Columns with no identifier get 0 and keep their width. The identifier goes through
			// getPropertyNameForColumn so that the "Name" column finds the "name" property.
			int w = c.getIdentifier() == null ? 0 : widths.applyAsInt(getPropertyNameForColumn(c.getIdentifier().toString()));
			if (w > 0)
				c.setPreferredWidth(w);
		}
	}

	/**
	 * Maps the built-in "Name" column to the "name" property; every other column id is already the
	 * property name.
	 */
	public static String getPropertyNameForColumn(String columnId)
	{
		return "Name".equals(columnId) ? "name" : columnId;
	}

	/** True when the table has a column with that identifier. */
	public static boolean hasColumn(IlvJTable table, String identifier)
	{
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++)
		{
			// The identifier is compared with equals, so it must not be null.
			if (identifier.equals(table.getColumnModel().getColumn(i).getIdentifier()))
				return true;
		}
		return false;
	}

	/** Adds a column for each (non-internal) resource property the project's Gantt settings list. */
	public static void addCustomerColumnsForResource(IlvScheduleChart chart)
	{
		IGanttConfigInfo info = SKDUtility.getSKDUtility().getGanttConfigInfo();
		// With no settings or no property list, the table keeps only the columns it has.
		if (info == null || info.getResourcePropertyNames() == null)
			return;
		IlvJTable table = chart.getTable();
		for (Iterator<String> names = info.getResourcePropertyNames(); names.hasNext();)
		{
			String name = names.next();
			IMXResourcePropertyInfo pi = info.getResourcePropertyInfo(name);
			// Skipping identifiers already present means a repeated call adds no duplicate
			// columns.
			if (pi == null || pi.isInternal() || hasColumn(table, name))
				continue;
			// New columns start 100 pixels wide; applyTableColumnSizes can then set the configured
			// width.
			table.addColumn(new CustomResourceColumn(pi.getTitle(), 100, name));
		}
	}

	/**
	 * The rows of the table are redrawn by the table itself when the model tells of a change; nothing
	 * more is kept per object here.
	 */
	public static void registerUserPropertyUpdateListener(IlvJTable table, String objectName)
	{
		table.repaint();
	}

	/** A double click on a resource row selects that resource's work in the window's work chart. */
	public static void addShowWorkForSelectedResourceToTable(final IlvScheduleChart chart)
	{
		chart.getTable().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only double clicks act; single clicks are left to the table's own selection.
				if (e.getClickCount() != 2)
					return;
				int row = chart.getTable().rowAtPoint(e.getPoint());
				// rowAtPoint gives -1 for a click below the last row.
				if (row >= 0)
					showWork(chart, chart.getTable().getHierarchyNode(row));
			}
		});
	}

	/** Selects, in the window's work chart, the activities the resource is reserved for. */
	public static void showWork(IlvScheduleChart chart, IlvHierarchyNode node)
	{
		IlvGanttModel model = chart.getGanttModel();
		// Only resource rows have reservations. Other nodes, or a missing model or window, leave
		// the selection as it is.
		if (!(node instanceof IlvResource) || model == null || SKDUtility.getSKDUtility().getApplet() == null)
			return;
		IlvGanttChart work = SKDUtility.getSKDUtility().getApplet().getGanttChart();
		// Clearing first means only this resource's work stays selected. A resource with no
		// reservations ends with nothing selected.
		work.deSelectAllRows();
		for (Iterator<IlvReservation> it = model.reservationIterator((IlvResource) node); it.hasNext();)
			work.select(it.next().getActivity(), true);
	}
}
