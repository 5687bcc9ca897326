package ilog.views.gantt.servlet;

import com.ibm.icu.util.ULocale;

import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.servlet.IlvAbstractServerActionParser;
import ilog.views.util.servlet.IlvServletLocaleUtil;
import ilog.views.util.servlet.IlvServletLocaleUtil.LocaleContext;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract superclass of the Gantt servlets. Override the method
 * <code>createServletSupport</code> to use or define your own servlet
 * support.
 */
public abstract class IlvGanttServlet extends HttpServlet {
    
	private IlvGanttServletSupport servletSupport;
	private IlvServletConfigParameters configParameters;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Config parameters must be set before getServletSupport runs below, because creating the
		// support copies them in.
		configParameters = new IlvServletConfigParameters(config);
		String initHitmap = config.getInitParameter("hitmap");
		IlvGanttServletSupport support = getServletSupport();
		// An empty hitmap init parameter counts as absent and keeps the support's default
		// definition.
		if (initHitmap != null && initHitmap.length() > 0)
			support.getHitmapSupport().setHitmapDefinition(initHitmap);
		// Sets actionListeners using annotation and web.xml
		IlvAbstractServerActionParser parser = new IlvGanttServerActionsParser(support);
		// Annotations are parsed before web.xml, so both sources register their actions on the
		// same support.
		parser.parserServerActionAnnotation(this);
		parser.parserServerActionWebXML(config);

	}

	/**
	 * Called once per servlet instance, from getServletSupport under its lock.
	 */
	protected abstract IlvGanttServletSupport createServletSupport();

	protected IlvGanttServletSupport getServletSupport() {
		// Double-checked lazy creation. Without the synchronized block, concurrent first requests
		// could each create and configure a separate support.
		if (servletSupport == null) {
			synchronized (this) {
				if (servletSupport == null) {
					servletSupport = createServletSupport();
					// If this runs before init has set configParameters, the support receives
					// null.
					servletSupport.setConfigParameters(getConfigParameters());
					servletSupport.setServletContext(((GenericServlet) this).getServletContext());
				}
			}
		}
		return servletSupport;
	}

	protected IlvServletConfigParameters getConfigParameters() {
		return configParameters;
	}

	/**
	 * This method is called by {@link #doGet} at the beginning of request
	 * handling. The default implementation does nothing. It is intended to
	 * provide an hook for developer to do 'something' with the http session
	 * and/or the object stored in it and/or the request parameters (such as
	 * authentication checking, workspace name extraction...).
	 * 
	 * @param request
	 *            The request instance.
	 * @throws ServletException
	 *             A subtype of this exception can be thrown if the expected
	 *             session attributes are the request parameters are not found.
	 */
	protected void prepareSession(HttpServletRequest request)
			throws ServletException {
	}

	/**
	 * Performs a GET request.
	 * 
	 * @param request
	 *            The request
	 * @param response
	 *            The response
	 * @exception IOException
	 *                if an error occurs while obtaining the response's writer
	 *                or output stream
	 * @exception ServletException
	 *                If the request was not recognized
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// Runs before the locale is set, so any exception it throws skips request handling
		// entirely.
		prepareSession(request);
		ULocale requestULocale = null;
		// A locale already bound to the thread takes precedence, and only a locale set here is
		// cleared afterwards.
		if (IlvLocaleUtil.getThreadULocale() == null) {
			requestULocale = IlvServletLocaleUtil.getULocale(
					LocaleContext.SERVLET, request);
		}
		if (requestULocale != null) {
			IlvLocaleUtil.setThreadULocale(requestULocale);
		}
		try {
			IlvGanttServletSupport servletSupport = getServletSupport();
			// A false result means no handler took the request. The message distinguishes an
			// unknown request type from a missing "request" parameter.
			if (!servletSupport.handleRequest(request, response)) {
				String requestType = request.getParameter("request");
				if (requestType != null) {
					String errorFormat = IlvResourceUtil
							.getCurrentLocaleString(
									IlvGanttServlet.class,
									"unrecognizedRequestType");
					throw new ServletException(MessageFormat.format(errorFormat,
							new Object[] { "request", requestType }));
				} else {
					String errmsg = IlvResourceUtil.getCurrentLocaleString(
							IlvGanttServlet.class, "paramNotFound");
					throw new ServletException(MessageFormat.format(errmsg,
							new Object[] { "request" }));
				}
			}
		} finally {
			if (requestULocale != null) {
				// Clears the thread locale even when handling throws, so a pooled thread does not
				// carry this request's locale into the next one.
				IlvLocaleUtil.setThreadULocale(null);
			}
		}
	}

	/**
	 * Performs a POST request. this implementation calls <code>doGet</code>.
	 * 
	 * @param request
	 *            The request
	 * @param response
	 *            The response
	 * @exception IOException
	 *                if an error occurs while obtaining the response's writer
	 *                or output stream
	 * @exception ServletException
	 *                if the request was not recognized
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// POST is treated exactly like GET.
		doGet(request, response);
	}

}
