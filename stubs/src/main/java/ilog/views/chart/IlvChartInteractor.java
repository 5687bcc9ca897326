// Stand-in for the chart library core: an interactor of a chart (does nothing).
package ilog.views.chart;

public class IlvChartInteractor {
    public static String getShortName(Class interactorClass) {
        String n = interactorClass.getSimpleName();
        return n.startsWith("IlvChart") && n.endsWith("Interactor") ? n.substring(8, n.length() - 10) : n;
    }
}
