// Stand-in for the chart library core: IlvPaintPropertyEditor (plain body).
package ilog.views.util.beans.editor;

public class IlvPaintPropertyEditor {
}
