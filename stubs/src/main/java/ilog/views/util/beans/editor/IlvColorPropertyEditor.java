// Stand-in for the chart library core: IlvColorPropertyEditor, a bean property editor (plain: the default text editing).
package ilog.views.util.beans.editor;

public class IlvColorPropertyEditor extends java.beans.PropertyEditorSupport {
}
