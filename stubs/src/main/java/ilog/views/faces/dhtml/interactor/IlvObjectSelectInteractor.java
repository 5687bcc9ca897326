// Stand-in for the chart library core: IlvObjectSelectInteractor (plain body).
package ilog.views.faces.dhtml.interactor;

public class IlvObjectSelectInteractor {
}
