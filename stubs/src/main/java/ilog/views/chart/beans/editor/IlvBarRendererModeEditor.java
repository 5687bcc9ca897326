// Stand-in for the chart library core: IlvBarRendererModeEditor, a bean property editor (plain: the default text editing).
package ilog.views.chart.beans.editor;

public class IlvBarRendererModeEditor extends java.beans.PropertyEditorSupport {
}
