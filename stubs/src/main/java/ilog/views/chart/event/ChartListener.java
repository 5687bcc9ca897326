// Stand-in for the listener of changes of a chart's area: ChartListener.
package ilog.views.chart.event;

public interface ChartListener extends java.util.EventListener {
    void chartAreaChanged(ChartAreaEvent event);
}
