// Stand-in for the style bean of one object of a tree model: IlvDataObjectStyle.
package ilog.views.chart.styling;

import ilog.views.chart.datax.IlvObjectModelWithColumns;
import javax.swing.tree.TreePath;

public class IlvDataObjectStyle extends IlvDataPointStyle {
    private final Object object;
    private final TreePath path;
    public IlvDataObjectStyle(IlvObjectModelWithColumns model, Object object, TreePath path) {
        super(null, null);
        this.object = object; this.path = path;
    }
    public Object getObject() { return object; }
    public TreePath getPath() { return path; }
}
