/*
 * Handles a client click on a hierarchy chart row and toggles that row between expanded and
 * collapsed. actionPerformed reads the click's vertical position from integer parameter 0, and
 * isClickOnExpandIcon reads parameters 0 to 2 again to decide whether the click counts. For a
 * "table" click, the tree renderer of table column 0 gives the hit zone. Before a collapse, the
 * selection is cleared on the servlet thread while the manager is in selection-adjusting mode, and
 * that mode is reset afterwards.
 */
package ilog.views.gantt.servlet;

import ilog.views.IlvGraphicBag;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.swing.IlvJTree;
import ilog.views.util.servlet.IlvServerActionEvent;
import ilog.views.util.servlet.IlvServletRunnable;
import ilog.views.util.servlet.IlvServletThreadUtil;

import java.awt.Rectangle;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.swing.Icon;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * The class for a rows expand and collapse action.
 * 
 */
public class IlvRowExpandCollapseAction implements IlvServerAction
{

    /**
     * Compared with string parameter 2; any other value skips the icon hit test, so every such
     * click counts.
     */
    private final static String TABLE_TYPE = "table";

    public IlvRowExpandCollapseAction()
    {
    }

    @Override
    public void actionPerformed(ServerActionEvent action)
        throws ServletException
    {
        final IlvHierarchyChart chart = action.getChart();
        int y = ((IlvServerActionEvent) action).getIntParameter(0);
        // Clicks outside the expand icon leave the row's state unchanged.
        if (!isClickOnExpandIcon(action)) {
            return;
        }
        // A position with no visible row ends the action without any change.
        IlvHierarchyNode row = chart.getVisibleRowAtPosition(y);
        if (row == null) {
            return;
        }
        if (chart.isRowExpanded(row)) {
            // The selection is cleared only on the collapse path, and this step blocks until it
            // finishes on the servlet thread.
            clearSelectionSafely(chart);
            chart.collapseRow(row);
        } else {
            chart.expandRow(row);
        }
    }

    /**
     * Turns on contents adjusting for the bag only when it is a different manager, while selection
     * adjusting is always set on the manager; both callers pass the same manager twice.
     */
    private void setAdjusting(IlvManager manager, IlvGraphicBag bag,
                              boolean adjusting)
    {
        IlvManager manager2 = (IlvManager) bag;
        if (manager != manager2) {
            manager2.setContentsAdjusting(adjusting, true);
        }
        manager.setSelectionAdjusting(adjusting);
    }

    private void clearSelectionSafely(final IlvHierarchyChart chart)
        throws ServletException
    {
        // An IOException from the runnable is rethrown wrapped in a ServletException.
        try {
            IlvServletThreadUtil
                .invokeAndWait(new IlvServletRunnable() {
                    public void run() throws IOException, ServletException
                    {
                        // Use ADJUSTING mode to avoid non essential modification for
                        // the use of server side features in this context
                        // (server side graphical links and/or filters).
                        IlvManager manager = ((IlvManagerView) chart
                                              .getGanttSheet()).getManager();
                        setAdjusting(manager, manager, true);
                        try {
                            clearSelection2(chart);
                        } finally {
                            // Resetting in finally restores normal mode even if clearing the
                            // selection throws.
                            setAdjusting(manager, manager, false);
                        }
                    }
                });
        } catch (IOException ex) {
            throw new ServletException(ex);
        }
    }

    /**
     * Clears the selection both in the gantt sheet's manager and in the table.
     */
    private void clearSelection2(IlvHierarchyChart chart)
    {
        ((IlvManagerView) chart.getGanttSheet()).getManager()
            .deSelectAll(true, false);
        chart.getTable().clearSelection();
    }

    /**
     * Checks that the mouse event takes place on an expand icon.
     * 
     * @param action
     * @return true if the icon is expand, false if not
     * @throws ServletException
     */
    protected boolean isClickOnExpandIcon(ServerActionEvent action)
        throws ServletException
    {
        IlvHierarchyChart chart = action.getChart();
        int y = ((IlvServerActionEvent) action).getIntParameter(0);
        int x = ((IlvServerActionEvent) action).getIntParameter(1);
        if (TABLE_TYPE.equals(((IlvServerActionEvent) action)
                              .getStringParameter(2))) {
            // Assumes the renderer of column 0 is an IlvJTree and uses it to measure the clicked
            // row.
            IlvJTree tree = (IlvJTree) chart.getTable().getColumn(0)
                .getCellRenderer();
            BasicTreeUI treeImpl = tree.getBasicUI();
            Rectangle bounds = tree.getPathBounds(tree
                                                  .getClosestPathForLocation(x, y));
            // Use a similar strategy to javax.swing.plaf.basic.BasicTreeUI
            if (treeImpl != null) {
                Icon expandedIcon = treeImpl.getExpandedIcon();
                // Example: a 9-pixel icon, bounds.x 40 and right child indent 7 give xleft = 40 -
                // 7 - 4 = 29 and xright = 38, so x from 29 to 38 is a hit; without an icon the
                // width is 8.
                int rsize = (expandedIcon != null) ? expandedIcon
                    .getIconWidth() : 8;
                int xleft = bounds.x - treeImpl.getRightChildIndent()
                    - (rsize / 2);
                int xright = xleft + rsize;
                // When xright is negative, any x is accepted.
                if ((xright < 0) || ((x >= xleft) && (x <= xright)))
                    return true;
            }
            // Without a BasicTreeUI, a table click never counts as hitting the icon.
            return false;
        }
        return true;
    }

}
