// Stand-in for the Gantt servlet framework: the init parameters of a servlet.
package ilog.views.gantt.servlet;

import java.util.Enumeration;
import java.util.Hashtable;
import javax.servlet.ServletConfig;

public class IlvServletConfigParameters extends IlvServletParameters {
    private final Hashtable<String, String> table = new Hashtable<String, String>();

    public IlvServletConfigParameters(ServletConfig config) {
        for (Enumeration<String> names = config.getInitParameterNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            table.put(name, config.getInitParameter(name));
        }
    }

    @Override protected Hashtable getParameterTable() { return table; }
}
