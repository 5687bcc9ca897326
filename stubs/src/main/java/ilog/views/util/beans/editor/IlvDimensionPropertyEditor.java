// Stand-in for the chart library core: IlvDimensionPropertyEditor (plain body).
package ilog.views.util.beans.editor;

public class IlvDimensionPropertyEditor {
}
