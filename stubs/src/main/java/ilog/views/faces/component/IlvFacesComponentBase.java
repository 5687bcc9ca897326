// Stand-in for the chart library core: a faces component that keeps its own state without a faces context.
package ilog.views.faces.component;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

public class IlvFacesComponentBase extends UIComponentBase {
    public String getFamily() { return getClass().getName(); }
    public void updateModel(FacesContext context) {}
    /**
     * Only the id and the rendered flag are saved. UIComponentBase's own state, such as attributes
     * and value bindings, is dropped because super.saveState is never called.
     */
    public Object saveState(FacesContext context) { return new Object[]{getId(), isRendered()}; }
    public void restoreState(FacesContext context, Object state) {
        Object[] v = (Object[]) state;
        setId((String) v[0]);
        setRendered((Boolean) v[1]);
    }
}
