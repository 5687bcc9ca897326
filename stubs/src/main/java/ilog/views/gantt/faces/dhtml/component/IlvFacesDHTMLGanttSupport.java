// Stand-in for the Gantt DHTML faces components: the settings of a DHTML hierarchy chart view.
package ilog.views.gantt.faces.dhtml.component;

public interface IlvFacesDHTMLGanttSupport {
    String getErrorMessage();
    void setErrorMessage(String message);
    int getUpdateInterval();
    void setUpdateInterval(int interval);
    boolean isAutoUpdateCapabilities();
    void setAutoUpdateCapabilities(boolean autoUpdate);
    String getColumnResizeMessage();
    void setColumnResizeMessage(String message);
    boolean isResizable();
    void setResizable(boolean resizable);
    boolean isAccessible();
    void setAccessible(boolean accessible);
    String getHotkeys();
    void setHotkeys(String hotkeys);
    String getBeforeSessionExpirationHandler();
    void setBeforeSessionExpirationHandler(String handler);
}
