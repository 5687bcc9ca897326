// Stand-in for the faces DHTML framework: renderer of a DHTML view (sets the view's size on its proxy).
package ilog.views.faces.dhtml.renderkit;

import java.io.IOException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public abstract class IlvDHTMLViewRenderer extends IlvDHTMLRenderer {
    protected IlvDHTMLViewRenderer() { }

    @Override protected void emitJSSetProperties(FacesContext context, UIComponent component) throws IOException {
        IlvDHTMLResponseWriter writer = new IlvDHTMLResponseWriter(context, component);
        writer.writeJSProperty("width");
        writer.writeJSProperty("height");
    }
}
