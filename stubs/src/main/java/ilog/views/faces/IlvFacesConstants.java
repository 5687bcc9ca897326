// Stand-in for the chart library core: IlvFacesConstants (plain body).
package ilog.views.faces;

public interface IlvFacesConstants {
}
