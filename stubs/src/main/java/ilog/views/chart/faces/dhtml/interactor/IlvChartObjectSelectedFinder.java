// Stand-in for the finder of the chart object at a point: IlvChartObjectSelectedFinder.
package ilog.views.chart.faces.dhtml.interactor;

import ilog.views.faces.dhtml.interactor.IlvObjectSelectedFinder;

public class IlvChartObjectSelectedFinder implements IlvObjectSelectedFinder, java.io.Serializable {
    private int mode;
    public IlvChartObjectSelectedFinder() {}
    public IlvChartObjectSelectedFinder(int mode) { this.mode = mode; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
}
