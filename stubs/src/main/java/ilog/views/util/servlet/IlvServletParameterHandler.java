// Stand-in for the views servlet utilities: the parameters a kind of request may carry, and their check.
package ilog.views.util.servlet;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;

public class IlvServletParameterHandler {
    private final Map<String, IlvRequestParameter> parameters = new LinkedHashMap<String, IlvRequestParameter>();

    public IlvServletParameterHandler() { }

    public void addParameter(String name, boolean required) {
        parameters.put(name, new IlvRequestParameter(name, required));
    }

    public void addParameter(String name, boolean required, String value, boolean caseSensitive, IlvRequestParameter.Comparator comparator) {
        parameters.put(name, new IlvRequestParameter(name, required, value, caseSensitive, comparator));
    }

    /** Refuses a request that lacks a required parameter or carries a value its rule rejects. */
    public void validate(ServletRequest request) throws ServletException {
        for (IlvRequestParameter p : parameters.values()) {
            String v = request.getParameter(p.getName());
            if (v == null) {
                if (p.isRequired()) {
                    throw new ServletException("Missing parameter: " + p.getName());
                }
            } else if (!p.accepts(v)) {
                throw new ServletException("Invalid value for parameter " + p.getName() + ": " + v);
            }
        }
    }
}
