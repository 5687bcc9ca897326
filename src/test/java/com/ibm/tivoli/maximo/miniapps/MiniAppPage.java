package com.ibm.tivoli.maximo.miniapps;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;

import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/**
 * The mini-app and scheduler bean tests' page: servlet objects for the web client session stand-in, the demonstration
 * project's application bean, and a MiniAppControl that events are posted to.
 */
public final class MiniAppPage {
	/** A servlet object of the given type whose calls the handler answers. */
	public static <T> T proxy(Class<T> type, InvocationHandler handler) {
		// Any method the handler doesn't match answers null. That is fine for object results, but
		// a method with a primitive return type then throws NullPointerException when the proxy
		// unboxes the null.
		return type.cast(Proxy.newProxyInstance(MiniAppPage.class.getClassLoader(), new Class<?>[] { type }, handler));
	}

	/** An HTTP session that keeps its attributes in the given map. */
	public static HttpSession httpSession(Map<String, Object> attributes) {
		// setAttribute is void, so the previous value that put returns is ignored. Every other
		// HttpSession call answers null.
		return proxy(HttpSession.class, (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0])
				: m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1]) : null);
	}

	/** A request of the HTTP session (may be null) whose parameters are read from the given map (may be null). */
	public static HttpServletRequest request(HttpSession http, Map<String, String> parameters) {
		// With a null parameter map, both getParameter and getParameterNames answer null, not an
		// empty enumeration.
		return proxy(HttpServletRequest.class, (p, m, a) -> m.getName().equals("getSession") ? http
				: m.getName().equals("getParameter") && parameters != null ? parameters.get(a[0])
				: m.getName().equals("getParameterNames") && parameters != null ? java.util.Collections.enumeration(parameters.keySet()) : null);
	}

	/** A response whose writer writes to the given body. */
	public static HttpServletResponse response(StringWriter body) {
		// The PrintWriter wraps the StringWriter directly with no buffer in between, so written
		// text appears in body without a flush.
		return proxy(HttpServletResponse.class, (p, m, a) -> m.getName().equals("getWriter") ? new PrintWriter(body, true) : null);
	}

	/** The project application's bean of the session on the demonstration project SKDDEMO (101). */
	public static AppBean demoProjectBean(WebClientSession session) throws Exception {
		final MboSetRemote projects = MXServer.getMXServer().getMboSet("SKDPROJECT", session.getUserInfo());
		// Only project 101 is loaded, and it must exist in the server's seed data.
		projects.setWhere("skdprojectid = 101");
		// The instance initializer sets the protected fields directly, in place of the framework's
		// usual bean setup.
		return new AppBean() {
			{
				mboSetRemote = projects;
				clientSession = session;
			}
		};
	}

	/** The page's MiniAppControl of the session over the application's data bean datasrc. */
	public static MiniAppControl control(WebClientSession session, AppInstance app, String datasrc) {
		MiniAppControl control = new MiniAppControl();
		control.setWebClientSession(session);
		control.setProperty("datasrc", datasrc);
		control.setPage(new PageInstance(app));
		control.instantiatedatasrc();
		return control;
	}

	/** Posts the mini-app event (name, then parameter name, value, ...) through MiniAppControl.event_fetch: its answer. */
	public static int post(MiniAppControl control, String name, String... values) throws Exception {
		WebClientSession session = control.getWebClientSession();
		// The event is named "fetch" and targets the datasrc plus "_miniapp". The mxeventname
		// parameter is what picks the bean method.
		WebClientEvent evt = new WebClientEvent("fetch", control.getProperty("datasrc") + "_miniapp", null, session);
		evt.addParameter("mxeventname", name);
		// values are read as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < values.length; i += 2)
			evt.addParameter(values[i], values[i + 1]);
		// event_fetch takes no arguments, so the event has to reach it through the session first.
		session.setCurrentEvent(evt);
		return control.event_fetch();
	}
}
