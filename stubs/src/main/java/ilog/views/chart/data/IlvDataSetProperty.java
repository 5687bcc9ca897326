// Stand-in for the named properties of a data set: IlvDataSetProperty.
package ilog.views.chart.data;

public final class IlvDataSetProperty {
    private IlvDataSetProperty() {}
    private static final Object X_TIME_SERIES = "xTimeSeries", Y_TIME_SERIES = "yTimeSeries";
    public static void setXTimeSeries(IlvDataSet set, boolean b) { set.putProperty(X_TIME_SERIES, b ? Boolean.TRUE : null, false); }
    public static void setYTimeSeries(IlvDataSet set, boolean b) { set.putProperty(Y_TIME_SERIES, b ? Boolean.TRUE : null, false); }
    public static boolean isXTimeSeries(IlvDataSet set) { return set.getProperty(X_TIME_SERIES) != null; }
    public static boolean isYTimeSeries(IlvDataSet set) { return set.getProperty(Y_TIME_SERIES) != null; }
}
