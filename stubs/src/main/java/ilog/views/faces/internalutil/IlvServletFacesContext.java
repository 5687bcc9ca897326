// Stand-in for the faces context a faces implementation makes for a servlet request outside a page: IlvServletFacesContext
// (the request, its session and parameters, and an application that resolves bindings over their attributes).
package ilog.views.faces.internalutil;

import java.io.InputStream;
import java.net.URL;
import java.security.Principal;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

class IlvServletFacesContext extends FacesContext {
    private final External external;
    private UIViewRoot viewRoot;
    private ResponseWriter writer;
    private ResponseStream stream;
    private boolean renderResponse, responseComplete;

    IlvServletFacesContext(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
        external = new External(context, request, response);
        setCurrentInstance(this);
    }

    private final Application application = new IlvServletFacesApplication();

    public Application getApplication() { return application; }
    public ExternalContext getExternalContext() { return external; }
    public void release() { setCurrentInstance(null); }
    public Iterator<String> getClientIdsWithMessages() { return Collections.<String>emptyList().iterator(); }
    public FacesMessage.Severity getMaximumSeverity() { return null; }
    public Iterator<FacesMessage> getMessages() { return Collections.<FacesMessage>emptyList().iterator(); }
    public Iterator<FacesMessage> getMessages(String clientId) { return getMessages(); }
    /**
     * addMessage only logs the summary and getMessages is always empty, unlike a JSF context,
     * which queues messages per client id and reports their maximum severity.
     */
    public void addMessage(String clientId, FacesMessage message) { external.log(String.valueOf(message.getSummary())); }
    public RenderKit getRenderKit() { return null; }
    public boolean getRenderResponse() { return renderResponse; }
    public boolean getResponseComplete() { return responseComplete; }
    public void renderResponse() { renderResponse = true; }
    public void responseComplete() { responseComplete = true; }
    public ResponseStream getResponseStream() { return stream; }
    public void setResponseStream(ResponseStream stream) { this.stream = stream; }
    public ResponseWriter getResponseWriter() { return writer; }
    public void setResponseWriter(ResponseWriter writer) { this.writer = writer; }
    public UIViewRoot getViewRoot() { return viewRoot; }
    public void setViewRoot(UIViewRoot root) { viewRoot = root; }

    /** The request, its session's attributes and its parameters. */
    private static final class External extends ExternalContext {
        private final ServletContext context;
        private final HttpServletRequest request;
        private final HttpServletResponse response;

        External(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
            this.context = context;
            this.request = request;
            this.response = response;
        }

        /** A live view of the session's attributes. */
        public Map<String, Object> getSessionMap() {
            return new AbstractMap<String, Object>() {
                public Object get(Object key) { return request.getSession().getAttribute((String) key); }
                public Object put(String key, Object value) {
                    Object old = get(key);
                    request.getSession().setAttribute(key, value);
                    return old;
                }
                public Object remove(Object key) {
                    Object old = get(key);
                    request.getSession().removeAttribute((String) key);
                    return old;
                }
                public Set<Map.Entry<String, Object>> entrySet() {
                    Map<String, Object> m = new HashMap<String, Object>();
                    HttpSession s = request.getSession();
                    for (String n : Collections.list(s.getAttributeNames())) m.put(n, s.getAttribute(n));
                    return m.entrySet();
                }
            };
        }
        public Map<String, String> getRequestParameterMap() {
            Map<String, String> m = new HashMap<String, String>();
            for (String n : Collections.list(request.getParameterNames())) m.put(n, request.getParameter(n));
            return m;
        }
        public Map<String, String[]> getRequestParameterValuesMap() { return request.getParameterMap(); }
        public Iterator<String> getRequestParameterNames() { return Collections.list(request.getParameterNames()).iterator(); }
        /**
         * In JSF the request map is a live view of the request's attributes; here it is a copy, so
         * its changes do not reach the request.
         */
        public Map<String, Object> getRequestMap() {
            Map<String, Object> m = new HashMap<String, Object>();
            for (String n : Collections.list(request.getAttributeNames())) m.put(n, request.getAttribute(n));
            return m;
        }
        public Object getRequest() { return request; }
        public Object getResponse() { return response; }
        public Object getContext() { return context; }
        public Object getSession(boolean create) { return request.getSession(create); }
        public String getRequestContextPath() { return request.getContextPath(); }
        public String getRequestPathInfo() { return request.getPathInfo(); }
        public String getRequestServletPath() { return request.getServletPath(); }
        public Locale getRequestLocale() { return request.getLocale(); }
        public Iterator<Locale> getRequestLocales() { return Collections.list(request.getLocales()).iterator(); }
        public String getRemoteUser() { return request.getRemoteUser(); }
        public Principal getUserPrincipal() { return request.getUserPrincipal(); }
        public boolean isUserInRole(String role) { return request.isUserInRole(role); }
        public String getAuthType() { return request.getAuthType(); }
        /**
         * The application, init parameter, cookie and header maps are new empty maps here, whereas
         * JSF fills them from the servlet context, the request's cookies and its headers.
         */
        public Map<String, Object> getApplicationMap() { return new HashMap<String, Object>(); }
        public String getInitParameter(String name) { return context == null ? null : context.getInitParameter(name); }
        public Map getInitParameterMap() { return new HashMap<String, String>(); }
        public Map<String, Object> getRequestCookieMap() { return new HashMap<String, Object>(); }
        public Map<String, String> getRequestHeaderMap() { return new HashMap<String, String>(); }
        public Map<String, String[]> getRequestHeaderValuesMap() { return new HashMap<String, String[]>(); }
        public URL getResource(String path) throws java.net.MalformedURLException { return context.getResource(path); }
        public InputStream getResourceAsStream(String path) { return context.getResourceAsStream(path); }
        public Set<String> getResourcePaths(String path) { return context.getResourcePaths(path); }
        public String encodeActionURL(String url) { return response.encodeURL(url); }
        public String encodeResourceURL(String url) { return response.encodeURL(url); }
        public String encodeNamespace(String name) { return name; }
        /**
         * dispatch throws here, while a JSF servlet external context forwards the request to the
         * path.
         */
        public void dispatch(String path) throws java.io.IOException { throw new UnsupportedOperationException("dispatch"); }
        public void redirect(String url) throws java.io.IOException { response.sendRedirect(url); }
        public void log(String message) { java.util.logging.Logger.getLogger("ilog.views.faces").info(message); }
        public void log(String message, Throwable t) { java.util.logging.Logger.getLogger("ilog.views.faces").log(java.util.logging.Level.WARNING, message, t); }
    }
}
