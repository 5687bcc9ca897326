// Stand-in for the contextual menu of a faces view: IlvFacesContextualMenu.
package ilog.views.faces.component;

public class IlvFacesContextualMenu extends IlvFacesComponentBase {
}
