// Stand-in for the Gantt DHTML faces components: keeps the DHTML settings of a hierarchy chart view and saves them with its state.
package ilog.views.gantt.faces.dhtml.component;

import ilog.views.faces.dhtml.component.IlvDHTMLHelperImpl;
import ilog.views.gantt.IlvHierarchyChart;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class IlvFacesDHTMLGanttSupportImpl extends IlvDHTMLHelperImpl implements IlvFacesDHTMLGanttSupport {
    public static final int UPDATE_INTERVAL_DEFAULT_VALUE = 0;
    public static final boolean AUTO_UPDATE_CAPABILITIES_DEFAULT_VALUE = false;
    public static final boolean RESIZABLE_DEFAULT_VALUE = false;
    public static final boolean ACCESSIBLE_DEFAULT_VALUE = false;

    private String errorMessage;
    private int updateInterval = UPDATE_INTERVAL_DEFAULT_VALUE;
    private boolean autoUpdateCapabilities = AUTO_UPDATE_CAPABILITIES_DEFAULT_VALUE;
    private String columnResizeMessage;
    private boolean resizable = RESIZABLE_DEFAULT_VALUE;
    private boolean accessible = ACCESSIBLE_DEFAULT_VALUE;
    private String hotkeys;
    private String beforeSessionExpirationHandler;

    public IlvFacesDHTMLGanttSupportImpl(UIComponent component) { super(component); }

    /** The chart of the view (the one the view holds). */
    public IlvHierarchyChart getChart(IlvHierarchyChart chart) { return chart; }

    public String getErrorMessage() { return errorMessage; }

    public void setErrorMessage(String message) { errorMessage = message; }

    public int getUpdateInterval() { return updateInterval; }

    public void setUpdateInterval(int interval) { updateInterval = interval; }

    public boolean isAutoUpdateCapabilities() { return autoUpdateCapabilities; }

    public void setAutoUpdateCapabilities(boolean autoUpdate) { autoUpdateCapabilities = autoUpdate; }

    public String getColumnResizeMessage() { return columnResizeMessage; }

    public void setColumnResizeMessage(String message) { columnResizeMessage = message; }

    public boolean isResizable() { return resizable; }

    public void setResizable(boolean resizable) { this.resizable = resizable; }

    public boolean isAccessible() { return accessible; }

    public void setAccessible(boolean accessible) { this.accessible = accessible; }

    public String getHotkeys() { return hotkeys; }

    public void setHotkeys(String hotkeys) { this.hotkeys = hotkeys; }

    public String getBeforeSessionExpirationHandler() { return beforeSessionExpirationHandler; }

    public void setBeforeSessionExpirationHandler(String handler) { beforeSessionExpirationHandler = handler; }

    @Override public Object saveState(FacesContext context) {
        return new Object[] { super.saveState(context), errorMessage, updateInterval, autoUpdateCapabilities, columnResizeMessage,
                              resizable, accessible, hotkeys, beforeSessionExpirationHandler };
    }

    @Override public void restoreState(FacesContext context, Object state) {
        Object[] v = (Object[]) state;
        super.restoreState(context, v[0]);
        errorMessage = (String) v[1];
        updateInterval = (Integer) v[2];
        autoUpdateCapabilities = (Boolean) v[3];
        columnResizeMessage = (String) v[4];
        resizable = (Boolean) v[5];
        accessible = (Boolean) v[6];
        hotkeys = (String) v[7];
        beforeSessionExpirationHandler = (String) v[8];
    }
}
