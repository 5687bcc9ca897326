// Stand-in for the chart library core: a buffer of points taken from a data set.
package ilog.views.chart.data;

public class IlvDataPoints {
    private final IlvDataSet dataSet;
    private double[] xs = new double[8], ys = new double[8];
    private int[] indices = new int[8];
    private int size;
    public IlvDataPoints(IlvDataSet dataSet) { this.dataSet = dataSet; }
    public void add(double x, double y, int index) {
        if (size == xs.length) {
            xs = java.util.Arrays.copyOf(xs, size * 2);
            ys = java.util.Arrays.copyOf(ys, size * 2);
            indices = java.util.Arrays.copyOf(indices, size * 2);
        }
        xs[size] = x; ys[size] = y; indices[size++] = index;
    }
    public IlvDataSet getDataSet() { return dataSet; }
    public int size() { return size; }
    public double getX(int i) { return xs[i]; }
    public double getY(int i) { return ys[i]; }
    public int getIndex(int i) { return indices[i]; }
    public void dispose() { size = 0; }
}
