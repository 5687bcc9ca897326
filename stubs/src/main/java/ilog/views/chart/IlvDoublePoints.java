// Stand-in for the chart library core: a buffer of (x, y) points.
package ilog.views.chart;

public class IlvDoublePoints {
    private double[] xs, ys;
    private int size;
    public IlvDoublePoints(int capacity) { xs = new double[Math.max(1, capacity)]; ys = new double[xs.length]; }
    public void add(double x, double y) {
        if (size == xs.length) { xs = java.util.Arrays.copyOf(xs, size * 2); ys = java.util.Arrays.copyOf(ys, size * 2); }
        xs[size] = x; ys[size++] = y;
    }
    public int size() { return size; }
    public double getX(int i) { return xs[i]; }
    public double getY(int i) { return ys[i]; }
    public void set(int i, double x, double y) { xs[i] = x; ys[i] = y; }
    public void dispose() { size = 0; }
}
