// Stand-in for the image servlet settings of a DHTML view: IlvDHTMLHelper.
package ilog.views.faces.dhtml.component;

import javax.faces.context.FacesContext;

public interface IlvDHTMLHelper {
    String getImageFormat();
    void setImageFormat(String format);
    String getServlet();
    String getServletClass();
    void setServletClass(String servletClass);
    String getServletURL();
    void setServletURL(String url);
    String getWaitingImage();
    void setWaitingImage(String url);
    void setValue(Object value);
    void updateModel(FacesContext context);
    Object saveState(FacesContext context);
    void restoreState(FacesContext context, Object state);
}
