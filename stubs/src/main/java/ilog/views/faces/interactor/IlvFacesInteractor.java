// Stand-in for the chart library core: an interactor of a faces view.
package ilog.views.faces.interactor;

public interface IlvFacesInteractor {
}
