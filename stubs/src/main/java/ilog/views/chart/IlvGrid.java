// Stand-in for the grid of a chart axis (draws nothing): IlvGrid.
package ilog.views.chart;

public class IlvGrid {
}
