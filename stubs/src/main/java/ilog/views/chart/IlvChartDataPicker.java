// Stand-in for the chart library core: a pick at a display point within a distance.
package ilog.views.chart;

public class IlvChartDataPicker {
    private final int x, y, distance;
    public IlvChartDataPicker(int x, int y, int distance) { this.x = x; this.y = y; this.distance = distance; }
    public int getPickX() { return x; }
    public int getPickY() { return y; }
    public int getPickDistance() { return distance; }
    public boolean useDataSpace() { return false; }
    public double computeDistance(double x1, double y1, double x2, double y2) { return Math.hypot(x2 - x1, y2 - y1); }
}
