// Stand-in for the chart library core: a Swing component that keeps its renderers, decorations, interactors and style sheets (draws as a plain JComponent).
package ilog.views.chart;

import com.ibm.icu.util.ULocale;
import ilog.views.chart.event.ChartListener;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JComponent;

public class IlvChart extends JComponent {
    /** The plotting area of a chart: its bounds less its margins. */
    public static class Area extends JComponent {
        private final IlvChart chart;
        private Insets margins = new Insets(0, 0, 0, 0);
        private boolean autoAdjust = true, plotRectIncludingAnnotations;
        Area(IlvChart chart) { this.chart = chart; }
        public IlvChart getChart() { return chart; }
        public Insets getMargins() { return margins; }
        public void setMargins(Insets m) { margins = m; }
        public boolean isAutoAdjust() { return autoAdjust; }
        public boolean isPlotRectIncludingAnnotations() { return plotRectIncludingAnnotations; }
        public Rectangle getPlotRect() {
            return new Rectangle(margins.left, margins.top, Math.max(0, getWidth() - margins.left - margins.right),
                                 Math.max(0, getHeight() - margins.top - margins.bottom));
        }
    }
    private final List<IlvChartRenderer> renderers = new ArrayList<IlvChartRenderer>();
    private final List<IlvChartDecoration> decorations = new ArrayList<IlvChartDecoration>();
    private final List<IlvChartInteractor> interactors = new ArrayList<IlvChartInteractor>();
    private final List<ChartListener> chartListeners = new ArrayList<ChartListener>();
    private String[] styleSheets = new String[0];
    private final Area area = new Area(this);
    private ULocale uLocale;

    public IlvChart() {
        setLayout(new java.awt.BorderLayout());
        add(area, java.awt.BorderLayout.CENTER);
    }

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
    public String[] getPseudoClasses(Object object) { return new String[0]; }
    public Area getChartArea() { return area; }
    public ULocale getULocale() { return uLocale != null ? uLocale : ULocale.getDefault(); }
    public void setULocale(ULocale l) { uLocale = l; }
    public void addChartListener(ChartListener l) { chartListeners.add(l); }
    public void removeChartListener(ChartListener l) { chartListeners.remove(l); }
    public IlvChartProjector getLocalProjector2D(Rectangle plotRect, IlvCoordinateSystem cs) { return new IlvChartProjector(); }
}
