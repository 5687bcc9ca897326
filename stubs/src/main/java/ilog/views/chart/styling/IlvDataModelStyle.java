// Stand-in for the style bean of a whole tree model and its objects: IlvDataModelStyle.
package ilog.views.chart.styling;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.graphic.IlvDataAnnotation;
import ilog.views.util.css.IlvCSSModel;
import ilog.views.util.css.model.IlvDefaultCSSModel;
import java.awt.Stroke;
import java.util.HashMap;

public class IlvDataModelStyle {
    private final IlvStylingSupport support;
    private IlvTreeListModel model;
    private int cssClassesColumnIndex = -1;
    private HashMap<Object, IlvDataObjectStyle> objectStyles = new HashMap<Object, IlvDataObjectStyle>();
    private IlvDataAnnotation annotation;
    public IlvDataModelStyle(IlvStylingSupport support) { this.support = support; }
    public void setModel(IlvTreeListModel model) { this.model = model; }
    public void setCSSClassesColumnIndex(int index) { cssClassesColumnIndex = index; }
    public IlvCSSModel getCSSModel(int focusLevel) { return new IlvDefaultCSSModel(); }
    public javax.swing.tree.TreePath getCSSModelRoot() {
        return model == null || model.getRoot() == null ? null : new javax.swing.tree.TreePath(model.getRoot());
    }
    public HashMap getObjectStyles() { return objectStyles; }
    public void setObjectStyles(HashMap<Object, IlvDataObjectStyle> styles) { objectStyles = styles; }
    public IlvDataObjectStyle getObjectStyle(Object object) { return objectStyles.get(object); }
    public IlvDataAnnotation getAnnotation() { return annotation; }
    public boolean holdsAnnotation() { return annotation != null; }
    public Stroke getUsedStroke() { return null; }
    public IlvStyle getStyle(IlvChartRenderer renderer, IlvStyle style) { return style; }
}
