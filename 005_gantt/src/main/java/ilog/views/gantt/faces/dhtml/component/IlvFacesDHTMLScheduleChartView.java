/*
 * A JSF schedule chart view whose DHTML settings (error message, image format, servlet, update
 * interval, hotkeys, session expiration handler and others) are held by a helper created with the
 * component, while the rest comes from the inherited view. Several accessors cast that helper to
 * IlvDHTMLHelperImpl, so those calls throw ClassCastException if it is not one. updateModel,
 * saveState and restoreState each run the superclass step first and the helper step second.
 */
package ilog.views.gantt.faces.dhtml.component;

import ilog.views.faces.dhtml.component.IlvDHTMLHelperImpl;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.faces.component.IlvFacesScheduleChartView;
import ilog.views.gantt.faces.dhtml.IlvFacesDHTMLGanttConstants;

import javax.faces.context.FacesContext;

public class IlvFacesDHTMLScheduleChartView extends IlvFacesScheduleChartView
    implements IlvFacesDHTMLGanttConstants, IlvFacesDHTMLGanttSupport {
    /**
     * Family and component type are both the fully qualified class name.
     */
    public String getFamily() { return IlvFacesDHTMLScheduleChartView.class.getName() ; }
    public static String getComponentType() { return IlvFacesDHTMLScheduleChartView.class.getName() ; }

    /**
     * Created per instance and bound to this component. Every delegating accessor below reads and
     * writes through it.
     */
    IlvFacesDHTMLGanttSupportImpl support = new IlvFacesDHTMLGanttSupportImpl(this);

    /**
     * The controller URL comes from a static utility, not from the helper, so it is the same for
     * every instance.
     */
    public String getControllerURL() throws Exception { return IlvDHTMLUtil.getControllerURL(); }
    public void setErrorMessage(String errorMessage) { support.setErrorMessage(errorMessage); }
    public String getErrorMessage() { return support.getErrorMessage(); }
    public void setImageFormat(String imageFormat) { ((IlvDHTMLHelperImpl) support).setImageFormat(imageFormat); }
    public String getImageFormat() { return ((IlvDHTMLHelperImpl) support).getImageFormat(); }
    /**
     * Stores the servlet as the component value through setValue, which passes it on to the
     * helper; getServlet then reads it back from the helper.
     */
    public void setServlet(String servlet) { setValue(servlet); }
    public String getServlet() { return ((IlvDHTMLHelperImpl) support).getServlet(); }
    public void setServletClass(String servletClass) { ((IlvDHTMLHelperImpl) support).setServletClass(servletClass); }
    public String getServletClass() { return ((IlvDHTMLHelperImpl) support).getServletClass(); }
    public void setServletURL(String servletURL) { ((IlvDHTMLHelperImpl) support).setServletURL(servletURL); }
    public String getServletURL() { return ((IlvDHTMLHelperImpl) support).getServletURL(); }
    public void setUpdateInterval(int updateInterval) { support.setUpdateInterval(updateInterval); }
    public int getUpdateInterval() { return support.getUpdateInterval(); }
    public void setWaitingImage(String waitingImage) { ((IlvDHTMLHelperImpl) support).setWaitingImage(waitingImage); }
    public String getWaitingImage() { return ((IlvDHTMLHelperImpl) support).getWaitingImage(); }
    public void setAutoUpdateCapabilities(boolean autoUpdate) { support.setAutoUpdateCapabilities(autoUpdate); }
    public boolean isAutoUpdateCapabilities() { return support.isAutoUpdateCapabilities(); }

    /**
     * Keeps the inherited value and the helper's copy in step; setting only one would let
     * getServlet and the component value disagree.
     */
    public void setValue(Object value) {
        super.setValue(value);
        ((IlvDHTMLHelperImpl) support).setValue(value);
    }
    public String getColumnResizeMessage() { return support.getColumnResizeMessage(); }
    public void setColumnResizeMessage(String message) { support.setColumnResizeMessage(message); }
    public boolean isResizable() { return support.isResizable(); }
    public void setResizable(boolean resizable) { support.setResizable(resizable); }
    public boolean isAccessible() { return support.isAccessible(); }
    public void setAccessible(boolean accessible) { support.setAccessible(accessible); }

    public String getHotkeys() { return support.getHotkeys(); }

    public void setHotkeys(String hotkeys) { support.setHotkeys(hotkeys); }

    /**
     * The helper is handed the inherited chart and decides which chart to return.
     */
    public IlvHierarchyChart getChart() { return support.getChart(super.getChart()); }
    public String getBeforeSessionExpirationHandler() {return support.getBeforeSessionExpirationHandler();}
    public void setBeforeSessionExpirationHandler(String handler) { support.setBeforeSessionExpirationHandler(handler); }

    public void updateModel(FacesContext context) {
        super.updateModel(context);
        support.updateModel(context);
    }

    /**
     * Index 0 holds the superclass state and index 1 the helper state; restoreState reads them in
     * the same order.
     */
    public Object saveState(FacesContext context) {
        Object _values[] = new Object[2];
        _values[0] = super.saveState(context);
        _values[1] = support.saveState(context);
        return ((Object) (_values));
    }

    /**
     * Expects the two-element array built by saveState; any other shape throws ClassCastException
     * or ArrayIndexOutOfBoundsException.
     */
    public void restoreState(FacesContext context, Object state) {
        Object _values[] = (Object[]) state;
        super.restoreState(context, _values[0]);
        support.restoreState(context, _values[1]);
    }
}
