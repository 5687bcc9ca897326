// Stand-in for the chart library core: IlvBasicViewHelper (plain body).
package ilog.views.faces.component;

public class IlvBasicViewHelper {
}
