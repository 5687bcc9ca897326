package ilog.views.gantt.servlet;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvJScrollGanttSheet;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollUtil;
import ilog.views.gantt.IlvTimeScrollable;
import ilog.views.gantt.IlvVerticalScrollable;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.servlet.internal.IlvServletRunnableFuture;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.util.event.IlvEventListenerList;
import ilog.views.util.servlet.IlvPopupMenuServletSupport;
import ilog.views.util.servlet.IlvSelectionSupport;
import ilog.views.util.servlet.IlvServletRunnable;
import ilog.views.util.servlet.IlvServletSupport;
import ilog.views.util.servlet.IlvServletThreadUtil;
import ilog.views.util.servlet.internal.IlvServletUtil;
import ilog.views.util.swing.IlvJHiddenPrintWindowFactory;
import ilog.views.util.text.IlvDateFormatFactory;
import ilog.views.util.time.IlvCalendarFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * This class provides the implementation of the Gantt chart server side
 * servlet. User-defined servlets should extend this class, and implement the
 * abstract method
 * {@link IlvGanttServletSupport#getChart(HttpServletRequest, IlvServletRequestParameters)}
 * returning the chart for which images will be generated.
 */
public abstract class IlvGanttServletSupport
    extends IlvServletSupport {

    /**
     * Name of the parameter with the request type.
     */
    public static final String REQUEST_PARAM = "request";
    
    public static final String HEIGHT = "height";
    
    public static final String WIDTH = "width";

    /**
     * An image request.
     * 
     * @see #writeImage(IlvServletRequestParameters, HttpServletResponse)
     */
    public static final String IMAGE_REQUEST = "image";

    /**
     * A capabilities request. The capabilities request allows retrieving some
     * information about the chart such as the row height, the header height,
     * etc. The following parameters must be specified:
     * <ul>
     * <li><code>format</code>: "json"</li>
     * <li><code>comp</code>: either "chart", "table", "sheet"</li>
     * </ul>
     * 
     * The sheetXOffset, sheetYOffset, sheetWidth and sheetHeight
     * capabilities are only provided for the "sheet" component.
     * 
     * @see #writeCapabilities(IlvServletRequestParameters, HttpServletResponse)
     */
    public static final String CAPABILITIES_REQUEST = "capabilities";
    
    public static final String HITMAP_REQUEST = "hitmap";

    public static final String VERBOSE_PARAM = "verbose";
    
    /**
     * Name of the start time parameter.
     * This parameter is only valid when the
     * request parameter is "image". This parameter is optional.
     * 
     * @see #writeImage(IlvServletRequestParameters, HttpServletResponse)
     */
    public static final String START_TIME_PARAM = "startTime";

    /**
     * Name of the end time parameter.
     * This parameter is only valid for the "image"
     * request. This parameter is optional.
     * 
     * @see #writeImage(IlvServletRequestParameters, HttpServletResponse)
     */
    public static final String END_TIME_PARAM = "endTime";

    /**
     * Name of the position parameter.
     * This parameter is only valid for the "image"
     * request. This parameter is optional.
     * 
     * @see #writeImage(IlvServletRequestParameters, HttpServletResponse)
     */
    public static final String VERT_POSITION_PARAM = "vpos";

    /**
     * Name of the horizontal position parameter.
     * This parameter is only valid for the "image"
     * request. This parameter is optional.
     * 
     * @see #writeImage(IlvServletRequestParameters, HttpServletResponse)
     */
    public static final String HORZ_POSITION_PARAM = "hpos";

    public static final String ACTION_PARAM = "action";

    /**
     * Name of the parameter with the image format.
     */
    public static final String IMAGE_FORMAT_PARAM = "format";

    public static final String JPEG_IMAGE_FORMAT = "JPEG";
    public static final String PNG_IMAGE_FORMAT = "PNG";

    /**
     * Name of the parameter with the capabilities format.
     */
    public static final String CAP_FORMAT_PARAM = "format";

    public static final String JSON_CAP_FORMAT = "json";
    public static final String HTML_CAP_FORMAT = "html";
    public static final String OCTET_CAP_FORMAT = "octet-stream";
    
    /**
     * Only "json" is accepted by writeCapabilities. The other format constants are not in this
     * list.
     */
    public static final String[] VALID_CAP_FORMATS = {JSON_CAP_FORMAT};

    /**
     * Name of the parameter with the component.
     */
    public static final String COMPONENT_PARAM = "comp";

    public static final String CHART_COMPONENT = "chart";
    public static final String TABLE_COMPONENT = "table";
    public static final String SHEET_COMPONENT = "sheet";

    public static final String[] VALID_COMPONENTS = {
        CHART_COMPONENT, TABLE_COMPONENT, SHEET_COMPONENT
    };
    
    private IlvGanttHitmapSupport hitmapSupport;

    private static final String SAVED_HSCROLLBAR_STATE_KEY =
        "__savedHScrollbarState";

    private static final String SAVED_VSCROLLBAR_STATE_KEY =
        "__savedVScrollbarState";

    /**
     * The chart support.
     */
    private final ChartSupport chartSupport = new ChartSupport();

    /**
     * The table support.
     */
    private final TableSupport tableSupport = new TableSupport();

    /**
     * The sheet support.
     */
    private final SheetSupport sheetSupport = new SheetSupport();

    private Hashtable<String,IlvImageEncoder> imageEncoders;

    private IlvServletParameters configParameters;

    private Hashtable<String,IlvEventListenerCollection<IlvServerAction>> serverActions;

    /**
     * The DateFormat to use for debugging.
     */
    private DateFormat dateFormat;

    /**
     * The IlvPopupMenuServletSupport instance.
     */
    private IlvPopupMenuServletSupport popupMenuSupport;

    /**
     * True when popup menus are enabled.
     */
    private boolean popupEnabled = false;

    /**
     * The IlvSelectionSupport instance.
     */
    private IlvSelectionSupport selectionSupport;

    /**
     * True when selection is enabled.
     */
    private boolean selectionEnabled = false;

    /* The servlet context. */
    private ServletContext servletContext;

    /**
     * Creates the servlet support and registering image encoders and
     * set the default date format.
     */
    public IlvGanttServletSupport() {
        serverActions = new Hashtable<String,IlvEventListenerCollection<IlvServerAction>>();
        imageEncoders = new Hashtable<String,IlvImageEncoder>();

        // The JPEG and PNG encoders are registered at construction under the keys "JPEG" and
        // "PNG".
        registerImageEncoders();

        // Initialize the dateFormat for the current locale
        dateFormat = IlvDateFormatFactory.getDateTimeInstance(DateFormat.SHORT,
                                                              DateFormat.MEDIUM,
                                                              IlvLocaleUtil.getServerULocale());
    }

    private void registerImageEncoders() {
        setImageEncoder(JPEG_IMAGE_FORMAT, new IlvJPEGEncoder());
        setImageEncoder(PNG_IMAGE_FORMAT, new IlvPNGEncoder());
    }
    
    public void setPopupEnabled(final boolean enabled) {
        if (popupEnabled == enabled) {
            return;
        }
        // The flag must be set before getPopupMenuSupport is called, or the getter returns null.
        // Disabling drops the instance, so the next enable creates a fresh one.
        popupEnabled = enabled;
        if (enabled) {
            getPopupMenuSupport().installListeners();
        } else {
            if (null != popupMenuSupport) {
                popupMenuSupport.removeListeners();
                popupMenuSupport = null;
            }
        }
    }

    public final boolean isPopupEnabled() {
        return popupEnabled;
    }

    /**
     * Gets the IlvPopupMenuServletSupport instance. When popup menus are not
     * enabled, this method returns null.
     */
    public final IlvPopupMenuServletSupport getPopupMenuSupport() {
        // This returns null while popups are disabled. setPopupEnabled therefore sets the flag
        // before calling this getter.
        if (!popupEnabled) {
            return null;
        }
        if (popupMenuSupport == null) {
            popupMenuSupport = createPopupMenuSupport();
            // The servlet context is copied only when the support is created. A later
            // setServletContext does not reach an existing popup support.
            popupMenuSupport.setServletContext(servletContext);
        }
        return popupMenuSupport;
    }

    /**
     * Returns an IlvPopupMenuServletSupport instance.
     */
    protected IlvPopupMenuServletSupport createPopupMenuSupport() {
        return new IlvGanttPopupMenuSupport(this);
    }

    /**
     * Gets whether selection is enabled.
     */
    public final boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    /**
     * Sets whether selection is enabled. When true, the server maintains the
     * current selection of the client, and sends the information on all future
     * image requests. Selection is also synchronized between the server and
     * the client when supported by client/server protocole. When selection is
     * disabled, the server never gets informed which objects are selected on
     * the client, and does not get any selection updates from the server either.
     *
     * @param selectionEnabled whether selection is enabled
     */
    public void setSelectionEnabled(final boolean selectionEnabled) {
        if (this.selectionEnabled == selectionEnabled) {
            return;
        }
        // As with popups, the flag is set first so that getSelectionSupport returns an instance
        // rather than null.
        this.selectionEnabled = selectionEnabled;

        if (selectionEnabled) {
            getSelectionSupport().installListeners();
        } else {
            // Removes the listeners and the selection support.
            if (selectionSupport != null) {
                selectionSupport.removeListeners();
            }
            selectionSupport = null;
        }
    }

    /**
     * Gets the IlvSelectionSupport instance. When selection is not enabled,
     * this method returns null.
     */
    public final IlvSelectionSupport getSelectionSupport() {
        if (!selectionEnabled) {
            return null;
        }
        if (selectionSupport == null) {
            selectionSupport = createSelectionSupport();
        }
        return selectionSupport;
    }

    /**
     * Creates an IlvSelectionSupport instance.
     */
    protected IlvSelectionSupport createSelectionSupport() {
        return new IlvGanttSelectionSupport(this);
    }

    public IlvServletParameters getConfigParameters() {
        return configParameters;
    }

    public void setConfigParameters(IlvServletParameters configParameters) {
        this.configParameters = configParameters;
    }

    /**
     * Returns the servlet context of the servlet using this support.
     */
    public ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * Sets the servlet context for this servlet support.
     */
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
        // Each call installs a new validation listener bound to the given context.
        setParameterValidationListener(new IlvGanttServletParameterValidationListener(servletContext));
    }
    
    /**
     * A verbose request parameter wins. When it is absent or unreadable, the configuration
     * parameters decide, and the default is false.
     */
    public boolean isVerbose(IlvServletRequestParameters parameters) {
        try {
            return parameters.getBoolean(VERBOSE_PARAM);
        } catch(Exception e) {
            IlvServletParameters sp = getConfigParameters();
            return sp != null && sp.getBoolean(VERBOSE_PARAM, false);
        }
    }

    protected String getTimestamp() {
        return dateFormat.format(new Date());
    }

    private IlvHierarchyChart attachChart(final IlvServletRequestParameters parameters)
	throws ServletException {
        final IlvHierarchyChart chart = getChart(parameters.getServletRequest(),
                                   parameters);
        // The scrollbar state is recorded only the first time a chart passes through here, before
        // any table or sheet request hides the scrollbars. ChartSupport.print restores the chart
        // from these two properties. Recording them again later could capture the hidden state
        // instead of the chart's own.
        if (chart.getClientProperty(SAVED_HSCROLLBAR_STATE_KEY) == null) {
            chart.putClientProperty(SAVED_HSCROLLBAR_STATE_KEY,
                                    chart.isHorizontalScrollBarVisible());
        }
        if (chart.getClientProperty(SAVED_VSCROLLBAR_STATE_KEY) == null) {
            chart.putClientProperty(SAVED_VSCROLLBAR_STATE_KEY,
                                    chart.getVerticalScrollBarPolicy());
        }
        // A chart without a parent is added to a hidden print window so that Swing can lay out and
        // paint it. This runs through IlvServletThreadUtil, like every other change to the chart.
        if (chart.getParent() == null) {
            // Attaches the chart container to the hidden print window
            // so that components will be valid.
            if (isVerbose(parameters)) {
                String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                                   "creatingHiddenPrintWindow");
                System.out.println(msg);
            }

            try {
                IlvServletThreadUtil.invokeAndWait(new IlvServletRunnable() {
                    public void run() throws IOException, ServletException{
                        final Container printWindow =
                            IlvJHiddenPrintWindowFactory.createHiddenPrintWindow();
                        printWindow.add(chart);
                        printWindow.validate();
                    }
                });
            } catch (IOException ex) {
                // initCause runs only when the constructor did not already set the cause. This way
                // the IOException is always reachable through getCause.
                ServletException e = new ServletException(ex);
                if (e.getCause() == null) {
                    e.initCause(ex);
                }
                throw e;
            }
        }
        return chart;
    }

    /**
     * This method must be implemented to return the chart for which images will
     * be generated. A chart without a parent is attached to a hidden print
     * window.
     * 
     * @param request
     *            The original HTTP request from the client
     * @param parameters
     *            The request parameters
     * @return The chart
     * @see IlvJHiddenPrintWindowFactory
     * @throws ServletException 
     */
    protected abstract IlvHierarchyChart getChart(HttpServletRequest request,
                                        IlvServletRequestParameters parameters)
	throws ServletException;

    /**
     * This hook runs on the dispatch thread before every image, capabilities request and object
     * lookup. It runs before server actions and layout.
     */
    protected void prepareChart(HttpServletRequest request,
                                IlvHierarchyChart chart,
                                IlvServletRequestParameters parameters)
	throws ServletException {}

    /**
     * Handles the client request. This method looks for the "request" parameter
     * in the HTTP request. If the request type is "image", the
     * writeImage(parameters, response) method is called.
     * 
     * @param request
     *            The request
     * @param response
     *            The response
     */
    public boolean handleRequest(HttpServletRequest request,
                                 HttpServletResponse response)
	throws IOException, ServletException {
        // A false result from the superclass means the request was not handled, and no request
        // type is examined.
        if (!super.handleRequest(request, response)) {
            return false;
        }

        IlvServletRequestParameters parameters =
            new IlvServletRequestParameters(request);
	if (isVerbose(parameters)) {
	    System.out.println(getTimestamp() + " - " 
			       + request.getMethod() + " " + request.getQueryString());
	} 

        // An unknown or missing request type returns false, leaving the request to the caller.
        String requestType = parameters.getString(REQUEST_PARAM, null);
        if (IMAGE_REQUEST.equals(requestType)) {
            writeImage(parameters, response);
            return true;
        }
        if (CAPABILITIES_REQUEST.equals(requestType)) {
            writeCapabilities(parameters, response);
            return true;
        }
        if ("popupmenurequested".equals(requestType)) {
            handlePopupMenuRequest(request, response);
            return true;
        }
        if ("lightselect".equals(requestType)) {
            handleSelectionRequest(request, response);
            return true;
        }
        if ("scriptMessage".equals(requestType)) {
            doGetScriptMessage(request, response);
            return true;
        }
        if (HITMAP_REQUEST.equals(requestType)) {
            writeHitmap(response, parameters);
            return true;
        }
        return false;
    }

    private void writeHitmap(HttpServletResponse response,
    						 IlvServletRequestParameters parameters) 
    	throws IOException, ServletException {
    	IlvGanttHitmapSupport support = getHitmapSupport();
    	IlvHierarchyChart chart = attachChart(parameters);
    	support.setHierarchyChart(chart);
    	support.handleRequest(response, parameters);
    }
    
    public IlvGanttHitmapSupport getHitmapSupport() {
    	// The encoder is created lazily, at most once, under the lock on this object.
    	if (hitmapSupport == null) {
    		synchronized (this) {
				if (hitmapSupport == null) {
					hitmapSupport = new IlvGanttHitmapSupport();
				}    			
    		}
    	}
    	return hitmapSupport;
    }
    
    /**
     * Handles the popup menu request.
     */
    private void handlePopupMenuRequest(HttpServletRequest request,
                                        HttpServletResponse response)
	throws IOException, ServletException {
        final IlvPopupMenuServletSupport support = getPopupMenuSupport();
        if (support == null) {
            String msg = IlvResourceUtil.getCurrentLocaleString(IlvGanttServletSupport.class,
                                                                "servletSupportNotConfiguredForPopup");
            throw new ServletException(msg);
        } else {
            support.handleRequest(request, response);
        }
    }

    /**
     * Handles the selection request.
     */
    private void handleSelectionRequest(HttpServletRequest request,
                                        HttpServletResponse response)
	throws IOException, ServletException {
        final IlvSelectionSupport support = getSelectionSupport();
        if (support == null) {
            String msg = IlvResourceUtil.getCurrentLocaleString(IlvGanttServletSupport.class,
                                                                "servletSupportNotConfiguredForSelection");
            throw new ServletException(msg);
        } else {
            support.handleRequest(request, response);
        }
    }

    /**
     * Writes the chart image HTTP response. The following parameters are
     * supported:
     * <ul>
     * <li>comp: the component, either the chart, the table, or the sheet</li>
     * <li>width: the image width</li>
     * <li>height: the image height</li>
     * <li>format: the image format, either 'JPEG' or 'PNG'</li>
     * <li>startTime: the visible start time parameter. This value must be a
     * number of milliseconds since 1970.</li>
     * <li>endTime: the visible end time parameter. This value must be a number
     * of milliseconds since 1970.</li>
     * <li>vpos: the visible vertical position</li>
     * </ul>
     * 
     * The image format is specified by using the
     * IlvGanttServletSupport.setImageEncoder method.
     * 
     * @param parameters
     *            The request parameters
     * @param response
     *            The HTTP response
     * @throws IOException if a server error occured
     */
    private void writeImage(IlvServletRequestParameters parameters,
                            HttpServletResponse response)
	throws IOException, ServletException {
        BufferedImage image = generateImage(parameters);

        String format = parameters.getString(IMAGE_FORMAT_PARAM, JPEG_IMAGE_FORMAT);
        IlvImageEncoder encoder = getImageEncoder(format);

        // The format lookup is case-sensitive. The default is "JPEG", and only formats registered
        // through setImageEncoder are accepted.
        if (encoder == null) {
            String msg = IlvResourceUtil.getCurrentLocaleString(IlvGanttServletSupport.class,
                                                                "noImageEncoder");
            throw new ServletException(MessageFormat.format(msg, format));
        }

        // This HTTP header won't cache the image.
        response.setHeader("pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");

        // An IOException while encoding is only logged at FINEST and not rethrown. The output
        // stream is closed in every case.
        try {
            encoder.encode(image, response, parameters);
        } catch (IOException e) {
            String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                               "IOError");
            Logger.getLogger("ilog.views.gantt.servlet").log(Level.FINEST,
                                                             msg + format, e);
        } finally {
            response.getOutputStream().close();
        }
    }

    /**
     * Generates a java.awt.image.BufferedImage.
     * 
     * @param parameters
     *            The request parameters
     * @return The image.
     * @throws IOException if a server error occured
     */
    protected BufferedImage generateImage(IlvServletRequestParameters parameters)
	throws IOException, ServletException {
        String comp;
        int width;
        int height;
        try {
            // comp defaults to "chart" and must be one of VALID_COMPONENTS. Width and height are
            // required, and a missing value becomes a ServletException.
            comp = parameters.getString(COMPONENT_PARAM, VALID_COMPONENTS, "chart");
            width = parameters.getInteger(WIDTH);
            height = parameters.getInteger(HEIGHT);
        } catch (IlvParameterException e) {
            throw new ServletException(e.getMessage());
        }

        if (isVerbose(parameters)) {
            String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                               "startsGeneratingImage");
            System.out.println(msg);
            System.out.println("  component=" + comp);
            System.out.println("  width=" + width);
            System.out.println("  height=" + height);
        }

        final HttpServletRequest request = parameters.getServletRequest();
        final IlvHierarchyChart chart = attachChart(parameters);
        // BufferedImage rejects a zero or negative width or height with an
        // IllegalArgumentException.
        BufferedImage image = new BufferedImage(width, height,
                                                BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = (Graphics2D) image.getGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                  RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                  RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setClip(0, 0, width, height);

        ComponentSupport support;
        if (CHART_COMPONENT.equals(comp)) {
            support = chartSupport;
        } else if (TABLE_COMPONENT.equals(comp)) {
            support = tableSupport;
        } else if (SHEET_COMPONENT.equals(comp)) {
            support = sheetSupport;
        } else {
            // The component was validated against VALID_COMPONENTS above. Any other value would
            // fail here.
            throw new ServletException();
        }

        final ComponentSupport s = support;
        IlvServletRunnable r = new IlvServletRunnable() {
                public void run()
		    throws ServletException {
                    prepareChart(request, chart, parameters);
                    s.print(graphics, chart, width, height, parameters);
                }
            };

        // The graphics context is released even when painting throws.
        try {
            IlvServletThreadUtil.invokeAndWait(r);
        } finally {
            graphics.dispose();
        }

        if (isVerbose(parameters)) {
            String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                               "endsGeneratingImage");
            System.out.println(msg);
        }

        return image;
    }

    /**
     * A null encoder unregisters the format.
     */
    public void setImageEncoder(String format, IlvImageEncoder encoder) {
        if (encoder != null) {
            imageEncoders.put(format, encoder);
        } else {
            imageEncoders.remove(format);
        }
    }

    public IlvImageEncoder getImageEncoder(String format) {
        return imageEncoders.get(format);
    }

    /**
     * Writes the chart capabilities to the HTTP response.
     * 
     * @param parameters
     *            The request parameters
     * @param response
     *            The HTTP response
     * @throws IOException if a server error occured
     */
    private void writeCapabilities(final IlvServletRequestParameters parameters,
                                   HttpServletResponse response)
	throws IOException, ServletException {

        String format;
        String comp;
        try {
            // VALID_CAP_FORMATS accepts only "json". The html and octet-stream constants are not
            // accepted here. A missing comp is allowed and yields null.
            format = parameters.getString(CAP_FORMAT_PARAM, VALID_CAP_FORMATS, null);
            comp = parameters.getString(COMPONENT_PARAM, null);
        } catch (IlvParameterException e) {
            throw new ServletException(e.getMessage(), e);
        }

        if (isVerbose(parameters)) {
            String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                               "startsGeneratingCapabilities");
            System.out.println(msg);
        }

        final HttpServletRequest request = parameters.getServletRequest();
        final IlvHierarchyChart chart = attachChart(parameters);

        // The JSON-like text uses single-quoted keys. Each date field except dataEndTime writes
        // its own trailing comma. The optional sheet and additional sections therefore each start
        // with a comma to stay well formed.
        if (format.equals(JSON_CAP_FORMAT)) {
            response.setContentType("text/javascript;charset=utf-8");
            response.setHeader("pragma", "no-cache");
            response.setHeader("Cache-Control", "no-cache");

            final PrintWriter writer = response.getWriter();

            IlvServletRunnable r = new IlvServletRunnable() {
                    public void run() throws IOException, ServletException {
                        prepareChart(request, chart, parameters);

                        // Dispatch the requested server action.
                        dispatchServerAction(chart, parameters);

                        // Update the layout
                        ((Container)chart).validate();

                        final IlvJTable table = chart.getTable();
                        writer.println("{ 'tableWidth':" + table.getWidth() + ",");
                        writer.println("'tableHeight':" + table.getHeight() + ",");
                        // Add the height of the header of the table
                        writer.println("'tableHeaderHeight':"+table.getTableHeader().getPreferredSize().height + ",");
                        writer.println("'rowHeight':" + chart.getRowHeight() + ",");
                        writer.println("'rowCount':" + chart.getVisibleRowCount() + ",");
                        // getSession() creates a session when the request has none. A capabilities
                        // request therefore always reports an interval.
                        writer.println("'sessionMaxInactiveInterval':" +
                                       request.getSession().getMaxInactiveInterval() + ",");

                        Date visibleTime = chart.getVisibleTime();
                        writeDateField(writer, "visibleTime", visibleTime, true);
                        Date minVisibleTime = chart.getMinVisibleTime();
                        // A null bound means the chart's time scrolling is unbounded on that side.
                        // The unbounded limit is written instead.
                        if (minVisibleTime == null) {
                            minVisibleTime = IlvTimeScrollUtil.getMinUnboundedTime();
                        }
                        writeDateField(writer, "minVisibleTime", minVisibleTime, true);
                        Date maxVisibleTime = chart.getMaxVisibleTime();
                        if (maxVisibleTime == null) {
                            maxVisibleTime = IlvTimeScrollUtil.getMaxUnboundedTime();
                        }
                        writeDateField(writer, "maxVisibleTime", maxVisibleTime, true);
                        IlvTimeInterval dataInterval = getDataInterval(chart, parameters);
                        writeDateField(writer, "dataStartTime", dataInterval.getStart(), true);
                        writeDateField(writer, "dataEndTime", dataInterval.getEnd(), false);

                        if (SHEET_COMPONENT.equals(comp)) {
                            // This is written only when the component is "sheet". A null or other
                            // comp leaves these four fields out.
                            final IlvRect bounds = computeSheetRect(chart, parameters);
                            writer.print(',');
                            writer.print("'sheetXOffset':" + bounds.getX() + ",");
                            writer.print("'sheetYOffset':" + bounds.getY() + ",");
                            writer.print("'sheetWidth':" + bounds.getWidth() + ",");
                            writer.print("'sheetHeight':" + bounds.getHeight());
                        }

                        Map<String,Object> caps = getAdditionalCapabilities(chart,
                                                                            parameters);
                        if (caps != null) {
                            writer.print(",");
                            IlvServletUtil.writeJSONMap(writer, caps, true);
                        }

                        writer.println("}");
                        writer.flush();
                    }
                };

            try {
                IlvServletThreadUtil.invokeAndWait(r);
            } finally {
                writer.close();
            }

            if (isVerbose(parameters)) {
                String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                                   "endsGeneratingCapabilities");
                System.out.println(msg);
            }
        } else {
            throw new ServletException();
        }
    }

    /**
     * The date is written as six numbers in the server's default time zone. The month comes from
     * Calendar.MONTH and is zero-based, so January is written as 0. A new Calendar is created on
     * each call.
     */
    private void writeDateField(PrintWriter writer, String name, Date date,
                                boolean append) throws IOException {
        Calendar calendar =
            IlvCalendarFactory.createInstance(TimeZone.getDefault(),
                                              IlvLocaleUtil.getCurrentULocale());
        calendar.setTime(date);
        writer.print("'" + name + "': [");
        writer.print(calendar.get(Calendar.YEAR) + ",");
        writer.print(calendar.get(Calendar.MONTH) + ",");
        writer.print(calendar.get(Calendar.DAY_OF_MONTH) + ",");
        writer.print(calendar.get(Calendar.HOUR_OF_DAY) + ",");
        writer.print(calendar.get(Calendar.MINUTE) + ",");
        writer.print(calendar.get(Calendar.SECOND) + "]");
        if (append) {
            writer.write(',');
        }
    }

    /**
     * A chart with no model, or a model with no root activity, reports a one-week interval
     * starting now.
     */
    protected IlvTimeInterval getDataInterval(IlvHierarchyChart chart,
                                              IlvServletRequestParameters parameters)
	throws ServletException {
        IlvGanttModel model = chart.getGanttModel();
        IlvActivity root = (model == null) ? null : model.getRootActivity();
        if (null == root) {
            return new IlvTimeInterval(new Date(), IlvDuration.ONE_WEEK);
        } else {
            return root.getTimeInterval();
        }
    }

    /**
     * Hook for subclasses to add additional format info needed by the client.
     */
    protected void additionalTextCapabilities(IlvHierarchyChart chart,
                                              IlvServletRequestParameters parameters,
                                              PrintWriter writer)
	throws IOException, ServletException {}

    /**
     * Hook for subclasses to add additional format info needed by the client.
     */
    protected void additionalBinaryCapabilities(IlvHierarchyChart chart,
                                                IlvServletRequestParameters parameters,
                                                DataOutputStream stream)
	throws IOException, ServletException {}

    /**
     * Hook for subclasses to add additional info needed by the client.
     */
    protected Map getAdditionalCapabilities(IlvHierarchyChart chart,
                                            IlvServletRequestParameters parameters)
	throws ServletException {
        return null;
    }

    /**
     * Adds an action to be performed when the server receives a request with an
     * action parameter.
     * 
     * @param actionName
     *            The name of the action defined by the request's
     *            <code>action</code> parameter.
     * @param lst
     *            The action to be performed
     */
    public final void addServerAction(String actionName,
                                      IlvServerAction lst) {
        synchronized (serverActions) {
            IlvEventListenerCollection<IlvServerAction> evtSrc = serverActions.get(actionName);
            // The first listener for a name creates its list. Later listeners with the same name
            // are added to that list.
            if (evtSrc == null) {
                evtSrc = new IlvEventListenerList<IlvServerAction>();
                serverActions.put(actionName, evtSrc);
            }
            evtSrc.addListener(lst);
        }
    }

    /**
     * Removes an action.
     * 
     * @param actionName
     *            The name of the action
     * @param lst
     *            The action to remove.
     */
    public final void removeServerAction(String actionName,
                                         IlvServerAction lst) {
        synchronized (serverActions) {
            IlvEventListenerCollection<IlvServerAction> evtSrc = serverActions.get(actionName);
            if (evtSrc != null) {
                evtSrc.removeListener(lst);
            }
        }
    }

    /**
     * Dispatches an action parameter.
     * 
     * @param chart
     *            The event source for the ServerActionEvent
     * @param parameters
     *            The request parameters.
     */
    private void dispatchServerAction(final IlvHierarchyChart chart,
                                      final IlvServletRequestParameters parameters)
	throws ServletException {
        String[] actions;
        try {
            // The action parameter is split on ',', '(' and ')', so "zoom(2,3)" becomes the name
            // "zoom" with the parameters "2" and "3". A missing action parameter means no action
            // is dispatched.
            actions = parameters.getStringArray(ACTION_PARAM, ",()");
        } catch (IlvParameterException e) {
            return;
        }

        String actionName = actions[0];
        String[] actionParams = new String[actions.length - 1];
        System.arraycopy(actions, 1, actionParams, 0, actions.length - 1);
        if (isVerbose(parameters)) {
            String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                               "action");
            System.out.print(msg + "=" + actionName + "(");
            for (int i = 0; i < actionParams.length; i++) {
                if (i != 0) {
                    System.out.print(",");
                }
                System.out.print(actionParams[i]);
            }
            System.out.println(")");
        }

        IlvEventListenerCollection<IlvServerAction> evtSrc;
        // Only the lookup holds the lock. Listeners run outside it, so an action may add or remove
        // server actions without blocking.
        synchronized (serverActions) {
            evtSrc = serverActions.get(actionName);
        }

        if (evtSrc == null) {
            return;
        }

        Iterator<IlvServerAction> iter = evtSrc.getListeners();
        // The event is created only when at least one listener is registered for the name.
        if (iter.hasNext()) {
            ServerActionEvent evt =
                new ServerActionEvent(parameters.getServletRequest(),
                                       chart, actionName,
                                       this, actionParams);
            while (iter.hasNext()) {
                iter.next().actionPerformed(evt);
            }
        }
    }

    /**
     * Gets the graphic object at the specified location by accessing the
     * internal server component.
     * 
     * @param parameters
     *            The request parameters
     * @param x
     *            The x location relative to the specified component
     * @param y
     *            The y location relative to the specified component
     * @return The chart object at the specified position
     * @throws ServletException if a server error occured
     */
    public Object getObjectAt(final IlvServletRequestParameters parameters, int x, int y)
	throws ServletException {
        String comp;
        int width;
        int height;

        try {
            comp = parameters.getString(COMPONENT_PARAM, VALID_COMPONENTS, "chart");
            width = parameters.getInteger(WIDTH);
            height = parameters.getInteger(HEIGHT);
        } catch (IlvParameterException e) {
            throw new ServletException(e.getMessage());
        }

        if (isVerbose(parameters)) {
            String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                               "gettingObjectAtPosition");
            System.out.println(msg);
            System.out.println("  component=" + comp);
            System.out.println("  x=" + x);
            System.out.println("  y=" + y);
        }

        final HttpServletRequest request = parameters.getServletRequest();
        final IlvHierarchyChart chart = attachChart(parameters);
        final int xx = x;
        final int yy = y;

        ComponentSupport support = null;
        if (CHART_COMPONENT.equals(comp)) {
            support = chartSupport;
        } else if (TABLE_COMPONENT.equals(comp)) {
            support = tableSupport;
        } else if (SHEET_COMPONENT.equals(comp)) {
            support = sheetSupport;
        } else {
            throw new ServletException();
        }

        final ComponentSupport s = support;
        Object value;
        // The lookup runs through IlvServletThreadUtil, so the future carries the found object
        // back to this thread.
        IlvServletRunnableFuture r = new IlvServletRunnableFuture() {
            Object v;
            public void run() throws ServletException {
                prepareChart(request, chart, parameters);
                v = s.getObjectAt(chart, width, height, parameters, xx, yy);
            }
            public Object getResult() {
                return v;
            }
        };

        try {
            IlvServletThreadUtil.invokeAndWait(r);
            value = r.getResult();
        } catch (IOException ex) {
            throw new ServletException(ex);
        }

        if (isVerbose(parameters)) {
            String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                               "found");
            System.out.println(msg + value);
        }

        return value;
    }

    private static JComponent getTableScrollPane(IlvHierarchyChart chart)
	throws ServletException {
        final IlvJTable table = chart.getTable();
        Component comp = table;
        // This climbs the parents of the table until a JScrollPane is found. A table that is not
        // inside one ends at null and raises a ServletException.
        while (!(comp instanceof JScrollPane)) {
            if (comp == null) {
                String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                                   "tableNotFound");
                throw new ServletException(msg + " " + chart);
            }
            comp = comp.getParent();
        }
        return (JComponent) comp;
    }

    private static JComponent getSheetComponent(IlvHierarchyChart chart)
	throws ServletException {
        Component comp = chart.getTimeScale();
        // This works like getTableScrollPane, but starts at the time scale and looks for the
        // enclosing IlvJScrollGanttSheet.
        while (!(comp instanceof IlvJScrollGanttSheet)) {
            if (comp == null) {
                String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                                   "sheetNotFound");
                throw new ServletException(msg + " " + chart);
            }
            comp = comp.getParent();
        }
        return (JComponent) comp;
    }

    private static IlvRect computeSheetRect(IlvHierarchyChart chart,
                                            IlvServletRequestParameters parameters)
	throws ServletException {

        // These scrollbar changes stay on the chart after this method returns. A later chart image
        // restores them from the state saved in attachChart.
        if (chart.isHorizontalScrollBarVisible()) {
            // Hide the horizontal scrollbar so that the gantt sheet
            // bounds can be exactly computed
            chart.setHorizontalScrollBarVisible(false);
        }

        if (chart.getVerticalScrollBarPolicy() !=
            JScrollPane.VERTICAL_SCROLLBAR_NEVER) {
            // Same for vertical scrollbar
            chart.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }

        // Unlike generateImage, a NumberFormatException from the width or height is also turned
        // into a ServletException here.
        int width = 0;
        int height = 0;
        try {
            width = parameters.getInteger(WIDTH);
            height = parameters.getInteger(HEIGHT);
        } catch (IlvParameterException e) {
            throw new ServletException(e);
        } catch (NumberFormatException e) {
            throw new ServletException(e);
        }

        JComponent scrollpane = getSheetComponent(chart);
        Component sheet = chart.getGanttSheet();
        int x = 0;
        int y = 0;
        int nx = 0;
        int ny = 0;
        Container parent = scrollpane.getParent();
        LayoutManager manager = parent.getLayout();
        // A null layout keeps the parent from resizing the scroll pane during validate. The sheet
        // bounds read below then match the requested width and height.
        parent.setLayout(null);
        try {
            scrollpane.setSize(width, height);
            scrollpane.validate();
            width = sheet.getWidth();
            height = sheet.getHeight();

            // Computes the gantt sheet position relative to the scrolled
            // sheet component.
            Component comp = sheet;
            // This sums the offsets of every component from the sheet up to the scrolled sheet
            // component. The sheet must be a descendant of that component. For example, a sheet at
            // (3,20) inside a child placed at (0,5) gives the offset (3,25).
            while (comp != scrollpane) {
                x += comp.getX();
                y += comp.getY();
                comp = comp.getParent();
            }
        } finally {
            parent.setLayout(manager);
        }
        return new IlvRect(x, y, width, height);
    }

    /**
     * This returns the live table. Callers should synchronize on it, as addServerAction and
     * removeServerAction do.
     */
    Hashtable<String,IlvEventListenerCollection<IlvServerAction>> getServerActions() {
        return serverActions;
    }

    protected ServletContext getContext() {
        return servletContext;
    }

    /**
     * Each subclass prints one part of the chart and resolves clicks within it. All work is meant
     * to run inside the runnables passed to IlvServletThreadUtil.
     */
    abstract class ComponentSupport {
        /**
         * Processes the parameter to update the time interval.
         * 
         * @param scrollable
         *            The scrollable
         * @param parameters
         *            The request parameters
         */
        protected void prepareTimeScrollable(IlvTimeScrollable scrollable,
                                             IlvServletRequestParameters parameters)
	    throws ServletException {

            // The current visible interval supplies the defaults. A missing startTime or endTime
            // keeps the corresponding current bound.
            IlvTimeInterval visibleInterval = scrollable.getVisibleInterval();
            Date startDate = visibleInterval.getStart();
            Date endDate = visibleInterval.getEnd();

            if (isVerbose(parameters)) {
                String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                                   "currentInterval");
                System.out.println(MessageFormat.format(msg,
                                                        dateFormat.format(startDate),
                                                        dateFormat.format(endDate)));
            }

            try {
                startDate = parameters.getDate(START_TIME_PARAM);
            } catch (NumberFormatException nfe) {
                // An unparsable time fails the request. An absent one raises
                // IlvParameterException, which is ignored.
                throw new ServletException(nfe.getMessage());
            } catch (IlvParameterException pe) {}

            try {
                endDate = parameters.getDate(END_TIME_PARAM);
            } catch (NumberFormatException nfe) {
                throw new ServletException(nfe.getMessage());
            } catch (IlvParameterException pe) {}

            IlvTimeInterval interval = new IlvTimeInterval(startDate, endDate);

            if (isVerbose(parameters)) {
                String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                                   "newInterval");
                System.out.println(MessageFormat.format(msg,
                                                        dateFormat.format(startDate),
                                                        dateFormat.format(endDate)));
            }

            // Sets an interval one day longer first, then the requested one.
            scrollable.setVisibleInterval(interval.getStart(),
                                          interval.getDuration().add(IlvDuration.ONE_DAY));
            // The first call leaves a visible interval one day longer than requested. This second
            // call therefore always differs from the interval just set, even when the requested
            // interval equals the one the scrollable had on entry.
            scrollable.setVisibleInterval(interval.getStart(),
                                          interval.getDuration());
        }

        /**
         * Processes the parameter to update the vertical position.
         * 
         * @param scrollable
         *            The scrollable
         * @param parameters
         *            The request parameters
         */
        protected void prepareVerticalScrollable(IlvVerticalScrollable scrollable,
                                                 IlvServletRequestParameters parameters)
	    throws ServletException {
            int oldValue = scrollable.getVerticalPosition();
            if (isVerbose(parameters)) {
                String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                                   "old");
                System.out.print("  " + VERT_POSITION_PARAM + " " +
                                 msg + "=" + oldValue);
            }

            // A missing vpos keeps the current position. The scrollable is changed only when the
            // value differs.
            int newValue = parameters.getInteger(VERT_POSITION_PARAM, oldValue);

            if (isVerbose(parameters)) {
                String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                                   "new");
                System.out.println(", " + msg + "=" + newValue);
            }

            if (newValue != oldValue) {
                scrollable.setVerticalPosition(newValue);
            }
        }

        /**
         * Prepares the component.
         */
        protected void prepareComponent(JComponent component,
                                        IlvServletRequestParameters parameters)
	    throws ServletException {
            // The two checks are independent, so a component that is both scrollable kinds gets
            // both updates.
            if (component instanceof IlvTimeScrollable) {
                prepareTimeScrollable((IlvTimeScrollable)component, parameters);
            }
            if (component instanceof IlvVerticalScrollable) {
                prepareVerticalScrollable((IlvVerticalScrollable)component, parameters);
            }

        }

        protected void printComponent(Graphics2D g,
				      IlvHierarchyChart chart,
                                      JComponent component,
				      int width, int height,
                                      IlvServletRequestParameters parameters) 
	    throws ServletException {
            // The steps run in a fixed order. Server actions run first, then the size is forced
            // and laid out, then the time and vertical position are applied, and the component is
            // laid out again before printing. The time interval is applied after sizing so that it
            // maps onto the requested pixel width.
            final Container parent = component.getParent();

            // Sets the parent container layout to null. This allows
            // forcing the component size (see below).
            LayoutManager manager = parent.getLayout();
            try {
                dispatchServerAction(chart, parameters);

                // A parent with a layout manager would override setSize during validate. With a
                // null layout the requested width and height stick. The finally block puts the
                // original manager back even when printing fails.
                parent.setLayout(null);

                // Set the component size. If this component is not displayed, we
                // need to define its size. This setSize call allows changing the
                // chart size on the server side as well.
                component.setSize(width, height);

                // Update the layout. This is required because of
                // component.setSize(width, height);
                parent.validate();

                prepareComponent(component, parameters);

                // Updates the layout. This is necessary when the chart structure
                // is changed by the server actions.
                parent.validate();

                component.print(g);

            } finally {
                parent.setLayout(manager);
            }
        }

        /**
         * This must print the chart part at exactly width by height pixels onto g.
         */
        abstract void print(Graphics2D g,
			    IlvHierarchyChart chart,
			    int width, int height,
			    IlvServletRequestParameters parameters) 
	    throws ServletException;

	/**
	 * The coordinates are relative to an image of printWidth by printHeight. null means nothing
	 * was found at that point.
	 */
	public abstract Object getObjectAt(IlvHierarchyChart chart,
                                           int printWidth, int printHeight,
                                           IlvServletRequestParameters parameters,
                                           int x, int y)
	    throws ServletException;
    }

    class ChartSupport extends ComponentSupport {

	void print(Graphics2D g,
		   IlvHierarchyChart chart,
		   int width, int height,
		   IlvServletRequestParameters parameters) 
	    throws ServletException {
            // Table and sheet requests hide the scrollbars on the same chart instance and never
            // restore them. A full chart image must put back the state saved by attachChart. That
            // state is always present here, because attachChart runs before every print.
            boolean hscrollbarVisible =
                (Boolean)chart.getClientProperty(SAVED_HSCROLLBAR_STATE_KEY);

            if (chart.isHorizontalScrollBarVisible() != hscrollbarVisible) {
                // Restore the saved scrollbar state for printing
                chart.setHorizontalScrollBarVisible(hscrollbarVisible);
            }

            int vscrollbarPolicy =
                (Integer)chart.getClientProperty(SAVED_VSCROLLBAR_STATE_KEY);

            if (chart.getVerticalScrollBarPolicy() != vscrollbarPolicy) {
                // Restore the saved scrollbar policy for printing
	     chart.setVerticalScrollBarPolicy(vscrollbarPolicy);
            }

	    printComponent(g, chart, chart, width, height, parameters);
	}


	/**
	 * Object lookup is not offered for the whole chart, so this always throws.
	 */
	public Object getObjectAt(IlvHierarchyChart chart,
                                  int printWidth, int printHeight,
                                  IlvServletRequestParameters parameters,
                                  int x, int y)
	    throws ServletException {
	    String msg = IlvResourceUtil.getCurrentLocaleString(IlvGanttServletSupport.class,
                                                                "unsupportedOperation");
	    throw new ServletException(msg);
	}

    }

    class TableSupport extends ComponentSupport {
        /**
         * Processes the parameter to update the horizontal position and the time
         * interval.
         * 
         * @param component
         *            The table scroll pane
         * @param parameters
         *            The request parameters
         */
        protected void prepareComponent(JComponent component,
                                        IlvServletRequestParameters parameters)
	    throws ServletException{
            super.prepareComponent(component, parameters);

            // getTableScrollPane only returns a JScrollPane, so this cast holds for the table
            // component.
            final JViewport jviewport = ((JScrollPane)component).getViewport();
            Point viewPosition = jviewport.getViewPosition();

            if (isVerbose(parameters)) {
                String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                                   "old");
                System.out.print("  " + HORZ_POSITION_PARAM + " " + msg + "=" +
                                 viewPosition.x);
            }

            // A missing hpos keeps the current horizontal view position.
            int newValue = parameters.getInteger(HORZ_POSITION_PARAM, viewPosition.x);

            if (isVerbose(parameters)) {
                String msg = IlvResourceUtil.getServerLocaleString(IlvGanttServletSupport.class,
                                                                   "new");
                System.out.println(", " + msg + "=" + newValue);
            }

            if (newValue != viewPosition.x) {
                viewPosition.x = newValue;
                jviewport.setViewPosition(viewPosition);
            }
        }

	public void print(Graphics2D g,
			  IlvHierarchyChart chart,
			  int width, int height,
			  IlvServletRequestParameters parameters) 
	    throws ServletException {

            // The scrollbar stays hidden after printing. A later chart image restores it from the
            // saved state.
            if (chart.isHorizontalScrollBarVisible()) {
                // Hide the scrollbar for printing
                chart.setHorizontalScrollBarVisible(false);
            }
	    printComponent(g, chart, getTableScrollPane(chart),
                           width, height, parameters);
	}

	public Object getObjectAt(IlvHierarchyChart chart,
                                  int printWidth, int printHeight,
                                  IlvServletRequestParameters parameters,
                                  int x, int y)
	    throws ServletException {
            if (chart.isHorizontalScrollBarVisible()) {
                chart.setHorizontalScrollBarVisible(false);
            }

	    // The size, layout and position steps mirror printComponent, except that no server action
	    // is dispatched before the lookup.
	    final JComponent component = getTableScrollPane(chart);
	    final IlvJTable table = chart.getTable();
            final Container parent = component.getParent();
            LayoutManager manager = parent.getLayout();
            IlvHierarchyNode value = null;
	    try {
                // Sets the parent container layout to null. This allows
                // forcing the component size (see below).
                parent.setLayout(null);

                // Set the component size. If this component is not displayed, we
                // need to define its size. This setSize call allows changing the
                // chart size on the server side as well.
                component.setSize(printWidth, printHeight);

                // Update the layout. This is required because of
                // component.setSize(width, height);
                parent.validate();

                prepareComponent(component, parameters);

                // Update layout here too if needed.
                parent.validate();

                // This walks down the component tree, translating x and y into each child's
                // coordinates. When the table is reached, y is already relative to the table.
                // getComponentAt returns null outside the bounds, which ends the loop with a null
                // result.
                Component comp = component.getComponentAt(x, y);
                while (comp != null) {
                    if (comp == table) {
                        // The table is the deepest component
                        return chart.getDisplayedRowAtPosition(y);
                    }
		    x -= comp.getX();
		    y -= comp.getY();
                    Component next = comp.getComponentAt(x, y);
                    // Prevent from infinite loop
                    if (next == comp) {
                        return value;
                    }
                    comp = next;
                }
	    } finally {
                parent.setLayout(manager);
	    }
	    return value;
	} // getObjectAt
    }

    class SheetSupport extends ComponentSupport {

	public void print(Graphics2D g,
			  IlvHierarchyChart chart,
			  int width, int height,
			  IlvServletRequestParameters parameters) 
	    throws ServletException{

            if (chart.isHorizontalScrollBarVisible()) {
                chart.setHorizontalScrollBarVisible(false);
            }

            if (chart.getVerticalScrollBarPolicy() !=
                JScrollPane.VERTICAL_SCROLLBAR_NEVER) {
                chart.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            }

	    printComponent(g, chart, getSheetComponent(chart),
                           width, height, parameters);
	}

	public Object getObjectAt(IlvHierarchyChart chart,
                                  int printWidth, int printHeight,
                                  IlvServletRequestParameters parameters,
                                  int x, int y)
	    throws ServletException {
            if (chart.isHorizontalScrollBarVisible()) {
                chart.setHorizontalScrollBarVisible(false);
            }

            if (chart.getVerticalScrollBarPolicy() !=
                JScrollPane.VERTICAL_SCROLLBAR_NEVER) {
                chart.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            }

	    final IlvJScrollGanttSheet sheet = (IlvJScrollGanttSheet) getSheetComponent(chart);
	    final JComponent component = sheet;
	    final IlvGanttSheet ganttSheet = chart.getGanttSheet();
            final Container parent = component.getParent();
            LayoutManager manager = parent.getLayout();
            IlvGraphic value = null;
	    try {
                // Sets the parent container layout to null. This allows
                // forcing the component size (see below).
                parent.setLayout(null);

                // Set the component size. If this component is not displayed, we
                // need to define its size. This setSize call allows changing the
                // chart size on the server side as well.
                component.setSize(printWidth, printHeight);

                // Update the layout. This is required because of
                // component.setSize(width, height);
                parent.validate();

                prepareComponent(component, parameters);

                // Update layout here too if needed.
                parent.validate();

		Component comp = sheet.getComponentAt(x, y);

		// Like the table lookup, this descends with translated coordinates until the gantt sheet
		// is reached. The graphic is then looked up at a point relative to the sheet. A hit on
		// anything else yields null.
		while (comp != null) {
                    if (comp == ganttSheet) {
                        return ganttSheet.getGraphic(new Point2D.Float(x, y));
                    }
		    x -= comp.getX();
		    y -= comp.getY();
                    Component next = comp.getComponentAt(x, y);
                    // Prevent from infinite loop
                    if (next == comp) {
                        return value;
                    }
                    comp = next;
                }

		// The finally block still restores the parent's layout manager after either return.
		return value;
	    } finally {
                parent.setLayout(manager);
	    }
	} // getObjectAt
    }
} // IlvGanttServletSupport
