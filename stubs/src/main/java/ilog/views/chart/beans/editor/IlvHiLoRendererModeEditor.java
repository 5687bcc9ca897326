// Stand-in for the chart library core: IlvHiLoRendererModeEditor (plain body).
package ilog.views.chart.beans.editor;

public class IlvHiLoRendererModeEditor {
}
