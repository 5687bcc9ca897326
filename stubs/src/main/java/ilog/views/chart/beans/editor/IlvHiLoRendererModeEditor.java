// Stand-in for the chart library core: IlvHiLoRendererModeEditor, a bean property editor (plain: the default text editing).
package ilog.views.chart.beans.editor;

public class IlvHiLoRendererModeEditor extends java.beans.PropertyEditorSupport {
}
