// Stand-in for the chart library core: IlvPolylineRendererModeEditor (plain body).
package ilog.views.chart.beans.editor;

public class IlvPolylineRendererModeEditor {
}
