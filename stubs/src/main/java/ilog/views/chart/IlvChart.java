// Stand-in for the chart library core: a Swing component that keeps its renderers, decorations, interactors and style sheets (draws as a plain JComponent).
package ilog.views.chart;

import com.ibm.icu.util.ULocale;
import ilog.views.chart.event.ChartListener;
import ilog.views.chart.data.IlvDataSet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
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
        public BufferedImage toImage(int width, int height, Color bg) { return paintImage(this, width, height, bg); }
        public void toImage(BufferedImage image, boolean defaultBg) { paintInto(this, image, defaultBg); }
    }
    /** The size and the component bounds of one painting of a chart into an image. */
    public static class IlvChartPaintContext {
        private final Rectangle drawRect;
        private final Map<Component, Rectangle> bounds = new HashMap<Component, Rectangle>();
        public IlvChartPaintContext(int width, int height, JComponent component) {
            drawRect = new Rectangle(0, 0, width, height);
            bounds.put(component, drawRect);
        }
        public Rectangle getDrawRect() { return drawRect; }
        public Map<Component, Rectangle> getBounds() { return bounds; }
    }
    /** The paint context of an image request. */
    public static class IlvChartImagePaintContext extends IlvChartPaintContext {
        public IlvChartImagePaintContext(int width, int height, JComponent component) { super(width, height, component); }
    }

    /** Lays the component out at the given size and paints it, as plain Swing does, over a background. */
    static BufferedImage paintImage(JComponent c, int width, int height, Color bg) {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(bg != null ? bg : c.getBackground() != null ? c.getBackground() : Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        paintInto(c, image, false);
        return image;
    }
    static void paintInto(JComponent c, BufferedImage image, boolean defaultBg) {
        c.setSize(image.getWidth(), image.getHeight());
        c.doLayout();
        for (Component child : c.getComponents()) if (child instanceof java.awt.Container) ((java.awt.Container) child).doLayout();
        Graphics2D g = image.createGraphics();
        try {
            if (defaultBg) {
                g.setColor(c.getBackground() != null ? c.getBackground() : Color.white);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
            }
            c.printAll(g);
        } finally {
            g.dispose();
        }
    }
    private final List<IlvChartRenderer> renderers = new ArrayList<IlvChartRenderer>();
    private final List<IlvChartDecoration> decorations = new ArrayList<IlvChartDecoration>();
    private final List<IlvChartInteractor> interactors = new ArrayList<IlvChartInteractor>();
    private final List<ChartListener> chartListeners = new ArrayList<ChartListener>();
    private String[] styleSheets = new String[0];
    private final Area area = new Area(this);
    private ULocale uLocale;
    private final Object lock = new Object();
    private final IlvAxis xAxis = new IlvAxis(true), yAxis = new IlvAxis(false);
    private IlvLegend legend;
    private IlvChartPaintContext paintContext;
    private int type = 1;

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
    public void removeInteractor(IlvChartInteractor i) { interactors.remove(i); }
    public IlvChartInteractor[] getInteractors() { return interactors.toArray(new IlvChartInteractor[0]); }
    public String[] getStyleSheets() { return styleSheets.clone(); }
    public void setStyleSheets(String[] sheets) { styleSheets = sheets == null ? new String[0] : sheets.clone(); }
    /**
     * Empty here: style sheets are stored but never applied, whereas the library styles the chart
     * and its renderers from them.
     */
    public void doStyle() {}
    public String[] getPseudoClasses(Object object) { return new String[0]; }
    public Area getChartArea() { return area; }
    public ULocale getULocale() { return uLocale != null ? uLocale : ULocale.getDefault(); }
    public void setULocale(ULocale l) { uLocale = l; }
    public void addChartListener(ChartListener l) { chartListeners.add(l); }
    public void removeChartListener(ChartListener l) { chartListeners.remove(l); }
    public Object getLock() { return lock; }
    public boolean isUsingEventThread() { return false; }
    public IlvLegend getLegend() { return legend; }
    public void setLegend(IlvLegend legend) { this.legend = legend; }
    public void startSession(IlvChartPaintContext ctx) { paintContext = ctx; }
    public void endSession(IlvChartPaintContext ctx) { paintContext = null; }
    public boolean isPaintingImage() { return paintContext != null; }
    public IlvChartPaintContext getPaintContext() { return paintContext; }
    public BufferedImage toImage(int width, int height, Color bg) { return paintImage(this, width, height, bg); }
    public void toImage(BufferedImage image, boolean defaultBg) { paintInto(this, image, defaultBg); }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    /**
     * Fixed at one here, and getYAxis ignores its index and gives the same axis each time; the
     * library can hold several y axes.
     */
    public int getYAxisCount() { return 1; }
    private java.net.URL project;
    public java.net.URL getProject() { return project; }
    public void setProject(java.net.URL project) { this.project = project; }
    private ilog.views.chart.data.IlvDataSource dataSource;
    /** The data source of the chart's first renderer, or the one the chart was given. */
    public ilog.views.chart.data.IlvDataSource getDataSource() {
        return dataSource != null || renderers.isEmpty() ? dataSource : renderers.get(0).getDataSource();
    }
    public void setDataSource(ilog.views.chart.data.IlvDataSource ds) {
        dataSource = ds;
        for (IlvChartRenderer r : renderers) r.setDataSource(ds);
    }
    /**
     * Always false here; the library reports whether the chart is drawn in 3D.
     */
    public boolean is3D() { return false; }
    public boolean isProjectorReversed() { return false; }
    public IlvAxis getXAxis() { return xAxis; }
    public IlvAxis getYAxis(int index) { return yAxis; }
    public IlvAxis getYAxis() { return getYAxis(0); }
    /** The visible ranges of the x axis and of the given y axis. */
    public IlvCoordinateSystem getCoordinateSystem(int index) {
        return new IlvCoordinateSystem(new IlvDataInterval(xAxis.getVisibleMin(), xAxis.getVisibleMax()),
                                       new IlvDataInterval(yAxis.getVisibleMin(), yAxis.getVisibleMax()));
    }
    public IlvChartProjector getProjector() { return new IlvChartProjector(); }
    public Rectangle getProjectorRect() { return area.getPlotRect(); }
    public Iterator<IlvDataSet> getDataSetIterator() {
        List<IlvDataSet> sets = new ArrayList<IlvDataSet>();
        for (IlvChartRenderer r : renderers) for (IlvDataSet d : r.getDataSource().getDataSets()) sets.add(d);
        return sets.iterator();
    }
    /**
     * The y axis index is ignored here, since this chart keeps a single y axis.
     */
    public void zoom(IlvDataWindow w, int yAxisIndex) {
        xAxis.setVisibleRange(w.xRange.min, w.xRange.max);
        yAxis.setVisibleRange(w.yRange.min, w.yRange.max);
    }
    public void scroll(double dx, double dy, int yAxisIndex) {
        xAxis.setVisibleRange(xAxis.getVisibleMin() + dx, xAxis.getVisibleMax() + dx);
        yAxis.setVisibleRange(yAxis.getVisibleMin() + dy, yAxis.getVisibleMax() + dy);
    }
    public IlvChartProjector getLocalProjector2D(Rectangle plotRect, IlvCoordinateSystem cs) { return new IlvChartProjector(); }
}
