package ilog.views.gantt.faces.dhtml.servlet;

import ilog.views.faces.IlvFacesPageIdUtil;
import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.internalutil.IlvFacesContextFactory;
import ilog.views.faces.internalutil.IlvFacesMenuFactoryPool;
import ilog.views.faces.internalutil.IlvFacesStyler;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.faces.dhtml.IlvFacesDHTMLGanttConstants;
import ilog.views.gantt.servlet.IlvGanttServletSupport;
import ilog.views.gantt.servlet.IlvResizeActivityAction;
import ilog.views.gantt.servlet.IlvRowExpandCollapseAction;
import ilog.views.gantt.servlet.IlvRowSelectAction;
import ilog.views.gantt.servlet.IlvServerAction;
import ilog.views.gantt.servlet.IlvServletRequestParameters;
import ilog.views.gantt.servlet.ServerActionEvent;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.servlet.IlvMenuFactory;
import ilog.views.util.servlet.IlvPopupMenuServletSupport;
import ilog.views.util.servlet.IlvSelectionSupport;
import ilog.views.util.servlet.IlvServerActionEvent;
import ilog.views.util.servlet.IlvServletRunnable;
import ilog.views.util.servlet.IlvServletThreadUtil;
import ilog.views.util.styling.IlvStylingException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class IlvFacesGanttServletSupport extends IlvGanttServletSupport
	implements IlvFacesDHTMLGanttConstants {

    private static final Logger logger = Logger.getLogger("ilog.views.gantt.faces");

    private static final String responseAttributeName =
	"ilog.views.gantt.faces.response";

    private static final String servletContextAttributeName =
	"ilog.views.gantt.faces.servletContext";

    private static final String classLoaderAttributeName =
	"ilog.views.gantt.faces.classLoader";

    /**
     * Request parameter used to pass the id of the data source if the user has selected a different
     * one dynamically.
     */
    public static final String PARAM_DATASOURCE = "facesDataSourceId";
    /**
     * Request parameter used to pass the URL of the gantt project if the user has selected a
     * different one dynamically.
     */
    public static final String PARAM_PROJECT = "facesProject";
    /**
     * Request parameter used to pass the list of CSS style sheets to apply.
     */
    public static final String PARAM_STYLESHEETS = "facesStyleSheets";

    private ServletContext servletContext2;

    private IlvServerAction rowExpandCollapseAction;

    private IlvServerAction rowSelectAction;

    private IlvServerAction resizeHeaderAction;

    private IlvServerAction jsfSelectAction;

    private IlvServerAction resizeActivityAction;

    /**
     * Creates a new Faces Gantt servlet support.
     *
     * @param sc servlet context
     */
    public IlvFacesGanttServletSupport(ServletContext sc) {
	// Stored before addDefaultActions runs, because an overriding addDefaultActions may need the
	// servlet context.
	servletContext2 = sc;
	addDefaultActions();
	setPopupEnabled(true);
	setSelectionEnabled(true);
    }

    protected FacesContext getFacesContext(HttpServletRequest request,
					   HttpServletResponse response,
					   boolean create) {
	return IlvFacesContextFactory.getFacesContext(servletContext2,
						      request,
						      response,
						      "ILOGGanttChart${namespace}portletContext",
						      "ILOGGanttChart${namespace}portletSession",
						      create);
    }

    // ----------------------------------------------------------------------
    // Gantt Popup Menu Support
    // ----------------------------------------------------------------------

    @Override
    protected IlvPopupMenuServletSupport createPopupMenuSupport() {
	return new IlvFacesGanttPopupSupport(this);
    }

    // ----------------------------------------------------------------------
    // Gantt Selection Support
    // ----------------------------------------------------------------------

    @Override
    protected IlvSelectionSupport createSelectionSupport() {
	return new IlvFacesGanttSelectionSupport(this);
    }

    // ----------------------------------------------------------------------
    // Actions management
    // ----------------------------------------------------------------------

    /**
     * Register the default actions required by the JSF plugin.
     */
    protected void addDefaultActions() {
	// The actions are registered once, with the instances the getters return at this point.
	// Calling a setter later changes only what the getter returns, not the action already
	// registered.
	addServerAction("rowExpandCollapse",
			getDefaultRowExpandCollapseAction());
	addServerAction("resizeHeader",
			getDefaultResizeHeaderAction());
	addServerAction("rowSelect",
			getDefaultRowSelectAction());
	addServerAction("facesServletAction",
			getDefaultJSFSelectAction());
	addServerAction("jsfAction",
			new IlvFacesGanttActionRedirector());
    }

    /**
     * Unregister the default actions required by the JSF plugin.
     */
    protected void removeDefaultActions() {
	// Removal passes whatever the getters return now. If a setter has replaced an action since
	// registration, this is a different instance from the one that was registered.
	removeServerAction("rowExpandCollapse",
			   getDefaultRowExpandCollapseAction());
	removeServerAction("rowSelect",
			   getDefaultRowSelectAction());
	removeServerAction("resizeHeader",
			   getDefaultResizeHeaderAction());
	removeServerAction("facesServletAction",
			   getDefaultJSFSelectAction());
	removeServerAction("jsfAction",
			   new IlvFacesGanttActionRedirector());
    }

    /**
     * This method retrieves the chart identified by the id passed in the request. This id is
     * computed based on the value of the <code>facesComponentId</code> parameter.
     */
    @Override
    protected IlvHierarchyChart getChart(HttpServletRequest request,
                                         IlvServletRequestParameters params)
	throws ServletException
    {
        return getChartFromRequest(request);
    }

    private IlvHierarchyChart getChartFromRequest(HttpServletRequest request)
	throws ServletException
    {
	HttpSession session = request.getSession();
	// The chart is looked up under "ILOGGanttChart" followed by the facesComponentId parameter, so
	// a component id of "g1" gives the key "ILOGGanttChartg1".
	return getChartFromSession(session,
                                   "ILOGGanttChart" +
                                   request.getParameter("facesComponentId"));
    }

    /**
     * This always locks the session, even if getLock is overridden. When it is called from the
     * setters under getLock, it takes the session monitor a second time, which Java monitors
     * allow.
     */
    private IlvHierarchyChart getChartFromSession(HttpSession session, String chartId)
	throws ServletException {
	synchronized (session) {
	    // If no chart is stored under this id, a localized ServletException is thrown instead of
	    // returning null.
	    IlvHierarchyChart chart = (IlvHierarchyChart)IlvFacesPageIdUtil.getSessionAttributeWithPageId(chartId);
	    if (chart == null) {
		String s = IlvResourceUtil.getCurrentLocaleString(IlvFacesGanttServletSupport.class,
								  "hierarchyChartNotFound");
		throw new ServletException(s);
	    }
	    return chart;
	}
    }

    /**
     * This method return an object to use for locking purpose during the process of the servlet
     * request. By default it is the HTTP session object. This method can be overriden if the locked
     * object must be different.
     *
     * @param request IlvServletRequest to treat
     * @return An object that is used for locking purpose during the servlet request process.
     */
    protected Object getLock(HttpServletRequest request) {
	return request.getSession();
    }

    protected IlvMenuFactory getMenuFactory(HttpServletRequest request,
					    HttpServletResponse response)
	throws ServletException {
	String factoryParam = request.getParameter("menufactory");

	// Checked before any context is created, so that only a context this method creates is
	// released at the end.
	boolean releaseContext =
	    FacesContext.getCurrentInstance() == null;

	IlvMenuFactory factory = null;
	// A value binding expression is evaluated in a Faces context. Any other value is used as a
	// name for the menu factory pool. The factory stays null if the binding cannot be created.
	if (IlvFacesUtil.isValueBinding(factoryParam)) {
	    FacesContext context = getFacesContext(request,
						   response,
						   false);
	    ValueBinding binding = context.getApplication().createValueBinding(factoryParam);
	    if (binding != null) {
		factory = (IlvMenuFactory)binding.getValue(context);
	    }
	}
	else {
	    try {
		factory = IlvFacesMenuFactoryPool.getFactory(factoryParam);
	    }
	    catch (Exception e) {
		// Errors from the pool are wrapped so callers only have to deal with ServletException.
		throw new ServletException(e);
	    }
	}

	if (releaseContext) {
	    // If the FacesContext has been created from IlvFacesContextFactory,
	    // then release it.
	    FacesContext ctx = FacesContext.getCurrentInstance();
	    if (ctx != null) {
		ctx.release();
	    }
	}
	return factory;
    }

    @Override
    public boolean handleRequest(HttpServletRequest request,
				 HttpServletResponse response)
	throws IOException, ServletException {

	boolean releaseContext = false;

	boolean handled;
	try {
	    String dataSourceParam = request.getParameter(PARAM_DATASOURCE);
	    String projectParam = request.getParameter(PARAM_PROJECT);
	    String stylesParam = request.getParameter(PARAM_STYLESHEETS);

	    // Compared before getFacesContext so that only a FacesContext created by this request is
	    // released in the finally block; a context that already existed belongs to the caller and
	    // stays open.
	    releaseContext = FacesContext.getCurrentInstance() == null;

	    getFacesContext(request,
			    response,
			    false);

	    String childReq = request.getParameter("request");
	    // The response, servlet context and context class loader are stored on the request so that
	    // later steps can reach them from the request alone. The runnables in setProject,
	    // setStyleSheets and setDataSource read the class loader from here.
	    request.setAttribute(responseAttributeName,
				 response);

	    request.setAttribute(servletContextAttributeName,
				 servletContext2);
	    request.setAttribute(classLoaderAttributeName,
				 Thread.currentThread().getContextClassLoader());
	    // A popup menu request only installs the menu factory. The data source, project and style
	    // sheet parameters are applied only to other requests.
	    if ("popupmenurequested".equals(childReq)) {
		IlvPopupMenuServletSupport popupSupport = getPopupMenuSupport();
		popupSupport.setMenuFactory(getMenuFactory(request, response));
	    }
	    else {
		if (dataSourceParam != null) {
		    setDataSource(request, dataSourceParam);
		}
		if (projectParam != null) {
		    setProject(request, projectParam);
		}
		if (stylesParam != null) {
		    setStyleSheets(request, stylesParam);
		}
	    }
	    handled = super.handleRequest(request, response);
	}
	finally {
	    if (releaseContext) {
		// If the FacesContext has been created from IlvFacesContextFactory,
		// then release it.
		FacesContext ctx = FacesContext.getCurrentInstance();
		if (ctx != null) {
		    try {
			ctx.release();
		    }
		    catch (IllegalStateException e) {
			// A failed release is only logged, so the result of the base handler is still
			// returned.
			IlvFacesUtil.log(
			 IlvResourceUtil.getServerLocaleString(
				    IlvFacesGanttServletSupport.class, 
				    "notReleaseContext"), Level.WARNING);
			IlvFacesUtil.log(e, Level.WARNING);
		    }
		}
	    }
	}
	return handled;
    }

    /**
     * Sets the URL of the new chart project to use. This method can be overriden to interpret the
     * URL contained in str differently.
     */
    protected void setProject(final HttpServletRequest request,
			      String str)
	throws ServletException {
	try {
	    // Only resources of the web application can be loaded from a request.
	    if (isAbsoluteURL(str)) {
		logger.log(Level.WARNING,
			   IlvResourceUtil.getServerLocaleString(
				IlvFacesGanttServletSupport.class, "setProjectException"));
		return;
	    }
	    synchronized (getLock(request)) {
		String serverURL =
		    ilog.views.faces.internalutil.IlvResourceUtil.getAbsoluteURL(str,
										 servletContext2);
		URL projectUrl = new URL(serverURL);
		if (projectUrl != null) {
		    IlvHierarchyChart chart = getChartFromRequest(request);
		    URL chartProject = chart.getProject();
		    // The chart is left alone when it already shows this project, which avoids reloading
		    // it on every request that repeats the parameter.
		    if (chartProject == null || !chartProject.equals(projectUrl)) {
			IlvServletRunnable servletRunnable = new IlvServletRunnable() {
				public void run() throws IOException, ServletException {
				    // The context class loader captured in handleRequest is installed only for
				    // setProject, and the previous loader is always restored, even when setProject
				    // fails.
				    ClassLoader current = Thread.currentThread().getContextClassLoader();
				    try {
					ClassLoader cl = (ClassLoader)request.getAttribute(classLoaderAttributeName);
					Thread.currentThread().setContextClassLoader(cl);
					chart.setProject(projectUrl);
				    }
				    catch (IlvStylingException ex) {
					throw new ServletException(ex);
				    }
				    finally {
					Thread.currentThread().setContextClassLoader(current);
				    }
				}
			    };
			// Failures are logged and not rethrown, so a bad project leaves the chart on its old
			// project while the request goes on.
			try {
			    IlvServletThreadUtil.invokeAndWait(servletRunnable);
			} catch (IOException ex) {
			    String msg =
				IlvResourceUtil.
				getServerLocaleString(
              IlvFacesGanttServletSupport.class, "setProjectException");
			    logger.log(Level.WARNING, msg, ex);
			} catch (ServletException ex) {
			    String msg =
				IlvResourceUtil.
				getServerLocaleString(
              IlvFacesGanttServletSupport.class, "setProjectException");
			    logger.log(Level.WARNING, msg, ex);
			}
		    }
		}
	    }
	} catch (MalformedURLException e) {
	    IlvFacesUtil.log(e);
	}
    }

    private static boolean isAbsoluteURL(String str) {
	try {
	    new URL(str);
	    return true;
	} catch (MalformedURLException e) {
	    return false;
	}
    }

    protected void setStyleSheets(final HttpServletRequest request,
				  final String str)
	throws ServletException {
	synchronized (getLock(request)) {
	    if (str  != null) {
		// Each call builds a new styler for the current chart. The whole style sheet string is
		// passed to it unparsed.
		final IlvHierarchyChart chart = getChartFromRequest(request);
		final IlvFacesStyler styler = new IlvFacesStyler(chart, servletContext2);
		IlvServletRunnable servletRunnable = new IlvServletRunnable() {
			public void run() throws IOException, ServletException {
			    ClassLoader current = Thread.currentThread().getContextClassLoader();
			    try {
				ClassLoader cl = (ClassLoader)request.getAttribute(classLoaderAttributeName);
				Thread.currentThread().setContextClassLoader(cl);
				styler.setStyleSheets(str);
			    } finally {
				Thread.currentThread().setContextClassLoader(current);
			    }
			}
		    };
		try {
		    IlvServletThreadUtil.invokeAndWait(servletRunnable);
		} catch (IOException ex) {
		    // As with the project, a style failure is logged and the request goes on.
		    String msg = IlvResourceUtil.getServerLocaleString(IlvFacesGanttServletSupport.class, "setStyleException");
		    logger.log(Level.WARNING, msg, ex);
		} catch (ServletException ex) {
		    String msg = IlvResourceUtil.getServerLocaleString(IlvFacesGanttServletSupport.class, "setStyleException");
		    logger.log(Level.WARNING, msg, ex);
		}
	    }
	}
    }

    /**
     * Sets the gantt model of the gantt chart to the one stored in the
     * session under the given id. Nothing changes if no model is found or
     * if the chart already uses it.
     *
     * @param request request being processed
     * @param id key specifying which gantt model to use
     * @exception javax.servlet.ServletException if an error occurs.
     */
    protected void setDataSource(final HttpServletRequest request,
                                 String id) throws ServletException {
        synchronized (getLock(request)) {
	    final IlvGanttModel model =
		(IlvGanttModel)IlvFacesPageIdUtil.getSessionAttributeWithPageId(id);
	    if (model != null) {
                final IlvHierarchyChart chart = getChartFromRequest(request);
		IlvGanttModel chartModel = chart.getGanttModel();
		// The model is set only when it differs by equals from the one the chart already has.
		if (chartModel == null || !chartModel.equals(model)) {
		    IlvServletRunnable servletRunnable = new IlvServletRunnable() {
			    public void run() throws IOException, ServletException {
				ClassLoader current = Thread.currentThread().getContextClassLoader();
				try {
				    ClassLoader cl = (ClassLoader)request.getAttribute(classLoaderAttributeName);
				    Thread.currentThread().setContextClassLoader(cl);
				    chart.setGanttModel(model);
				} finally {
				    Thread.currentThread().setContextClassLoader(current);
				}
			    }
			};
		    try {
			IlvServletThreadUtil.invokeAndWait(servletRunnable);
		    } catch (IOException ex) {
			String msg = IlvResourceUtil.getServerLocaleString(IlvFacesGanttServletSupport.class, "setDatasourceException");
			logger.log(Level.WARNING, msg, ex);
		    } catch (ServletException ex) {
			String msg = IlvResourceUtil.getServerLocaleString(IlvFacesGanttServletSupport.class, "setDatasourceException");
			logger.log(Level.WARNING, msg, ex);
		    }
		}
	    }
        }
    }

    @Override
    protected Map getAdditionalCapabilities(IlvHierarchyChart chart,
					    IlvServletRequestParameters params)
	throws ServletException {
	IlvJTable table = chart.getTable();
	// The map holds a single entry. Its list gives the preferred column widths in column order, so
	// columns of 100, 80 and 120 pixels give [100, 80, 120].
	Map map = new HashMap(1);
	ArrayList cWidth = new ArrayList(table.getColumnCount());
	map.put("columnsWidth", cWidth);
	for (int i = 0; i < table.getColumnCount(); i++) {
	    cWidth.add(new Integer(table.getColumn(i).getPreferredWidth()));
	}
	return map;
    }

    // ----------------------------------------------------------------------
    // Default actions
    // ----------------------------------------------------------------------

    /**
     * The action used to resize a column header in the table. The default
     * implementation is IlvTableHeaderResizeAction.
     */
    public IlvServerAction getDefaultResizeHeaderAction() {
	if (resizeHeaderAction == null) {
	    resizeHeaderAction = new IlvTableHeaderResizeAction();
	}
	return resizeHeaderAction;
    }

    public void setDefaultResizeHeaderAction(IlvServerAction action) {
	resizeHeaderAction = action;
    }

    /**
     * The action used to expand or collapse a row in the table. The default
     * implementaion is IlvRowExpandCollapseAction.
     */
    public IlvServerAction getDefaultRowExpandCollapseAction() {
	if (rowExpandCollapseAction == null) {
	    rowExpandCollapseAction = new IlvRowExpandCollapseAction();
	}
	return rowExpandCollapseAction;
    }

    public void setDefaultRowExpandCollapseAction(IlvServerAction action) {
	rowExpandCollapseAction = action;
    }

    /**
     * The action used to forward the JSF actions by the chart to the JSF select action. The default
     * implementation is IlvFacesGanttSelectAction.
     */
    public IlvServerAction getDefaultJSFSelectAction() {
	if (jsfSelectAction == null) {
	    jsfSelectAction = new IlvFacesGanttSelectAction();
	}
	return jsfSelectAction;
    }

    public void setDefaultJSFSelectAction(IlvServerAction action) {
	jsfSelectAction = action;
    }

    /**
     * The action used to select row in the chart. The default implementation is IlvRowSelectAction.
     */
    public IlvServerAction getDefaultRowSelectAction() {
	if (rowSelectAction == null) {
	    rowSelectAction = new IlvRowSelectAction();
	}
	return rowSelectAction;
    }

    public void setDefaultRowSelectAction(IlvServerAction action) {
	rowSelectAction = action;
    }

    /**
     * The action used to resize activity in the activities editor. The default implementation is
     * IlvResizeActivityAction.
     */
    public void setDefaultResizeActivityAction(IlvServerAction action) {
	resizeActivityAction = action;
    }

    /**
     * Created lazily like the other defaults, but addDefaultActions never registers this one.
     */
    public IlvServerAction getDefaultResizeActivityAction() {
	if (resizeActivityAction == null) {
	    resizeActivityAction = new IlvResizeActivityAction();
	}
	return resizeActivityAction;
    }

    // ----------------------------------------------------------------------
    // Tools
    // ----------------------------------------------------------------------

    private static class IlvTableHeaderResizeAction implements IlvServerAction {

	public void actionPerformed(ServerActionEvent evt)
	    throws ServletException {
	    IlvHierarchyChart chart = evt.getChart();
	    // Parameter 0 is the column index and parameter 1 is the new preferred width. The event
	    // must be an IlvServerActionEvent, or the cast throws ClassCastException.
	    int column =
		((IlvServerActionEvent)evt).getIntParameter(0);
	    int width =
		((IlvServerActionEvent)evt).getIntParameter(1);
	    IlvJTable table = chart.getTable();
	    table.getColumn(column).setPreferredWidth(width);
	}
    }
}
