// Stand-in for the chart library core: IlvHiLoRendererTypeEditor, a bean property editor (plain: the default text editing).
package ilog.views.chart.beans.editor;

public class IlvHiLoRendererTypeEditor extends java.beans.PropertyEditorSupport {
}
