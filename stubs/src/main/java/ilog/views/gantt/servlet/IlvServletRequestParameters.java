// Stand-in for the Gantt servlet framework: the parameters of an HTTP request (first value of each).
package ilog.views.gantt.servlet;

import java.util.Enumeration;
import java.util.Hashtable;
import javax.servlet.http.HttpServletRequest;

public class IlvServletRequestParameters extends IlvServletParameters {
    private final HttpServletRequest request;
    private final Hashtable<String, String> table = new Hashtable<String, String>();

    public IlvServletRequestParameters(HttpServletRequest request) {
        this.request = request;
        for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            String value = request.getParameter(name);
            if (value != null) {
                table.put(name, value);
            }
        }
    }

    public HttpServletRequest getServletRequest() { return request; }

    @Override protected Hashtable getParameterTable() { return table; }
}
