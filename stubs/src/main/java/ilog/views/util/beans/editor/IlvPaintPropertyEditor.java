// Stand-in for the chart library core: IlvPaintPropertyEditor, a bean property editor (plain: the default text editing).
package ilog.views.util.beans.editor;

public class IlvPaintPropertyEditor extends java.beans.PropertyEditorSupport {
}
