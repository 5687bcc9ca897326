/*
 * Checks the treemap renderer's layout and picking. A flat table or list model becomes a tree
 * through IlvTreeTableDataSource, the amount column drives the areas, and the renderer is placed
 * in a chart whose area is 400x100. Drawing into an image computes the layout, and getDisplayItem
 * then returns the rectangle and row found at a point. The second test focuses on one child,
 * removes that row from the list model, and expects the picked item to fill the whole area again.
 */
package ilog.views.chart.renderer;

import static org.junit.Assert.assertEquals;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDataPicker;
import ilog.views.chart.IlvDisplayObjectArea;
import ilog.views.chart.data.IlvTreeTableDataSource;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.table.IlvDefaultFlatTableModel;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import javax.swing.tree.TreePath;
import org.junit.Test;

/** The treemap lays out one rectangle per row, its area proportional to the area column. */
public class IlvTreemapChartRendererTest {

    @Test
    public void rectanglesAreProportionalToTheAreaColumn() {
        IlvDataColumnInfo name = new IlvDefaultDataColumnInfo("name", String.class);
        IlvDataColumnInfo amount = new IlvDefaultDataColumnInfo("amount", Double.class);
        IlvDefaultFlatTableModel table = new IlvDefaultFlatTableModel(new IlvDataColumnInfo[]{name, amount},
            new Object[][]{{"pumps", 1.0}, {"valves", 3.0}});
        IlvTreemapChartRenderer treemap = new IlvTreemapChartRenderer();
        treemap.setDataSource(new IlvTreeTableDataSource(table));
        treemap.setAreaColumn(amount);
        IlvChart chart = new IlvChart();
        chart.addRenderer(treemap);
        // These bounds set the 400x100 = 40000 square pixels that the treemap divides among the
        // rows.
        chart.getChartArea().setBounds(0, 0, 400, 100);

        BufferedImage image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        // The draw call lays out the rectangles; the picks below are made only after it.
        treemap.draw(image.getGraphics());

        IlvDisplayObjectArea pumps = treemap.getDisplayItem(new IlvChartDataPicker(50, 50, 0), null);
        IlvDisplayObjectArea valves = treemap.getDisplayItem(new IlvChartDataPicker(300, 50, 0), null);
        // The item's object is a row index into the table, and column 0 holds the name.
        assertEquals("pumps", table.getValueAt((Integer) pumps.getObject(), 0));
        assertEquals("valves", table.getValueAt((Integer) valves.getObject(), 0));
        Rectangle p = pumps.getShape().getBounds(), v = valves.getShape().getBounds();
        // The amounts total 1 + 3 = 4. Pumps gets 1/4 of 40000 = 10000 = 100x100 at x 0, and
        // valves gets 3/4 = 30000 = 300x100 starting at x 100.
        assertEquals(new Rectangle(0, 0, 100, 100), p);
        assertEquals(new Rectangle(100, 0, 300, 100), v);
    }

    /** When the focused node leaves the model, the treemap shows the whole tree again. */
    @Test
    public void removingTheFocusedNodeShowsTheRootAgain() {
        IlvDataColumnInfo name = new IlvDefaultDataColumnInfo("name", String.class);
        IlvDataColumnInfo amount = new IlvDefaultDataColumnInfo("amount", Double.class);
        ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel list =
            new ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel(new IlvDataColumnInfo[]{name, amount});
        Object[] pumps = {"pumps", 1.0}, valves = {"valves", 3.0};
        list.addObject(pumps);
        list.addObject(valves);
        IlvTreemapChartRenderer treemap = new IlvTreemapChartRenderer();
        treemap.setDataSource(new IlvTreeTableDataSource(list));
        treemap.setAreaColumn(amount);
        IlvChart chart = new IlvChart();
        chart.addRenderer(treemap);
        chart.getChartArea().setBounds(0, 0, 400, 100);
        Object root = treemap.getTreeModel().getRoot();
        // The focus is the path from the root to its second child, which the test treats as the
        // valves row it removes later.
        treemap.setFocus(new TreePath(new Object[]{root, treemap.getTreeModel().getChildren(root).get(1)}));
        BufferedImage image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        treemap.draw(image.getGraphics());

        // Removing the object from the list takes the focused node out of the tree model.
        list.removeObject(valves);
        treemap.draw(image.getGraphics());
        treemap.draw(image.getGraphics());
        IlvDisplayObjectArea item = treemap.getDisplayItem(new IlvChartDataPicker(200, 50, 0), null);
        // Bounds covering the full 400x100 mean the picked item spans the whole area, which
        // matches the root being shown with pumps as its only row.
        assertEquals(new Rectangle(0, 0, 400, 100), item.getShape().getBounds());
    }
}
