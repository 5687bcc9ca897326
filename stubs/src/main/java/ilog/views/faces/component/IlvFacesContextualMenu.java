// Stand-in for the chart library core: IlvFacesContextualMenu (plain body).
package ilog.views.faces.component;

public class IlvFacesContextualMenu {
}
