// Stand-in for the finder of the chart object at a point (the stand-in chart holds no pickable object): IlvChartObjectSelectedFinder.
package ilog.views.chart.faces.dhtml.interactor;

import ilog.views.chart.IlvChart;
import ilog.views.faces.dhtml.interactor.IlvObjectSelectedFinder;
import java.util.Locale;

public class IlvChartObjectSelectedFinder implements IlvObjectSelectedFinder, java.io.Serializable {
    private int mode;
    public IlvChartObjectSelectedFinder() {}
    public IlvChartObjectSelectedFinder(String selectionMode) {
        String m = selectionMode == null ? "" : selectionMode.toLowerCase(Locale.ENGLISH);
        mode = m.startsWith("item") ? 1 : m.startsWith("nearest_item") ? 3 : 2;
    }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public Object computeObjectSelected(IlvChart chart, String[] parameters, String componentId) { return null; }
}
