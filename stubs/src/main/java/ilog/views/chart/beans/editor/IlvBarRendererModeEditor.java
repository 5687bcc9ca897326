// Stand-in for the chart library core: IlvBarRendererModeEditor (plain body).
package ilog.views.chart.beans.editor;

public class IlvBarRendererModeEditor {
}
