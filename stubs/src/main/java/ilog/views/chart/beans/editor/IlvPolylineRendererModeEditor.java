// Stand-in for the chart library core: IlvPolylineRendererModeEditor, a bean property editor (plain: the default text editing).
package ilog.views.chart.beans.editor;

public class IlvPolylineRendererModeEditor extends java.beans.PropertyEditorSupport {
}
