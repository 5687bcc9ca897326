/*
 * Keeps per-project snapshots of a scheduling applet's view and replays them onto the charts
 * later. The saved view covers table column order, widths, sort, scroll position, visible and
 * selected row IDs, the visible time interval and the split-pane divider positions. Save methods
 * copy this from an IlvGanttChart or IlvScheduleChart into nested serializable holders: an
 * AppState carries one GanttState for activities plus one per resource id, and each GanttState
 * carries a TableState. Restore methods walk the chart model with visitors that scroll to and
 * select rows whose IDs were recorded, then reapply the table state last. One shared instance
 * comes from getInstance, and a separate one-shot previousState slot is handed back once for a
 * matching project id.
 */
package com.ibm.tivoli.maximo.skd.applet.util;

import com.ibm.tivoli.maximo.skd.applet.filter.SortGanttModel;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.TableSortableColumnHeaderRenderer;
import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.IlvTimeInterval;

import java.awt.Cursor;
import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;

public class StateManager implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * While this is true, every restore method returns at once, but saving still runs.
     */
    private static boolean DISABLE_STATE = false;
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static StateManager manager = new StateManager();
	
	public static StateManager getInstance() {
		return manager;
	}

	
	/**
	 * Snapshot of one column: name is the string form of the column identifier, and viewPos is its
	 * index in the view order at save time.
	 */
	public static class TableColState implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;	// column name
		public int width;	// column width
		public int viewPos; // column position
	}
	
	public static class TableState implements Serializable {
        private static final long serialVersionUID = 1L;
        public Point tableViewLocation;		// table view point
		/**
		 * After saveTableState this list is sorted by ascending viewPos, which restoreTableState
		 * relies on to move columns into place one after another.
		 */
		List<TableColState> columns = new ArrayList<TableColState>(); // column state
		public String sortedColumnId = null; // name of the sorted column
	}

	public static class GanttState implements Serializable {
        private static final long serialVersionUID = 1L;
		public TableState tableState = new TableState(); 	// state of table pane
		/**
		 * hasState treats a non-empty list as a sign that a usable saved state exists.
		 */
		public List<String> visibleIDs = new ArrayList<String>(); // ids of visible item
		public List<String> selectedIDs = new ArrayList<String>(); // ids of selected itme
	}

	public static class AppState implements Serializable {
        private static final long serialVersionUID = 1L;
        public String projectId;
		/**
		 * startTime and endTime are epoch milliseconds of the chart's visible interval.
		 */
		public long startTime;
        public long endTime;
        
		public AppState() {		
		}

		public AppState(String projectid) {
			this.projectId = projectid;
		}
		

		public GanttState ganttState = new GanttState();
		/**
		 * Keyed by resource id; saveState for a schedule chart replaces the entry wholesale each
		 * time.
		 */
		public Map<String, GanttState> resourceStates = new HashMap<String, GanttState>();
		public Map<String, Object> savedStates = new HashMap<String, Object>();
		/**
		 * Zero means no divider position was captured, and restore applies only values above zero.
		 */
		public int vDividerLocation = 0;
		public int hDividerLocation = 0;


	}

	


	// Visitor that scrolls to a visible row
	private static Activities.IlvActivityVisitor<GanttState> VISIBLE_ACTIVITY_STATE_VISITOR = new Activities.IlvActivityVisitor<StateManager.GanttState>() {

		// Exceptions from makeRowVisible are swallowed, so a row that cannot be shown does not
		// propagate an error to the caller.
		public void visit(IlvActivity item, IlvGanttChart chart, GanttState state) {
		    if (state.visibleIDs.contains(item.getID())) {
		        try {
                    chart.makeRowVisible(item);
		        } catch (Exception e) {
		            
		        }
	        }
		}
		
	};
	

	
	// Visitor that selects selected rows
	private static Activities.IlvActivityVisitor<GanttState> SELECTED_ACTIVITY_STATE_VISITOR = new Activities.IlvActivityVisitor<StateManager.GanttState>() {

		// Adds the activity to the selection, keeping any existing selection, when its ID was
		// recorded as selected.
		public void visit(IlvActivity item, IlvGanttChart chart, GanttState state) {
		    if (state.selectedIDs.contains(item.getID())) {
		        try {
		            chart.select(item, true);
		        } catch (Exception e) {
		            
		        }
            }
		}
		
	};


	// Visitor that restores visible rows
	private static Activities.IlvResourceVisitor<GanttState> VISIBLE_RESOURCE_STATE_VISITOR = new Activities.IlvResourceVisitor<StateManager.GanttState>() {

		public void visit(IlvResource item, IlvHierarchyChart chart, GanttState state) {
		    if (state.visibleIDs.contains(item.getID())) {
		        try {
                    chart.makeRowVisible(item);
		        } catch (Exception e) {
		            
		        }
	        }
		}
		
	};

	// Visitor that selects selected rows
	private static Activities.IlvResourceVisitor<GanttState> SELECTED_RESOURCE_STATE_VISITOR = new Activities.IlvResourceVisitor<StateManager.GanttState>() {

		// Uses selectRow instead of select because resource rows live in a hierarchy chart rather
		// than the activity chart.
		public void visit(IlvResource item, IlvHierarchyChart chart, GanttState state) {
		    if (state.selectedIDs.contains(item.getID())) {
		        try {
                    chart.selectRow(item, true);
		        } catch (Exception e) {
		            
		        }
            }
		}
		
	};




	
	public static final String EVENT_SAVE_STATE = "save_state";
	public static final String EVENT_RESTORE_STATE = "restore_state";

		
	private Map<String, AppState> states = new HashMap<String, AppState>();

	/**
	 * Never returns null: a missing project gets an empty AppState, stored under that key, whose
	 * projectId stays unset.
	 */
	public AppState getState(String project) {
		AppState state = states.get(project);
		if (state == null) {
			state = new AppState();
			states.put(project, state);
		}
		return state;
	}

	// Return true if there is an active state for a particular project
	public boolean hasState(String project) {
	    // containsKey is checked first so that asking about an unknown project does not create an
	    // empty entry through getState.
	    if (states.containsKey(project)) {
	        AppState state = getState(project);
	        // A project saved while no rows were visible reports false even though an entry
	        // exists.
	        return state.ganttState.visibleIDs.size() > 0;
	    }
	    
	    return false;
	}
	
	/**
	 * A null project is ignored instead of removing the null key.
	 */
	public void clearState(String project) {
	    if (project != null) {
	        Log.d("Clearing State for: " + project);
	        states.remove(project);
	    }
	}
	
	public void saveTableState(JTable table, TableState state) {
		// Requires the table to sit directly inside a JViewport; any other parent fails the cast.
		JViewport viewport= (JViewport) table.getParent();
		state.tableViewLocation = viewport.getViewPosition();
		state.sortedColumnId = null;
		
		state.columns.clear();
		Enumeration<TableColumn> e = table.getColumnModel().getColumns();
		while (e.hasMoreElements() ) {
			TableColumn tc = e.nextElement();
			int viewPos = table.convertColumnIndexToView(tc.getModelIndex());
			// a viewpos of less than 0 indicates the column is hidden
			if (viewPos >= 0) {
			    TableColState ts = new TableColState();
				ts.name = tc.getIdentifier().toString();
				ts.width = tc.getWidth();
				ts.viewPos = viewPos;			
				state.columns.add(ts);
			}
			
			// Each column that uses the sortable renderer overwrites sortedColumnId, so the last
			// such column enumerated decides the saved value.
			if (tc.getHeaderRenderer() instanceof TableSortableColumnHeaderRenderer) {
			    state.sortedColumnId = (String) ((TableSortableColumnHeaderRenderer) tc.getHeaderRenderer()).getSort();
			}
		}

        // we have to sort all of the columns by viewPos
        Collections.sort(state.columns, new Comparator<TableColState>() {
            // Example: columns saved with viewPos 2, 0, 1 end up ordered 0, 1, 2, so restore fills
            // view slots from the left and each move leaves the columns already placed to its left
            // untouched.
            public int compare(TableColState o1, TableColState o2) {
                return Integer.valueOf(o1.viewPos).compareTo(o2.viewPos);
            }
            
        });
		
	}

	public void saveState(IlvGanttChart chart, GanttState state) {
        saveTableState(chart.getTable(), state.tableState);

        state.visibleIDs.clear();
        Iterator<IlvHierarchyNode> i = chart.visibleRowsIterator();
        while (i.hasNext()) {
            // Every visible row is cast to IlvActivity, so this overload assumes an activity
            // chart.
            state.visibleIDs.add(((IlvActivity) i.next()).getID());
        }

        state.selectedIDs.clear();
        IlvActivity[] activities = chart.getSelectedActivities();
        // A null or empty selection leaves selectedIDs empty.
        if (activities != null && activities.length > 0) {
            for (IlvActivity a : activities) {
                state.selectedIDs.add(a.getID());
            }
        }
	}

	// Saves a gantt chart state
	public AppState saveState(IlvGanttChart chart, String project) {
		Log.vv("Creating Applet State for " + project);

		// Creates the map entry if needed, so saving always leaves a stored state for this key.
		AppState appState = getState(project);

		// projectId comes from the applet, not from the project argument, so the stored state can
		// carry an id that differs from its map key.
		appState.projectId = SKDUtility.getSKDUtility().getApplet().getProjectid();
        appState.startTime = chart.getVisibleInterval().getStart().getTime();
        appState.endTime = chart.getVisibleInterval().getEnd().getTime();
        
        // If the divider positions cannot be read, the previous values stay in place.
        try {
            appState.hDividerLocation = SKDUtility.getSKDUtility().getGanttConfigInfo().getHSplitPaneDividerLocation();
            appState.vDividerLocation = SKDUtility.getSKDUtility().getGanttConfigInfo().getVSplitPaneDividerLocation();
        } catch (Throwable t) {
            
        }

        GanttState state = appState.ganttState;
        
        saveState(chart, state);
		
		return appState;
	}
	
	public void restoreTableState(JTable table, TableState state) {
	    if (DISABLE_STATE) return;

		TableColumn sortedColumn = null;
		
		// If we have changed the column count, ignore the table state
		if (table.getColumnModel().getColumnCount() != state.columns.size()) {
		    Log.vv("STATEMANAGER: Ignoring Table State, since columns have changed; old size: " + state.columns.size() + "; new size: " + table.getColumnModel().getColumnCount());

		    return;
		}
		
		for ( int i = 0; i < state.columns.size(); i++) {
			TableColState ts = state.columns.get(i);
			// Looks up the column by identifier; a saved name missing from the table throws, and
			// the caller's catch block ends the rest of the restore.
			TableColumn tc = table.getColumn(ts.name);
			tc.setPreferredWidth(ts.width);
			int loc = table.convertColumnIndexToView(tc.getModelIndex());
			// Because columns are handled in ascending viewPos, the current column's view index is
			// never below ts.viewPos, so this shifts only columns that have not been placed yet.
			table.moveColumn(loc,ts.viewPos);
			
			if (state.sortedColumnId != null && state.sortedColumnId.equals(ts.name)) {
		         sortedColumn = tc; 
		    }
		}
		
        if (sortedColumn != null) {
            // Marks the header as sorted and installs a comparator for the matching model property
            // on the sort-and-filter model, if one exists, with a wait cursor shown while it is
            // applied.
            if (sortedColumn.getHeaderRenderer() instanceof TableSortableColumnHeaderRenderer) {
                ((TableSortableColumnHeaderRenderer) sortedColumn.getHeaderRenderer()).setSort(sortedColumn.getIdentifier());
    
                String propname = JTableUtils.getPropertyNameForColumn((String) sortedColumn.getIdentifier());
                SortGanttModel.CustomActivityComparator comp = new SortGanttModel.CustomActivityComparator(propname);
                table.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    			if (SKDUtility.getSKDUtility().getApplet().getSortAndFilterGanttModel() != null) {
    		        SKDUtility.getSKDUtility().getApplet().getSortAndFilterGanttModel().setActivityComparator(comp);
    			}
                table.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
		
		JViewport viewport= (JViewport) table.getParent();
		// Scrolling is applied last so it acts on the final column layout and widths.
		viewport.setViewPosition(state.tableViewLocation);		
	}

	/**
	 * Rows are first scrolled into view, then selected, and the table layout is restored
	 * afterwards; any exception is printed and stops the remaining steps.
	 */
	public void restoreState(IlvGanttChart chart,  GanttState state) {
	    if (DISABLE_STATE) return;

	    try {
            Activities.visitActivity(chart.getGanttModel().getRootActivity(), chart, VISIBLE_ACTIVITY_STATE_VISITOR, state);
            Activities.visitActivity(chart.getGanttModel().getRootActivity(), chart, SELECTED_ACTIVITY_STATE_VISITOR, state);

            // update the table based on the previous state.  Make sure this is ALWAYS last
            restoreTableState(chart.getTable(), state.tableState);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	
    // Restore the state for a particular project for the ilv gantt chart.
    public AppState restoreState(IlvGanttChart chart,  String project) {
        if (DISABLE_STATE) return null;

        
        try {
            AppState appState = getState(project);
            GanttState state = appState.ganttState;
    
            restoreState(chart, state);
            
            
            // we have to restore the time interval
            IlvTimeInterval ti = new IlvTimeInterval(new Date(appState.startTime), new Date(appState.endTime));
            chart.setVisibleInterval(ti.getStart(), ti.getDuration());
            
            // Failures when setting a divider are swallowed so the other divider and the return
            // value are still handled.
            if (appState.hDividerLocation > 0) {
                try {
                    ((GanttConfigInfo)SKDUtility.getSKDUtility().getGanttConfigInfo()).setHSplitPaneDividerLocation(appState.hDividerLocation);
                } catch (Throwable t) {
                    
                }
            }
            
            if (appState.vDividerLocation > 0) {
                try {
                    ((GanttConfigInfo)SKDUtility.getSKDUtility().getGanttConfigInfo()).setVSplitPaneDividerLocation(appState.vDividerLocation);
                } catch (Throwable t) {
                    
                }
            }
            return appState;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Reached only when a restore step threw.
        return null;
    }

    
    // Saves the state for a resource
    public void saveState(IlvScheduleChart chart, AppState state, String resId) {
        // A fresh GanttState replaces any earlier snapshot for this resource, so stale IDs from an
        // earlier save never remain.
        GanttState rstate = new GanttState();
        state.resourceStates.put(resId, rstate);
        
        saveTableState(chart.getTable(), rstate.tableState);

        rstate.visibleIDs.clear();
        Iterator<IlvHierarchyNode> i = chart.visibleRowsIterator();
        while (i.hasNext()) {
            // Rows are cast to IlvResource, so this overload assumes a resource-oriented schedule
            // chart.
            rstate.visibleIDs.add(((IlvResource) i.next()).getID());
        }

        rstate.selectedIDs.clear();
        IlvResource[] resources = chart.getSelectedResources();
        if (resources != null && resources.length > 0) {
            for (IlvResource r : resources) {
                rstate.selectedIDs.add(r.getID());
            }
        }


    }

	   // Restores the state for a resource
    public void restoreState(IlvScheduleChart chart, AppState state, String resId) {
        if (DISABLE_STATE) return;

        try {
            // A resource that was never saved simply leaves the chart as it is.
            GanttState rstate = state.resourceStates.get(resId);
            if (rstate != null) {
                Activities.visitResource(chart.getGanttModel().getRootResource(), chart, VISIBLE_RESOURCE_STATE_VISITOR, rstate);
		Activities.visitResource(chart.getGanttModel().getRootResource(), chart, SELECTED_RESOURCE_STATE_VISITOR, rstate);
                restoreTableState(chart.getTable(), rstate.tableState);
            }
            
        } catch (Exception e) {
            // Partial failure is only logged at debug level, and whatever steps had already run
            // are kept.
            SKDUtility.getSKDUtility().logDebugMessage("We were unable to fully restore the state.  This is not an error.");
        }
    }

   /**
    * One-shot slot that getPreviousState empties on every non-null project lookup.
    */
   AppState previousState = null;
   
   public void setPreviousState(AppState state) {
       this.previousState = state;
   }

   /**
    * Example: after setPreviousState with project A, asking for B returns null and clears the
    * slot, so a later request for A also returns null.
    */
   public AppState getPreviousState(String projectId) {
       if (projectId != null && previousState != null) {
           if (projectId.equals(previousState.projectId)) {
               AppState state = previousState;
               previousState = null;
               return state;
           } else {
               previousState = null;
               return null;
           }
       } else {
           return null;
       }
   }
    /**
     * @param state - the state to store under its project id
     */
    public void putState(AppState state) {
        // Keyed by the state's own projectId, replacing any earlier state for it; a null projectId
        // is stored under the null key.
        this.states.put(state.projectId, state);
    }


}
