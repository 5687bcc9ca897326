/*
 * Loads the grid's localized texts for a German planner through TreeGridUtil, feeding it a web
 * client session whose request, session and servlet context are JDK dynamic proxies. Only the
 * context's resource lookup does real work: it reads files from the webapp folder on disk. The
 * result therefore reflects the text files shipped there, merged over the library defaults.
 */
package com.ibm.tivoli.maximo.miniapps.treegrid;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;

import psdi.security.UserInfo;
import psdi.webclient.system.session.WebClientSession;

/**
 * The grid's texts: the mini-app loads the TreeGrid text file shipped in the web application for the
 * user's locale (falling back to the base file), over the library defaults, as nested Lang objects.
 */
public class TreeGridUtilTest
{
	/**
	 * Builds a proxy of one interface and sends every call to the handler. In the handlers below,
	 * any method they do not serve answers null.
	 */
	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h)
	{
		return type.cast(Proxy.newProxyInstance(TreeGridUtilTest.class.getClassLoader(), new Class<?>[] { type }, h));
	}

	@Test
	public void germanUserGetsBaseTextsOverDefaults() throws Exception
	{
		File webapp = new File("001_com/src/main/webapp");
		ServletContext ctx = proxy(ServletContext.class, (p, m, a) -> {
			if (!m.getName().equals("getResourceAsStream"))
				return null;
			// The requested resource path is normalized and resolved under the webapp folder,
			// relative to the working directory. A path with no file there yields null, as
			// getResourceAsStream does for an absent resource.
			File f = new File(webapp, Paths.get((String) a[0]).normalize().toString());
			return f.isFile() ? new FileInputStream(f) : null;
		});
		// Request to session to context is the only chain wired, so the loader can reach resources
		// starting from the request alone.
		HttpSession hs = proxy(HttpSession.class, (p, m, a) -> m.getName().equals("getServletContext") ? ctx : null);
		HttpServletRequest req = proxy(HttpServletRequest.class, (p, m, a) -> m.getName().equals("getSession") ? hs : null);

		WebClientSession sess = new WebClientSession();
		sess.setRequest(req, null);
		UserInfo ui = new UserInfo("PLANNER", "PLANNER", true);
		ui.setLocale(Locale.GERMANY);
		sess.setUserInfo(ui);
		MiniAppControl control = new MiniAppControl()
		{
			@Override
			public String getMiniAppsDir()
			{
				return "miniapps";
			}
		};
		control.setWebClientSession(sess);
		control.setProperty("appid", "skdgantt");

		JSONObject text = TreeGridUtil.loadTreeGridLocalizedText(sess, control);

		JSONObject lang = (JSONObject) text.get("Lang");
		// The literal 150001 is boxed to an Integer, so the stored value must be an Integer of
		// that value, not a Long. English texts for a German locale show that the base file was
		// used.
		assertEquals(150001, ((JSONObject) text.get("Cfg")).get("TextVersion"));
		assertEquals("Could not load the schedule", ((JSONObject) lang.get("Alert")).get("ErrLoad"));
		assertEquals("Failed to save the changes", ((JSONObject) lang.get("Alert")).get("ErrSave"));
		JSONObject print = (JSONObject) lang.get("MenuPrint");
		assertEquals("A4,A3,Letter", print.get("PrintPageSizes"));
		// An empty text stays an empty string rather than being dropped or read as null.
		assertEquals("", print.get("PrintWidth"));
		assertEquals("NoData", ((JSONObject) ((JSONObject) text.get("Solid")).get("I")).get("id"));
	}
}
