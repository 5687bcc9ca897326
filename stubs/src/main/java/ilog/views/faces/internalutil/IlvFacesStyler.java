// Stand-in for the chart library core: IlvFacesStyler (plain body).
package ilog.views.faces.internalutil;

public class IlvFacesStyler {
}
