/*
 * Provides one side of a side-by-side comparison: a panel with a header label and a busy indicator
 * above a hierarchy chart that a subclass builds in createChart once attachModel receives a model.
 * attachModel also builds an ID-to-node index over the activity and resource trees, hides the
 * progress bar and makes the model refuse time changes. configureSyncTo registers listeners on
 * this chart that copy divider moves, column moves and resizes, scrolling, selection and tree
 * expansion to a peer item, while sync() pushes the whole state at once. The syncEnabled flag is
 * the shared guard: a push turns the peer's flag off so its listeners do not echo the change back.
 */
package com.ibm.tivoli.maximo.skd.applet.views.compare;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.Viewer;
import com.ibm.tivoli.maximo.skd.applet.filter.SKDActivityAttrFilter;
import com.ibm.tivoli.maximo.skd.applet.filter.SKDResourceNameContainsFilter;
import com.ibm.tivoli.maximo.skd.applet.util.Activities;
import com.ibm.tivoli.maximo.skd.applet.util.DelayedActionManager;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.applet.util.StateManager;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvJScrollPane;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.IlvTimeScrollController;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.event.ChartDividerEvent;
import ilog.views.gantt.event.ChartDividerListener;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.event.VerticalScrollEvent;
import ilog.views.gantt.event.VerticalScrollListener;
import ilog.views.gantt.model.filter.IlvBasicFilterGanttModel;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvTreeColumn;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableColumn;

public abstract class CompareItem<Chart extends IlvHierarchyChart>
			extends JPanel
{
	private static final long serialVersionUID = 1L;
	private JPanel header = null;
	private JLabel headerText = null;
	private JProgressBar progressBar = null;
	private Chart chart = null;
	private Component chartContainer = null;
	private String id = null;
	private String name = null;
	private AppletGanttModel model = null;
	private IlvTimeScrollController timeController = null;
	/**
	 * Peer item that changes are pushed to; set by configureSyncTo and null until then, in which
	 * case sync() does nothing.
	 */
	protected CompareItem<Chart> syncedChart = null;
	/**
	 * Guard checked by every listener and push method; while false, this item neither forwards its
	 * own changes nor accepts selection from the peer.
	 */
	protected boolean syncEnabled = true;
	private Viewer viewer;
	/**
	 * Selection changes not yet sent to the peer, keyed by node ID; a later event for the same ID
	 * overwrites the earlier value.
	 */
	private Map<String, Boolean> selection = new TreeMap<String, Boolean>();
	/**
	 * Node ID to chart node, rebuilt by attachModel; used to find the matching row when the peer
	 * reports a selection or expansion by ID.
	 */
	private Map<String,IlvHierarchyNode> indexedItems = new HashMap<String, IlvHierarchyNode>();
	
	/**
	 * Sends the accumulated selection to the peer; the selection listener calls execute() for each
	 * change, and whatever has collected by the time runOnUI runs is applied as one map.
	 */
	DelayedActionManager<Void> syncSelection = new DelayedActionManager<Void>(150)
	{
		@Override
		protected Void doInBackground()
		{
			return null;
		}
		
		@Override
		protected void runOnUI(Void value)
		{
			if (syncedChart != null && selection.size() > 0)
			{
				// The map is swapped before applying, so changes arriving during applySelection go
				// into the fresh map instead of the one being read.
				Map<String, Boolean> selected = selection;
				selection = new TreeMap<String, Boolean>();
				syncedChart.applySelection(selected);
			}
		}
	};
	
	public CompareItem(Viewer viewer, String id, String name, IlvTimeScrollController timeController)
	{
		super(new BorderLayout(2,2));
		
		this.id = id;
		this.name = name;
		this.timeController = timeController;
		this.viewer = viewer;
		
		// Only the local parameter is reformatted, for the header label; the field keeps the value
		// as given. Replacing the empty string inserts a space around every character, so "abc"
		// becomes " a b c ", then "a b c" after trim, shown as "A B C".
		if (name != null)
		{
			name = name.replace("", " ").trim().toUpperCase();
		}
		
		this.header = new JPanel(new BorderLayout(2,2));
		this.header.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		this.headerText = new JLabel(name);
		this.headerText.setHorizontalAlignment(JLabel.CENTER);
		
		// Indeterminate busy indicator shown until attachModel hides it.
		this.progressBar = new JProgressBar();
		this.progressBar.setIndeterminate(true);
		this.progressBar.setValue(1);
		
		this.header.add(headerText, BorderLayout.CENTER);
		this.header.add(progressBar, BorderLayout.LINE_END);
		
		this.add(this.header, BorderLayout.NORTH);
		
		SKDUtility.getSKDUtility().enforceOrientation(this);
	}
	
	/**
	 * Entry point for selection coming from the peer. The flag is cleared while applying so this
	 * chart's own selection listener does not queue the same changes back, and restored in finally
	 * even if applying throws.
	 */
	protected void applySelection(Map<String, Boolean> selected)
	{
		if (!syncEnabled)
		{
			return;
		}
		syncEnabled = false;
		try
		{
			syncSelection(selected);
		}
		finally 
		{
			syncEnabled = true;
		}
	}

	/**
	 * Selects or deselects each ID found in the index whose node is still in the chart's current,
	 * possibly filtered, model; unknown IDs are skipped. Selected rows are also scrolled into
	 * view, so with several selected IDs the last one processed ends up shown.
	 */
	protected void syncSelection(Map<String, Boolean> selected)
	{
		IlvHierarchyChart chart = getChart();
		
		for(Map.Entry<String, Boolean> entry : selected.entrySet())
		{
			IlvHierarchyNode node = this.indexedItems.get(entry.getKey());
			if (node != null)
			{
				if (chart.getGanttModel().contains(node))
				{
					chart.selectRow(node, entry.getValue());
					if (entry.getValue())
					{
						chart.makeRowVisible(node);
						chart.makeRowDisplayed(node);
					}
				}
			}
		}
	}

	public Map<String, IlvHierarchyNode> getIndexedItems()
	{
		return indexedItems;
	}

	public Viewer getViewer()
	{
		return viewer;
	}

	public String getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Chart getChart()
	{
		return chart;
	}
	
	public AppletGanttModel getModel()
	{
		return model;
	}
	
	public IlvTimeScrollController getTimeScrollController()
	{
		return timeController;
	}
	
	public IlvJTable getTable()
	{
		return getChart().getTable();
	}
	
	public void setDividerLocation(int loc)
	{
		getChart().setDividerLocation(loc);
	}
	
	public void addChartDividerListener(ChartDividerListener listener)
	{
		// Removing first keeps the same listener from being registered twice when this is called
		// repeatedly.
		removeChartDividerListener(listener);
		getChart().addChartDividerListener(listener);
	}
	
	public void removeChartDividerListener(ChartDividerListener listener)
	{
		getChart().removeChartDividerListener(listener);
	}
	
	/**
	 * Replaces any previous chart with a new one for the model. The container is reset only when
	 * it was the old chart itself, so a container set beforehand by a subclass is kept and
	 * re-added. The index must be built after the chart exists because the visitor walks nodes
	 * through the chart.
	 */
	public void attachModel(AppletGanttModel model)
	{
		indexedItems.clear();
		this.model = model;
		if (this.chart != null)
		{
			this.remove(this.chart);
			if (getChartContainer() == this.chart)
			{
				setChartContainer(null);
			}
		}
		this.chart = createChart(model.getSortAndFilterGanttModel(), timeController);
		SKDUtility.getSKDUtility().enforceOrientation(this.chart);
		
		if (getChartContainer() == null)
		{
			setChartContainer(this.chart);
		}
		
		add(getChartContainer(), BorderLayout.CENTER);
		if (this.progressBar.isVisible())
		{
			this.progressBar.setVisible(false);
		}

		indexedItems = buildIndex(this.chart, model.getMXGanttModel());
		
		// make sure updates are not allowed in the model
		if (model.getMXGanttModel().getRootActivity() != null)
		{
			((MXActivity)model.getMXGanttModel().getRootActivity()).setProperty("__READ_ONLY_MODEL", Boolean.TRUE);
			// Every time-interval change on the model is vetoed, so activity times cannot be
			// edited in the comparison view.
			model.getMXGanttModel().addActivityListener(new ActivityListener()
			{
				public void activityChanged(ActivityEvent event)
				{
					if (event instanceof ActivityTimeIntervalEvent)
					{
						((ActivityTimeIntervalEvent)event).veto();
					}
				}
			});
		}
		if (this.getTable() != null)
		{
			SKDUtility.getSKDUtility().enforceBIDIColumnLayout(this.getTable());
		}
	}

	/**
	 * Walks the activity tree and then the resource tree into one map; if an activity and a
	 * resource share an ID, the resource, visited second, wins.
	 */
	private Map<String,IlvHierarchyNode> buildIndex(IlvHierarchyChart chart, IlvGanttModel ganttModel)
	{
		Map<String,IlvHierarchyNode> ids = new HashMap<String,IlvHierarchyNode>();
		Activities.IlvNodeVisitor<Map<String, IlvHierarchyNode>> vis = new Activities.IlvNodeVisitor<Map<String, IlvHierarchyNode>>()
		{
			public void visit(IlvHierarchyNode item, IlvHierarchyChart chart, Map<String, IlvHierarchyNode> state)
			{
				state.put(Activities.getID(item), item);
			}
		};
		Activities.visitNode(ganttModel.getRootActivity(), chart, vis, ids);
		Activities.visitNode(ganttModel.getRootResource(), chart, vis, ids);
		return ids;
	}

	public Component getChartContainer()
	{
		return chartContainer;
	}
	
	/**
	 * Pushes divider location, vertical position, table column state and the full selection to the
	 * peer in one pass, with the peer's guard off so its listeners stay quiet. The finally block
	 * turns the peer's guard back on, which also re-registers its chart with the time controller.
	 */
	public void sync()
	{
		if (syncedChart == null)
		{
			return;
		}
		
		if (!syncEnabled)
		{
			return;
		}
		
		try
		{
			syncedChart.setSyncEnabled(false);
			syncedChart.setDividerLocation(getDividerLocation());
			syncedChart.setVerticalPosition(getVerticalPosition());
			
			StateManager.TableState state = new StateManager.TableState();
			StateManager.getInstance().saveTableState(getTable(), state);
			StateManager.getInstance().restoreTableState(syncedChart.getTable(), state);
			syncedChart.syncSelection(createSelectionMap());
			onSyncHook();
		}
		finally
		{
			syncedChart.setSyncEnabled(true);	
		}
	}

	private Map<String, Boolean> createSelectionMap()
	{
		// Every indexed ID, mapped to true for the selected rows and to false for the others, so
		// rows deselected here are deselected on the peer too.
		Map<String, Boolean> selmap = new TreeMap<String, Boolean>();
		for (String key : this.indexedItems.keySet())
		{
			selmap.put(key, false);
		}
		// For example, with indexed IDs A, B and C and only B selected here, the result is
		// A=false, B=true, C=false.
		IlvHierarchyNode[] sel = this.getChart().getSelectedRows();
		if (sel != null)
		{
			for(IlvHierarchyNode node : sel)
			{
				selmap.put(Activities.getID(node), true);
			}
		}
		return selmap;
	}

	protected void onSyncHook()
	{
	}

	private int getVerticalPosition()
	{
		return getChart().getVerticalPosition();
	}

	public int getDividerLocation()
	{
		return getChart().getDividerLocation();
	}

	/**
	 * Registers listeners on this item's chart and table only, so changes flow one way to chart2;
	 * the peer must call this in turn for the reverse direction. It needs a chart, so attachModel
	 * must have run first.
	 */
	public void configureSyncTo(final CompareItem<? extends IlvHierarchyChart> chart2)
	{
		this.syncedChart = (CompareItem<Chart>)chart2;
		addChartDividerListener(new ChartDividerListener()
		{
			public void chartDividerLocationChanged(ChartDividerEvent event)
			{
				if (!syncEnabled)
				{
					return;
				}
				
				chart2.setDividerLocation(event.getDividerLocation());
			}
		});

		// we want to sync columns resize and moves
		getTable().getColumnModel().addColumnModelListener(new TableColumnModelListener()
		{
			public void columnSelectionChanged(ListSelectionEvent e){}
			public void columnRemoved(TableColumnModelEvent e) {}
			/**
			 * @see javax.swing.event.TableColumnModelListener#columnMoved(javax.swing.event.TableColumnModelEvent)
			 */
			public void columnMoved(TableColumnModelEvent e)
			{
				if (!syncEnabled)
				{
					return;
				}
				
				try
				{
					// A move to the same index is ignored; the peer's guard is still reset in
					// finally.
					if (e.getFromIndex() != e.getToIndex())
					{
						chart2.setSyncEnabled(false);
						chart2.getTable().moveColumn(e.getFromIndex(), e.getToIndex());
					}
				}
				finally
				{
					chart2.setSyncEnabled(true);
				}
			}
			
			public void columnMarginChanged(ChangeEvent e)
			{
				if (!syncEnabled)
				{
					return;
				}
				
				JTable tableObj = getTable();
				// Only a column being dragged by the user is copied; width is set on the peer's
				// column with the same identifier, both as actual and preferred width.
				TableColumn tc = tableObj.getTableHeader().getResizingColumn();
				if (tc != null)
				{
					Object id = tc.getIdentifier();
					TableColumn tc2 = chart2.getTable().getColumn(id);
					tc2.setWidth(tc.getWidth());
					tc2.setPreferredWidth(tc.getWidth());
				}
			}
			/**
			 * @see javax.swing.event.TableColumnModelListener#columnAdded(javax.swing.event.TableColumnModelEvent)
			 */
			public void columnAdded(TableColumnModelEvent e)
			{
			}
		});


		// Horizontal table scrolling is linked only when the table sits inside a scroll pane of
		// exactly that class.
		IlvJScrollPane p = getParent(getTable(), IlvJScrollPane.class);
		if (p != null)
		{
			p.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener()
			{
				public void adjustmentValueChanged(AdjustmentEvent e)
				{
					if (!syncEnabled)
					{
						return;
					}
					
					IlvJScrollPane p = getParent(chart2.getTable(), IlvJScrollPane.class);
					if (p != null)
					{
						p.getHorizontalScrollBar().setValue(e.getValue());
					}
				}
			});
		}

		addVerticalScrollListener(new VerticalScrollListener()
		{
			public void verticalPositionChanged(VerticalScrollEvent e)
			{
				if (!syncEnabled)
				{
					return;
				}
				
				chart2.setVerticalPosition(e.getValue());
			}
			public void verticalExtentChanged(VerticalScrollEvent event) {}
			public void maxVerticalPositionChanged(VerticalScrollEvent event){}
		});
		
		getChart().addSelectionListener(new SelectionListener()
		{
			public void selectionChanged(SelectionEvent event)
			{
				if (!syncEnabled)
				{
					return;
				}
				
				if (chart2 == null)
				{
					return;
				}
				
				// Only row-level events whose source is a node are collected; they are forwarded
				// later by the delayed action, not sent immediately.
				if (event.getSource() instanceof IlvHierarchyNode)
				{
					// accumulate the selection
					selection.put(Activities.getID((IlvHierarchyNode)event.getSource()), event.isSelected());
					syncSelection.execute();
				}
			}
		});
		
		// sync tree expansion
		IlvTreeColumn treeCol = getTable().getTreeColumn("Name");
		// Expansion is linked through the tree of the column named "Name"; if the table has no
		// such column, expansion is not synced.
		if (treeCol != null)
		{
			treeCol.getTree().addTreeExpansionListener(new TreeExpansionListener() 
			{
				public void treeExpanded(TreeExpansionEvent event)
				{
					expandOrCollapseTreeNode(syncedChart, (IlvHierarchyNode)event.getPath().getLastPathComponent(), true);
				}
				public void treeCollapsed(TreeExpansionEvent event)
				{
					expandOrCollapseTreeNode(syncedChart, (IlvHierarchyNode)event.getPath().getLastPathComponent(), false);
				}
			});
		}
	}

	/**
	 * Finds the peer's node by this node's ID and expands or collapses it there, with the peer's
	 * guard off so its tree listener does not send the change back. Nodes missing from the peer's
	 * index are skipped.
	 */
	protected void expandOrCollapseTreeNode(CompareItem<Chart> otherChart, IlvHierarchyNode source, boolean expand)
	{
		if (!syncEnabled)
		{
			return;
		}

		
		try
		{
			otherChart.setSyncEnabled(false);
			IlvHierarchyNode other = otherChart.getIndexedItems().get(
					Activities.getID(source));
			
			if (other != null)
			{
				if (expand)
				{
					otherChart.getChart().expandRow(other);
				}
				else
				{
					otherChart.getChart().collapseRow(other);
				}
			}
		}
		finally
		{
			otherChart.setSyncEnabled(true);
		}
	}

	/**
	 * Besides the flag, this detaches the chart from the shared time controller while off and
	 * re-attaches it when on, so time scrolling driven from the other side does not move this
	 * chart during a push.
	 */
	public void setSyncEnabled(boolean b)
	{
		this.syncEnabled = b;
		if (this.getChart() != null)
		{
			if (this.syncEnabled == false)
			{
				
				timeController.removeTimeScrollable(this.getChart());
			}
			else
			{
				timeController.addTimeScrollable(this.getChart());
			}
		}
	}

	public void setVerticalPosition(int value)
	{
		getChart().setVerticalPosition(value);
	}

	public void removeVerticalScrollListener(VerticalScrollListener verticalScrollListener)
	{
		getChart().removeVerticalScrollListener(verticalScrollListener);
	}

	public void addVerticalScrollListener(VerticalScrollListener verticalScrollListener)
	{
		getChart().addVerticalScrollListener(verticalScrollListener);
	}
	
	public void setHeaderText(String text)
	{
		this.headerText.setText(text);
	}
	
	public abstract Chart createChart(IlvGanttModel ganttModel, IlvTimeScrollController timeController);

	/**
	 * Clears the component tree and the references to chart, header, model and time controller;
	 * afterwards any method going through getChart() finds null.
	 */
	@Override
	public void removeAll()
	{
		super.removeAll();
		this.chart = null;
		this.progressBar = null;
		this.header = null;
		this.headerText = null;
		this.name = null;
		this.id = null;
		this.model = null;
		this.timeController = null;
	}

	/**
	 * Does nothing here.
	 */
	public void setErrorMessage(String message)
	{
	}

	/**
	 * Obtain a parent of a specific type or return null
	 */
	public static <T> T getParent(Component c, Class<T> type)
	{
		if (c == null)
		{
			return null;
		}
		else if (c.getClass().equals(type))
		{
			return (T)c;
		}
		return getParent(c.getParent(), type);
	}

	/**
	 * Obtain the first component of a specific type or null
	 */
	public static <T> T findComponent(Container container, Class<T> type)
	{
		if (container == null)
		{
			return null;
		}
		Component[] all = container.getComponents();
		
		for(Component c : all)
		{
			if (type.isAssignableFrom(c.getClass()))
			{
				return (T)c;
			}
		}
		return null;
	}

	public void setChartContainer(Component chartContainer)
	{
		this.chartContainer = chartContainer;
	}
	
	/**
	 * True installs the modified-activity and modified-resource filters on the chart's model;
	 * false removes both filters.
	 */
	public void setFiltering(boolean filtering)
	{
		if (filtering)
		{
			this.getFilteredModel().setActivityFilter(ModifiedActivityFilter.INSTANCE);
			this.getFilteredModel().setResourceFilter(ModifiedResourceFilter.INSTANCE);	
		}
		else
		{
			this.getFilteredModel().setActivityFilter(null); 
			this.getFilteredModel().setResourceFilter(null);
		}
	}
	
	/**
	 * Assumes the chart's current model is a basic filter model; the cast throws otherwise.
	 */
	protected IlvBasicFilterGanttModel getFilteredModel()
	{
		return (IlvBasicFilterGanttModel)getChart().getGanttModel(); 
	}


	/**
	 * A null or blank string clears filtering. Otherwise a schedule chart gets a resource-name
	 * filter and any other chart an activity regex filter; exceptions are printed and not
	 * rethrown.
	 */
	public void applyRegexFilter(String filter)
	{
		if (filter == null || filter.trim().length() == 0)
		{
			setFiltering(false);
		}
		else
		{
			try
			{
				if (getChart() instanceof IlvScheduleChart)
				{
					applyFilterToResourceChart(filter);
				}
				else
				{
					applyFilterToGanttChart(filter);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the existing filters, detaches the model from the chart while the new activity filter
	 * is installed, then reattaches it and expands every row so all matches are shown.
	 */
	protected void applyFilterToGanttChart(String filter)
	{
		setFiltering(false);
		getChart().setGanttModel(null);
		SKDActivityAttrFilter attrFilter = new SKDActivityAttrFilter();
		attrFilter.filterActivitiesBasedOnCrafts(false);
		attrFilter.filterReqBasedOnActivities(false);
		attrFilter.showHiddenActivities(false);
		attrFilter.reEvaluate();
		attrFilter.setRegex(filter);
		this.model.getSortAndFilterGanttModel().setActivityFilter(attrFilter);
		getChart().setGanttModel(this.model.getSortAndFilterGanttModel());
		getChart().expandAllRows();
	}

	/**
	 * Replaces only the resource filter; any activity filter already on the model stays in place.
	 */
	protected void applyFilterToResourceChart(String filter)
	{
		SKDResourceNameContainsFilter rfilt = new SKDResourceNameContainsFilter(filter);
		((IlvBasicFilterGanttModel)getChart().getGanttModel()).setResourceFilter(rfilt);
	}

	/**
	 * Clears every table row selection with the guard off, so the deselection is not forwarded to
	 * the peer. Any failure, such as on an empty table, is logged and the previous flag value is
	 * restored.
	 */
	public void unselectAll()
	{
		boolean syncState = syncEnabled;
		try
		{
			syncEnabled = false;
			getChart().getTable().removeRowSelectionInterval(0, getChart().getTable().getRowCount() - 1);
		}
		catch(Exception e)
		{
			SKDUtility.getSKDUtility().logDebugMessage("Failed to unselect everything", e);
		}
		finally
		{
			syncEnabled = syncState;
		}
	}

	public void makeVisible(IlvHierarchyNode node)
	{
		boolean syncState = syncEnabled;
		try
		{
			chart.makeRowDisplayed(node);
			chart.makeRowVisible(node);
		}
		catch(Exception e)
		{
			SKDUtility.getSKDUtility().logDebugMessage("Failed to make visible", e);
		}
		finally
		{
			syncEnabled = syncState;
		}
	}
}
