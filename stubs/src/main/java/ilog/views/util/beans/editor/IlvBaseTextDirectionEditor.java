// Stand-in for the chart library core: IlvBaseTextDirectionEditor, a bean property editor (plain: the default text editing).
package ilog.views.util.beans.editor;

public class IlvBaseTextDirectionEditor extends java.beans.PropertyEditorSupport {
}
