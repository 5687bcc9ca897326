// Stand-in for the views servlet utilities: registers the server actions a servlet declares. In web.xml an init
// parameter "serverAction.<name>" names the class of the action registered under <name>.
package ilog.views.util.servlet;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.Map;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public abstract class IlvAbstractServerActionParser {
    private static final String PREFIX = "serverAction.";

    protected IlvAbstractServerActionParser() { }

    protected abstract void addServerAction(String typeName, EventListener action);

    protected abstract void removeServerAction(String typeName, EventListener action);

    protected abstract Map getActionTable();

    protected abstract IlvServletSupport getServletSupport();

    /** Actions declared by annotations: none in this stand-in. */
    public void parserServerActionAnnotation(Object servlet) { }

    public void parserServerActionWebXML(ServletConfig config) throws ServletException {
        for (Enumeration<String> names = config.getInitParameterNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            if (name.startsWith(PREFIX)) {
                try {
                    Object action = Class.forName(config.getInitParameter(name).trim()).getDeclaredConstructor().newInstance();
                    addServerAction(name.substring(PREFIX.length()), (EventListener) action);
                } catch (ReflectiveOperationException e) {
                    throw new ServletException(e);
                }
            }
        }
    }
}
