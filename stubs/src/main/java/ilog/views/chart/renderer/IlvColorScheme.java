// Stand-in for the chart library core: a way of coloring the rectangles of a treemap.
package ilog.views.chart.renderer;

public abstract class IlvColorScheme implements java.io.Serializable {
}
