// Stand-in for the legend of a chart (a plain Swing component): IlvLegend.
package ilog.views.chart;

import javax.swing.JComponent;

public class IlvLegend extends JComponent {
    private final Object lock = new Object();
    public IlvLegend() { setLayout(new IlvLegendLayout()); }
    private IlvChart chart;
    private boolean floating;
    public IlvLegend(IlvChart chart) { this(); this.chart = chart; }
    public Object getLock() { return lock; }
    public IlvChart getChart() { return chart; }
    public boolean isFloating() { return floating; }
    public void setFloating(boolean floating) { this.floating = floating; }
    public void setDynamicSize(java.awt.Dimension size) { if (size != null) setSize(size); }
    public java.awt.image.BufferedImage toImage(java.awt.image.BufferedImage image, int width, int height, java.awt.Color bg) {
        return IlvChart.paintImage(this, width, height, bg);
    }
    public void toImage(java.awt.image.BufferedImage image, boolean defaultBg) { IlvChart.paintInto(this, image, defaultBg); }
}
