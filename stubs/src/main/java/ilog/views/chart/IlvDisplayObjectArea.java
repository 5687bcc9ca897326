// Stand-in for the chart library core: an object of a model shown by a renderer in an area.
package ilog.views.chart;

import ilog.views.chart.datax.IlvObjectModelWithColumns;
import java.awt.Shape;
import javax.swing.tree.TreePath;

public class IlvDisplayObjectArea extends IlvDisplayPoint {
    private final IlvObjectModelWithColumns model;
    private final Object object;
    private final TreePath path;
    private final Shape shape;
    public IlvDisplayObjectArea(IlvChartRenderer renderer, IlvObjectModelWithColumns model, Object object, TreePath path) {
        this(renderer, model, object, path, null);
    }
    public IlvDisplayObjectArea(IlvChartRenderer renderer, IlvObjectModelWithColumns model, Object object, TreePath path, Shape shape) {
        super(renderer, null, -1);
        this.model = model; this.object = object; this.path = path; this.shape = shape;
    }
    public IlvObjectModelWithColumns getModel() { return model; }
    public Object getObject() { return object; }
    public TreePath getPath() { return path; }
    public Shape getShape() { return shape; }
}
