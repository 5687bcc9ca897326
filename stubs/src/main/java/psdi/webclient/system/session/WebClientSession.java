// Stand-in for the web UI framework's user session (psdi.webclient.system.session): request, response, current event and app, warnings.
package psdi.webclient.system.session;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.WebClientEvent;

public class WebClientSession
{
	private HttpServletRequest request;
	private HttpServletResponse response;
	private UserInfo userInfo;
	private AppInstance currentApp;
	private WebClientEvent currentEvent;
	private final List<WebClientEvent> queuedEvents = new ArrayList<WebClientEvent>();
	private final List<MXException> warnings = new ArrayList<MXException>();

	public java.util.Locale getLocale()
	{
		if (userInfo != null && userInfo.getLocale() != null)
			return userInfo.getLocale();
		return request != null ? request.getLocale() : java.util.Locale.getDefault();
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	public HttpServletResponse getResponse()
	{
		return response;
	}

	public void setRequest(HttpServletRequest request, HttpServletResponse response)
	{
		this.request = request;
		this.response = response;
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public AppInstance getCurrentApp()
	{
		return currentApp;
	}

	public void setCurrentApp(AppInstance app)
	{
		this.currentApp = app;
	}

	public WebClientEvent getCurrentEvent()
	{
		return currentEvent;
	}

	public void setCurrentEvent(WebClientEvent evt)
	{
		this.currentEvent = evt;
	}

	public WebClientEvent getFirstHandledEvent()
	{
		return currentEvent;
	}

	public void queueEvent(WebClientEvent evt)
	{
		queuedEvents.add(evt);
	}

	public void addWarning(MXException e)
	{
		warnings.add(e);
	}

	public List<MXException> getWarnings()
	{
		return warnings;
	}

	// the page of the current application on top of its stack; refreshes and message boxes change no view here
	public String getCurrentPageId()
	{
		return currentApp == null || currentApp.getPageStack().isEmpty() ? null : "page";
	}

	public void queueRefreshEvent()
	{
	}

	public void showMessageBox(MXException e)
	{
		warnings.add(e);
	}

	// messages and warnings; a long operation runs within the request here
	private boolean longOpCompleted;

	public String getMessage(MXException e)
	{
		return e.getMessage();
	}

	public void addMXWarnings(MXException[] list)
	{
		if (list != null)
			for (MXException w : list)
				warnings.add(w);
	}

	/**
	 * Empty body: warnings stay in the list and none are shown, unlike the real session, which
	 * presents them to the user.
	 */
	public void handleMXWarnings(boolean keep)
	{
	}

	public boolean hasLongOpStarted()
	{
		return false;
	}

	/**
	 * The bean and methodName are ignored, so nothing runs and the operation at once counts as
	 * completed; the real session runs the bean's method as a long operation.
	 */
	public boolean runLongOp(psdi.webclient.system.beans.DataBean bean, String methodName)
	{
		longOpCompleted = true;
		return true;
	}

	public boolean hasLongOpCompleted()
	{
		return longOpCompleted;
	}

	// the session's parameter for links back into it (none: no web session id here)
	public String getUISessionUrlParameter()
	{
		return "";
	}

	// a message box for an event (kept with the warnings); messages shown on the main page
	public void showMessageBox(WebClientEvent event, MXException e)
	{
		showMessageBox(e);
	}

	private boolean messagesToMainPage;

	public void forceMessagesToMainPage(boolean b)
	{
		messagesToMainPage = b;
	}

	// the user's time zone and the request's HTTP session
	public java.util.TimeZone getTimeZone()
	{
		return userInfo != null && userInfo.getTimeZone() != null ? userInfo.getTimeZone() : java.util.TimeZone.getDefault();
	}

	public javax.servlet.http.HttpSession getHttpSession()
	{
		return request != null ? request.getSession(true) : null;
	}

	// a parameter of the current request (null when there is no request)
	public String getRequestParameter(String name)
	{
		return request == null ? null : request.getParameter(name);
	}

	// dialogs (a page pushed on the application's stack),
	// message boxes by key or text (kept with the warnings), the user's server session, workflow director, app links
	public int loadDialog(String dialogId)
	{
		if (currentApp != null)
		{
			psdi.webclient.system.controller.PageInstance page = new psdi.webclient.system.controller.PageInstance(currentApp);
			page.setId(dialogId);
			currentApp.getPageStack().push(page);
		}
		return 1;
	}

	public void showMessageBox(WebClientEvent event, String group, String key, Object[] params)
	{
		warnings.add(new psdi.util.MXApplicationException(group, key, params));
	}

	public void showMessageBox(WebClientEvent event, String title, String message, int buttons)
	{
		warnings.add(new psdi.util.MXApplicationException(title, message));
	}

	private psdi.util.MXSession mxSession;

	/** The user's session on the server of this JVM. */
	public psdi.util.MXSession getMXSession()
	{
		if (mxSession == null)
		{
			mxSession = new psdi.util.MXSession()
			{
				public void disconnect()
				{
				}

				public UserInfo getUserInfo()
				{
					return userInfo;
				}

				public java.util.Locale getLocale()
				{
					return WebClientSession.this.getLocale();
				}

				public psdi.mbo.MboSetRemote getMboSet(String objectName) throws MXException, java.rmi.RemoteException
				{
					return psdi.server.MXServer.getMXServer().getMboSet(objectName, userInfo);
				}
			};
		}
		return mxSession;
	}

	private psdi.workflow.WorkflowDirector workflowDirector;

	public psdi.workflow.WorkflowDirector getWorkflowDirector()
	{
		if (workflowDirector == null)
			workflowDirector = new psdi.workflow.WorkflowDirector(userInfo);
		return workflowDirector;
	}

	/** No browser here: the link is handed to the application as its URL to open. */
	public void gotoApplink(String url)
	{
		if (currentApp != null)
			currentApp.openURL(url, false);
	}

	// values kept on the user's session (its HTTP session when there is a request), the UI debug flag
	private final java.util.Map<String, Object> attributes = new java.util.HashMap<String, Object>();

	public Object getAttribute(String name)
	{
		javax.servlet.http.HttpSession s = request == null ? null : request.getSession(false);
		return s != null ? s.getAttribute(name) : attributes.get(name);
	}

	public void setAttribute(String name, Object value)
	{
		javax.servlet.http.HttpSession s = request == null ? null : request.getSession(true);
		if (s != null)
			s.setAttribute(name, value);
		else
			attributes.put(name, value);
	}

	public boolean getDebug()
	{
		return false;
	}

	// the server's address with its context path (as the runtime gives it), and the images folder under it
	public String getMaximoRequestContextURL()
	{
		return psdi.webclient.system.runtime.WebClientRuntime.getMaximoRequestContextURL(request);
	}

	public String getImageURL()
	{
		return "/webclient/images/";
	}
}
