// Stand-in for the chart library core: IlvFacesUtil (plain body).
package ilog.views.faces;

public class IlvFacesUtil {
}
