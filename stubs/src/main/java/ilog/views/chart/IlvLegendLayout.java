// Stand-in for the layout of a legend's items: IlvLegendLayout.
package ilog.views.chart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

public class IlvLegendLayout extends FlowLayout {
    private int floatingLayoutDirection;
    public IlvLegendLayout() {}
    public int getFloatingLayoutDirection() { return floatingLayoutDirection; }
    public void setFloatingLayoutDirection(int d) { floatingLayoutDirection = d; }
}
