/*
 * Builds a clickable hitmap for either the table or the Gantt sheet of a hierarchy chart and
 * writes it to the servlet response as JavaScript. handleRequest first reads the "comp", "vpos"
 * and "height" parameters into fields. It then runs the matching runnable through
 * IlvServletThreadUtil.invokeAndWait; that runnable fills the shared hitmapDefinition with
 * graphics and renders it. writeHitmap then serializes the definition and disposes it.
 * setHierarchyChart must be called before any request, and handleRequest is synchronized because
 * every request reuses the same fields and definition.
 */
package ilog.views.gantt.servlet;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvTimeIndicator;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvJTree;
import ilog.views.graphic.IlvRectangle;
import ilog.views.servlet.IlvHitmapDefinition;
import ilog.views.util.IlvClassLoaderUtil;
import ilog.views.util.servlet.IlvServletRunnable;
import ilog.views.util.servlet.IlvServletThreadUtil;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.swing.Icon;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.TableCellRenderer;

/**
 * Generates the hitmap definition of the table or of the Gantt sheet of an
 * {@link IlvHierarchyChart} and writes it to the servlet response.
 */
public class IlvGanttHitmapSupport
{

	private IlvHierarchyChart hierarchyChart;
	/**
	 * Scroll offset in pixels, read from "vpos". It is the top of the table band that gets
	 * hitmaps, and it is subtracted from the render offset.
	 */
	private int verticalPosition;
	/**
	 * Height of the visible table band, read from "height". Both runnables declare a local height
	 * for the time scale that shadows this field, so they read it as
	 * IlvGanttHitmapSupport.this.height.
	 */
	private int height;
	/**
	 * Chosen component. Only "table" and "sheet" produce output; the default "chart", or any other
	 * value, leaves the response unwritten.
	 */
	private String component;

	/**
	 * Filled by whichever runnable ran and emptied by writeHitmap. setHitmapDefinition can replace
	 * it with another implementation.
	 */
	private IlvHitmapDefinition hitmapDefinition = new IlvHitmapDefinition();

	private IlvServletRunnable sheetHitmapRunnable = new SheetHitmapRunnable();
	private IlvServletRunnable tableHitmapRunnable = new TableHitmapRunnable();

	/**
	 * Sets a runnable that generates the hitmap for the Ilv Gantt Sheet.
	 * 
	 * @param sheetHitmapRunnable
	 *            A runnable that generates the hitmap graphic for the Ilv Gantt
	 *            Sheet.
	 */
	public void setSheetHitmapRunnable(IlvServletRunnable sheetHitmapRunnable)
	{
		this.sheetHitmapRunnable = sheetHitmapRunnable;
	}

	/**
	 * Sets a runnable that generates the hitmap for the Ilv Gantt Table.
	 * 
	 * @param tableHitmapRunnable
	 *            A runnable that generates the hitmap graphic for the Ilv Gantt
	 *            Table.
	 */
	public void setTableHitmapRunnable(IlvServletRunnable tableHitmapRunnable)
	{
		this.tableHitmapRunnable = tableHitmapRunnable;
	}

	// ----------------------------------------------------------------------
	// Hitmap parameters
	// ----------------------------------------------------------------------

	private void readParameters(IlvServletRequestParameters parameters)
			throws ServletException
	{
		try
		{
			// Falls back to "chart" when the request has no "comp" parameter.
			component = parameters.getString("comp",
					IlvGanttServletSupport.VALID_COMPONENTS, "chart");

			verticalPosition = parameters.getInteger("vpos");

			height = parameters.getInteger("height");
		}
		catch (IlvParameterException e)
		{
			// The two-argument constructor normally records e as the cause. initCause runs only
			// when getCause still reports null, because calling it on an exception that already
			// has a cause throws IllegalStateException.
			ServletException servletException = new ServletException(
					e.getMessage(), e);
			if (servletException.getCause() == null)
			{
				servletException.initCause(e);
			}
			throw servletException;
		}
	}

	/**
	 * Returns the Ilv Hierarchy Chart this class uses to create hitmaps.
	 * 
	 * @return The Ilv Hierarchy Chart that is used to create hitmaps.
	 */
	public IlvHierarchyChart getHierarchyChart()
	{
		return hierarchyChart;
	}

	/**
	 * Returns the hitmap definition used by this object to defined the hitmap.
	 * 
	 * @return The hitmap definition used by this object to defined the hitmap.
	 */
	public IlvHitmapDefinition getHitmapDefinition()
	{
		return hitmapDefinition;
	}

	/**
	 * Returns the first column renderer that is an IlvJTree, or null when no column uses one. It
	 * is called once per row that has children.
	 */
	private IlvJTree findTableTree(IlvHierarchyChart hierarchyChart)
	{
		int i;
		IlvJTree tree = null;
		IlvJTable table = hierarchyChart.getTable();
		int nbColumns = table.getColumnCount();
		for (i = 0; i < nbColumns; i++)
		{
			TableCellRenderer cellRenderer = table.getColumn(i)
					.getCellRenderer();
			if (cellRenderer instanceof IlvJTree)
			{
				tree = (IlvJTree) cellRenderer;
				break;
			}
		}
		return tree;
	}

	/**
	 * Generates the hitmap definition and writes it to the response.
	 * 
	 * @param response
	 *            The HTTP servlet response backing the servlet session.
	 * @param parameters
	 *            The request parameters for the servlet session.
	 * @exception IOException
	 *                If the servlet cannot generate the hitmap.
	 * @exception ServletException
	 *                If any error occurs during the invocation.
	 */
	public synchronized void handleRequest(HttpServletResponse response,
			IlvServletRequestParameters parameters) throws IOException,
			ServletException
	{
		if (hierarchyChart == null)
		{
			throw new IllegalArgumentException(
					"IlvHierarchyChart cannot be null.");
		}

		// Must precede the runnables, since they read component, verticalPosition and height from
		// the fields set here.
		readParameters(parameters);

		try
		{
			if ("table".equals(component))
			{
				// invokeAndWait blocks until the runnable returns, so the definition is complete
				// before writeHitmap reads it.
				IlvServletThreadUtil.invokeAndWait(tableHitmapRunnable);

				writeHitmap(response, parameters);
			}
			else if ("sheet".equals(component))
			{
				IlvServletThreadUtil.invokeAndWait(sheetHitmapRunnable);

				writeHitmap(response, parameters);
			}
		}
		catch (IlvParameterException e)
		{
			// IlvParameterException can only come from writeHitmap here; readParameters already
			// converts its own.
			throw new ServletException(e);
		}
	}

	/**
	 * Sets the Ilv Hierarchy Chart that is used to create hitmaps.
	 * 
	 * @param hierarchyChart
	 *            The Ilv Hierarchy Chart that is used to create hitmaps.
	 */
	public void setHierarchyChart(IlvHierarchyChart hierarchyChart)
	{
		this.hierarchyChart = hierarchyChart;
	}

	/**
	 * Loads the named class with IlvClassLoaderUtil and creates it through its no-argument
	 * constructor. On a missing class, access failure or instantiation failure, the stack trace is
	 * printed and the current definition is kept.
	 */
	public void setHitmapDefinition(String hitmapDefinition)
	{
		try
		{
			this.hitmapDefinition = (IlvHitmapDefinition) IlvClassLoaderUtil
					.forName(getClass(), hitmapDefinition).newInstance();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
	}

	// ----------------------------------------------------------------------
	// Generate hitmap
	// ----------------------------------------------------------------------

	private class SheetHitmapRunnable implements IlvServletRunnable
	{

		/**
		 * Walks the activity tree depth-first from the given activity. A graphic is added only
		 * when it exists, is visible and overlaps the visible interval. Children are visited
		 * whether or not their parent qualified.
		 */
		private final void addActivityHitmaps(IlvGanttSheet ganttSheet,
				IlvActivity activity, IlvTimeInterval visibleInterval)
		{
			IlvActivityGraphic activityGraphic = ganttSheet
					.getActivityGraphic(activity);

			if (activityGraphic != null && activityGraphic.isVisible()
					&& activity.getTimeInterval().overlaps(visibleInterval))
			{
				hitmapDefinition.addGraphic(activityGraphic);
			}

			int childActivityCount = ganttSheet.getGanttModel()
					.getChildActivityCount(activity);
			for (int i = 0; i < childActivityCount; i++)
			{
				IlvActivity childActivity = ganttSheet.getGanttModel()
						.getChildActivity(activity, i);

				addActivityHitmaps(ganttSheet, childActivity, visibleInterval);
			}
		}

		private final void addConstraintHitmaps(IlvGanttSheet ganttSheet,
				IlvTimeInterval visibleInterval)
		{
			Iterator constraintIterator = ganttSheet.constraintGraphicsIterator();

			while (constraintIterator.hasNext())
			{
				IlvConstraintGraphic contraintGraphic = (IlvConstraintGraphic) constraintIterator
						.next();

				// A constraint spans from the end of its source activity to the start of its
				// target. If the source ends at 10:00 and the target starts at 9:00, the dates are
				// swapped to 9:00–10:00 so the interval is ordered before the overlap test.
				Date startDate = contraintGraphic.getConstraint()
						.getFromActivity().getEndTime();
				Date endDate = contraintGraphic.getConstraint()
						.getToActivity().getStartTime();

				IlvTimeInterval contraintInterval = new IlvTimeInterval(
						startDate, endDate);

				if (startDate.after(endDate))
				{
					contraintInterval = new IlvTimeInterval(endDate, startDate);
				}

				if (contraintGraphic.isVisible()
						&& visibleInterval.overlaps(contraintInterval))
				{
					hitmapDefinition.addGraphic(contraintGraphic);
				}
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public void run() throws ServletException
		{
			// Time scale height when it is shown, otherwise 0. It sets the offsets passed to init
			// and renderHitmap.
			int height = 0;
			if (hierarchyChart.getTimeScale().isVisible())
			{
				height = (int) hierarchyChart.getTimeScale()
						.getPreferredSize().getHeight();
			}

			IlvGanttSheet ganttSheet = hierarchyChart.getGanttSheet();
			// init must precede addGraphic, since dispose in the previous writeHitmap emptied the
			// definition.
			hitmapDefinition.init(ganttSheet, 0, 2 * height);

			addSheetHitmaps(ganttSheet);
			hitmapDefinition.renderHitmap(0, height);
		}

		private void addSheetHitmaps(IlvGanttSheet ganttSheet)
		{
			// Graphics go in as time indicators first, then activities, then constraints.
			IlvTimeInterval visibleInterval = ganttSheet.getVisibleInterval();
			addTimeIndicatorHitmaps(ganttSheet, visibleInterval);

			addActivityHitmaps(ganttSheet, ganttSheet.getGanttModel()
					.getRootActivity(), visibleInterval);
			addConstraintHitmaps(ganttSheet, visibleInterval);
		}

		private final void addTimeIndicatorHitmaps(IlvGanttSheet ganttSheet,
				IlvTimeInterval visibleInterval)
		{
			Iterator timeIndicators = ganttSheet.timeIndicatorsIterator();
			while (timeIndicators.hasNext())
			{
				IlvTimeIndicator timeIndicator = (IlvTimeIndicator) timeIndicators
						.next();

				Date timeIndicatorTime = timeIndicator.getTime();
				IlvGraphic timeIndicatorGraphic = (IlvGraphic) timeIndicator;
				// Only indicators whose time lies inside the visible interval are added. Each one
				// gets the "jviews_cursor" property "default".
				if (timeIndicatorGraphic.isVisible()
						&& visibleInterval.contains(timeIndicatorTime))
				{
					hitmapDefinition.addGraphic(timeIndicator);
					timeIndicatorGraphic.setProperty("jviews_cursor",
							"default");
				}
			}
		}
	}

	private class TableHitmapRunnable implements IlvServletRunnable
	{

		/**
		 * Adds a rectangle over the expand icon of a row that has children. Nothing is added
		 * without a tree renderer, a BasicTreeUI or an expanded icon.
		 */
		private void addExpandIconHitmap(List groups,
				IlvHierarchyChart hierarchyChart, IlvHierarchyNode row, int y,
				int rowHeight)
		{
			IlvJTree tree = findTableTree(hierarchyChart);
			if (tree != null)
			{
				BasicTreeUI basicUI = tree.getBasicUI();
				if (basicUI != null)
				{
					IlvGanttModel model = hierarchyChart.getGanttModel();
					int childCount = model.getChildCount(row);
					if (childCount > 0)
					{
						Icon expandedIcon = basicUI.getExpandedIcon();
						if (expandedIcon != null)
						{
							int iconWidth = expandedIcon.getIconWidth();
							Rectangle rectangle = tree.getPathBounds(tree
									.getPathForRow(row));
							int rightChildIndent = basicUI
									.getRightChildIndent();
							// Centres the icon in the indent left of the node. Path bounds x 40,
							// right indent 12 and icon width 9 give 40 - 12 - 4 = 24, covering 24
							// to 33.
							int x = rectangle.x - rightChildIndent
									- iconWidth / 2;

							// A rectangle lying wholly left of or above the origin would not be
							// visible, so it is skipped.
							if (x + iconWidth <= 0 || (y + rowHeight <= 0))
							{
								// Nothing to do
								return;
							}

							IlvRectangle hitmapGraphic = new IlvRectangle(
									new IlvRect(x, y, iconWidth, rowHeight));
							hitmapGraphic.setFillOn(true);

							hitmapDefinition.addGraphic(hitmapGraphic);
							// The graphics count right after adding is this rectangle's 1-based
							// position, which serves as its group number. The same number is
							// appended to the owning row's groups list.
							hitmapGraphic.setProperty(
									"jviews_group",
									Integer.valueOf(hitmapDefinition.getGraphics()
											.size()));
							hitmapGraphic.setProperty(
									"jviews_cursor", "pointer");

							groups.add(Integer.valueOf(hitmapDefinition
									.getGraphics().size()));
						}
					}
				}
			}
		}

		/**
		 * Adds a table-wide rectangle for a row whose bottom edge lies in (top, top + height].
		 * With top 100 and height 200, a row at y 90 with height 20 ends at 110 and is kept.
		 * Because it starts above top, it is clipped to y 100 with height 10. A row ending at 310
		 * is skipped even though part of it shows.
		 */
		private void addRowHitmap(IlvJTable table, int top, int height,
				IlvHierarchyChart hierarchyChart, IlvHierarchyNode row)
		{
			IlvRectangle hitmapGraphic = null;
			List groups = null;

			// determine the position of the bottom of the row in order
			// to detect if row has been visibly clipped
			Rectangle rowBounds = hierarchyChart.getVisibleRowBounds(row);
			int rowBottom = rowBounds.y + rowBounds.height;

			if (rowBottom > top && rowBottom <= top + height)
			{
				int rowHeight = rowBounds.height;
				int rowTop = rowBounds.y;

				// add row specific clip
				if (rowBounds.y < top)
				{
					rowHeight = rowBottom - top;
					rowTop = top;
					hitmapGraphic = new IlvRectangle(new IlvRect(rowBounds.x,
							rowTop, table.getWidth(), rowHeight));
				}
				else
				{
					hitmapGraphic = new IlvRectangle(new IlvRect(rowBounds.x,
							rowBounds.y, table.getWidth(), rowHeight));
				}
				applyToolTip(row, hitmapGraphic);
				hitmapGraphic.setFillOn(true);

				hitmapDefinition.addGraphic(hitmapGraphic);
				groups = new ArrayList();
				// The row's own group is its 1-based position. If the row is the 5th graphic, its
				// icon becomes the 6th and the row's "jviews_group" becomes "[5, 6]".
				groups.add(Integer.valueOf(hitmapDefinition.getGraphics().size()));

				// if it exists, add expand icon hitmap
				addExpandIconHitmap(groups, hierarchyChart, row, rowTop,
						rowHeight);
				// set multiple group properties
				hitmapGraphic.setProperty("jviews_group", groups
						.toString());
			}
		}

		/**
		 * Recurses from a root node, adding every visible row within the band. A null root adds
		 * nothing. Children of a hidden node are not visited; the root itself is only skipped, not
		 * pruned.
		 */
		private void addVisibleRowHitmaps(IlvJTable table,
				IlvGanttModel ganttModel, IlvHierarchyNode row, int top,
				int height)
		{
			if (row == null)
			{
				return;
			}

			if (hierarchyChart.isRowVisible(row))
			{
				addRowHitmap(table, top, height, hierarchyChart, row);
			}

			int childCount = ganttModel.getChildCount(row);
			for (int i = 0; i < childCount; i++)
			{
				IlvHierarchyNode childRow = ganttModel.getChild(row, i);
				// display row and it's expand icon if visible
				if (hierarchyChart.isRowVisible(childRow))
				{
					addVisibleRowHitmaps(table, ganttModel, childRow, top,
							height);
				}
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public void run() throws ServletException
		{
			// A view sized like the table gives the definition the table's dimensions, since the
			// table itself is not a manager view.
			IlvManagerView view = new IlvManagerView();
			try
			{
				int height = 0;
				if (hierarchyChart.getTimeScale().isVisible())
				{
					height = (int) hierarchyChart.getTimeScale()
							.getPreferredSize().getHeight();
				}

				IlvJTable table = hierarchyChart.getTable();
				view.setSize(table.getSize());

				hitmapDefinition.init(view, 0, 2 * height);

				IlvGanttModel ganttModel = hierarchyChart.getGanttModel();
				// A schedule chart lists resources and a Gantt chart lists activities. Any other
				// chart type adds no rows but is still rendered.
				if (hierarchyChart instanceof IlvScheduleChart)
				{
					addVisibleRowHitmaps(table, ganttModel, ganttModel
							.getRootResource(), verticalPosition,
							IlvGanttHitmapSupport.this.height);

				}
				else if (hierarchyChart instanceof IlvGanttChart)
				{
					addVisibleRowHitmaps(table, ganttModel, ganttModel
							.getRootActivity(), verticalPosition,
							IlvGanttHitmapSupport.this.height);
				}
				// The offset is moved up by the scroll position. A 40-pixel time scale with vpos
				// 100 gives -60.
				hitmapDefinition.renderHitmap(0, height - verticalPosition);
			}
			catch (Exception e)
			{
				throw new ServletException(e);
			}

		}
	}

	// ----------------------------------------------------------------------
	// private methods
	// ----------------------------------------------------------------------

	private void applyToolTip(IlvHierarchyNode row, IlvRectangle hitmapGraphic)
	{
		// An activity's tooltip is its ID. A resource's tooltip is its name, a colon, then its
		// quantity. Other node types get no tooltip.
		if (row instanceof IlvActivity)
		{
			IlvActivity activity = (IlvActivity) row;
			hitmapGraphic.setToolTipText(activity.getID());
		}
		else if (row instanceof IlvResource)
		{
			IlvResource resource = (IlvResource) row;
			String tooltipText = resource.getName() + ":"
					+ resource.getQuantity();
			hitmapGraphic.setToolTipText(tooltipText);
		}
	}

	/**
	 * Splits "hitInfo" on spaces. If the parameter is missing or cannot be read, the tokenizer
	 * stays null and getDefinition receives null. The response is marked no-cache so each scroll
	 * position fetches a fresh map.
	 */
	private synchronized void writeHitmap(HttpServletResponse response,
			IlvServletRequestParameters parameters) throws IOException,
			IlvParameterException
	{
		StringTokenizer tokenizer = null;
		try
		{
			String imageMap = parameters.getString("hitInfo");
			tokenizer = new StringTokenizer(imageMap, " ");
		}
		catch (Exception e)
		{
		}
		PrintWriter out = response.getWriter();

		response.setContentType("text/javascript;charset=utf-8");
		response.setHeader("pragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache");

		String definition = hitmapDefinition.getDefinition(tokenizer);
		out.print(definition);

		// Runs after the definition is printed, so the next request starts from an empty
		// definition after its own init call.
		hitmapDefinition.dispose();

		out.close();
	}
}
