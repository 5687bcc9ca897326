// Stand-in for the chart library core: IlvVariousValueColorSchemes (plain body).
package ilog.views.chart.renderer.internal;

public class IlvVariousValueColorSchemes {
}
