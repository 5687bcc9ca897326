// Stand-in for the chart library core: a Swing component that keeps its renderers, decorations, interactors and style sheets (draws as a plain JComponent).
package ilog.views.chart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JComponent;

public class IlvChart extends JComponent {
    /** The plotting area of a chart. */
    public static class Area extends JComponent {
    }
    private final List<IlvChartRenderer> renderers = new ArrayList<IlvChartRenderer>();
    private final List<IlvChartDecoration> decorations = new ArrayList<IlvChartDecoration>();
    private final List<IlvChartInteractor> interactors = new ArrayList<IlvChartInteractor>();
    private String[] styleSheets = new String[0];
    private final Area area = new Area();

    public IlvChart() {}

    public void addRenderer(IlvChartRenderer r) { renderers.add(r); r.setChart(this); }
    public void removeRenderer(IlvChartRenderer r) { renderers.remove(r); r.setChart(null); }
    public List<IlvChartRenderer> getRenderers() { return new ArrayList<IlvChartRenderer>(renderers); }
    public Iterator getRendererIterator() { return new ArrayList<IlvChartRenderer>(renderers).iterator(); }
    /** The renderers and their child renderers. */
    public Iterator getAllRendererIterator() {
        List<IlvChartRenderer> all = new ArrayList<IlvChartRenderer>();
        for (IlvChartRenderer r : renderers) r.collect(all);
        return all.iterator();
    }
    public void addDecoration(IlvChartDecoration d) { decorations.add(d); }
    public List getDecorations() { return new ArrayList<IlvChartDecoration>(decorations); }
    public void addInteractor(IlvChartInteractor i) { interactors.add(i); }
    public IlvChartInteractor[] getInteractors() { return interactors.toArray(new IlvChartInteractor[0]); }
    public String[] getStyleSheets() { return styleSheets.clone(); }
    public void setStyleSheets(String[] sheets) { styleSheets = sheets == null ? new String[0] : sheets.clone(); }
    public void doStyle() {}
    public Area getChartArea() { return area; }
}
