// Stand-in for the views servlet utilities: base of the servlet supports; checks each request's parameters first.
package ilog.views.util.servlet;

import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class IlvServletSupport {
    private IlvParameterValidationListener validationListener;

    protected IlvServletSupport() { }

    public void setParameterValidationListener(IlvParameterValidationListener listener) { validationListener = listener; }

    public IlvParameterValidationListener getParameterValidationListener() { return validationListener; }

    /** Validates the request parameters; a refused request throws a ServletException. */
    public boolean handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        if (validationListener != null) {
            validationListener.validate(request);
        }
        return true;
    }

    /** Answers a script-message request with an empty script. */
    protected void doGetScriptMessage(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        response.setContentType("text/javascript;charset=utf-8");
        response.getWriter().close();
    }
}
