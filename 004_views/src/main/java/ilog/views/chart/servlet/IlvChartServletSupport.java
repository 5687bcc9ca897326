package ilog.views.chart.servlet;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.util.event.IlvEventListenerList;
import ilog.views.util.servlet.IlvPopupMenuServletSupport;
import ilog.views.util.servlet.IlvServletHTMLUtil;
import ilog.views.util.servlet.IlvServletRunnable;
import ilog.views.util.servlet.IlvServletSupport;
import ilog.views.util.servlet.IlvServletThreadUtil;
import ilog.views.util.swing.IlvJHiddenPrintWindowFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JComponent;

/**
 * Abstract support for building Web chart components.
 *
 * <p>
 * This class provides a base class for Web chart components. The subclasses manage the data to be
 * displayed, and they provide access to the <code>IlvChart</code> objects.
 * <p>
 * The <code>handleRequest</code> method handles image requests, image map requests, capabilities
 * requests, popup menu requests, script message requests and hitmap requests.
 * <p>
 * Image requests can be distinguished by the parameter <code>request</code> <code>=image</code>.
 * The same applies to image map requests (<code>request=imagemap</code>) and popup menu request
 * (<code>request=popupmenurequested</code>).
 * <p>
 * The <code>getChart</code> method must be implemented by derived classes.
 **/
public abstract class IlvChartServletSupport extends IlvServletSupport {

	/**
	 * Width and height are required for image, image map and hitmap requests.
	 */
	private static final String HEIGHT_PARAM = "height";
	private static final String WIDTH_PARAM = "width";

	// Image or image map request.
	/**
	 * Parameter selecting the kind of request to handle.
	 */
	public static final String REQUEST_PARAM = "request";
	/**
	 * Create an image for the given HttpServletRequest.
	 * 
	 * @see #REQUEST_PARAM
	 */
	public static final String IMAGE_REQUEST = "image";
	/**
	 * Create an imagemap for the given HttpServletRequest.
	 * 
	 * @see #REQUEST_PARAM
	 */
	public static final String IMAGEMAP_REQUEST = "imagemap";

	/**
	 * Create the hitmap for the given HttpServletRequest.
	 * 
	 * @see #REQUEST_PARAM
	 */
	public static final String HITMAP_REQUEST = "hitmap";

	/**
	 * Parameter setting verbosity (default is "false"). When set, progress messages are written to
	 * the standard output.
	 * 
	 * @see IlvChartServletSupport#isVerbose
	 **/
	public static final String VERBOSE_PARAM = "verbose";

	/**
	 * Creates the image in JPEG or PNG. The default format is JPEG.
	 * 
	 * @see #setImageEncoder
	 * @see #getImageEncoder
	 **/
	public static final String IMAGE_FORMAT_PARAM = "format";

	/**
	 * Value of <code>IMAGE_FORMAT_PARAM</code> for JPEG images.
	 * 
	 **/
	public static final String JPEG_IMAGE_FORMAT = "JPEG";
	/**
	 * Value of <code>IMAGE_FORMAT_PARAM</code> for PNG images.
	 * 
	 **/
	public static final String PNG_IMAGE_FORMAT = "PNG";
	/**
	 * Parameter setting the x-axis lower limit. This value must be a double.
	 * 
	 * @see #X_MAX_PARAM
	 */
	public static final String X_MIN_PARAM = "xMin";
	/**
	 * Parameter setting the x-axis upper limit. This value must be a double.
	 * 
	 * @see #X_MIN_PARAM
	 */
	public static final String X_MAX_PARAM = "xMax";
	/**
	 * Parameter setting the y-axis lower limit. This value must be a double.
	 * 
	 * @see #Y_MAX_PARAM
	 */

	public static final String Y_MIN_PARAM = "yMin";
	/**
	 * Parameter setting the y axis upper limit. This value must be a double.
	 * 
	 * @see #Y_MIN_PARAM
	 */
	public static final String Y_MAX_PARAM = "yMax";

	/**
	 * Parameter to set a background color for the generated image. The value is decoded with
	 * <code>Integer.decode</code>, for example: ...bgcolor=%23ffffff...
	 */
	public static final String BG_COLOR_PARAM = "bgcolor";

	/**
	 * Parameter used to call a server action. The action is implemented (if any) by using the
	 * addServerAction method.
	 * 
	 * @see #addServerAction
	 * @see #removeServerAction
	 * @see IlvChartServerAction
	 */
	public static final String ACTION_PARAM = "action";

	/**
	 * Parameter set to define part of the view that will be painted. The possible values are:
	 * chart, area, legend, or overview.
	 * 
	 */
	public static final String COMPONENT_PARAM = "comp";

	/**
	 * Value of <code>COMPONENT_PARAM</code> parameter for the whole chart.
	 * 
	 */
	public static final String CHART_COMPONENT = "chart";

	/**
	 * Value of <code>COMPONENT_PARAM</code> parameter for the chart area.
	 * 
	 */
	public static final String AREA_COMPONENT = "area";

	/**
	 * Value of <code>COMPONENT_PARAM</code> parameter for the chart legend.
	 * 
	 */
	public static final String LEGEND_COMPONENT = "legend";

	/**
	 * Value of <code>COMPONENT_PARAM</code> parameter for the chart overview.
	 * 
	 */
	public static final String OVERVIEW_COMPONENT = "overview";

	/**
	 * Parameter setting the name of the HTML &lt;MAP&gt; tag when using imagemap requests.
	 * 
	 * @see #IMAGEMAP_REQUEST
	 */
	public static final String IMAGEMAP_NAME = "mapname";

	/**
	 * Valid values for <code>COMPONENT_PARAM</code> parameter .
	 * 
	 * @see #COMPONENT_PARAM
	 */
	public static final String[] VALID_COMPONENTS = { CHART_COMPONENT,
			AREA_COMPONENT, LEGEND_COMPONENT, OVERVIEW_COMPONENT };

	// Capabilities request.
	/**
	 * Returns information (capabilities) on the chart or the overview chart.
	 **/
	public static final String CAPABILITIES_REQUEST = "capabilities";

	/**
	 * The parameter defining the capabilities request format.
	 **/
	public static final String CAP_FORMAT_PARAM = "format";

	/**
	 * The JSON capabilities format.
	 * 
	 **/
	public static final String JSON_CAP_FORMAT = "json";

	/**
	 * The HTML capabilities format.
	 * 
	 **/
	public static final String HTML_CAP_FORMAT = "html";

	/**
	 * The OCTET stream capabilities format.
	 * 
	 **/
	public static final String OCTET_CAP_FORMAT = "octet-stream";

	/**
	 * Valid values fo the capabilities request format.
	 * 
	 * @see #CAPABILITIES_REQUEST
	 **/
	public static final String[] VALID_CAP_FORMATS = { JSON_CAP_FORMAT };

	/**
	 * Client property key that marks an overview chart whose updater is already installed.
	 */
	private static String OVERVIEW_LISTENER_PROPERTY = "__Ilv_Overview_Listener_set";

	private static Object OVERVIEW_LISTENER_MARKER = new Object();

	// Image creation.
	/**
	 * Used to store the <code>ImageEncoder</code>.
	 */
	private Hashtable<String, IlvImageEncoder> imageEncoders;

	private IlvServletParameters configParameters;

	/**
	 * Guarded by its own monitor, and keyed by action name.
	 */
	private Map<String, IlvEventListenerCollection<IlvChartServerAction>> serverActions =
			new HashMap<String, IlvEventListenerCollection<IlvChartServerAction>>();

	private IlvPopupMenuServletSupport popupMenuSupport;

	private boolean popupEnabled = false;

	private HttpServlet servlet;

	private IlvChartHitmapSupport hitmapSupport;

	/**
	 * Constructs a support for chart servlets handling.
	 */
	public IlvChartServletSupport() {
		super();
		// The table must exist before the default encoders are registered.
		imageEncoders = new Hashtable<String, IlvImageEncoder>();
		initImageEncoders();
	}

	// Register the default image encoders.
	private void initImageEncoders() {
		setImageEncoder(JPEG_IMAGE_FORMAT, new IlvJPEGEncoder());
		setImageEncoder(PNG_IMAGE_FORMAT, new IlvPNGEncoder());
	}

	/**
	 * Sets the servlet to which this servlet support is related.
	 * 
	 * @param servlet the servlet to set
	 */
	public void setServlet(HttpServlet servlet) {
		this.servlet = servlet;

		// The popup support only exists while enabled, so it receives the context only in that
		// case.
		if (isPopupEnabled())
			getPopupMenuSupport().setServletContext(servlet.getServletContext());

		// Set up parameter listener
		setParameterValidationListener(new IlvChartServletParameterValidationListener(getContext()));
	}

	/**
	 * Returns the servlet to which this servlet support is related.
	 * 
	 * @return the servlet related to this servlet support, or null if it has not been set.
	 */
	public final HttpServlet getServlet() {
		return servlet;
	}

	public IlvServletParameters getConfigParameters() {
		return configParameters;
	}

	public void setConfigParameters(IlvServletParameters parameters) {
		configParameters = parameters;
	}

	/**
	 * Returns whether verbose mode is on for the given request.
	 * <p>
	 * The <code>verbose</code> request parameter is used when available; otherwise the value
	 * defined in the configuration parameters (if any) is used, false by default.
	 */
	public boolean isVerbose(IlvServletRequestParameters parameters) {
		// A missing or unreadable verbose parameter throws and falls back to the configuration.
		// With no configuration the result is false.
		try {
			return parameters.getBoolean(VERBOSE_PARAM);
		}
		catch (Exception e) {
			// missing parameter
			IlvServletParameters config = getConfigParameters();
			if (config != null) {
				return config.getBoolean(VERBOSE_PARAM, false);
			}
			return false;
		}
	}

	// Get the chart, or the overview chart when
	// the given parameters apply.
	private final IlvChart resolveChart(IlvServletRequestParameters parameters)
			throws ServletException {
		// Only the overview component selects the overview chart, and a missing comp defaults to
		// the main chart.
		if (OVERVIEW_COMPONENT.equals(parameters.getString(COMPONENT_PARAM, CHART_COMPONENT)))
			return createOverviewChart(parameters);
		else
			return getChart(parameters);
	}

	/**
	 * Returns the <code>IlvChart</code> to be displayed in a chart servlet.
	 * <p>
	 * Subclasses must redefine it to return the <code>IlvChart</code> to display.
	 * 
	 * @param parameters holds access to the HTTP request parameters.
	 * @return the chart to display.
	 **/
	protected abstract IlvChart getChart(IlvServletRequestParameters parameters)
			throws ServletException;

	/**
	 * Returns the <code>IlvChart</code> to be displayed in the chart servlet overview window.
	 * <p>
	 * The default implementation returns null. Subclasses should redefine it to return the
	 * <code>IlvChart</code> to display in the overview.
	 * <p>
	 * The visible range of the overview chart axes follows the range changes of the chart returned
	 * by {@link #getChart(IlvServletRequestParameters)}.
	 * 
	 * @param parameters holds access to the HTTP request parameters.
	 * @return the chart to display.
	 **/
	protected IlvChart getOverviewChart(IlvServletRequestParameters parameters)
			throws ServletException {
		return null;
	}

	/**
	 * Returns the overview chart, registering once a listener that keeps it synchronized with the
	 * chart of this servlet.
	 */
	private IlvChart createOverviewChart(IlvServletRequestParameters parameters)
			throws ServletException {
		IlvChart overviewChart = getOverviewChart(parameters);
		// The client property marks an overview chart that already has its listener. Without it,
		// every request would add another OverviewUpdater to the main chart axes. The updater
		// binds to whatever getChart returns on that first request.
		if (overviewChart != null
				&& ((JComponent) overviewChart).getClientProperty(OVERVIEW_LISTENER_PROPERTY) == null) {
			new OverviewUpdater(overviewChart, getChart(parameters));
			((JComponent) overviewChart).putClientProperty(OVERVIEW_LISTENER_PROPERTY,
					OVERVIEW_LISTENER_MARKER);
		}
		return overviewChart;
	}

	/**
	 * Does some processing before writing the overview chart capabilities.
	 * <p>
	 * The default implementation does nothing.
	 * 
	 * @param parameters holds access to the HTTP request parameters.
	 * @param chart      the overview chart.
	 */
	protected void prepareOverviewChart(IlvServletRequestParameters parameters, IlvChart chart) {
	}

	/**
	 * Does some processing before painting the chart, writing its image map or its capabilities.
	 * <p>
	 * It is called after the visible window of the chart has been set from the request
	 * parameters. Subclasses may redefine this to process parameters and initialize the chart.
	 * <p>
	 * The default implementation does nothing.
	 * 
	 * @param parameters holds access to the HTTP request parameters.
	 * @param chart      the chart that is going to be painted.
	 */
	protected void prepareChart(IlvServletRequestParameters parameters, IlvChart chart)
			throws ServletException {
	}

	/**
	 * The visible window is set before prepareChart, so subclasses see the requested window when
	 * they initialize the chart.
	 */
	final void prepareRequestedChart(IlvServletRequestParameters parameters, IlvChart chart)
			throws ServletException {
		// Set visible window.
		prepareVisibleWindow(parameters, chart);
		// Dispatch call.
		prepareChart(parameters, chart);
	}

	/**
	 * Returns the x and y ranges of the visibility window, as requested by the servlet request
	 * parameters <code>xMin</code>, <code>xMax</code>, <code>yMin</code> and <code>yMax</code>.
	 * <p>
	 * A missing parameter keeps the current visible value. If a resulting range has an undefined
	 * length, the current visible range is used instead.
	 * 
	 * @param parameters The servlet request parameters.
	 * @param chart      The chart.
	 * @return The requested visible window.
	 * @throws ServletException if a parameter is not a valid number.
	 */
	protected IlvDataWindow getRequestedVisibleWindow(IlvServletRequestParameters parameters,
			IlvChart chart) throws ServletException {
		// Set visible window.
		IlvDataInterval visibleXRange = chart.getXAxis().getVisibleRange();
		IlvDataInterval visibleYRange = chart.getYAxis(0).getVisibleRange();

		// Fresh intervals are built here so that the bounds written below go into these new
		// objects and not into the intervals returned by the axes, which are compared against
		// later.
		IlvDataWindow window = new IlvDataWindow(new IlvDataInterval(visibleXRange),
				new IlvDataInterval(visibleYRange));
		IlvDataInterval xRange = window.xRange;
		IlvDataInterval yRange = window.yRange;

		try {
			xRange.min = parameters.getDouble(X_MIN_PARAM);
		}
		catch (NumberFormatException e) {
			// initCause is called only when the constructor did not already record the parse error
			// as the standard cause, so the chain holds either way.
			ServletException servletException = new ServletException(e.getMessage(), e);
			if (servletException.getCause() == null)
				servletException.initCause(e);
			throw servletException;
		}
		catch (IlvParameterException e1) {
			// not present
		}

		try {
			xRange.max = parameters.getDouble(X_MAX_PARAM);
		}
		catch (NumberFormatException e) {
			ServletException servletException = new ServletException(e.getMessage(), e);
			if (servletException.getCause() == null)
				servletException.initCause(e);
			throw servletException;
		}
		catch (IlvParameterException e1) {
			// not present
		}

		// A NaN bound, for example from the text "NaN", makes the length NaN. The whole x range
		// then falls back to the current visible range, which also discards a valid bound given
		// with it.
		if (Double.isNaN(xRange.getLength())) {
			window.xRange = new IlvDataInterval(visibleXRange);
		}

		try {
			yRange.min = parameters.getDouble(Y_MIN_PARAM);
		}
		catch (NumberFormatException e) {
			ServletException servletException = new ServletException(e.getMessage(), e);
			if (servletException.getCause() == null)
				servletException.initCause(e);
			throw servletException;
		}
		catch (IlvParameterException e1) {
			// not present
		}

		try {
			yRange.max = parameters.getDouble(Y_MAX_PARAM);
		}
		catch (NumberFormatException e) {
			ServletException servletException = new ServletException(e.getMessage(), e);
			if (servletException.getCause() == null)
				servletException.initCause(e);
			throw servletException;
		}
		catch (IlvParameterException e1) {
			// not present
		}

		if (Double.isNaN(yRange.getLength())) {
			window.yRange = new IlvDataInterval(visibleYRange);
		}
		return window;
	}

	/**
	 * Set the visibility window of a chart from the servlet request parameters.
	 * <p>
	 * Nothing is done for the legend component. If both the x and y ranges are translated by the
	 * same amount on their min and max values, the chart is scrolled. Otherwise, if the requested
	 * window differs from the current one, the chart is zoomed to the requested window.
	 * 
	 * @see #X_MIN_PARAM
	 * @see #X_MAX_PARAM
	 * @see #Y_MIN_PARAM
	 * @see #Y_MAX_PARAM
	 * @see #getRequestedVisibleWindow(IlvServletRequestParameters,IlvChart)
	 * 
	 * @param parameters The servlet request.
	 * @param chart      The chart to prepare.
	 **/
	protected void prepareVisibleWindow(IlvServletRequestParameters parameters, IlvChart chart)
			throws ServletException {
		try {
			// The legend has no visible window. An absent comp throws and is treated as not
			// legend.
			if (LEGEND_COMPONENT.equals(parameters.getString(COMPONENT_PARAM)))
				return;
		}
		catch (IlvParameterException e1) {
			// not present
		}
		if (isVerbose(parameters)) {
			System.out.println("  current visible window= "
					+ chart.getCoordinateSystem(0).getVisibleWindow());
		}

		IlvDataWindow requestedVisibleWindow = getRequestedVisibleWindow(parameters, chart);

		if (isVerbose(parameters)) {
			System.out.println("  requested visible window= " + requestedVisibleWindow);
		}

		IlvDataInterval visibleXRange = chart.getXAxis().getVisibleRange();
		IlvDataInterval visibleYRange = chart.getYAxis(0).getVisibleRange();

		IlvDataInterval xRange = requestedVisibleWindow.xRange;
		IlvDataInterval yRange = requestedVisibleWindow.yRange;

		double dx = xRange.max - visibleXRange.max;
		double dy = yRange.max - visibleYRange.max;

		// Scrolls only when both axes move and each min moved by the same amount as its max,
		// within 1E-9. Example: visible x [0,10], requested [2,12] gives dx = 2 and a min shift of
		// 2, so the chart scrolls. A requested [2,14] gives dx = 4 against a min shift of 2, so it
		// zooms. A pan along one axis leaves dx or dy at 0 and also goes to the zoom branch.
		if (dx != 0 && isWithinTolerance(dx, xRange.min, visibleXRange.min) && dy != 0
				&& isWithinTolerance(dy, yRange.min, visibleYRange.min)) {
			chart.scroll(dx, dy, 0);
		}
		else if (!xRange.equals(visibleXRange) || !yRange.equals(visibleYRange)) {
			chart.zoom(new IlvDataWindow(xRange, yRange), 0);
		}

		if (isVerbose(parameters)) {
			System.out.println("  new visible window= "
					+ chart.getCoordinateSystem(0).getVisibleWindow());
		}
	}

	/**
	 * Tests that the scrolling delta equals, within 1E-9, the difference between the requested
	 * visible minimum and the current one.
	 * 
	 * @param delta     The scroll delta.
	 * @param reqMin    The requested visible minimum.
	 * @param currentMin The current visible minimum.
	 */
	private static boolean isWithinTolerance(double delta, double reqMin, double currentMin) {
		// Symmetric band of 1E-9 around the min shift, which absorbs rounding in values that come
		// back from the client. Example: delta 2.0000000001 against a shift of 2 passes, while
		// 2.00001 fails.
		return delta >= reqMin - currentMin - 1E-9 && delta <= reqMin - currentMin + 1E-9;
	}

	/**
	 * Create an image map builder.
	 * <p>
	 * An image map builder is used by the servlet support to build the map area tags of a chart.
	 * This method may be redefined to return a customized {@link IlvImageMapBuilder}.
	 * 
	 * @param parameters The servlet request.
	 * @param chart      The chart to map.
	 * @return An image map builder for this chart under this servlet.
	 */
	protected IlvImageMapBuilder createImageMapBuilder(IlvServletRequestParameters parameters,
			IlvChart chart) {
		return new IlvImageMapBuilder(chart);
	}

	/**
	 * Returns the image map definition for the image map builder. The image map definition holds
	 * attributes for the tags. The default implementation returns null, in which case no map area
	 * tags are generated.
	 * 
	 * @param parameters The servlet request.
	 * @param chart      The chart to be mapped.
	 */
	protected IlvIMapDefinition getIMapDefinition(IlvServletRequestParameters parameters,
			IlvChart chart) {
		return null;
	}

	/**
	 * Indicates how the request should be handled.
	 * <p>
	 * This method checks and processes image, image map, capabilities, popup menu, script message
	 * and hitmap requests. All other requests are ignored.
	 * <p>
	 * Image requests can be distinguished by the parameter <code>request</code> <code>=image</code>,
	 * and image map requests can be distinguished by the parameter <code>request</code>
	 * <code>=imagemap</code>, etc.
	 * 
	 * @param httpreq The HTTP request.
	 * @param httpres The HTTP response.
	 * @return Returns true if this servlet handled the request, else false.
	 **/
	@Override
	public boolean handleRequest(HttpServletRequest httpreq, HttpServletResponse httpres)
			throws IOException, ServletException {
		// Only requests the base support has accepted reach the chart dispatch below.
		if (!super.handleRequest(httpreq, httpres))
			return false;
		IlvServletRequestParameters parameters = new IlvServletRequestParameters(httpreq);
		// The chart is resolved and actions of execution type 2 run before the request kind is
		// examined. They therefore run once for every request, including popup menu and script
		// message requests.
		IlvChart chart = resolveChart(parameters);
		executeAction(parameters, chart, 2);
		// With no request parameter nothing matches, and false reports the request as not handled.
		String request = parameters.getString(REQUEST_PARAM, null);
		if (IMAGE_REQUEST.equals(request))
			writeImage(httpres, parameters);
		else if (IMAGEMAP_REQUEST.equals(request))
			writeImageMap(httpres, parameters);
		else if (CAPABILITIES_REQUEST.equals(request))
			writeCapabilities(httpres, parameters);
		else if ("popupmenurequested".equals(request))
			handlePopupMenuRequest(httpreq, httpres);
		else if ("scriptMessage".equals(request))
			super.doGetScriptMessage(httpreq, httpres);
		else if (HITMAP_REQUEST.equals(request))
			writeHitmap(httpres, parameters);
		else
			return false;
		return true;
	}

	/**
	 * Indicates whether the image request comes from an image tag written with an image map. In
	 * this case the component is not prepared again before painting.
	 **/
	private boolean isFromImageMap(IlvServletRequestParameters parameters) {
		if (isVerbose(parameters))
			System.out.println(IlvResourceUtil.getServerLocaleString(IlvChartServletSupport.class,
					"fromImageMap") + parameters.getBoolean("fromImageMap", false));
		return parameters.getBoolean("fromImageMap", false);
	}

	// Get the image map.
	private void writeImageMap(HttpServletResponse httpres, IlvServletRequestParameters parameters)
			throws IOException, ServletException {
		httpres.setContentType("text/html");
		httpres.setHeader("Pragma", "no-cache");
		httpres.setHeader("Cache-Control", "no-cache");
		if (isVerbose(parameters))
			System.out.println(IlvResourceUtil.getServerLocaleString(
					IlvChartServletSupport.class, "startsGeneratingImageMap"));
		int width;
		int height;
		String component;
		try {
			width = parameters.getInteger(WIDTH_PARAM);
			height = parameters.getInteger(HEIGHT_PARAM);
			component = parameters.getString(COMPONENT_PARAM, VALID_COMPONENTS, CHART_COMPONENT);
		}
		catch (IlvParameterException e) {
			ServletException servletException = new ServletException(e.getMessage(), e);
			if (servletException.getCause() == null)
				servletException.initCause(e);
			throw servletException;
		}

		// Prepare the chart for image map.
		IlvChart chart = resolveChart(parameters);
		// Charts that use the event thread run the work there through invokeAndWait. Others run in
		// the calling thread under the chart lock.
		if (chart.isUsingEventThread())
			writeImageMapAWT(httpres, parameters, chart, component);
		else
			writeImageMapCT(httpres, parameters, chart, component, width, height);
		if (isVerbose(parameters))
			System.out.println(IlvResourceUtil.getServerLocaleString(
					IlvChartServletSupport.class, "endsGeneratingImageMap"));
	}

	private void writeImageMapAWT(final HttpServletResponse httpres,
			final IlvServletRequestParameters parameters, IlvChart chart, final String component)
			throws ServletException, IOException {
		final PrintWriter writer = new PrintWriter(httpres.getWriter(), true);

		final IlvIMapWriterAWT imapWriter = createIMapWriterAWT(chart, component, parameters);
		if (imapWriter == null) {
			String message = IlvResourceUtil.getCurrentLocaleString(IlvChartServletSupport.class,
					"unknownComponent");
			throw new ServletException(message);
		}

		IlvServletThreadUtil.invokeAndWait(new IlvServletRunnable() {
			@Override
			public void run() throws ServletException, IOException {
				imapWriter.validateComponent();
				imapWriter.prepareComponent(parameters);
				imapWriter.writeIMap(writer, parameters);
			}
		});
	}

	private void writeImageMapCT(final HttpServletResponse httpres,
			final IlvServletRequestParameters parameters, IlvChart chart, final String component,
			int width, int height) throws ServletException, IOException {
		PrintWriter writer = new PrintWriter(httpres.getWriter(), true);

		IlvIMapWriterCT imapWriter = createIMapWriterCT(chart, component, parameters);
		if (imapWriter == null) {
			String message = IlvResourceUtil.getCurrentLocaleString(IlvChartServletSupport.class,
					"unknownComponent");
			throw new ServletException(message);
		}
		assert (chart == imapWriter.getChart());
		// Set visible window, execute edit actions.
		if (LEGEND_COMPONENT.equals(component)) {
			IlvLegend legend = getLegend(parameters);

			// The legend path uses the legend's own lock and opens no chart session.
			synchronized (legend.getLock()) {
				imapWriter.prepareComponent(parameters);
				imapWriter.writeIMapCT(writer, parameters);
			}
		}
		else {
			IlvChart.IlvChartPaintContext paintContext;
			// The whole chart uses the chart bounds and the area component uses the chart area.
			// The overview has no writer in this path and already failed above as unknown.
			if (CHART_COMPONENT.equals(component))
				paintContext = new IlvChart.IlvChartPaintContext(width, height, chart);
			else
				paintContext = new IlvChart.IlvChartPaintContext(width, height, chart.getChartArea());

			synchronized (chart.getLock()) {
				// The session is opened and closed under the chart lock, and closed in finally.
				// Other requests never see the chart half prepared or left inside a session.
				chart.startSession(paintContext);
				try {
					imapWriter.prepareComponent(parameters);
					if (!AREA_COMPONENT.equals(component)) {
						Component cmp = chart.getLegend();
						if (cmp != null && cmp.getParent() == chart
								&& (Rectangle) paintContext.getBounds().get(cmp) != null) {
						}
					}
					imapWriter.writeIMapCT(writer, parameters);
				}
				finally {
					chart.endSession(paintContext);
				}
			}
		}
	}

	/**
	 * This method can be overridden by subclasses to generate their own map area tags.
	 */
	protected void generateMapAreaTags(PrintWriter writer, IlvServletRequestParameters parameters,
			IlvChart chart) throws IOException {
		IlvImageMapBuilder builder = createImageMapBuilder(parameters, chart);
		IlvIMapDefinition attributes = getIMapDefinition(parameters, chart);
		// A null definition ends here, so the map tag holds no areas at all.
		if (attributes == null)
			return;
		String component = parameters.getString(COMPONENT_PARAM, CHART_COMPONENT);
		// Only the whole-chart component sets the chart origin flag.
		attributes.setChartOrigin(CHART_COMPONENT.equals(component) ? true : false);
		// The legend component writes no renderer areas, only legend items.
		if (!LEGEND_COMPONENT.equals(component)) {
			String[] map = builder.getRendererTags(attributes);
			// A null renderer result returns early and also skips the legend items.
			if (map == null)
				return;
			for (int i = 0; i < map.length; i++)
				writer.println(map[i]);
		}
		// Legend items are written for the legend component, or for the whole chart when the
		// legend is a child of that chart and so lies inside its image.
		if (LEGEND_COMPONENT.equals(component)
				|| (CHART_COMPONENT.equals(component) && chart.getLegend() != null && chart.getLegend()
						.getParent() == chart)) {
			String[] map2 = builder.getLegendItemTags(attributes);
			if (map2 == null)
				return;
			for (int i = 0; i < map2.length; i++)
				writer.println(map2[i]);
		}
	}

	// Get the image.
	private void writeImage(HttpServletResponse httpres, IlvServletRequestParameters parameters)
			throws IOException, ServletException {
		// Image format.
		String format = parameters.getString(IMAGE_FORMAT_PARAM, JPEG_IMAGE_FORMAT);
		// Set content type.
		String contentType = "image/" + format.toLowerCase(Locale.ENGLISH)
				+ ";charset=iso-8859-1";
		httpres.setContentType(contentType);
		// Get the encoder for the requested format.
		IlvImageEncoder encoder;
		encoder = getImageEncoder(format);
		if (encoder == null) {
			String message = IlvResourceUtil.getCurrentLocaleString(IlvChartServletSupport.class,
					"noImageEncoder");
			throw new ServletException(message);
		}
		httpres.setHeader("Pragma", "no-cache");
		httpres.setHeader("Cache-Control", "no-cache");
		int width;
		int height;
		String component;
		try {
			// The component must be one of VALID_COMPONENTS and defaults to the whole chart. Width
			// and height are required, and a missing one becomes a ServletException.
			component = parameters.getString(COMPONENT_PARAM, VALID_COMPONENTS, CHART_COMPONENT);
			width = parameters.getInteger(WIDTH_PARAM);
			height = parameters.getInteger(HEIGHT_PARAM);
		}
		catch (IlvParameterException e) {
			ServletException servletException = new ServletException(e.getMessage(), e);
			if (servletException.getCause() == null)
				servletException.initCause(e);
			throw servletException;
		}
		if (isVerbose(parameters)) {
			System.out.println(IlvResourceUtil.getServerLocaleString(
					IlvChartServletSupport.class, "startsGeneratingImage"));
			System.out.println("  component=" + component);
			System.out.println("  width=" + width);
			System.out.println("  height=" + height);
		}

		// Create the image.
		BufferedImage image;

		IlvChart chart = resolveChart(parameters);
		if (chart.isUsingEventThread())
			image = generateImageAWT(parameters, chart, component, width, height);
		else
			image = generateImageCT(parameters, chart, component, width, height);
		if (isVerbose(parameters))
			System.out.println(IlvResourceUtil.getServerLocaleString(
					IlvChartServletSupport.class, "endsGeneratingImage"));

		// Encode the image.
		encoder.encode(image, httpres, parameters);
	}

	/**
	 * Generate an image of a chart component that uses the event thread.
	 * <p>
	 * The painting is performed through {@link IlvServletThreadUtil#invokeAndWait}.
	 * 
	 * @param parameters    The servlet request.
	 * @param chart         The chart.
	 * @param componentName The name of the component to paint.
	 * @param width         The width of the image.
	 * @param height        The height of the image.
	 * @return The image containing the painting of the component.
	 */
	protected BufferedImage generateImageAWT(IlvServletRequestParameters parameters, IlvChart chart,
			String componentName, int width, int height) throws ServletException {
		// TYPE_INT_RGB has no alpha, so anything left unpainted stays black unless a bgcolor fill
		// covers it.
		final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		final String bgColorString = parameters.getString(BG_COLOR_PARAM, null);
		if (bgColorString != null) {
			Graphics g = null;
			Color bgColor = null;
			try {
				bgColor = parseColor(bgColorString);
			}
			catch (NumberFormatException e) {
				ServletException servletException = new ServletException(e.getMessage(), e);
				if (servletException.getCause() == null)
					servletException.initCause(e);
				throw servletException;
			}
			if (bgColor != null && (g = image.getGraphics()) != null) {
				g.setColor(bgColor);
				g.fillRect(0, 0, width, height);
				g.dispose();
			}
		}

		final IlvPainterAWT painter = createPainterAWT(chart, componentName, parameters);
		if (painter == null)
			throw new ServletException();

		final IlvServletRunnable task = new IlvServletRunnable() {
			@Override
			public void run() throws ServletException {
				painter.validateComponent();
				// Image URLs written by the image map writers carry fromImageMap=true. The
				// component was prepared while the map was written, so preparing is skipped here.
				// Otherwise the type 1 actions copied into that URL would run a second time.
				final boolean fromImageMap = isFromImageMap(parameters);
				if (!fromImageMap) {
					painter.prepareComponent(parameters);
				}
				// With no bgcolor the component paints its own background. Otherwise the fill made
				// above is kept.
				painter.dump(image, bgColorString == null);
			}
		};
		try {
			IlvServletThreadUtil.invokeAndWait(task);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Generate an image of a chart component that does not use the event thread.
	 * <p>
	 * Except for the legend, the image is painted within a paint session of the chart, under the
	 * chart lock. Errors are printed and null is returned.
	 * 
	 * @see IlvChart#toImage
	 * 
	 * @param parameters    The servlet request.
	 * @param chart         The chart.
	 * @param componentName The name of the component to paint.
	 * @param width         The width of the image.
	 * @param height        The height of the image.
	 * @return The image containing the painting of the component.
	 */
	protected BufferedImage generateImageCT(IlvServletRequestParameters parameters, IlvChart chart,
			String componentName, int width, int height) throws ServletException {
		try {
			// Create a graphics
			final IlvPainterCT painter = createPainterCT(chart, componentName, parameters);
			if (painter == null)
				throw new ServletException();

			assert (chart == painter.getChart());

			final String bgColorString = parameters.getString(BG_COLOR_PARAM, null);
			Color bgColor = null;
			if (bgColorString != null) {
				try {
					bgColor = parseColor(bgColorString);
				}
				catch (NumberFormatException e) {
					ServletException servletException = new ServletException(e.getMessage(), e);
					if (servletException.getCause() == null)
						servletException.initCause(e);
					throw servletException;
				}
			}

			// The legend is painted under no chart lock or session, and nothing prepares it
			// because its painter keeps the empty prepareComponent.
			if (LEGEND_COMPONENT.equals(componentName)) {
				Container legend = (Container) painter.getRoot();
				return painter.toImage(width, height, bgColor);
			}
			IlvChart.IlvChartImagePaintContext paintContext;
			// Chart and overview paint the whole chart, and the area paints only the chart area.
			if (CHART_COMPONENT.equals(componentName)
					|| OVERVIEW_COMPONENT.equals(componentName))
				paintContext = new IlvChart.IlvChartImagePaintContext(width, height, chart);
			else
				paintContext = new IlvChart.IlvChartImagePaintContext(width, height,
						chart.getChartArea());
			// Preparing and painting share one lock and one session, so the visible window set by
			// this request is the one painted.
			synchronized (chart.getLock()) {
				chart.startSession(paintContext);
				try {
					final boolean fromImageMap = isFromImageMap(parameters);
					if (!fromImageMap)
						painter.prepareComponent(parameters);
					return painter.toImage(width, height, bgColor);
				}
				finally {
					chart.endSession(paintContext);
				}
			}
		}
		catch (RuntimeException e) {
			e.printStackTrace();
		}
		catch (ServletException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses a string to produce a color.
	 * <p>
	 * The string is decoded with <code>Integer.decode</code>.
	 * 
	 * @param colorString The string to parse.
	 * @return The color specified by the string.
	 * @exception java.lang.NumberFormatException if the specified string does not code a valid
	 *                                            color.
	 * @see java.awt.Color
	 */
	private static Color parseColor(String colorString) throws NumberFormatException {
		Color bgColor = null;
		if (colorString != null) {
			colorString.trim();
			// Integer.decode accepts the "#" and "0x" hex prefixes, and a leading 0 means octal.
			// Example: "#ffffff" gives 16777215, which is white, while "010" gives 8. new
			// Color(int) ignores the top 8 bits, so no alpha can be sent.
			int c = Integer.decode(colorString);
			bgColor = new Color(c);
		}
		if (bgColor != null)
			return bgColor;
		// Reached only for a null string. A malformed string already threw from Integer.decode.
		throw new NumberFormatException(IlvResourceUtil.getCurrentLocaleString(
				IlvChartServletSupport.class, "badColor")
				+ " " + colorString);
	}

	// Get the capabilities.
	private void writeCapabilities(HttpServletResponse httpres,
			final IlvServletRequestParameters parameters) throws IOException, ServletException {
		final String format;
		final String component;
		try {
			// Only the json format is accepted, and an absent format stays null.
			format = parameters.getString(CAP_FORMAT_PARAM, VALID_CAP_FORMATS, null);
			component = parameters.getString(COMPONENT_PARAM, CHART_COMPONENT);
		}
		catch (IlvParameterException e) {
			ServletException servletException = new ServletException(e.getMessage(), e);
			if (servletException.getCause() == null)
				servletException.initCause(e);
			throw servletException;
		}
		if (isVerbose(parameters))
			System.out.println("***********"
					+ IlvResourceUtil.getServerLocaleString(IlvChartServletSupport.class,
							"startsGeneratingCapabilities"));

		IlvChart chartToSend = null;
		// Get the chart and prepare it for output.
		if (OVERVIEW_COMPONENT.equals(component)) {
			IlvChart overviewChart = createOverviewChart(parameters);
			// An overview request needs getOverviewChart to be redefined. The default null ends
			// here with an error.
			if (overviewChart == null) {
				String message = IlvResourceUtil.getCurrentLocaleString(
						IlvChartServletSupport.class, "overviewCapabilitiesRequested");
				throw new ServletException(message);
			}
			chartToSend = overviewChart;
		}
		else {
			chartToSend = getChart(parameters);
		}
		if (chartToSend.isUsingEventThread())
			writeCapabilitiesAWT(httpres, parameters, chartToSend, component, format);
		else
			writeCapabilitiesCT(httpres, parameters, chartToSend, component, format);

		if (isVerbose(parameters))
			System.out.println(IlvResourceUtil.getServerLocaleString(
					IlvChartServletSupport.class, "endsGeneratingCapabilities"));

	}

	private void writeCapabilitiesAWT(HttpServletResponse httpres,
			final IlvServletRequestParameters parameters, IlvChart chartToSend,
			final String component, final String format) throws IOException, ServletException {
		final IlvCapWriterAWT capWriter = createCapWriterAWT(chartToSend, component, parameters);
		// In the event-thread path only the chart and overview components have a capabilities
		// writer. Area and legend requests get a ServletException.
		if (capWriter == null) {
			throw new ServletException();
		}
		else if (format.equals(JSON_CAP_FORMAT)) {
			httpres.setContentType("text/javascript");
			httpres.setHeader("pragma", "no-cache");
			httpres.setHeader("Cache-Control", "no-cache");

			final PrintWriter writer = httpres.getWriter();
			IlvServletRunnable runnable = new IlvServletRunnable() {
				@Override
				public void run() throws IOException, ServletException {
					capWriter.validateComponent();
					capWriter.prepareComponent(parameters);
					capWriter.writeHTMLCapabilities(writer, parameters);
				}
			};

			try {
				IlvServletThreadUtil.invokeAndWait(runnable);
			}
			finally {
				// The writer is closed even when the event-thread task fails, so the response is
				// always ended.
				writer.close();
			}
		}
		else {
			throw new ServletException();
		}
	}

	private void writeCapabilitiesCT(HttpServletResponse httpres,
			IlvServletRequestParameters parameters, IlvChart chartToSend, String component,
			String format) throws IOException, ServletException {
		IlvCapWriterCT capWriter = createCapWriterCT(chartToSend, component, parameters);

		if (capWriter == null) {
			throw new ServletException();
		}

		assert (chartToSend == capWriter.getChart());

		int width = 0;
		int height = 0;
		try {
			// Capabilities take their size from imageWidth and imageHeight, not from width and
			// height. Any failure reading them becomes a ServletException.
			width = parameters.getInteger("imageWidth");
			height = parameters.getInteger("imageHeight");
		}
		catch (Exception e) {
			throw new ServletException(e);
		}
		IlvChart.IlvChartPaintContext paintContext;
		if (CHART_COMPONENT.equals(component) || OVERVIEW_COMPONENT.equals(component))
			paintContext = new IlvChart.IlvChartPaintContext(width, height, chartToSend);
		else
			paintContext = new IlvChart.IlvChartPaintContext(width, height,
					chartToSend.getChartArea());

		synchronized (chartToSend.getLock()) {
			chartToSend.startSession(paintContext);
			try {
				// Only json writes output. Other formats open and close the session without
				// writing anything.
				if (format.equals(JSON_CAP_FORMAT)) {
					httpres.setContentType("text/javascript");
					httpres.setHeader("pragma", "no-cache");
					httpres.setHeader("Cache-Control", "no-cache");

					PrintWriter writer = httpres.getWriter();
					capWriter.prepareComponent(parameters);
					capWriter.writeHTMLCapabilities(writer, parameters);
					writer.close();
				}
			}
			finally {
				chartToSend.endSession(paintContext);
			}
		}
	}

	/**
	 * Write additional text capabilities. This method does nothing. Subclasses may override it.
	 *
	 * @param chart      The chart.
	 * @param parameters The servlet request parameters.
	 * @param writer     The output writer.
	 */
	protected void additionalTextCapabilities(IlvChart chart,
			IlvServletRequestParameters parameters, PrintWriter writer) throws IOException,
			ServletException {
	}

	/**
	 * Write additional binary capabilities. This method does nothing. Subclasses may override it.
	 *
	 * @param chart      The chart.
	 * @param parameters The servlet request parameters.
	 * @param out        The data output stream.
	 */
	protected void additionalBinaryCapabilities(IlvChart chart,
			IlvServletRequestParameters parameters, DataOutputStream out) throws IOException,
			ServletException {
	}

	/**
	 * Get map of additional capabilities of the chart. Subclasses may override this method to
	 * include additional capabilites. The default implementation returns null.
	 * 
	 * @return The map of additional capabilites, written as JSON.
	 */
	protected Map getAdditionalCapabilities(IlvChart chart, IlvServletRequestParameters parameters)
			throws ServletException {
		return null;
	}

	/**
	 * Write additional overview text capabilities. This method does nothing. Subclasses may
	 * override it.
	 *
	 * @param chart      The overview chart.
	 * @param parameters The servlet request parameters.
	 * @param writer     The output writer.
	 */
	protected void additionalOverviewTextCapabilities(IlvChart chart,
			IlvServletRequestParameters parameters, PrintWriter writer) throws IOException,
			ServletException {
	}

	/**
	 * Write additional overview binary capabilities. This method does nothing. Subclasses may
	 * override it.
	 *
	 * @param chart      The overview chart.
	 * @param parameters The servlet request parameters.
	 * @param out        The data output stream.
	 */
	protected void additionalOverviewBinaryCapabilities(IlvChart chart,
			IlvServletRequestParameters parameters, DataOutputStream out) throws IOException,
			ServletException {
	}

	/**
	 * Get map of additional capabilities of the overview chart. Subclasses may override this
	 * method to include additional capabilites. The default implementation returns null.
	 * 
	 * @return The map of additional capabilites, written as JSON.
	 */
	protected Map getAdditionalOverviewCapabilities(IlvChart chart,
			IlvServletRequestParameters parameters) throws ServletException {
		return null;
	}

	private void handlePopupMenuRequest(HttpServletRequest httpreq, HttpServletResponse httpres)
			throws IOException, ServletException {
		IlvPopupMenuServletSupport popupMenuSupport = getPopupMenuSupport();
		if (popupMenuSupport == null) {
			String message = IlvResourceUtil.getCurrentLocaleString(IlvChartServletSupport.class,
					"sevletSupportNotForPopupMenu");
			throw new ServletException(message);
		}
		popupMenuSupport.handleRequest(httpreq, httpres);
	}

	public final boolean isPopupEnabled() {
		return popupEnabled;
	}

	/**
	 * Sets whether popup menu requests are supported. Enabling installs the listeners of the popup
	 * menu support; disabling removes them and discards the popup menu support.
	 * 
	 * @param enabled determines whether the Popup is enabled.
	 */
	public void setPopupEnabled(boolean enabled) {
		// Acts only on a real change. Enabling creates the support lazily and installs its
		// listeners. Disabling removes them and drops the support, so enabling again builds a
		// fresh one.
		if (this.popupEnabled != enabled) {
			this.popupEnabled = enabled;
			if (enabled)
				getPopupMenuSupport().installListeners();
			else if (null != popupMenuSupport) {
				popupMenuSupport.removeListeners();
				popupMenuSupport = null;
			}
		}
	}

	/**
	 * Returns the support object that handles PopupMenu requests in charts servlet.
	 * 
	 * @return the support object that handles PopupMenu requests in charts servlets, null if popup
	 *         menus are not enabled.
	 */
	public final IlvPopupMenuServletSupport getPopupMenuSupport() {
		// The support exists only while popups are enabled. While they are disabled this returns
		// null and popup menu requests fail.
		if (popupEnabled) {
			if (popupMenuSupport == null) {
				popupMenuSupport = createPopupMenuSupport();
			}
			return popupMenuSupport;
		}
		return null;
	}

	/**
	 * Creates a support object that handles PopupMenu requests in charts servlet.
	 * <p>
	 * This method may be redefined by subclasses.
	 * 
	 * @return the support object that handles PopupMenu requests in charts servlets.
	 */
	protected IlvPopupMenuServletSupport createPopupMenuSupport() {
		return new IlvChartPopupMenuSupport(this);
	}

	/**
	 * Sets the image encoder to use to create the specified format of image.
	 * <p>
	 * Call this method to set your own image encoder for the image format identified by
	 * <code>formatName</code>.
	 * <p>
	 * The setImageEncoder method is thread-safe.
	 * 
	 * @param formatName   The name of the image format, for example, JPEG or PNG.
	 * @param imageEncoder The encoder to use for generating images in this format, or <code>null</code>
	 *                     if the image encoder for the format is to be removed.
	 * @see #getImageEncoder(String)
	 */
	public void setImageEncoder(String formatName, IlvImageEncoder imageEncoder) {
		// A null encoder removes the format, since a Hashtable rejects null values.
		if (imageEncoder != null) {
			imageEncoders.put(formatName, imageEncoder);
		}
		else {
			imageEncoders.remove(formatName);
		}
	}

	/**
	 * Returns the image encoder for the given format.
	 * 
	 * @param formatName a format name.
	 * @return the encoder in charge of this image format.
	 * @see #setImageEncoder(String,IlvImageEncoder)
	 **/
	public IlvImageEncoder getImageEncoder(String formatName) {
		return imageEncoders.get(formatName);
	}

	/**
	 * Registers a server action under the given name.
	 * <p>
	 * The action is executed when the <code>ACTION_PARAM</code> parameter of a request names it.
	 * 
	 * @param actionName The name of the action.
	 * @param action     The action to register.
	 * @see #removeServerAction
	 * @see #ACTION_PARAM
	 * @see IlvChartServerAction
	 **/
	public final void addServerAction(String actionName, IlvChartServerAction action) {
		// The collection for a name is created on first use, and all access to the map goes
		// through its monitor. Removing the last action leaves an empty collection in place.
		synchronized (serverActions) {
			IlvEventListenerCollection<IlvChartServerAction> listeners = serverActions
					.get(actionName);
			if (listeners == null) {
				listeners = new IlvEventListenerList();
				serverActions.put(actionName, listeners);
			}
			listeners.addListener(action);
		}
	}

	/**
	 * Removes a server action registered under the given name.
	 * 
	 * @param actionName The name of the action.
	 * @param action     the ChartServerAction to remove.
	 * @see #addServerAction
	 **/
	public final synchronized void removeServerAction(String actionName,
			IlvChartServerAction action) {
		synchronized (serverActions) {
			IlvEventListenerCollection<IlvChartServerAction> listeners = serverActions
					.get(actionName);
			if (listeners != null)
				listeners.removeListener(action);
		}
	}

	/**
	 * Executes the action named by the <code>ACTION_PARAM</code> parameter. The parameter value
	 * holds the action name followed by its arguments. The registered actions whose execution
	 * thread matches the given type are called under the chart lock.
	 *
	 * @param parameters The current parameters.
	 * @param chart      The chart the action applies to.
	 * @param type       The execution thread type.
	 */
	protected void executeAction(IlvServletRequestParameters parameters, IlvChart chart, int type)
			throws ServletException {
		String[] actionArray;
		try {
			// The separators ",()" split the value, so a value written as name(a,b) gives the name
			// followed by a and b. A missing action parameter means nothing runs.
			actionArray = parameters.getStringArray(ACTION_PARAM, ",()");
		}
		catch (IlvParameterException e) {
			return;
		}

		String actionName = actionArray[0];
		String[] actionParams = new String[actionArray.length - 1];
		System.arraycopy(actionArray, 1, actionParams, 0, actionArray.length - 1);

		if (isVerbose(parameters)) {
			System.out.print("  action=" + actionName + "(");
			for (int i = 0; i < actionParams.length; i++) {
				if (i != 0)
					System.out.print(",");
				System.out.print(actionParams[i]);
			}
			System.out.println(")");
		}

		IlvEventListenerCollection<IlvChartServerAction> listeners;
		// The lookup is under the map lock and the call loop is outside it, so an action can add
		// or remove actions without deadlocking on the map.
		synchronized (serverActions) {
			listeners = serverActions.get(actionName);
		}
		if (listeners == null)
			return;

		Iterator iter = listeners.getListeners();
		if (iter.hasNext()) {
			// One event is created, only when at least one listener exists, and it is shared by
			// every matching action.
			IlvChartServerActionEvent event =
					new IlvChartServerActionEvent(this, parameters.getServletRequest(), chart,
							actionName, actionParams);
			while (iter.hasNext()) {
				IlvChartServerAction action = (IlvChartServerAction) iter.next();
				// Type 2 actions run from handleRequest, and type 1 actions run from the
				// prepareComponent of painters and writers. Each call holds the chart lock.
				if (action != null && action.getExecutionThread() == type) {
					synchronized (chart.getLock()) {
						action.actionPerformed(event);
					}
				}
			}
		}
	}

	/**
	 * Converts the specified rectangle from the chart area referential to the reference component
	 * referential.
	 * <p>
	 * Only the chart and overview components are converted. When painting an image, the draw
	 * rectangle of the paint context is used; otherwise the position of the chart area.
	 * 
	 * @param rect       The rectangle to convert.
	 * @param parameters The servlet request parameters.
	 * @param chart      The chart to handle.
	 * @return The converted rectangle.
	 * 
	 **/
	public static Rectangle toRefComp(Rectangle rect, IlvServletRequestParameters parameters,
			IlvChart chart) throws IlvParameterException {
		String component = parameters.getString(COMPONENT_PARAM, VALID_COMPONENTS, CHART_COMPONENT);
		if (component.equals(CHART_COMPONENT) || component.equals(OVERVIEW_COMPONENT)) {
			chart.getInsets();
			// While an image is painted, offsets come from the draw rectangle of the paint
			// context. Otherwise they come from the chart area position. Example: draw rect at
			// (10,20) and rect (5,5,100,50) give (15,25,100,50).
			if (chart.isPaintingImage()) {
				IlvChart.IlvChartPaintContext graphics = chart.getPaintContext();
				Rectangle drawRect = graphics.getDrawRect();
				return new Rectangle(drawRect.x + rect.x, drawRect.y + rect.y, rect.width,
						rect.height);
			}
			else
				return new Rectangle(chart.getChartArea().getX() + rect.x, chart.getChartArea()
						.getY()
						+ rect.y, rect.width, rect.height);
		}
		// Area and legend rectangles are already in their own coordinates and are returned as the
		// same object.
		return rect;
	}

	/**
	 * Converts the specified point from the chart area referential to the reference component
	 * referential.
	 * <p>
	 * Only the chart and overview components are converted. When painting an image, the draw
	 * rectangle of the paint context is used; otherwise the position of the chart area.
	 * 
	 * @param point      The point to convert.
	 * @param parameters The servlet request parameters.
	 * @param chart      The chart to handle.
	 * @return The converted point.
	 * 
	 **/
	public static Point toRefComp(Point point, IlvServletRequestParameters parameters,
			IlvChart chart) throws IlvParameterException {
		String component = parameters.getString(COMPONENT_PARAM, VALID_COMPONENTS, CHART_COMPONENT);
		if (component.equals(CHART_COMPONENT) || component.equals(OVERVIEW_COMPONENT)) {
			if (chart.isPaintingImage()) {
				IlvChart.IlvChartPaintContext graphics = chart.getPaintContext();
				Rectangle drawRect = graphics.getDrawRect();
				return new Point(drawRect.x + point.x, drawRect.y + point.y);
			}
			else
				return new Point(chart.getChartArea().getX() + point.x, chart.getChartArea().getY()
						+ point.y);
		}
		return point;
	}

	/**
	 * Converts the specified rectangle from the the reference component referential to the chart
	 * area referential.
	 * 
	 * @param rect       The rectangle to convert.
	 * @param parameters The servlet request parameters.
	 * @param chart      The chart to handle.
	 * @see IlvChartServletSupport#toRefComp(Rectangle,IlvServletRequestParameters,IlvChart)
	 * @return The converted rectangle.
	 * 
	 **/
	public static Rectangle toChartArea(Rectangle rect, IlvServletRequestParameters parameters,
			IlvChart chart) throws IlvParameterException {
		String component = parameters.getString(COMPONENT_PARAM, VALID_COMPONENTS, CHART_COMPONENT);
		if (component.equals(CHART_COMPONENT) || component.equals(OVERVIEW_COMPONENT)) {
			// Inverse of toRefComp: (15,25) with a draw rect at (10,20) returns to (5,5).
			if (chart.isPaintingImage()) {
				IlvChart.IlvChartPaintContext graphics = chart.getPaintContext();
				Rectangle drawRect = graphics.getDrawRect();
				return new Rectangle(rect.x - drawRect.x, rect.y - drawRect.y, rect.width,
						rect.height);
			}
			else
				return new Rectangle(rect.x - chart.getChartArea().getX(), rect.y
						- chart.getChartArea().getY(), rect.width, rect.height);
		}
		return rect;
	}

	/**
	 * Converts the specified point from the the reference component referential to the chart area
	 * referential.
	 * 
	 * @param point      The point to convert.
	 * @param parameters The servlet request parameters.
	 * @param chart      The chart to handle.
	 * @see IlvChartServletSupport#toRefComp(Rectangle,IlvServletRequestParameters,IlvChart)
	 * @return The converted point.
	 * 
	 **/
	public static Point toChartArea(Point point, IlvServletRequestParameters parameters,
			IlvChart chart) throws IlvParameterException {
		String component = parameters.getString(COMPONENT_PARAM, VALID_COMPONENTS, CHART_COMPONENT);
		if (component.equals(CHART_COMPONENT) || component.equals(OVERVIEW_COMPONENT)) {
			if (chart.isPaintingImage()) {
				IlvChart.IlvChartPaintContext graphics = chart.getPaintContext();
				Rectangle drawRect = graphics.getDrawRect();
				return new Point(point.x - drawRect.x, point.y - drawRect.y);
			}
			else
				return new Point(point.x - chart.getChartArea().getX(), point.y
						- chart.getChartArea().getY());
		}
		return point;
	}

	/**
	 * Always the legend of the main chart, even when the overview chart was resolved.
	 */
	protected IlvLegend getLegend(final IlvServletRequestParameters parameters)
			throws ServletException {
		return getChart(parameters).getLegend();
	}

	private IlvPainterAWT createPainterAWT(IlvChart chart, String componentName,
			IlvServletRequestParameters parameters) throws ServletException {
		IlvPainterAWT painter = null;

		if (CHART_COMPONENT.equals(componentName) || OVERVIEW_COMPONENT.equals(componentName))
			painter = new IlvChartPainterAWT(chart);
		else if (AREA_COMPONENT.equals(componentName))
			painter = new IlvChartAreaPainterAWT(chart.getChartArea());
		else if (LEGEND_COMPONENT.equals(componentName))
			painter = new IlvLegendPainterAWT(getLegend(parameters));
		return painter;
	}

	private IlvPainterCT createPainterCT(IlvChart chart, String componentName,
			IlvServletRequestParameters parameters) throws ServletException {
		IlvPainterCT painter = null;
		if (CHART_COMPONENT.equals(componentName) || OVERVIEW_COMPONENT.equals(componentName))
			painter = new IlvChartPainterCT(chart);
		else if (AREA_COMPONENT.equals(componentName))
			painter = new IlvChartAreaPainterCT(chart.getChartArea());
		else if (LEGEND_COMPONENT.equals(componentName))
			painter = new IlvLegendPainterCT(getLegend(parameters));
		return painter;
	}

	private IlvIMapWriterAWT createIMapWriterAWT(IlvChart chart, String componentName,
			IlvServletRequestParameters parameters) throws ServletException {
		IlvIMapWriterAWT writer = null;
		if (CHART_COMPONENT.equals(componentName))
			writer = new IlvChartIMapWriterAWT(chart);
		else if (AREA_COMPONENT.equals(componentName))
			writer = new IlvChartAreaIMapWriterAWT(chart.getChartArea());
		else if (LEGEND_COMPONENT.equals(componentName))
			writer = new IlvLegendIMapWriterAWT(getLegend(parameters));
		return writer;
	}

	private IlvIMapWriterCT createIMapWriterCT(IlvChart chart, String componentName,
			IlvServletRequestParameters parameters) throws ServletException {
		IlvIMapWriterCT writer = null;
		if (CHART_COMPONENT.equals(componentName))
			writer = new IlvChartIMapWriterCT(chart);
		else if (AREA_COMPONENT.equals(componentName))
			writer = new IlvChartAreaIMapWriterCT(chart.getChartArea());
		else if (LEGEND_COMPONENT.equals(componentName))
			writer = new IlvLegendIMapWriterCT(getLegend(parameters));
		return writer;
	}

	private IlvCapWriterAWT createCapWriterAWT(IlvChart chart, String componentName,
			IlvServletRequestParameters parameters) throws ServletException {
		IlvCapWriterAWT writer = null;
		if (CHART_COMPONENT.equals(componentName))
			writer = new IlvChartCapWriterAWT(chart);
		else if (OVERVIEW_COMPONENT.equals(componentName))
			writer = new IlvOverviewCapWriterAWT(chart);
		return writer;
	}

	private IlvCapWriterCT createCapWriterCT(IlvChart chart, String componentName,
			IlvServletRequestParameters parameters) throws ServletException {
		IlvCapWriterCT writer = null;
		if (CHART_COMPONENT.equals(componentName) || AREA_COMPONENT.equals(componentName))
			writer = new IlvChartCapWriterCT(chart);
		else if (OVERVIEW_COMPONENT.equals(componentName))
			writer = new IlvOverviewCapWriterCT(chart);
		return writer;
	}

	private void writeHitmap(HttpServletResponse httpres, IlvServletRequestParameters parameters)
			throws IOException, ServletException {
		int width;
		int height;
		String component;
		try {
			width = parameters.getInteger(WIDTH_PARAM);
			height = parameters.getInteger(HEIGHT_PARAM);
			component = parameters.getString(COMPONENT_PARAM, VALID_COMPONENTS, CHART_COMPONENT);
		}
		catch (IlvParameterException e) {
			ServletException servletException = new ServletException(e.getMessage(), e);
			if (servletException.getCause() == null)
				servletException.initCause(e);
			throw servletException;
		}

		if (hitmapSupport == null) {
			getHitmapSupport();
		}
		String hitInfo;
		try {
			// hitInfo is optional. A missing or unparsable value is ignored and the hitmap is
			// still written.
			hitInfo = parameters.getString("hitInfo");
			StringTokenizer tokens = new StringTokenizer(hitInfo, " ");
			hitmapSupport.parseHitInfo(tokens);
		}
		catch (Exception e) {
		}

		// The legend component uses the legend as view. Every other component uses the main chart.
		if (LEGEND_COMPONENT.equals(component))
			hitmapSupport.setViewComponent(getLegend(parameters));
		else
			hitmapSupport.setViewComponent(getChart(parameters));

		hitmapSupport.handleRequest(httpres, width, height, component);
	}

	public IlvChartHitmapSupport getHitmapSupport() {
		if (hitmapSupport == null)
			hitmapSupport = new IlvChartHitmapSupport(this);
		return hitmapSupport;
	}

	/**
	 * Returns the live map. Callers must synchronize on it the same way the methods above do.
	 */
	Map<String, IlvEventListenerCollection<IlvChartServerAction>> getServerActions() {
		return serverActions;
	}

	/**
	 * Writes the capabilities of one component. Each cap writer delegates to one of these.
	 */
	private static interface CapWriter {
		public void writeHTMLCapabilities(JComponent component, PrintWriter writer,
				IlvServletRequestParameters parameters) throws IOException, ServletException;
	}

	/**
	 * Wraps a component for painting or writing. getRoot is what gets attached and validated, and
	 * getParent is the root's parent, whose layout is suspended while resizing.
	 */
	static abstract class IlvJComponentHandler {
		protected JComponent component;

		public IlvJComponentHandler(JComponent component) {
			this.component = component;
		}

		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
		}

		protected final Container getParent() {
			return getRoot().getParent();
		}

		protected Component getRoot() {
			return component;
		}
	}

	static abstract class IlvJComponentHandlerAWT extends IlvJComponentHandler {
		public IlvJComponentHandlerAWT(JComponent component) {
			super(component);
		}

		/**
		 * Resizes the wrapped component itself, not the root.
		 */
		protected void resizeComponent(int width, int height) {
			component.setSize(width, height);
		}

		public final void validateComponent() {
			Component comp = getRoot();
			synchronized (comp) {
				// A component without a parent is added to a hidden print window so it can be laid
				// out and painted off screen. Locking the component keeps two requests from both
				// attaching it.
				if (comp.getParent() == null) {
					IlvJHiddenPrintWindowFactory.createHiddenPrintWindow().add(comp);
				}
			}
		}
	}

	abstract class IlvIMapWriterCT extends IlvJComponentIMapWriter {

		public IlvIMapWriterCT(JComponent component) {
			super(component);
		}

		/**
		 * Writes the map tag and the image tag that uses it.
		 **/
		public void writeIMapCT(PrintWriter writer, IlvServletRequestParameters parameters)
				throws ServletException {
			int width = 0;
			int height = 0;
			String image = null;
			String mapName = parameters.getString(IMAGEMAP_NAME, IMAGEMAP_REQUEST);

			try {
				width = parameters.getInteger(WIDTH_PARAM);
				height = parameters.getInteger(HEIGHT_PARAM);
				image = parameters.getString("image", null);
			}
			catch (IlvParameterException e2) {
			}

			IlvChart chart = getChart();
			try {
				writer.println(new StringBuffer("<map name=\"")
						.append(IlvServletHTMLUtil.escapeForHTMLAttribute(mapName)).append("\" id=\"")
						.append(IlvServletHTMLUtil.escapeForHTMLAttribute(mapName)).append("\">")
						.toString());
				IlvChartServletSupport.this.generateMapAreaTags(writer, parameters, chart);
				writer.println("</map>");
			}
			catch (IOException e) {
				ServletException servletException = new ServletException(e.getMessage(), e);
				if (servletException.getCause() == null)
					servletException.initCause(e);
				throw servletException;
			}

			// An explicit non-empty image source is used as is. Otherwise a URL to this same
			// servlet is rebuilt from the current request.
			if (image != null && image.length() != 0) {
				StringBuffer buf = new StringBuffer(
						"<img style=\"-webkit-user-drag:none\" usemap=\"#");
				buf.append(IlvServletHTMLUtil.escapeForHTMLAttribute(mapName)).append("\" width=\"")
						.append(width);
				buf.append("\" height=\"").append(height);
				buf.append("\" src=\"").append(IlvServletHTMLUtil.escapeForHTMLAttribute(image));
				buf.append("\" border=0>");
				writer.println(buf.toString());
			}
			else {
				HttpServletRequest httpReq = parameters.getServletRequest();
				StringBuffer buf = new StringBuffer(httpReq.getRequestURI());
				buf.append("?request=image");

				Enumeration<?> values = httpReq.getParameterNames();
				while (values.hasMoreElements()) {
					String name = (String) values.nextElement();
					// The request parameter is skipped because the rebuilt URL already starts with
					// request=image. Every value of a multi-valued parameter is repeated. Example:
					// URI /chart with request=imagemap&width=400&height=300 becomes
					// /chart?request=image&width=400&height=300&fromImageMap=true, with the order
					// of the copied parameters taken from the request enumeration.
					if (!name.equals(REQUEST_PARAM)) {
						String[] v = httpReq.getParameterValues(name);
						for (int i = 0; i < v.length; i++) {
							buf.append("&").append(name).append("=")
									.append(IlvServletHTMLUtil.escapeForURLQueryParameter(v[i]));
						}
					}
				}

				// Lets the image request skip preparing the component again.
				buf.append("&fromImageMap=true");
				StringBuffer buf2 = new StringBuffer(
						"<img style=\"-webkit-user-drag:none\" usemap=\"#");
				buf2.append(IlvServletHTMLUtil.escapeForHTMLAttribute(mapName)).append("\" width=\"")
						.append(width);
				buf2.append("\" height=\"").append(height);
				buf2.append("\" src=\"").append(
						IlvServletHTMLUtil.escapeForHTMLAttribute(buf.toString()));
				buf2.append("\" border=0>");
				writer.println(buf2.toString());
			}
		}

	}

	abstract class IlvIMapWriterAWT extends IlvJComponentIMapWriter {
		public IlvIMapWriterAWT(JComponent component) {
			super(component);
		}

		/**
		 * Lays out the component at the requested size, then writes the map tag and the image tag
		 * that uses it.
		 **/
		public void writeIMap(PrintWriter writer, IlvServletRequestParameters parameters)
				throws ServletException {
			int width = 0;
			int height = 0;
			String imgSrc = null;
			String mapName = parameters.getString(IMAGEMAP_NAME, IMAGEMAP_REQUEST);

			try {
				width = parameters.getInteger(WIDTH_PARAM);
				height = parameters.getInteger(HEIGHT_PARAM);
				imgSrc = parameters.getString("image", null);
			}
			catch (IlvParameterException e2) {
			}

			IlvChart chart = getChart();
			Container parent = getParent();
			LayoutManager layout = parent.getLayout();

			try {
				// The layout manager is removed so the size set next is not overridden by it.
				// validate then lays the children out at the requested size, and the finally block
				// restores the manager even when writing fails.
				parent.setLayout(null);
				resizeComponent(width, height);

				parent.validate();

				writer.println("<map name=\"" + IlvServletHTMLUtil.escapeForHTMLAttribute(mapName)
						+ "\" id=\"" + IlvServletHTMLUtil.escapeForHTMLAttribute(mapName) + "\">");
				IlvChartServletSupport.this.generateMapAreaTags(writer, parameters, chart);
				writer.println("</map>");
			}
			catch (IOException e) {
				ServletException servletException = new ServletException(e.getMessage(), e);
				if (servletException.getCause() == null)
					servletException.initCause(e);
				throw servletException;
			}
			finally {
				parent.setLayout(layout);
			}

			if (imgSrc != null && imgSrc.length() != 0) {
				writer.println("<img style=\"-webkit-user-drag:none\" usemap=\"#"
						+ IlvServletHTMLUtil.escapeForHTMLAttribute(mapName) + "\" width=\"" + width
						+ "\" height=\"" + height + "\" src=\""
						+ IlvServletHTMLUtil.escapeForHTMLAttribute(imgSrc) + "\" border=0>");
			}
			else {
				HttpServletRequest httpReq = parameters.getServletRequest();
				StringBuffer buf = new StringBuffer(httpReq.getRequestURI());
				buf.append("?request=image");

				Enumeration<?> values = httpReq.getParameterNames();
				while (values.hasMoreElements()) {
					String name = (String) values.nextElement();
					if (!name.equals(REQUEST_PARAM)) {
						String[] v = httpReq.getParameterValues(name);
						for (int i = 0; i < v.length; i++) {
							buf.append("&").append(name).append("=")
									.append(IlvServletHTMLUtil.escapeForURLQueryParameter(v[i]));
						}
					}
				}

				buf.append("&fromImageMap=true");
				writer.println("<img style=\"-webkit-user-drag:none\" usemap=\"#"
						+ IlvServletHTMLUtil.escapeForHTMLAttribute(mapName) + "\" width=\"" + width
						+ "\" height=\"" + height + "\" src=\""
						+ IlvServletHTMLUtil.escapeForHTMLAttribute(buf.toString()) + "\" border=0>");
			}
		}
	}

	static abstract class IlvJComponentIMapWriter extends IlvJComponentHandlerAWT {
		public IlvJComponentIMapWriter(JComponent component) {
			super(component);
		}

		protected abstract IlvChart getChart();
	}

	final class IlvChartIMapWriterCT extends IlvIMapWriterCT {

		public IlvChartIMapWriterCT(IlvChart chart) {
			super(chart);
		}

		@Override
		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
			prepareRequestedChart(parameters, (IlvChart) component);
			executeAction(parameters, (IlvChart) component, 2);
		}

		@Override
		protected IlvChart getChart() {
			return (IlvChart) component;
		}
	}

	final class IlvChartIMapWriterAWT extends IlvIMapWriterAWT {

		public IlvChartIMapWriterAWT(IlvChart chart) {
			super(chart);
		}

		@Override
		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
			prepareRequestedChart(parameters, (IlvChart) component);
			executeAction(parameters, (IlvChart) component, 1);
		}

		@Override
		protected IlvChart getChart() {
			return (IlvChart) component;
		}
	}

	final class IlvChartAreaIMapWriterCT extends IlvIMapWriterCT {

		public IlvChartAreaIMapWriterCT(IlvChart.Area component) {
			super(component);
		}

		@Override
		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
			IlvChart chart = ((IlvChart.Area) component).getChart();
			prepareRequestedChart(parameters, chart);
			executeAction(parameters, chart, 2);
		}

		@Override
		protected IlvChart getChart() {
			return ((IlvChart.Area) component).getChart();
		}

		@Override
		protected Component getRoot() {
			// The area is handled through its parent, so that container is the one attached to the
			// hidden window and validated.
			return component.getParent();
		}

		@Override
		protected void resizeComponent(int width, int height) {
			super.resizeComponent(width, height);
			IlvChart chart = ((IlvChart.Area) component).getChart();
			// Clearing the preferred size makes getPreferredSize compute it again from the
			// contents, and the chart is then sized to that.
			chart.setPreferredSize(null);
			chart.setSize(chart.getPreferredSize());
		}
	}

	final class IlvChartAreaIMapWriterAWT extends IlvIMapWriterAWT {

		public IlvChartAreaIMapWriterAWT(IlvChart.Area component) {
			super(component);
		}

		@Override
		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
			IlvChart chart = ((IlvChart.Area) component).getChart();
			prepareRequestedChart(parameters, chart);
			executeAction(parameters, chart, 1);
		}

		@Override
		protected IlvChart getChart() {
			return ((IlvChart.Area) component).getChart();
		}

		@Override
		protected Component getRoot() {
			return component.getParent();
		}

		@Override
		protected void resizeComponent(int width, int height) {
			super.resizeComponent(width, height);
			IlvChart chart = ((IlvChart.Area) component).getChart();
			chart.setPreferredSize(null);
			chart.setSize(chart.getPreferredSize());
		}
	}

	final class IlvLegendIMapWriterCT extends IlvIMapWriterCT {

		public IlvLegendIMapWriterCT(IlvLegend component) {
			super(component);
		}

		@Override
		protected IlvChart getChart() {
			return ((IlvLegend) component).getChart();
		}

		@Override
		protected Component getRoot() {
			IlvChart chart = ((IlvLegend) component).getChart();
			// A legend docked in its chart is handled through the chart. A legend elsewhere is
			// handled on its own.
			return (component.getParent() == chart) ? chart : component;
		}

		@Override
		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
			super.prepareComponent(parameters);
			try {
				int width = parameters.getInteger(WIDTH_PARAM);
				int height = parameters.getInteger(HEIGHT_PARAM);
				((IlvLegend) component).setDynamicSize(new Dimension(width, height));
			}
			catch (IlvParameterException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void writeIMapCT(PrintWriter writer, IlvServletRequestParameters parameters)
				throws ServletException {
			try {
				super.writeIMapCT(writer, parameters);
			}
			finally {
				((IlvLegend) component).setDynamicSize(null);
			}
		}
	}

	final class IlvLegendIMapWriterAWT extends IlvIMapWriterAWT {

		public IlvLegendIMapWriterAWT(IlvLegend component) {
			super(component);
		}

		@Override
		protected IlvChart getChart() {
			return ((IlvLegend) component).getChart();
		}

		@Override
		protected Component getRoot() {
			IlvChart chart = ((IlvLegend) component).getChart();
			return (component.getParent() == chart) ? chart : component;
		}

		@Override
		protected void resizeComponent(int width, int height) {
			super.resizeComponent(width, height);
			IlvChart chart = ((IlvLegend) component).getChart();
			// Only a docked legend that is not floating resizes its chart. Otherwise the chart
			// size is left as it is.
			if (component.getParent() == chart && !((IlvLegend) component).isFloating()) {
				chart.setPreferredSize(null);
				chart.setSize(chart.getPreferredSize());
			}
		}
	}

	abstract static class IlvPainterCT extends IlvJComponentHandler {

		public IlvPainterCT(JComponent component) {
			super(component);
		}

		public abstract BufferedImage toImage(int width, int height, Color bgColor);

		protected abstract IlvChart getChart();
	}

	abstract static class IlvPainterAWT extends IlvJComponentHandlerAWT {

		public IlvPainterAWT(JComponent component) {
			super(component);
		}

		/**
		 * Sizes the component to the image before painting it. defaultBg true means no background
		 * fill was made beforehand.
		 */
		public void dump(BufferedImage image, boolean defaultBg) {
			Container parent = getParent();
			LayoutManager layout = parent.getLayout();
			try {
				// The same layout removal as the image map path. The finally block restores the
				// parent's layout manager after painting.
				parent.setLayout(null);
				resizeComponent(image.getWidth(), image.getHeight());
				parent.validate();
				toImage(image, defaultBg);
			}
			finally {
				parent.setLayout(layout);
			}
		}

		protected abstract void toImage(BufferedImage image, boolean defaultBg);
	}

	final class IlvChartPainterCT extends IlvPainterCT {

		public IlvChartPainterCT(IlvChart chart) {
			super(chart);
		}

		@Override
		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
			prepareRequestedChart(parameters, (IlvChart) component);
			executeAction(parameters, (IlvChart) component, 1);
		}

		@Override
		public BufferedImage toImage(int width, int height, Color bgColor) {
			return ((IlvChart) component).toImage(width, height, bgColor);
		}

		@Override
		protected IlvChart getChart() {
			return (IlvChart) component;
		}
	}

	final class IlvChartPainterAWT extends IlvPainterAWT {

		public IlvChartPainterAWT(IlvChart chart) {
			super(chart);
		}

		@Override
		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
			prepareRequestedChart(parameters, (IlvChart) component);
			executeAction(parameters, (IlvChart) component, 1);
		}

		@Override
		protected void toImage(BufferedImage image, boolean opaque) {
			((IlvChart) component).toImage(image, opaque);
		}
	}

	final class IlvChartAreaPainterCT extends IlvPainterCT {

		public IlvChartAreaPainterCT(IlvChart.Area area) {
			super(area);
		}

		@Override
		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
			IlvChart chart = ((IlvChart.Area) component).getChart();
			prepareRequestedChart(parameters, chart);
			executeAction(parameters, chart, 1);
		}

		@Override
		public BufferedImage toImage(int width, int height, Color bgColor) {
			return ((IlvChart.Area) component).toImage(width, height, bgColor);
		}

		@Override
		protected IlvChart getChart() {
			return ((IlvChart.Area) component).getChart();
		}
	}

	final class IlvChartAreaPainterAWT extends IlvPainterAWT {

		public IlvChartAreaPainterAWT(IlvChart.Area component) {
			super(component);
		}

		@Override
		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
			IlvChart chart = ((IlvChart.Area) component).getChart();
			prepareRequestedChart(parameters, chart);
			executeAction(parameters, chart, 1);
		}

		@Override
		protected Component getRoot() {
			return component.getParent();
		}

		@Override
		protected void resizeComponent(int width, int height) {
			super.resizeComponent(width, height);
			IlvChart chart = ((IlvChart.Area) component).getChart();
			chart.setPreferredSize(null);
			chart.setSize(chart.getPreferredSize());
		}

		@Override
		protected void toImage(BufferedImage image, boolean defaultBg) {
			((IlvChart.Area) component).toImage(image, defaultBg);
		}
	}

	static final class IlvLegendPainterCT extends IlvPainterCT {

		public IlvLegendPainterCT(IlvLegend legend) {
			super(legend);
		}

		@Override
		public BufferedImage toImage(int width, int height, Color bgColor) {
			return ((IlvLegend) component).toImage(null, width, height, bgColor);
		}

		@Override
		protected IlvChart getChart() {
			return ((IlvLegend) component).getChart();
		}
	}

	static final class IlvLegendPainterAWT extends IlvPainterAWT {

		public IlvLegendPainterAWT(IlvLegend legend) {
			super(legend);
		}

		@Override
		protected Component getRoot() {
			IlvChart chart = ((IlvLegend) component).getChart();
			return (component.getParent() == chart) ? chart : component;
		}

		@Override
		protected void resizeComponent(int width, int height) {
			super.resizeComponent(width, height);
			IlvChart chart = ((IlvLegend) component).getChart();
			if (component.getParent() == chart && !((IlvLegend) component).isFloating()) {
				chart.setPreferredSize(null);
				chart.setSize(chart.getPreferredSize());
			}
		}

		@Override
		protected void toImage(BufferedImage image, boolean defaultBg) {
			((IlvLegend) component).toImage(image, defaultBg);
		}
	}

	static abstract class IlvJComponentCapWriter extends IlvJComponentHandler {
		CapWriter writer;

		public IlvJComponentCapWriter(JComponent component, CapWriter writer) {
			super(component);
			this.writer = writer;
		}

		protected void writeHTMLCapabilities(PrintWriter writer,
				IlvServletRequestParameters parameters) throws IOException, ServletException {
			this.writer.writeHTMLCapabilities(component, writer, parameters);
		}

		protected abstract IlvChart getChart();
	}

	static abstract class IlvCapWriterCT extends IlvJComponentCapWriter {

		public IlvCapWriterCT(JComponent component, CapWriter writer) {
			super(component, writer);
		}
	}

	final class IlvChartCapWriterCT extends IlvCapWriterCT {

		public IlvChartCapWriterCT(IlvChart chart) {
			super(chart, new ChartCapWriter());
		}

		@Override
		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
			prepareRequestedChart(parameters, (IlvChart) component);
			executeAction(parameters, (IlvChart) component, 1);
		}

		@Override
		protected IlvChart getChart() {
			return (IlvChart) component;
		}
	}

	static abstract class IlvCapWriterAWT extends IlvJComponentCapWriter {

		public IlvCapWriterAWT(JComponent component, CapWriter writer) {
			super(component, writer);
		}

		@Override
		protected void writeHTMLCapabilities(PrintWriter writer,
				IlvServletRequestParameters parameters) throws IOException, ServletException {
			// Validated first so that the plot rectangle written below reflects the current
			// layout.
			component.validate();
			super.writeHTMLCapabilities(writer, parameters);
		}

		public final void validateComponent() {
			Component comp = getRoot();
			synchronized (comp) {
				if (comp.getParent() == null) {
					IlvJHiddenPrintWindowFactory.createHiddenPrintWindow().add(comp);
				}
			}
		}
	}

	final class IlvChartCapWriterAWT extends IlvCapWriterAWT {

		public IlvChartCapWriterAWT(IlvChart chart) {
			super(chart, new ChartCapWriter());
		}

		@Override
		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
			prepareRequestedChart(parameters, (IlvChart) component);
			executeAction(parameters, (IlvChart) component, 1);
		}

		@Override
		protected IlvChart getChart() {
			return (IlvChart) component;
		}
	}

	final class IlvOverviewCapWriterCT extends IlvCapWriterCT {

		public IlvOverviewCapWriterCT(IlvChart chart) {
			super(chart, new OverviewCapWriter());
		}

		@Override
		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
			// The overview gets only this hook, with no requested visible window and no actions.
			prepareOverviewChart(parameters, (IlvChart) component);
		}

		@Override
		protected IlvChart getChart() {
			return (IlvChart) component;
		}
	}

	final class IlvOverviewCapWriterAWT extends IlvCapWriterAWT {

		public IlvOverviewCapWriterAWT(IlvChart chart) {
			super(chart, new OverviewCapWriter());
		}

		@Override
		public void prepareComponent(IlvServletRequestParameters parameters)
				throws ServletException {
			prepareOverviewChart(parameters, (IlvChart) component);
		}

		@Override
		protected IlvChart getChart() {
			return (IlvChart) component;
		}
	}

	final class ChartCapWriter implements CapWriter {
		/**
		 * Plot rectangle in the coordinates of the requested component, for hit testing on the
		 * client.
		 */
		protected Rectangle computePlotRect(IlvChart chart, IlvServletRequestParameters parameters)
				throws ServletException {
			Rectangle plotRect = chart.getChartArea().getPlotRect();
			try {
				plotRect = IlvChartServletSupport.toRefComp(plotRect, parameters, chart);
			}
			catch (IlvParameterException e) {
				ServletException servletException = new ServletException(e.getMessage(), e);
				if (servletException.getCause() == null)
					servletException.initCause(e);
				throw servletException;
			}
			return plotRect;
		}

		// Write the HTML capabilities to the stream.
		public void writeHTMLCapabilities(JComponent com, PrintWriter pw,
				IlvServletRequestParameters parameters) throws IOException, ServletException {
			IlvChart chart = (IlvChart) com;

			IlvAxis xAxis = chart.getXAxis();

			// Writes a JavaScript object literal with single-quoted keys, not strict JSON, to
			// match the text/javascript content type.
			pw.println("{ 'xVisibleMin' : " + xAxis.getVisibleMin() + ",");
			pw.println("'xVisibleMax' : " + xAxis.getVisibleMax() + ",");
			pw.println("'xDataMin' : " + xAxis.getDataMin() + ",");
			pw.println("'xDataMax' : " + xAxis.getDataMax() + ",");
			IlvAxis yAxis = chart.getYAxis(0);
			pw.println("'yVisibleMin' : " + yAxis.getVisibleMin() + ",");
			pw.println("'yVisibleMax' : " + yAxis.getVisibleMax() + ",");
			pw.println("'yDataMin' : " + yAxis.getDataMin() + ",");
			pw.println("'yDataMax' : " + yAxis.getDataMax() + ",");
			pw.println("'xHorizontal' : " + !chart.isProjectorReversed() + ",");

			Rectangle plotRectangle = computePlotRect(chart, parameters);
			pw.println("'xPlotRect' : " + plotRectangle.x + ",");
			pw.println("'yPlotRect' : " + plotRectangle.y + ",");
			pw.println("'widthPlotRect' : " + plotRectangle.width + ",");
			pw.println("'heightPlotRect' : " + plotRectangle.height + ",");

			pw.println("'is3D' : " + chart.is3D() + ",");
			pw.println("'isCartesian' : " + (chart.getType() == 1) + ",");

			// getSession() creates a session when none exists, so every capabilities request
			// leaves one.
			pw.println("'sessionMaxInactiveInterval':"
					+ parameters.getServletRequest().getSession().getMaxInactiveInterval() + ",");

			pw.println("'dataSets' : [");
			// A data set reached more than once through the iterator is listed once.
			Set<IlvDataSet> alreadySeenDataSets = new HashSet<IlvDataSet>();
			Iterator<IlvDataSet> dataSets = chart.getDataSetIterator();
			int count = 0;
			while (dataSets.hasNext()) {
				IlvDataSet dataSet = dataSets.next();
				if (alreadySeenDataSets.add(dataSet)) {
					if (count != 0)
						pw.print(',');
					pw.print("'" + dataSet.getName() + "'");
					count++;
				}
			}
			pw.println("]");
			// Write additional capabilities.
			Map additionalCap = IlvChartServletSupport.this.getAdditionalCapabilities(chart,
					parameters);
			if (additionalCap != null) {
				// The data set line ends without a comma, so the separator is written only when
				// extra entries follow.
				pw.print(",");
				ilog.views.util.servlet.internal.IlvServletUtil.writeJSONMap(pw, additionalCap, true);
			}
			pw.println("}");
			pw.flush();
		}

	}

	final class OverviewCapWriter implements CapWriter {

		public void writeHTMLCapabilities(JComponent com, PrintWriter pw,
				IlvServletRequestParameters parameters) throws IOException, ServletException {
			IlvChart chart = (IlvChart) com;

			// The main chart visible window is projected into the overview plot, giving the
			// rectangle of the main view inside the overview. It is then converted to reference
			// component coordinates.
			IlvDataWindow mainChartWindow =
					IlvChartServletSupport.this.getChart(parameters).getCoordinateSystem(0)
							.getVisibleWindow();

			Rectangle overviewVisibleWindow =
					chart.getProjector().toRectangle(mainChartWindow, chart.getProjectorRect(),
							chart.getCoordinateSystem(0));

			try {
				overviewVisibleWindow =
						IlvChartServletSupport.toRefComp(overviewVisibleWindow, parameters, chart);
			}
			catch (IlvParameterException e) {
				ServletException servletException = new ServletException(e.getMessage(), e);
				if (servletException.getCause() == null)
					servletException.initCause(e);
				throw servletException;
			}

			pw.println("{ 'visLeft' : " + overviewVisibleWindow.getX() + ",");
			pw.println("'visTop' : " + overviewVisibleWindow.getY() + ",");
			pw.println("'visWidth' :" + overviewVisibleWindow.getWidth() + ",");
			pw.println("'visHeight' : " + overviewVisibleWindow.getHeight() + ",");

			Rectangle plotRect = chart.getChartArea().getPlotRect();

			try {
				plotRect = IlvChartServletSupport.toRefComp(plotRect, parameters, chart);
			}
			catch (IlvParameterException e) {
				ServletException servletException = new ServletException(e.getMessage(), e);
				if (servletException.getCause() == null)
					servletException.initCause(e);
				throw servletException;
			}

			pw.println("'xPlotRect' : " + plotRect.x + ",");
			pw.println("'yPlotRect' : " + plotRect.y + ",");
			pw.println("'widthPlotRect' : " + plotRect.width + ",");
			pw.println("'heightPlotRect' : " + plotRect.height + ",");

			pw.println("'is3D' : " + chart.is3D() + ",");
			// No trailing comma, for the same reason as the chart capabilities.
			pw.println("'isCartesian' : " + (chart.getType() == 1));
			// Write additional capabilities.
			Map additionalCap = IlvChartServletSupport.this.getAdditionalOverviewCapabilities(chart,
					parameters);
			if (additionalCap != null) {
				pw.print(",");
				ilog.views.util.servlet.internal.IlvServletUtil.writeJSONMap(pw, additionalCap, true);
			}
			pw.println("}");
			pw.flush();
		}
	}

	protected ServletContext getContext() {
		// Requires setServlet to have been called first.
		return servlet.getServletContext();
	}

	private static class OverviewUpdater implements AxisListener {

		private IlvChart overviewChart;

		public OverviewUpdater(IlvChart overviewChart, IlvChart chart) {
			this.overviewChart = overviewChart;
			// Only the x axis and the first y axis are followed. Other y axes of the main chart
			// have no effect on the overview.
			chart.getXAxis().addAxisListener(this);
			chart.getYAxis(0).addAxisListener(this);
		}

		@Override
		public void axisRangeChanged(AxisRangeEvent evt) {
			// Only changed events that are not visible-range events are copied, and the main axis
			// range becomes the overview's visible range. Scrolling or zooming the main chart does
			// not move the overview axes.
			if (evt.isChangedEvent() && !evt.isVisibleRangeEvent()) {
				// Events from the x axis go to the overview x axis, and all others go to the first
				// overview y axis.
				IlvAxis axis = ((evt.getAxis().isXAxis()) ? overviewChart.getXAxis() : overviewChart
						.getYAxis(0));
				axis.setVisibleRange(evt.getNewMin(), evt.getNewMax());
			}
		}

		@Override
		public void axisChanged(AxisChangeEvent evt) {

		}
	}
}
