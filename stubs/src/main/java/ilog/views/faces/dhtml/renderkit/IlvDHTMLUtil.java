// Stand-in for the JavaScript names of DHTML components: IlvDHTMLUtil.
package ilog.views.faces.dhtml.renderkit;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public final class IlvDHTMLUtil {
    private IlvDHTMLUtil() {}
    /** The URL of the page controller servlet (none configured here). */
    public static String getControllerURL() { return null; }
    public static String getJSRef(UIComponent c) { return String.valueOf(c.getId()).replace(':', '_'); }
    public static String encodeNamespace(FacesContext ctx, String name) { return name; }
}
