// Stand-in for the chart library core: IlvFacesComponentBase (plain body).
package ilog.views.faces.component;

public class IlvFacesComponentBase {
}
