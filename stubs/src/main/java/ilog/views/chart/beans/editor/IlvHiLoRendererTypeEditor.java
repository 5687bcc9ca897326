// Stand-in for the chart library core: IlvHiLoRendererTypeEditor (plain body).
package ilog.views.chart.beans.editor;

public class IlvHiLoRendererTypeEditor {
}
