// Stand-in for the chart library core: IlvFacesPageIdUtil (plain body).
package ilog.views.faces;

public class IlvFacesPageIdUtil {
}
