// Stand-in for the views servlet utilities: a server action named in a request, with its parameters.
package ilog.views.util.servlet;

import java.util.EventObject;
import javax.servlet.http.HttpServletRequest;

public class IlvServerActionEvent extends EventObject {
    private final String actionName;
    private final String[] parameters;

    public IlvServerActionEvent(Object source, String actionName, String[] parameters) {
        super(source);
        this.actionName = actionName;
        this.parameters = parameters == null ? new String[0] : parameters;
    }

    public String getActionName() { return actionName; }

    public String[] getParameters() { return parameters; }

    public int getParameterCount() { return parameters.length; }

    public String getStringParameter(int index) { return parameters[index]; }

    public int getIntParameter(int index) { return Integer.parseInt(parameters[index].trim()); }

    public float getFloatParameter(int index) { return Float.parseFloat(parameters[index].trim()); }

    public HttpServletRequest getRequest() { return (HttpServletRequest) getSource(); }
}
