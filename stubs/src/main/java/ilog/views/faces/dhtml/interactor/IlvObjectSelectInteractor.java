// Stand-in for the faces interactor that selects an object of a view: IlvObjectSelectInteractor.
package ilog.views.faces.dhtml.interactor;

import ilog.views.faces.component.IlvFacesComponentBase;
import ilog.views.faces.interactor.IlvFacesInteractor;
import javax.faces.component.UIComponent;

public class IlvObjectSelectInteractor extends IlvFacesComponentBase implements IlvFacesInteractor {
    private UIComponent view;
    private int invocationContext;
    private IlvObjectSelectedFinder finder;
    public IlvObjectSelectInteractor() {}
    public UIComponent getView() { return view; }
    public void setView(UIComponent view) { this.view = view; }
    public int getInvocationContext() { return invocationContext; }
    public void setInvocationContext(int c) { invocationContext = c; }
    public IlvObjectSelectedFinder getObjectSelectedFinder() { return finder; }
    public void setObjectSelectedFinder(IlvObjectSelectedFinder f) { finder = f; }
}
