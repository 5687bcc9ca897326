// Stand-in for the chart library core: IlvBasicView (plain body).
package ilog.views.faces.component;

public class IlvBasicView {
}
