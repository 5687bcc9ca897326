// Stand-in for the chart library core: a data set that keeps its x, y values and labels in arrays.
package ilog.views.chart.data;

public class IlvDefaultDataSet extends IlvAbstractDataSet {
    private double[] x = new double[0], y = new double[0];
    private String[] labels;
    private boolean usingXValues;
    public IlvDefaultDataSet() {}
    public IlvDefaultDataSet(String name) { setName(name); }
    public IlvDefaultDataSet(String name, double[] y) { setName(name); setYValues(y); }
    public IlvDefaultDataSet(String name, double[] x, double[] y) { setName(name); setXValues(x); setYValues(y); }
    /** One data set per row of values (the row at xIndex, when not -1, gives the x values of the others). */
    public static IlvDataSet[] create(double[][] values, int xIndex, String[] names, String[] dataLabels) {
        java.util.List<IlvDataSet> sets = new java.util.ArrayList<IlvDataSet>();
        for (int i = 0; i < values.length; i++) {
            if (i == xIndex) continue;
            IlvDefaultDataSet s = xIndex >= 0 ? new IlvDefaultDataSet(null, values[xIndex], values[i]) : new IlvDefaultDataSet(null, values[i]);
            s.setName(names != null && sets.size() < names.length ? names[sets.size()] : null);
            if (dataLabels != null) s.setDataLabels(dataLabels);
            sets.add(s);
        }
        return sets.toArray(new IlvDataSet[0]);
    }
    public static IlvDefaultDataSet create(String name, double[] x, double[] y) { return new IlvDefaultDataSet(name, x, y); }
    public int getDataCount() { return y.length; }
    public boolean isUsingXValues() { return usingXValues; }
    public void setUsingXValues(boolean using) { usingXValues = using; }
    @Override public boolean isEditable() { return true; }
    public double[] getXValues() { return x.clone(); }
    public void setXValues(double[] x) { this.x = x.clone(); usingXValues = true; }
    public double[] getYValues() { return y.clone(); }
    public void setYValues(double[] y) { this.y = y.clone(); }
    public double getXData(int i) { return usingXValues ? x[i] : i; }
    /**
     * The arrays are written directly and no listener is notified, unlike the library's data set,
     * which fires a contents event when a value changes.
     */
    public void setXData(int i, double v) { x[i] = v; }
    public double getYData(int i) { return y[i]; }
    public void setYData(int i, double v) { y[i] = v; }
    public String[] getDataLabels() { return labels == null ? null : labels.clone(); }
    public void setDataLabels(String[] labels) { this.labels = labels == null ? null : labels.clone(); }
    public String getDataLabel(int i) { return labels != null && i < labels.length ? labels[i] : null; }
    public void setDataLabel(int i, String label) {
        if (labels == null) labels = new String[y.length];
        labels[i] = label;
    }
}
