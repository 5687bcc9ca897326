// Stand-in for the faces DHTML framework: base renderer of DHTML components. encodeBegin writes a script block that
// creates the client proxy and sets its properties.
package ilog.views.faces.dhtml.renderkit;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.el.ValueBinding;
import javax.faces.render.Renderer;

public abstract class IlvDHTMLRenderer extends Renderer {
    protected IlvDHTMLRenderer() { }

    public abstract IlvScriptDescriptor getScriptDescriptor();

    protected void resolveDependencies(UIComponent component, IlvDependencyManager manager) { }

    protected void resolveDependency(UIComponent component, String property, String id, IlvDependencyManager manager) {
        if (id != null) {
            manager.addDependency(component, property, id);
        }
    }

    protected void resolveVBDependency(UIComponent component, String property, String idProperty, IlvDependencyManager manager) {
        ValueBinding vb = component.getValueBinding(idProperty);
        if (vb != null) {
            Object id = vb.getValue(FacesContext.getCurrentInstance());
            if (id != null) {
                manager.addDependency(component, property, id.toString());
            }
        }
    }

    protected abstract void emitJSCreation(FacesContext context, UIComponent component) throws IOException;

    protected void emitJSSetProperties(FacesContext context, UIComponent component) throws IOException { }

    /** Writes the script elements of the descriptor's scripts. */
    protected void emitScriptsLoad(ResponseWriter writer) throws IOException {
        IlvScriptDescriptor d = getScriptDescriptor();
        if (d == null) {
            return;
        }
        for (String script : d.getScripts()) {
            writer.startElement("script", null);
            writer.writeAttribute("src", script, null);
            writer.endElement("script");
        }
    }

    @Override public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        resolveDependencies(component, new IlvDependencyManager());
        ResponseWriter writer = context.getResponseWriter();
        emitScriptsLoad(writer);
        writer.startElement("script", component);
        emitJSCreation(context, component);
        emitJSSetProperties(context, component);
        writer.endElement("script");
    }

    protected void encodeRecursive(FacesContext context, UIComponent component) throws IOException {
        if (!component.isRendered()) {
            return;
        }
        component.encodeBegin(context);
        if (component.getRendersChildren()) {
            component.encodeChildren(context);
        } else {
            for (Iterator<UIComponent> it = component.getChildren().iterator(); it.hasNext(); ) {
                encodeRecursive(context, it.next());
            }
        }
        component.encodeEnd(context);
    }

    protected Map getParameterMap(FacesContext context, UIComponent component) {
        return context.getExternalContext().getRequestParameterMap();
    }

    protected String getReferenceNodeRef(FacesContext context, UIComponent component) {
        return component.getClientId(context);
    }
}
