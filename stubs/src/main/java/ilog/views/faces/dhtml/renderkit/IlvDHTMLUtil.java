// Stand-in for the JavaScript names of DHTML components: IlvDHTMLUtil.
package ilog.views.faces.dhtml.renderkit;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public final class IlvDHTMLUtil {
    private IlvDHTMLUtil() {}
    public static String getJSRef(UIComponent c) { return String.valueOf(c.getId()).replace(':', '_'); }
    public static String encodeNamespace(FacesContext ctx, String name) { return name; }
}
