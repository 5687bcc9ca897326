// Stand-in for the image servlet settings kept for a DHTML view: IlvDHTMLHelperImpl.
package ilog.views.faces.dhtml.component;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class IlvDHTMLHelperImpl implements IlvDHTMLHelper {
    private final UIComponent component;
    private String imageFormat = "PNG", servlet, servletClass, servletURL, waitingImage;
    public IlvDHTMLHelperImpl(UIComponent component) { this.component = component; }
    public String getImageFormat() { return imageFormat; }
    public void setImageFormat(String format) { imageFormat = format; }
    public String getServlet() { return servlet; }
    public String getServletClass() { return servletClass; }
    public void setServletClass(String c) { servletClass = c; }
    public String getServletURL() { return servletURL; }
    public void setServletURL(String url) { servletURL = url; }
    public String getWaitingImage() { return waitingImage; }
    public void setWaitingImage(String url) { waitingImage = url; }
    public void setValue(Object value) { servlet = value == null ? null : value.toString(); }
    public void updateModel(FacesContext context) {}
    public Object saveState(FacesContext context) {
        return new Object[]{imageFormat, servlet, servletClass, servletURL, waitingImage};
    }
    public void restoreState(FacesContext context, Object state) {
        Object[] v = (Object[]) state;
        imageFormat = (String) v[0]; servlet = (String) v[1]; servletClass = (String) v[2];
        servletURL = (String) v[3]; waitingImage = (String) v[4];
    }
}
