// Stand-in for the views servlet utilities: answers selection requests ("lightselect") of a servlet component.
// Parameters x and y give a point; the answer is the identifier of the object found there, as JSON.
package ilog.views.util.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class IlvSelectionSupport {
    /** The answer under construction: the selected object and extra properties. */
    public static class IlvSelectionResponse {
        private final HttpServletRequest request;
        private final HttpServletResponse response;
        private final java.util.Map<String, Object> properties2 = new java.util.HashMap<String, Object>();
        private Object selectedObject;
        private String identifier;
        private final List<Object> properties = new ArrayList<Object>();

        public IlvSelectionResponse(HttpServletRequest request, HttpServletResponse response) {
            this.request = request;
            this.response = response;
        }

        public HttpServletRequest getHttpRequest() { return request; }

        public HttpServletResponse getHttpResponse() { return response; }

        public Object getProperty(String name) { return properties2.get(name); }

        public void setProperty(String name, Object value) { properties2.put(name, value); }

        public Object getSelectedObject() { return selectedObject; }

        public void setSelectedObject(Object object) { selectedObject = object; }

        public String getIdentifier() { return identifier; }

        public void setIdentifier(String identifier) { this.identifier = identifier; }

        public List<Object> getProperties() { return properties; }
    }

    protected IlvSelectionSupport() { }

    public void installListeners() { }

    public void removeListeners() { }

    public abstract String getIdentifier(Object object);

    /** The object at a point of the component (null by default). */
    protected Object getObjectAt(HttpServletRequest request, int x, int y) throws IOException, ServletException { return null; }

    protected List getAdditionalProperties(IlvSelectionResponse response, Object selectedObject) { return new ArrayList(); }

    /** Applies properties sent with a selection to the selected object; answers the properties not applied. */
    protected List setAdditionalProperties(IlvSelectionResponse response, Object selectedObject, List properties) { return properties; }

    protected void doGetUpdateAll(HttpServletRequest request, IlvSelectionResponse response) throws IOException, ServletException { }

    protected void doGetSelectOne(HttpServletRequest request, IlvSelectionResponse response, int x, int y) throws IOException, ServletException {
        Object object = getObjectAt(request, x, y);
        response.setSelectedObject(object);
        response.setIdentifier(object == null ? null : getIdentifier(object));
        if (object != null) {
            response.getProperties().addAll(getAdditionalProperties(response, object));
        }
    }

    protected void doGetSelectOneMultiple(HttpServletRequest request, IlvSelectionResponse response, int nbselts, int nboccs) throws IOException, ServletException { }

    public boolean handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        IlvSelectionResponse answer = new IlvSelectionResponse(request, response);
        String x = request.getParameter("x");
        String y = request.getParameter("y");
        if (x != null && y != null) {
            doGetSelectOne(request, answer, Integer.parseInt(x.trim()), Integer.parseInt(y.trim()));
        } else {
            doGetUpdateAll(request, answer);
        }
        response.setContentType("application/json;charset=utf-8");
        PrintWriter out = response.getWriter();
        out.print(answer.getIdentifier() == null ? "{\"selection\":null}" : "{\"selection\":\"" + answer.getIdentifier().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
        out.close();
        return true;
    }
}
