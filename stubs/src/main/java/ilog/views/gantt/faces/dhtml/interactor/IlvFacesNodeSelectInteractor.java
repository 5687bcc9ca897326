// Stand-in for the Gantt DHTML faces interactors: the interactor that selects a row (node) of a hierarchy chart view.
package ilog.views.gantt.faces.dhtml.interactor;

import ilog.views.faces.dhtml.interactor.IlvObjectSelectInteractor;

public class IlvFacesNodeSelectInteractor extends IlvObjectSelectInteractor {
    public IlvFacesNodeSelectInteractor() { }
}
