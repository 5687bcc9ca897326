// Stand-in for the views servlet menus: a menu item was chosen in a page (with its target object and parameters).
package ilog.views.util.servlet.event;

import ilog.views.util.servlet.IlvServerActionEvent;
import ilog.views.util.servlet.model.IlvMenuItem;
import java.util.EventObject;

public class ServletActionEvent extends EventObject {
    private final IlvServerActionEvent requestEvent;
    private Object graphicComponent;
    private Object object;
    private String[] additionalParameters;

    public ServletActionEvent(IlvMenuItem item, IlvServerActionEvent requestEvent) {
        super(item);
        this.requestEvent = requestEvent;
    }

    public IlvMenuItem getMenuItem() { return (IlvMenuItem) getSource(); }

    public IlvServerActionEvent getRequestEvent() { return requestEvent; }

    public Object getGraphicComponent() { return graphicComponent; }

    public void setGraphicComponent(Object component) { graphicComponent = component; }

    public Object getObject() { return object; }

    public void setObject(Object object) { this.object = object; }

    public String[] getAdditionalParameters() { return additionalParameters; }

    public void setAdditionalParameters(String[] parameters) { additionalParameters = parameters; }
}
