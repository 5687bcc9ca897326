/*
 * Builds the Swing panel for one side of a side-by-side comparison: a header with a spaced,
 * upper-case title and an indeterminate progress bar, plus a chart that a subclass builds in
 * createChart once attachModel is called. attachModel replaces the chart, hides the progress bar
 * and indexes every activity and resource node by ID; that index is how selection and expansion
 * are matched between two items whose nodes are different objects. configureSyncTo registers
 * listeners that push divider, column, scroll, selection and expansion changes to a partner item,
 * and sync copies the current state in one step. During each push the receiving item's syncEnabled
 * flag is cleared so its own listeners do not echo the change back. attachModel must run before
 * any method that touches the chart, configureSyncTo included.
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
import javax.swing.tree.TreePath;

/**
 * Abstract class for the top level component of an item that is
 * viewable during compare diffs.
 *
 * This will always consist of a chart, with a panel at the top that
 * has a heading and a progress bar.
 *
 * The progress bar will be displayed for the time between object creation and
 * when a model is attached.  After that the heading takes up the entire
 * breadth of the panel.
 * @param <Chart> the type of chart shown by this item
 */
public abstract class CompareItem<Chart extends IlvHierarchyChart>
		extends JPanel {
	private static final long serialVersionUID = 1L;

	private JPanel header = null;

	private JLabel headerText = null;

	private JProgressBar progressBar = null;

	private Chart chart = null;

	/**
	 * Component placed in the CENTER of this panel; it defaults to the chart itself unless a
	 * caller supplies a wrapper through setChartContainer before attachModel.
	 */
	private Component chartContainer = null;

	private String id = null;

	private String name = null;

	private AppletGanttModel model = null;

	/**
	 * Shared time scroll controller; it is handed to createChart, and setSyncEnabled removes the
	 * chart from it or adds it back.
	 */
	private IlvTimeScrollController timeController = null;

	/** Holds the other chart that we want to synchronise selections with. */
	protected CompareItem<Chart> syncedChart = null;

	/**
	 * If true, then synchronise ourselves with the other chart. It is
	 * cleared while syncing so that the other chart does not, in turn,
	 * synchronise back to us in an endless loop.
	 */
	protected boolean syncEnabled = true;

	private Viewer viewer;

	/** Keeps track of the activities which are selected. */
	private Map<String, Boolean> selection = new TreeMap<String, Boolean>();

	/** Maps ID to activity within the model. */
	private Map<String, IlvHierarchyNode> indexedItems =
			new HashMap<String, IlvHierarchyNode>();

	/**
	 * When executed, re-applies the stored selection map to this chart through applySelection, so
	 * the syncEnabled guard still applies.
	 */
	DelayedActionManager<Void> syncSelection =
			new DelayedActionManager<Void>(150L) {
				@Override
				protected void execute(Void t) {
					applySelection(CompareItem.this.selection);
				}
			};

	/**
	 * Only the header is built here; the chart does not exist until attachModel, so chart-based
	 * methods cannot be used yet.
	 */
	public CompareItem(Viewer viewer, String id, String name,
			IlvTimeScrollController timeController) {
		super(new BorderLayout(2, 2));
		this.id = id;
		this.name = name;
		this.timeController = timeController;

		this.viewer = viewer;

		// Space out the letters of the heading.
		if (name != null) {
			// Replacing the empty string puts a space between every character, so "Plan" becomes "
			// P l a n ", then "P L A N" after trim and toUpperCase; only the label text changes,
			// because the field was already assigned the original name.
			name = name.replace("", " ").trim().toUpperCase();
		}

		header = new JPanel(new BorderLayout(2, 2));

		header.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Add in the heading.
		headerText = new JLabel(name);
		headerText.setHorizontalAlignment(JLabel.CENTER);

		// Add in the progress bar.
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		progressBar.setValue(1);

		header.add(headerText, BorderLayout.CENTER);
		header.add(progressBar, BorderLayout.LINE_END);

		add(header, BorderLayout.NORTH);

		SKDUtility.getSKDUtility().enforceOrientation(this);
	}

	/**
	 * Entry point for selection arriving from a partner; it clears syncEnabled during the update
	 * so selection events fired by this chart are not forwarded back, and the finally block
	 * restores it even if selecting throws.
	 */
	protected void applySelection(Map<String, Boolean> selected) {
		if (!syncEnabled) {
			return;
		}

		syncEnabled = false;
		try {
			syncSelection(selected);
		} finally {
			syncEnabled = true;
		}
	}

	/**
	 * Selects or deselects each ID in the map; for example {"A"=true, "B"=false} selects A,
	 * scrolls to it and expands its parents, and deselects B. IDs missing from the index, or nodes
	 * filtered out of the chart's current model, are skipped silently.
	 */
	protected void syncSelection(Map<String, Boolean> selected) {
		IlvHierarchyChart chart = getChart();

		for (Map.Entry<String, Boolean> entry : selected.entrySet()) {
			IlvHierarchyNode node = indexedItems.get(entry.getKey());
			if (node != null && chart.getGanttModel().contains(node)) {
				chart.selectRow(node, entry.getValue());
				if (entry.getValue()) {
					chart.makeRowVisible(node);
					chart.makeRowDisplayed(node);
				}
			}
		}
	}

	public Map<String, IlvHierarchyNode> getIndexedItems() {
		return indexedItems;
	}

	public Viewer getViewer() {
		return viewer;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null until attachModel runs and again after removeAll, so every method that calls it depends
	 * on a model having been attached.
	 */
	public Chart getChart() {
		return chart;
	}

	public AppletGanttModel getModel() {
		return model;
	}

	public IlvTimeScrollController getTimeScrollController() {
		return timeController;
	}

	public IlvJTable getTable() {
		return getChart().getTable();
	}

	public void setDividerLocation(int loc) {
		getChart().setDividerLocation(loc);
	}

	/**
	 * Removing first means that adding the same listener twice leaves it registered once.
	 */
	public void addChartDividerListener(ChartDividerListener listener) {
		removeChartDividerListener(listener);
		getChart().addChartDividerListener(listener);
	}

	public void removeChartDividerListener(ChartDividerListener listener) {
		getChart().removeChartDividerListener(listener);
	}

	/**
	 * Replaces the chart wholesale, so listeners installed by configureSyncTo on the old chart do
	 * not carry over to the new one.
	 */
	public void attachModel(AppletGanttModel model) {
		indexedItems.clear();

		this.model = model;

		// Remove any old chart.
		if (chart != null) {
			remove(chart);
			// Only resets the container when it was the old chart itself; a wrapper set by a
			// caller is kept and re-added below.
			if (getChartContainer() == chart) {
				setChartContainer(null);
			}
		}

		// Add in the new chart.
		chart =
				createChart(model.getSortAndFilterGanttModel(),
						timeController);

		SKDUtility.getSKDUtility().enforceOrientation(chart);

		if (getChartContainer() == null) {
			setChartContainer(chart);
		}

		add(getChartContainer(), BorderLayout.CENTER);

		// The progress bar keeps showing until there is a model; once a
		// model is attached it is hidden.
		if (progressBar.isVisible()) {
			progressBar.setVisible(false);
		}

		// Index the activities and resources.
		indexedItems = buildIndex(chart, model.getMXGanttModel());

		// Mark the root activity as read-only.
		if (model.getMXGanttModel().getRootActivity() != null) {
			((MXActivity) model.getMXGanttModel().getRootActivity()).setProperty(
					"__READ_ONLY_MODEL", Boolean.TRUE);
			model.getMXGanttModel().addActivityListener(new ActivityListener() {
				public void activityChanged(ActivityEvent event) {
					// The compared model is read-only; changes are ignored.
				}
			});
		}

		// The chart may have no table, so the column layout is only adjusted when one exists.
		if (getTable() != null) {
			SKDUtility.getSKDUtility().enforceBIDIColumnLayout(getTable());
		}
	}

	/**
	 * Walks the activity tree and then the resource tree into one map keyed by Activities.getID;
	 * if an ID occurs in both trees, the resource node overwrites the activity node because it is
	 * visited second.
	 */
	private Map<String, IlvHierarchyNode> buildIndex(IlvHierarchyChart chart,
			IlvGanttModel ganttModel) {
		Map<String, IlvHierarchyNode> ids =
				new HashMap<String, IlvHierarchyNode>();

		Activities.IlvNodeVisitor<Map<String, IlvHierarchyNode>> visitor =
				new Activities.IlvNodeVisitor<Map<String, IlvHierarchyNode>>() {
					public void visit(IlvHierarchyChart chart, TreePath path,
							IlvHierarchyNode node,
							Map<String, IlvHierarchyNode> userObject) {
						userObject.put(Activities.getID(node), node);
					}
				};

		Activities.visitNode(ganttModel.getRootActivity(), chart, visitor, ids);
		Activities.visitNode(ganttModel.getRootResource(), chart, visitor, ids);
		return ids;
	}

	public Component getChartContainer() {
		return chartContainer;
	}

	/**
	 * Pushes divider location, vertical position, table column state and selection to the partner
	 * in one pass; it does nothing without a partner or while this item is itself receiving a
	 * sync.
	 */
	public void sync() {
		if (syncedChart == null) {
			return;
		}

		if (!syncEnabled) {
			return;
		}

		try {
			// Disabling the partner stops its listeners from echoing these changes back and also
			// detaches its chart from the time scroll controller until the finally block
			// re-attaches it.
			syncedChart.setSyncEnabled(false);
			syncedChart.setDividerLocation(getDividerLocation());
			syncedChart.setVerticalPosition(getVerticalPosition());

			StateManager.TableState tableState = new StateManager.TableState();
			StateManager.getInstance().saveTableState(getTable(), tableState);
			StateManager.getInstance().restoreTableState(
					syncedChart.getTable(), tableState);

			// Calls syncSelection directly rather than applySelection, so the partner's
			// syncEnabled guard, which is false at this point, does not block the update.
			syncedChart.syncSelection(createSelectionMap());

			onSyncHook();

		} finally {
			syncedChart.setSyncEnabled(true);
		}
	}

	/**
	 * Every indexed ID starts as false and the selected rows are then set to true, so applying the
	 * map on the partner also deselects rows that are not selected here; for example, with index
	 * {A, B, C} and A selected it gives {A=true, B=false, C=false}.
	 */
	private Map<String, Boolean> createSelectionMap() {
		Map<String, Boolean> selmap = new TreeMap<String, Boolean>();

		for (String key : indexedItems.keySet()) {
			selmap.put(key, false);
		}

		IlvHierarchyNode[] sel = getChart().getSelectedRows();

		if (sel != null) {
			for (IlvHierarchyNode s : sel) {
				selmap.put(Activities.getID(s), true);
			}
		}

		return selmap;
	}

	/**
	 * Called when the item is synced with another, after the selection
	 * has been synced.
	 */
	protected void onSyncHook() {

	}

	private int getVerticalPosition() {
		return getChart().getVerticalPosition();
	}

	public int getDividerLocation() {
		return getChart().getDividerLocation();
	}

	/**
	 * Registers listeners on this item only, so changes flow from this item to otherChart; calling
	 * it on both items gives two-way syncing. The unchecked cast assumes both items use the same
	 * chart type.
	 */
	public void configureSyncTo(final CompareItem<? extends IlvHierarchyChart> otherChart) {
		syncedChart = (CompareItem<Chart>) otherChart;

		addChartDividerListener(new ChartDividerListener() {
			public void dividerPositionChanged(ChartDividerEvent event) {
				otherChart.setDividerLocation(getChart().getDividerLocation());
			}
		});
		// Sync the columns - column order etc.
		getTable().getColumnModel().addColumnModelListener(
				new TableColumnModelListener() {
					public void columnSelectionChanged(ListSelectionEvent e) {
					}

					public void columnRemoved(TableColumnModelEvent e) {
					}

					public void columnMoved(TableColumnModelEvent e) {
						if (!syncEnabled) {
							return;
						}

						try {
							// Equal from and to indexes are ignored, so no move is forwarded when
							// the column has not changed position.
							if (e.getFromIndex() != e.getToIndex()) {
								otherChart.setSyncEnabled(false);
								otherChart.getTable().moveColumn(
										e.getFromIndex(), e.getToIndex());
							}
						} finally {
							otherChart.setSyncEnabled(true);
						}
					}

					public void columnMarginChanged(ChangeEvent e) {
						if (!syncEnabled) {
							return;
						}

						// The header reports a resizing column only while a resize is in progress,
						// so width changes that are not resizes are not forwarded.
						JTable tableObj = getTable();

						TableColumn column =
								tableObj.getTableHeader().getResizingColumn();

						if (column != null) {
							Object id = column.getIdentifier();
							// JTable.getColumn throws IllegalArgumentException when the partner
							// has no column with this identifier, so both tables need matching
							// column identifiers.
							TableColumn otherColumn =
									otherChart.getTable().getColumn(id);

							otherColumn.setWidth(column.getWidth());
							otherColumn.setPreferredWidth(column.getWidth());
						}
					}

					public void columnAdded(TableColumnModelEvent e) {
					}
				});

		// getParent matches the exact class, so a scroll pane that subclasses IlvJScrollPane is
		// not found and horizontal scrolling is then not linked.
		IlvJScrollPane scrollPane =
				getParent(getTable(), IlvJScrollPane.class);
		if (scrollPane != null) {
			scrollPane.getHorizontalScrollBar().addAdjustmentListener(
					new AdjustmentListener() {
						public void adjustmentValueChanged(AdjustmentEvent e) {
							IlvJScrollPane otherPane =
									getParent(otherChart.getTable(), IlvJScrollPane.class);
							if (otherPane != null) {
								otherPane.getHorizontalScrollBar().setValue(e.getValue());
							}
						}
					});
		}

		// Vertical scrolling is forwarded without checking syncEnabled.
		addVerticalScrollListener(new VerticalScrollListener() {
			public void verticalScrollPositionChanged(VerticalScrollEvent event) {
				int position = getChart().getVerticalPosition();
				otherChart.setVerticalPosition(position);
			}
		});

		getChart().addSelectionListener(new SelectionListener() {
			public void selectionChanged(SelectionEvent event) {
				if (!syncEnabled) {
					return;
				}
				// Pass the current selection on to the other chart.
				otherChart.selection = createSelectionMap();
				otherChart.applySelection(otherChart.selection);
			}
		});

		// Expansion is linked only when the table has a tree column named "Name"; otherwise expand
		// and collapse stay independent.
		IlvTreeColumn treeCol = getTable().getTreeColumn("Name");
		if (treeCol != null) {
			treeCol.getTree().addTreeExpansionListener(
					new TreeExpansionListener() {
						public void treeExpanded(TreeExpansionEvent event) {
							Object node = event.getPath().getLastPathComponent();
							if (node instanceof IlvHierarchyNode) {
								expandOrCollapseTreeNode(syncedChart,
										(IlvHierarchyNode) node, true);
							}
						}

						public void treeCollapsed(TreeExpansionEvent event) {
							Object node = event.getPath().getLastPathComponent();
							if (node instanceof IlvHierarchyNode) {
								expandOrCollapseTreeNode(syncedChart,
										(IlvHierarchyNode) node, false);
							}
						}
					});
		}
	}

	/**
	 * Expands or collapses the node in {@code otherChart} that matches
	 * {@code source}. Does nothing while syncing is disabled on this item,
	 * which is the case when it is itself being expanded/collapsed due to
	 * another chart.
	 *
	 * @param otherChart
	 *            The chart to synchronize expansion state to.
	 * @param source
	 *            The source node, exists in this chart not the other.
	 * @param expand
	 *            Expand if true, otherwise collapse.
	 */
	protected void expandOrCollapseTreeNode(
			CompareItem<Chart> otherChart,
			IlvHierarchyNode source, boolean expand) {

		if (!syncEnabled)
			return;

		try {
			otherChart.setSyncEnabled(false);
			// Nodes are matched by ID because the two items hold separate models, so the source
			// node object never exists in the other chart.
			IlvHierarchyNode other =
					otherChart.getIndexedItems().get(Activities.getID(source));
			if (other != null) {
				if (expand) {
					otherChart.getChart().expandRow(other);
				} else {
					otherChart.getChart().collapseRow(other);
				}
			}
		} finally {
			otherChart.setSyncEnabled(true);
		}
	}

	/**
	 * Besides gating the listeners, toggling this removes the chart from the shared time scroll
	 * controller or adds it back; before a chart exists only the flag changes.
	 */
	public void setSyncEnabled(boolean b) {
		syncEnabled = b;

		if (getChart() != null) {
			if (!syncEnabled) {
				timeController.removeTimeScrollable(getChart());
			} else {
				timeController.addTimeScrollable(getChart());
			}
		}
	}

	public void setVerticalPosition(int value) {
		getChart().setVerticalPosition(value);
	}

	public void removeVerticalScrollListener(
			VerticalScrollListener verticalScrollListener) {
		getChart().removeVerticalScrollListener(verticalScrollListener);
	}

	public void addVerticalScrollListener(
			VerticalScrollListener verticalScrollListener) {
		getChart().addVerticalScrollListener(verticalScrollListener);
	}

	public void setHeaderText(String text) {
		headerText.setText(text);
	}

	public abstract Chart createChart(IlvGanttModel ganttModel,
			IlvTimeScrollController timeScrollController);

	/**
	 * Removes everything from the container and releases the references
	 * held by this item.
	 */
	@Override
	public void removeAll() {
		super.removeAll();

		chart = null;
		progressBar = null;
		header = null;
		headerText = null;
		name = null;
		id = null;
		model = null;
		timeController = null;
	}

	public void setErrorMessage(String message) {
	}

	/**
	 * Walks up the parent chain from c itself and returns the first component whose class equals
	 * type exactly, or null when the top is reached.
	 */
	public static <T> T getParent(Component c, Class<T> type) {
		if (c == null) {
			return null;
		}

		if (c.getClass().equals(type)) {
			return (T) c;
		}
		return getParent(c.getParent(), type);
	}

	/**
	 * Searches only the direct children of the container, not deeper descendants, and returns the
	 * first child whose class is type or a subclass of it.
	 */
	public static <T> T findComponent(Container container, Class<T> type) {
		if (container == null) {
			return null;
		}

		Component[] all = container.getComponents();

		for (Component c : all) {
			if (type.isAssignableFrom(c.getClass())) {
				return (T) c;
			}
		}

		return null;
	}

	public void setChartContainer(Component chartContainer) {
		this.chartContainer = chartContainer;
	}

	/**
	 * True installs the ModifiedActivityFilter and ModifiedResourceFilter instances on the chart's
	 * model; false removes both filters.
	 */
	public void setFiltering(boolean filtering) {
		if (filtering) {
			getFilteredModel().setActivityFilter(ModifiedActivityFilter.INSTANCE);
			getFilteredModel().setResourceFilter(ModifiedResourceFilter.INSTANCE);
		} else {
			getFilteredModel().setActivityFilter(null);
			getFilteredModel().setResourceFilter(null);
		}
	}

	/**
	 * The cast requires the chart's current Gantt model to be an IlvBasicFilterGanttModel.
	 */
	protected IlvBasicFilterGanttModel getFilteredModel() {
		return (IlvBasicFilterGanttModel) getChart().getGanttModel();
	}

	/**
	 * A null or blank filter clears filtering; otherwise a schedule chart gets a resource name
	 * filter and any other chart gets an activity regex filter. Exceptions are printed and not
	 * rethrown, so a bad pattern leaves the chart in whatever state it reached.
	 */
	public void applyRegexFilter(String filter) {
		if (filter != null && filter.trim().length() != 0) {
			try {
				if (getChart() instanceof IlvScheduleChart) {
					applyFilterToResourceChart(filter);
				} else {
					applyFilterToGanttChart(filter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			setFiltering(false);
		}

	}

	protected void applyFilterToGanttChart(String filter) {
		// Turn off filtering.
		setFiltering(false);

		// Refresh activity filtering.
		getChart().setGanttModel(null);

		SKDActivityAttrFilter attrFilter = new SKDActivityAttrFilter();
		// Ensure this overrides all existing filtering.
		attrFilter.filterActivitiesBasedOnCrafts(false);
		attrFilter.filterReqBasedOnActivities(false);
		attrFilter.showHiddenActivities(false);
		attrFilter.reEvaluate();

		// The attribute filter is configured before it is installed on the model, so the model
		// never uses it half set up.
		attrFilter.setRegex(filter);

		model.getSortAndFilterGanttModel().setActivityFilter(attrFilter);

		getChart().setGanttModel(model.getSortAndFilterGanttModel());
		// Expanding every row shows matching activities that would otherwise stay hidden under
		// collapsed parents.
		getChart().expandAllRows();
	}

	/**
	 * Replaces only the resource filter on the chart's current model and leaves any activity
	 * filter as it is.
	 */
	protected void applyFilterToResourceChart(String filter) {
		SKDResourceNameContainsFilter rfilt =
				new SKDResourceNameContainsFilter(filter);
		((IlvBasicFilterGanttModel) getChart().getGanttModel()).setResourceFilter(rfilt);
	}

	/**
	 * Clears syncEnabled while deselecting so the selection listener does not forward the cleared
	 * selection to the partner, then restores the previous value; failures are logged and not
	 * rethrown.
	 */
	public void unselectAll() {
		boolean syncState = syncEnabled;

		try {
			syncEnabled = false;
			getChart().getTable().removeRowSelectionInterval(0,
					getChart().getTable().getRowCount() - 1);
		} catch (Exception e) {
			SKDUtility.getSKDUtility().logDebugMessage(
					"Failed to unselect everything", e);
		} finally {
			syncEnabled = syncState;
		}
	}

	/**
	 * Uses the chart field directly, so it needs an attached model; failures are logged rather
	 * than thrown.
	 */
	public void makeVisible(IlvHierarchyNode node) {
		boolean syncState = syncEnabled;

		try {
			// Scroll the table vertically to make this row visible.
			chart.makeRowDisplayed(node); // Expands the parent rows
			chart.makeRowVisible(node); // Scrolls the table to the row.
		} catch (Exception e) {
			SKDUtility.getSKDUtility().logDebugMessage(
					"Failed to make visible", e);
		} finally {
			syncEnabled = syncState;
		}
	}
}
