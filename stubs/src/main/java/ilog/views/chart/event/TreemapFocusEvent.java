// Stand-in for the chart library core: TreemapFocusEvent (plain body).
package ilog.views.chart.event;

public class TreemapFocusEvent {
}
