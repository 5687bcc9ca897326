// Stand-in for the legend of a chart (a plain Swing component): IlvLegend, with the properties its BeanInfo lists.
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
    /**
     * These properties are only stored: nothing paints a title or symbols or places items by them,
     * unlike the library legend, which draws its items.
     */
    private boolean antiAliasing, antiAliasingText, paintingBackground, interactive, movable, followChartResize;
    private int baseTextDirection, symbolTextSpacing, floatingLayoutDirection, horizontalOrientation, verticalOrientation;
    private String title;
    private java.awt.Dimension symbolSize;
    public boolean isAntiAliasing() { return antiAliasing; }
    public void setAntiAliasing(boolean antiAliasing) { this.antiAliasing = antiAliasing; }
    public boolean isAntiAliasingText() { return antiAliasingText; }
    public void setAntiAliasingText(boolean antiAliasingText) { this.antiAliasingText = antiAliasingText; }
    public int getBaseTextDirection() { return baseTextDirection; }
    public void setBaseTextDirection(int direction) { baseTextDirection = direction; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public java.awt.Dimension getSymbolSize() { return symbolSize; }
    public void setSymbolSize(java.awt.Dimension size) { symbolSize = size; }
    public int getSymbolTextSpacing() { return symbolTextSpacing; }
    public void setSymbolTextSpacing(int spacing) { symbolTextSpacing = spacing; }
    public boolean isPaintingBackground() { return paintingBackground; }
    public void setPaintingBackground(boolean painting) { paintingBackground = painting; }
    public boolean isInteractive() { return interactive; }
    public void setInteractive(boolean interactive) { this.interactive = interactive; }
    public boolean isMovable() { return movable; }
    public void setMovable(boolean movable) { this.movable = movable; }
    public boolean isFollowChartResize() { return followChartResize; }
    public void setFollowChartResize(boolean follow) { followChartResize = follow; }
    public int getFloatingLayoutDirection() { return floatingLayoutDirection; }
    public void setFloatingLayoutDirection(int direction) { floatingLayoutDirection = direction; }
    public int getHorizontalOrientation() { return horizontalOrientation; }
    public void setHorizontalOrientation(int orientation) { horizontalOrientation = orientation; }
    public int getVerticalOrientation() { return verticalOrientation; }
    public void setVerticalOrientation(int orientation) { verticalOrientation = orientation; }
}
