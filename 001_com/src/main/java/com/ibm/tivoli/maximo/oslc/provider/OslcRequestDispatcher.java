package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.tivoli.maximo.oslc.OslcUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.tivoli.oslc.error.OslcErrorResponse;

import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXCorrelator;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * The REST API's entry (/oslc/*): finds the route of the first path token and the HTTP method in
 * the route cache (apiroute rows, key "METHOD|route"), creates the route's handler by its class
 * name, hands it the route, method, authenticator, path tokens, body, logger and correlator,
 * lets it authenticate the request and handle it, and writes its answer. The server-level paths
 * (members, license, products, version, systeminfo) go to the server's bus (RMIBus), which
 * answers getResource(path, request); bookmarks/<structure> goes to BookmarkHandler, jsonschemas/<structure> to OslcJsonSchemaGenerator. Any failure is answered with the error JSON.
 *
 * Handlers are reached by name through reflection, since the route table names them and the
 * dispatcher does not depend on the handler classes being present.
 */
public class OslcRequestDispatcher extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	private static final MXLogger LOGGER = MXLoggerFactory.getLogger("maximo.oslc");

	static final Set<String> BUS_PATHS = new HashSet<String>(Arrays.asList("members", "license", "products", "version", "systeminfo"));

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// A request to the servlet root has no path info and is handled as the empty path.
		String path = req.getPathInfo() == null ? "" : req.getPathInfo();
		List<String> tokens = new ArrayList<String>();
		// StringTokenizer drops empty tokens, so "/os//mxasset/" gives ["os", "mxasset"].
		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreTokens())
			tokens.add(st.nextToken());
		// The body is read once here, before dispatching, and handed on as bytes.
		OslcRequest request = new OslcRequest(req, resp, path, tokens, readBody(req));
		try
		{
			writeResponse(resp, dispatch(request));
		}
		catch (Throwable t)
		{
			// Reflection wraps a handler's exception in InvocationTargetException; one level is
			// unwrapped so the handler's own error sets the status.
			writeError(resp, request, t instanceof InvocationTargetException ? t.getCause() : t);
		}
	}

	OslcResourceResponse dispatch(OslcRequest request) throws Exception
	{
		List<String> tokens = request.getPathTokens();
		if (tokens.isEmpty() || (tokens.size() == 1 && tokens.get(0).equalsIgnoreCase("whoami")))
		{
			// the API root document and the caller's whoami document
			new MaximoAuthenticator().authenticateRequest(request);
			JSONSystemResourceGenerator gen = new JSONSystemResourceGenerator(request);
			return new OslcResourceResponse(tokens.isEmpty() ? gen.generateResource()
					: OslcUtils.jsonToBytes(gen.whoami(request.getUserInfo())), "application/json", null);
		}
		// The route is matched lower-cased while the HTTP method is passed as sent.
		String route = tokens.get(0).toLowerCase();
		MaximoAuthenticator authenticator = new MaximoAuthenticator();
		// Only GET is served here; other methods on these names go on to the route table.
		if (route.equals("bookmarks") && request.isGET())
		{
			// the caller's bookmarks of a structure's records: /oslc/bookmarks/<structure> (BookmarkHandler, no route handler)
			authenticator.authenticateRequest(request);
			if (tokens.size() < 2)
				throw new MXApplicationException("oslc", "missingosnameinuri");
			return new BookmarkHandler().getBookMarks(tokens.get(1), request);
		}
		if (route.equals("jsonschemas") && request.isGET())
		{
			// the JSON schema the API documents link to: /oslc/jsonschemas/<structure>[/<child object path>] (no route handler)
			authenticator.authenticateRequest(request);
			if (tokens.size() < 2)
				throw new MXApplicationException("oslc", "missingosnameinuri");
			String osName = tokens.get(1).toUpperCase();
			if (OslcResourceCache.getInstance().getOslcResourceInfo(osName) == null)
				throw new MXApplicationException("system", "unknownobject", new String[] { osName });
			String child = tokens.size() > 2 ? String.join("/", tokens.subList(2, tokens.size())) : null;
			return new OslcResourceResponse(OslcUtils.jsonToBytes(new OslcJsonSchemaGenerator(request, osName, child).getRepresentationAsJSON()),
					"application/json", null);
		}
		if (BUS_PATHS.contains(route) && request.isGET())
		{
			// the server's bus, not a route handler: it is no apiroute row, which lists route handlers only
			authenticator.authenticateRequest(request);
			return new com.ibm.tivoli.maximo.oslc.provider.bus.RMIBus().getResource(request.getResourcePath(), request);
		}
		// The fixed paths above are checked first, so an apiroute row for GET on one of those
		// names is never reached.
		RouteInfo routeInfo = OslcRouteCache.getInstance().getRouteInfo(route, request.getHttpMethod());
		if (routeInfo == null)
			throw new MXApplicationException("oslc", "noroute", new Object[] { request.getHttpMethod() + " " + route });

		// The handler needs a public no-argument constructor; an unknown class name ends as 501 in
		// writeError.
		Object handler = Class.forName(routeInfo.getImplClass()).getDeclaredConstructor().newInstance();

		MXCorrelator correlator = new MXCorrelator();
		correlator.addCorrelationData("Route:", request.getHttpMethod() + "|" + route);
		// Each setter must exist as a public method with exactly these parameter types, and all
		// run before authentication and handling, which rely on them.
		call(handler, "setRouteInfo", new Class[] { RouteInfo.class }, routeInfo);
		call(handler, "setMethod", new Class[] { String.class }, request.getHttpMethod());
		call(handler, "setAuthHandler", new Class[] { MaximoAuthenticator.class }, authenticator);
		call(handler, "setResReqPath", new Class[] { String.class }, request.getResourcePath());
		call(handler, "setPathTokens", new Class[] { List.class }, tokens);
		call(handler, "setRequestData", new Class[] { byte[].class }, request.getRequestData());
		call(handler, "setLogger", new Class[] { MXLogger.class }, LOGGER);
		call(handler, "setCorrelator", new Class[] { MXCorrelator.class }, correlator);
		// Authentication comes before handleRequest; an MXAccessException here is answered with
		// 401.
		call(handler, "authenticateRequest", new Class[] { OslcRequest.class }, request);
		// A null result is answered with 204 No Content.
		OslcResourceResponse response = (OslcResourceResponse) call(handler, "handleRequest", new Class[] { OslcRequest.class }, request);
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("REST request " + correlator.getCorrelationData());
		return response;
	}

	private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception
	{
		Method m = target.getClass().getMethod(name, types);
		return m.invoke(target, args);
	}

	private static byte[] readBody(HttpServletRequest req) throws IOException
	{
		InputStream in = req.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// read answers -1 at end of stream, which ends the loop.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		// An empty body becomes null rather than an empty array.
		return out.size() == 0 ? null : out.toByteArray();
	}

	private static void writeResponse(HttpServletResponse resp, OslcResourceResponse response) throws IOException
	{
		if (response == null)
		{
			resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
			return;
		}
		// Status and headers are set before any body is written, since they cannot be changed once
		// output starts.
		resp.setStatus(response.getResponseCode());
		for (Map.Entry<String, String> h : response.getHeaders().entrySet())
			resp.setHeader(h.getKey(), h.getValue());
		if (response.getData() != null)
		{
			if (response.getContentType() != null)
				resp.setContentType(response.getContentType());
			resp.setContentLength(response.getData().length);
			resp.getOutputStream().write(response.getData());
		}
	}

	private static void writeError(HttpServletResponse resp, OslcRequest request, Throwable t) throws IOException
	{
		int status;
		String reasonCode = null;
		if (t instanceof MXException)
		{
			MXException mxe = (MXException) t;
			// E.g. "oslc#noroute" for a missing route.
			reasonCode = mxe.getErrorGroup() + "#" + mxe.getErrorKey();
			// MXAccessException gives 401, noroute gives 404, other MX errors 400; a missing
			// handler class gives 501, anything else 500 and is logged.
			status = t instanceof MXAccessException ? HttpServletResponse.SC_UNAUTHORIZED
					: "noroute".equals(mxe.getErrorKey()) ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_BAD_REQUEST;
		}
		else
		{
			status = t instanceof ClassNotFoundException ? HttpServletResponse.SC_NOT_IMPLEMENTED : HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			LOGGER.error(t.getMessage(), t);
		}
		// MX errors show their message; other throwables show toString, which includes the class
		// name.
		OslcErrorResponse error = new OslcErrorResponse(String.valueOf(status), t instanceof MXException ? t.getMessage() : t.toString(), reasonCode,
				request.isLeanJSON());
		byte[] data = error.toJsonError().serialize().getBytes("UTF-8");
		resp.setStatus(status);
		resp.setContentType("application/json");
		resp.setContentLength(data.length);
		resp.getOutputStream().write(data);
	}
}
