/*
 * Embeds a client-side mini-app in a Maximo webclient page as a data-source control. It loads the
 * mini-app's HTML, CSS and JSON config from web-application resources and answers client requests
 * that arrive as webclient events. Requests reach event_fetch, which first tries an MXEventManager
 * built from the bound DataBean in instantiatedatasrc and otherwise falls back to the bean's
 * callBeanMethod; either way the result is written straight into the HTTP response. Server code
 * sends events to the client either queued (pushClientEvent) or through WebClientRuntime.sendEvent
 * (sendClientEvent). Queued events land in pushMiniAppClientEventHandler, which buffers them until
 * getClientEvents drains them, and tab options read in initialize let render show or hide the
 * mini-app according to the current tab.
 */
package com.ibm.tivoli.maximo.miniapps.control;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEventManager;
import com.ibm.tivoli.maximo.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.CalendarUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.logging.FixedLoggers;
import psdi.util.logging.MXLogger;
import psdi.webclient.controls.Tab;
import psdi.webclient.controls.TabGroup;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.dojo.Dojo;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class MiniAppControl extends DatasrcInstance
{
	public static final MXLogger log = FixedLoggers.APPLOGGER;

	/**
	 * Matches the name of pushMiniAppClientEventHandler below, the handler that events built by
	 * pushClientEvent and sendClientEvent target.
	 */
	public static final String CLIENT_EVENT_TARGET_EVENT_NAME = "pushMiniAppClientEventHandler";

	/**
	 * Static, so one value is shared by every instance; it is filled on first use outside
	 * development mode and never reset.
	 */
	static String cachedMiniappsDir = null;

	/**
	 * Client events waiting to be handed to the client; filled by pushMiniAppClientEventHandler
	 * and emptied by getClientEvents.
	 */
	private List<ClientEvent> clientEvents = new ArrayList<ClientEvent>();
	
	private WebClientSession webClientSession;

	/**
	 * Keyed by target bean name, but only the empty-string key is ever stored (instantiatedatasrc)
	 * or looked up (event_fetch).
	 */
	Map<String, MXEventManager> eventManagers = new HashMap<String, MXEventManager>();

	/**
	 * Set from the static options in initialize and may be overwritten on every render by the
	 * bean's dynamic options.
	 */
	private boolean displayOnTabsEnabled = false;
	
	private String tabGroup;
	
	/**
	 * Tab ids where the mini-app shows; it is matched against the current tab id with a plain
	 * substring test.
	 */
	private String displayOnTabs;
	
	private boolean miniAppVisible = false;	

	public void loadDesigner(String id)
	{
		try
		{
			// Includes designer.html from the mini-app's designer folder into the current
			// response; servlet and IO failures are only printed.
			getWebClientSession().getRequest().getRequestDispatcher("/webclient/" + getMiniAppsDir() + "/" + id + "/designer/designer.html").include(getWebClientSession().getRequest(), getWebClientSession().getResponse());
		}
		catch (ServletException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public String loadMiniAppResource(String path)
	{
		InputStream is = null;
		String fullPath = null;
		try
		{
			// With appid "myapp", path "main.css" and development mode on, this resolves to
			// /webclient/miniapps/myapp/main.css.
			fullPath = "/webclient/" + getMiniAppsDir() + "/" + getProperty("appid") + "/" + path;
			log.debug("Loading MiniApp Resource: " + fullPath);
			is = getWebClientSession().getRequest().getSession().getServletContext().getResourceAsStream(fullPath);
			// A missing resource gives null rather than an exception, so loadCSS can skip it.
			if (is == null)
			{
				return null;
			}
			return StringUtil.toString(is);
		}
		catch (Throwable t)
		{
			// Any failure, including a failed read, is logged and reported as null.
			log.warn("Failed to load " + fullPath, t);
			return null;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	public String loadCSS()
	{
		try
		{
			StringBuilder style = new StringBuilder();
			String template = getProperty("csstemplate");
			if (template == null || template.isEmpty())
			{
				return "";
			}
			// Splits on commas and eats surrounding whitespace, so "a.css , b.css" gives a.css and
			// b.css; each file's text is followed by a newline and missing files are skipped.
			String[] templates = template.split("\\s*,\\s*");
			for (String css : templates)
			{
				String data = loadMiniAppResource(css);
				if (data != null)
				{
					style.append(data).append("\n");
				}
			}

			String css = style.toString();
			if (css == null)
			{
				css = "";
			}

			// A bean that implements CssFilterable gets the last word and may rewrite or replace
			// the combined CSS.
			DataBean bean = getDataBean();
			if (bean instanceof CssFilterable)
			{
				log.info("Filter Css Rules from Bean Class: " + bean.getClass().getName());
				css = ((CssFilterable) bean).filterCss(css, this);
			}
			
			return css;
		}
		catch (Throwable e)
		{
			log.warn("Failed to load miniapp css", e);
		}
		return "";
	}


	/**
	 * Keys are added in order userinfo, control options, bean options; putAll overwrites equal
	 * keys, so bean options win over control options and either can replace userinfo.
	 */
	public String loadMiniAppConfig()
	{
		JSONObject o = new JSONObject();

		o.put("userinfo", getUserInfoJSON());

		try
		{
			o.putAll(getPresentationOptions());
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		DataBean bean = getDataBean();
		if (bean instanceof HasOptions)
		{
			log.info("Adding Options from Bean Class: " + bean.getClass().getName());
			o.putAll(((HasOptions) bean).getOptions());
		}

		return o.toString();
	}

	/**
	 * The options property may leave out the outer braces, so a:1 becomes {a:1}. The text is
	 * parsed with Gson and re-serialized into an IBM JSONObject; a missing or unparsable value
	 * yields an empty object, and the parse error is logged.
	 */
	public JSONObject getPresentationOptions()
	{
		String options = getProperty("options");
		if (options != null)
		{
			if (!options.startsWith("{"))
			{
				options = "{" + options + "}";
			}
			try
			{
				JsonParser p = new JsonParser();
				JsonObject jo = p.parse(options).getAsJsonObject();
				return JSONObject.parse(jo.toString());
			}
			catch (Throwable e)
			{
				log.error("Failed to parse control options: " + options, e);
			}
		}
		return new JSONObject();
	}

	protected JSONObject getCalendarConstraintsJSON()
	{
		Locale userLocale = getWebClientSession().getUserInfo().getLocale();
		// The calendar type is lowercased before the Dojo date package is looked up from it.
		String userCalendar = getWebClientSession().getUserInfo().getCaltype().toLowerCase();
		String usrLocale = userLocale.toString().toLowerCase().replace('_', '-');
		String langcode = getWebClientSession().getUserInfo().getLangCode();

		String dojoPackage = CalendarUtils.getDojoDatePackage(userCalendar);

		JSONObject o = new JSONObject();
		o.put("lang", usrLocale);
		o.put("lng", langcode.toLowerCase());
		// Single quotes in the patterns are backslash-escaped. When the time pattern has no "hh",
		// replaceString is used to turn "h" into "hh".
		String timePattern = MXFormat.getDisplayTimePattern(userLocale).replace("'", "\\'");
		if (!timePattern.contains("hh"))
		{
			timePattern = WebClientRuntime.replaceString(timePattern, "h", "hh");
		}
		String datePattern = MXFormat.getDatePattern(userLocale).replace("'", "\\'");
		o.put("datePattern", datePattern);
		o.put("timePattern", timePattern);
		o.put("locale", usrLocale);
		o.put("visibleRange", "T03:30:00");
		o.put("datePackage", dojoPackage);
		o.put("lang", usrLocale);
		o.put("lng", langcode.toLowerCase());
		return o;
	}

	/**
	 * Returns null, not an empty list, when the bean does not implement HasExtraResources, so
	 * callers must check for null.
	 */
	public List<WebResource> resolveExtraPaths(String servletBaseUrl, String miniappBaseUrl)
	{
		DataBean bean = getDataBean();
		if (bean instanceof HasExtraResources)
		{
			return ((HasExtraResources) bean).getExtraResources(servletBaseUrl, miniappBaseUrl);
		}
		else
		{
			return null;
		}
	}

	private JSONObject getUserInfoJSON()
	{
		UserInfo ui = getWebClientSession().getUserInfo();
		JSONObject u = new JSONObject();
		u.put("currency", ui.getBaseCurrency());
		u.put("name", ui.getDisplayName());
		u.put("langcode", ui.getLangCode());
		// The locale is normalised the same way as in getCalendarConstraintsJSON, e.g. en_US
		// becomes en-us.
		u.put("locale", ui.getLocale().toString().toLowerCase().replace('_', '-'));
		u.put("calendarConstraints", getCalendarConstraintsJSON());
		return u;
	}

	/**
	 * Serves a client request named by the mxeventname entry of the event map. The event manager
	 * is tried first; if it did not take the event, the DataBean's own method of that name is
	 * called. Any throwable ends in the outer catch, which writes a 400 JSON error and returns 1.
	 */
	public int event_fetch() throws MXException
	{
		try
		{
			WebClientEvent evt = getWebClientSession().getCurrentEvent();
			Map<String, Object> map = evt.getEventMap();

			String mxeventName = (String) map.get("mxeventname");
			if (mxeventName == null)
			{
				log.error("'mxeventname' is missing from the maximo event map");
				return 1;
			}
			MXEventManager eventManager = null;

			String targetBean = "";

			// The key is always the empty string, which is the only key instantiatedatasrc stores.
			eventManager = eventManagers.get(targetBean);
			boolean eventHandled = false;

			int handled = 1;
			if (eventManager != null)
			{
				log.debug("we are handling event for event_fetch: " + map + " on target bean class " + eventManager.getTargetClassName());

				try
				{
					if (eventManager.hasEvent(mxeventName))
					{
						Object data = eventManager.processEvent(mxeventName, evt, getWebClientSession());
						// A null or Void result writes no body, but the event still counts as
						// handled, so no fallback runs.
						if (data != null && (data.getClass() != Void.class))
						{
							// Content type and cache headers come from the event's annotation and
							// are set before any body is written. The cache value is used as
							// max-age seconds only when it is positive.
							MXEventManager.MXEventInfo info = eventManager.getMXEventInfo(mxeventName);
							HttpServletResponse resp = getWebClientSession().getResponse();
							if (info != null)
							{
								if (info.mxevent != null)
								{
									String contentType = info.mxevent.produces();
									if (contentType != null)
									{
										resp.setContentType(contentType);
									}
									if (info.mxevent.cache() > 0)
									{
										resp.setHeader("Cache-Control", "max-age=" + info.mxevent.cache());
										resp.setHeader("Pragma", "cache");
									}
								}
								// A registered serializer owns the whole response and returns at
								// once, skipping the type-based writing below.
								if (info.serializer != null)
								{
									info.serializer.serialize(data, getWebClientSession().getRequest(), resp);
									return handled;
								}
							}

							if (data instanceof String)
							{
								Writer w = resp.getWriter();
								w.write((String) data);
							}
							else if (data instanceof JSONObject)
							{
								Writer w = resp.getWriter();
								w.write(((JSONObject) data).serialize(true));
							}
							else if (data instanceof JSONArray)
							{
								Writer w = resp.getWriter();
								w.write(((JSONArray) data).serialize(true));
							}
							else if (data instanceof Number)
							{
								// Numbers are wrapped in an object, so 42 is written as
								// {"value":42}.
								JSONObject o = new JSONObject();
								o.put("value", data);
								Writer w = resp.getWriter();
								w.write(o.serialize(true));
							}
							else if (data instanceof JsonElement)
							{
								Writer w = resp.getWriter();
								w.write(((JsonElement) data).toString());
							}
							else
							{
								// Any other type is turned into JSON by a default Gson instance.
								Gson gson = new GsonBuilder().create();

								Writer w = resp.getWriter();
								w.write(gson.toJson(data));
							}
						}
						eventHandled = true;
					}
					else
					{
						log.debug("Event: " + mxeventName + " was not defined for target bean: " + eventManager.getTargetClassName());
					}

				}
				catch (Throwable t)
				{
					log.error("Error when processing event " + mxeventName + " with args " + map, t);
					eventHandled = true;
					throw t;
				}
			}

			if (!eventHandled)
			{
				try
				{
					log.debug("Using Databean Event Lookup for " + mxeventName);
					DataBean db = getDataBean();
					if (db == null)
					{
						// Without a bound bean, the app's bean named by the datasrc property is
						// used instead.
						db = getPage().getAppInstance().getDataBean(getProperty("datasrc"));
					}

					if (db != null)
					{
						handled = db.callBeanMethod(mxeventName, evt);
						log.debug("Using Databean Event Lookup for " + mxeventName + "; Was Handled: " + handled);
					}
					else
					{
						log.error("DataBean was null when handing event: " + mxeventName + ";  datasrc property was: " + getProperty("datasrc"),
								new Exception("DataBean was null when handing event: " + mxeventName + ";  datasrc property was: " + getProperty("datasrc")));
						// No bean could be found, so the method returns 2 after logging.
						handled = 2;
					}
				}
				catch (Throwable e)
				{
					log.error("Request Failed: " + mxeventName + "; " + map, e);
					throw e;
				}
			}
			return handled;
		}
		catch (Throwable e)
		{
			// Unwraps nested reflective InvocationTargetExceptions to report and classify the real
			// cause.
			Throwable t = e;
			while (t instanceof InvocationTargetException)
			{
				t = ((InvocationTargetException) t).getTargetException();
			}

			log.error("Request Failed", t);

			// Both branches send status 400 with {"error":1,"message":...}. An MXException is also
			// queued as a session warning as it is, while any other error is wrapped as
			// system/unknownerror.
			if (t instanceof MXException)
			{
				try
				{
					HttpServletResponse resp = getWebClientSession().getResponse();
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					JsonObject o = new JsonObject();
					o.addProperty("error", 1);
					o.addProperty("message", t.getMessage());
					resp.getWriter().write((new Gson()).toJson(o));

					webClientSession.addWarning((MXException) t);
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
			else
			{
				try
				{
					HttpServletResponse resp = getWebClientSession().getResponse();
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					JsonObject o = new JsonObject();
					o.addProperty("error", 1);
					o.addProperty("message", t.getMessage());
					resp.getWriter().write((new Gson()).toJson(o));
					webClientSession.addWarning(new MXApplicationException("system", "unknownerror", t));
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
			return 1;
		}

	}

	/**
	 * Same handling as event_fetch under a second event name.
	 */
	public int event_callbean() throws MXException
	{
		return event_fetch();
	}
	public int event_show_message() throws MXException {
		WebClientEvent evt = getWebClientSession().getCurrentEvent();
		Map<String, Object> map = evt.getEventMap();

		// msgid is expected in the form group#key; the two parts become the message group and key
		// of the warning.
		String msgid = (String)map.get("msgid");
		String[] parts = msgid.split("#");
		
	
		webClientSession.addWarning(new MXApplicationException(parts[0], parts[1]));
		
		return 1;

	}
	public int event_yes_no_cancel() throws MXException, RemoteException {
		WebClientEvent evt = getWebClientSession().getCurrentEvent();
		Map<String, Object> map = evt.getEventMap();

		String msgid = (String)map.get("msgid");
		// msgid uses the same group#key form as in event_show_message.
		String[] parts = msgid.split("#");
		
		// -1 means the user has not answered yet, so ask; otherwise pass the answer to the client
		int userInput = MXApplicationYesNoCancelException.getUserInput("miniapp_ync",MXServer.getMXServer(), webClientSession.getUserInfo());

		switch(userInput) 
		{
			case -1:
				throw new MXApplicationYesNoCancelException("miniapp_ync",parts[0], parts[1]);
			default:
				// Any answer other than -1 is sent back as a queued miniapp.ync client event with
				// the number as a string, e.g. "8".
				pushClientEvent(webClientSession, getId(), "miniapp.ync", String.valueOf(userInput));
		}
		
		return 1;
	}
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	@Override
	public void initialize()
	{
		// The superclass runs first, before the listener and options that follow depend on it.
		super.initialize();
		
		// Each save of the current app's main bean also calls saveMemento.
		webClientSession.getCurrentApp().getDataBean().addListener(new DataBeanAdapter(){
			public void save() {
				saveMemento();
			}
		});
		
		JSONObject appOptions = getPresentationOptions();
		if (appOptions!=null)
		{
			// Tab settings are read only when displayontabs is present. displayOnTabsEnabled
			// counts as on only when the key exists and holds a boolean true, and tabgroup names
			// the TabGroup control that getCurrentTab looks up.
			if(appOptions.get("displayontabs") != null) 
			{
				displayOnTabsEnabled = (appOptions.get("displayOnTabsEnabled") !=null) && (boolean) appOptions.get("displayOnTabsEnabled");
				displayOnTabs = (String) appOptions.get("displayontabs");
				tabGroup = (String) appOptions.get("tabgroup");
			}	
		}
	}
	
	/**
	 * Keeps its own reference to the session because event_show_message, event_yes_no_cancel and
	 * initialize use the field directly.
	 */
	public void setWebClientSession(WebClientSession wcs) {
		super.setWebClientSession(wcs);
		this.webClientSession = wcs;
	}


	/**
	 * Target of CLIENT_EVENT_TARGET_EVENT_NAME: it copies client_event_name and client_event_args
	 * into a buffered ClientEvent and marks the control changed.
	 */
	public int pushMiniAppClientEventHandler() {
		WebClientSession wcs = getWebClientSession();
		WebClientEvent currentEvent = wcs.getCurrentEvent();

		ClientEvent clientEvt = new ClientEvent(this);
		clientEvt.eventName = (String)currentEvent.getParameter("client_event_name");
		clientEvt.data = (String)currentEvent.getParameter("client_event_args");
		clientEvents.add(clientEvt);
		setChangedFlag();
		return 1;
	}

	public boolean hasClientEvents() {
		return clientEvents.size()>0;
	}

	/**
	 * Hands out a copy and clears the buffer in finally, so each event is returned once; when
	 * there is nothing buffered, an empty immutable list comes back.
	 */
	public List<ClientEvent> getClientEvents() {
		if (hasClientEvents()) {
			try {
				return new ArrayList<ClientEvent>(clientEvents);
			}
			finally {
				clientEvents.clear();
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Queues the event on the session, while sendClientEvent below passes the same kind of event
	 * to WebClientRuntime.sendEvent. Null args leave out the client_event_args parameter.
	 */
	public static WebClientEvent pushClientEvent(WebClientSession clientSession, String controlId, String eventName, String eventArgs) {
		WebClientEvent pushClientEvent = new WebClientEvent(CLIENT_EVENT_TARGET_EVENT_NAME, controlId, null, clientSession);
		pushClientEvent.addParameter("client_event_name",eventName);
		if (eventArgs!=null) {
			pushClientEvent.addParameter("client_event_args",eventArgs);
		}
		clientSession.queueEvent(pushClientEvent);
		return pushClientEvent;
	}

	public static WebClientEvent sendClientEvent(WebClientSession clientSession, String controlId, String eventName, String eventArgs) {
		WebClientEvent pushClientEvent = new WebClientEvent(CLIENT_EVENT_TARGET_EVENT_NAME, controlId, null, clientSession);
		pushClientEvent.addParameter("client_event_name",eventName);
		if (eventArgs!=null) {
			pushClientEvent.addParameter("client_event_args",eventArgs);
		}
		WebClientRuntime.sendEvent(pushClientEvent);
		return pushClientEvent;
	}

	/**
	 * Builds the event manager once, on the first call with an empty map. It uses the databean
	 * field when set, otherwise the app bean named by datasrc. If construction fails, the map
	 * stays empty, so event_fetch falls back to callBeanMethod and a later call tries again.
	 */
	public void instantiatedatasrc()
	{
		super.instantiatedatasrc();
		if (eventManagers.size() == 0)
		{
			try
			{
				if (databean != null)
				{
					eventManagers.put("", new MXEventManager(databean));
				}
				else
				{
					eventManagers.put("", new MXEventManager(getPage().getAppInstance().getDataBean(getProperty("datasrc"))));
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * Both arguments are ignored; the DOM id is always the control id.
	 */
	public String createDOMId(String appId, String mainClass)
	{
		return getId();
	}

	public boolean isSizedToParent()
	{
		String otherControl = getSizeToParentId();
		return otherControl != null && otherControl.trim().length() > 0;
	}

	public String getSizeToParentId()
	{
		return getProperty("sizetoparentdomid");
	}

	/**
	 * Gives a JavaScript literal: the bare word null, or the quoted id such as 'panel1'.
	 */
	public String getSizeToParentIdForJS()
	{
		if (!isSizedToParent())
		{
			return "null";
		}
		return "'" + getSizeToParentId() + "'";
	}

	public String getMiniAppRootDir(String servletPath, String miniAppId)
	{
		return servletPath + "/" + getMiniAppsDir() + "/" + miniAppId;
	}

	/**
	 * Development mode always returns "miniapps" uncached. Otherwise the first call finds the
	 * "ma-" prefixed folder under /webclient/javascript/ and caches "javascript/" plus that folder
	 * for every later instance.
	 */
	public String getMiniAppsDir()
	{
		String baseDir = "miniapps";
		if (isInDevelopment())
		{
			return baseDir;
		}
		if (cachedMiniappsDir != null)
		{
			return cachedMiniappsDir;
		}

		String dir = Dojo.getDirectory(getWebClientSession().getRequest(), "/webclient/javascript/", "ma-");
		cachedMiniappsDir = "javascript/" + dir;
		return cachedMiniappsDir;
	}

	/**
	 * Describes the session's first handled event as JSON, with source details only when a source
	 * control exists; with no session or no event, the object is empty.
	 */
	public JSONObject getLastWebClientEventInstance()
	{
		if (getWebClientSession() == null)
		{
			return new JSONObject();
		}
		WebClientEvent evt = getWebClientSession().getFirstHandledEvent();
		if (evt != null)
		{

			JSONObject o = new JSONObject();
			o.put("type", evt.getType());
			o.put("targetId", evt.getTargetId());
			ControlInstance ci = evt.getSourceControlInstance();
			if (ci != null)
			{
				o.put("sourceName", ci.getClass().getSimpleName());
				o.put("sourceId", ci.getId());
				o.put("sourceRenderId", ci.getRenderId());
			}

			return o;
		}
		return new JSONObject();
	}

	/**
	 * Read from the server property on every call; "true" or "T" in any case, or exactly "1", turn
	 * it on, and a RemoteException leaves it off.
	 */
	public static boolean isInDevelopment()
	{
		String val = null;

		try
		{
			val = MXServer.getMXServer().getProperty("mxe.miniapp.development");
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

		return "true".equalsIgnoreCase(val) || "T".equalsIgnoreCase(val) || "1".equals(val);
	}

	@Override
	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		// Dynamic options from the bean override the tab flag on each render; a null map keeps the
		// previous value.
		DataBean bean = getDataBean();
		if (bean instanceof HasDynamicOptions)
		{
			log.info("Adding Dynamic Options from Bean Class: " + bean.getClass().getName());
			Map<String, ?> dynamicOptions = (Map<String, ?>) ((HasDynamicOptions) bean).getDynamicOptions();
			if (dynamicOptions != null)
			{
				displayOnTabsEnabled = (dynamicOptions.get("displayOnTabsEnabled") != null) && (boolean) dynamicOptions.get("displayOnTabsEnabled");
			}
		}
		if (displayOnTabsEnabled)
		{
			currentTabOp();
		}
		return super.render();
	}
	
	public void currentTabOp() 
	{
		Tab currentTab = getCurrentTab();
		if (currentTab != null)
		{
			treeGridVisibility(currentTab);
		}
	}
	
	/**
	 * Both branches send a miniapp.visibility client event, e.g. {enabled: true, currentTabId:
	 * "main"}, and record the state read by isMiniAppVisible.
	 */
	public void treeGridVisibility(Tab currentTab) 
	{
		String id = currentTab.getId();

		boolean shouldBeVisible = displayOnTabs.contains(id);

		if (shouldBeVisible) 
		{
			miniAppVisible = shouldBeVisible;
			String data = "{enabled: " + miniAppVisible 
				+ ", currentTabId: \"" + id + "\"}";
			sendEventToTreeGrid("miniapp.visibility", data);
		} 
		else 
		{
			miniAppVisible = false;
			String data = "{enabled: false" 
				+ ", currentTabId: \"" + id + "\"}";
			sendEventToTreeGrid("miniapp.visibility", data);
		}
		AppInstance app = getWebClientSession().getCurrentApp();
		// re-render only when a single page is on the page stack
		if (app.getPageStack().size() == 1) {
			setChangedFlag(true);
		}
	}
	
	public void sendEventToTreeGrid(String eventId, String eventArg) 
	{
		sendClientEvent(getWebClientSession(), getId(), eventId, eventArg);
	}
	
	public boolean isMiniAppVisible()
	{
		return miniAppVisible;
	}
	
	/**
	 * Prefers the tab being switched to over the tab now shown; gives null when no control with
	 * the tabgroup id is on the page.
	 */
	public Tab getCurrentTab()
	{
		Tab currentTab = null;
		TabGroup maintabs = ((TabGroup) getPage().getControlInstance(tabGroup));
		if (maintabs != null)
		{
			currentTab = maintabs.getChangeToTab();
			if (currentTab == null)
			{
				currentTab = maintabs.getCurrentTab();
			}
		}
		return currentTab;
	}
}
