// Stand-in for the chart library core: IlvObjectSelectedFinder (plain body).
package ilog.views.faces.dhtml.interactor;

public class IlvObjectSelectedFinder {
}
