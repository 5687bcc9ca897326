// Stand-in for the chart library core: a renderer that keeps its chart and data source and its child renderers (draws nothing).
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSource;
import java.util.ArrayList;
import java.util.List;

public abstract class IlvChartRenderer {
    private IlvChart chart;
    private IlvDataSource dataSource = new IlvDefaultDataSource();
    private final List<IlvChartRenderer> children = new ArrayList<IlvChartRenderer>();
    private boolean visible = true;
    private IlvStyle[] styles;

    // The styles of the data sets drawn (the i-th set takes the i-th style).
    public IlvStyle[] getStyles() { return styles == null ? null : styles.clone(); }
    public void setStyles(IlvStyle[] styles) { this.styles = styles == null ? null : styles.clone(); }

    public static void register(String name, Class rendererClass) {}

    public IlvChart getChart() { return chart; }
    protected void setChart(IlvChart chart) {
        IlvChart old = this.chart;
        this.chart = chart;
        if (old != chart) chartConnected(old, chart);
    }
    protected void chartConnected(IlvChart oldChart, IlvChart newChart) {}
    public IlvDataSource getDataSource() { return dataSource; }
    public void setDataSource(IlvDataSource ds) { this.dataSource = ds; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public void addChild(IlvChartRenderer r) { children.add(r); }
    public int getChildCount() { return children.size(); }
    public IlvChartRenderer getChild(int i) { return children.get(i); }
    void collect(List<IlvChartRenderer> out) {
        out.add(this);
        for (IlvChartRenderer c : children) c.collect(out);
    }
    /** The single renderer that draws the given data set: the first child whose data source holds it, else this one. */
    public IlvChartRenderer getDataSetMainRenderer(IlvDataSet set) {
        for (IlvChartRenderer c : children) if (c.getDataSource().containsDataSet(set)) return c.getDataSetMainRenderer(set);
        return this;
    }
}
