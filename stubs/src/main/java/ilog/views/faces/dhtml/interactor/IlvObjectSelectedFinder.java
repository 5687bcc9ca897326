// Stand-in for the finder of the object selected in a view: IlvObjectSelectedFinder.
package ilog.views.faces.dhtml.interactor;

public interface IlvObjectSelectedFinder {
}
