// Stand-in for the chart library core: IlvFacesInteractor (plain body).
package ilog.views.faces.interactor;

public class IlvFacesInteractor {
}
