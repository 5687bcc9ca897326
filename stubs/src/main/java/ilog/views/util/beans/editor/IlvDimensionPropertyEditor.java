// Stand-in for the chart library core: IlvDimensionPropertyEditor, a bean property editor (plain: the default text editing).
package ilog.views.util.beans.editor;

public class IlvDimensionPropertyEditor extends java.beans.PropertyEditorSupport {
}
