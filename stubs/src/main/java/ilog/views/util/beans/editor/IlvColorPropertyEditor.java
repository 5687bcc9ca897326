// Stand-in for the chart library core: IlvColorPropertyEditor (plain body).
package ilog.views.util.beans.editor;

public class IlvColorPropertyEditor {
}
