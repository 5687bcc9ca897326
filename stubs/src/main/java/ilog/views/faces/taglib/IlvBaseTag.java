// Stand-in for the faces tag library: base tag of the views components; sets tag attributes on the component
// (a "#{...}" value becomes a value binding). A plain class here: no JSP container is used.
package ilog.views.faces.taglib;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public abstract class IlvBaseTag {
    protected IlvBaseTag() { }

    public abstract String getComponentType();

    public abstract String getRendererType();

    /** Copies the tag's attributes onto the component. */
    protected void setProperties(UIComponent component) { }

    protected boolean isValueBinding(String value) { return value != null && value.startsWith("#{") && value.endsWith("}"); }

    /** Sets a value binding when the value is a "#{...}" expression; answers whether it did. */
    protected boolean setVBProperty(UIComponent component, String name, String value) {
        if (!isValueBinding(value)) {
            return false;
        }
        component.setValueBinding(name, FacesContext.getCurrentInstance().getApplication().createValueBinding(value));
        return true;
    }

    /** Sets a value binding or, for a literal, the attribute itself (nothing for null). */
    protected void setProperty(UIComponent component, String name, String value) {
        if (value != null && !setVBProperty(component, name, value)) {
            component.getAttributes().put(name, value);
        }
    }
}
