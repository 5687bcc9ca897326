// Stand-in for the chart library core: math helpers.
package ilog.views.chart.util.internal;

public final class IlvMathUtil {
    private IlvMathUtil() {}
    public static double toRadians(double degrees) { return Math.toRadians(degrees); }
}
