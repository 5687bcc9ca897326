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

	// (tools4) the page of the current application on top of its stack; refreshes and message boxes change no view here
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

	// (skd4) messages and warnings; a long operation runs within the request here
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

	public void handleMXWarnings(boolean keep)
	{
	}

	public boolean hasLongOpStarted()
	{
		return false;
	}

	public boolean runLongOp(psdi.webclient.system.beans.DataBean bean, String methodName)
	{
		longOpCompleted = true;
		return true;
	}

	public boolean hasLongOpCompleted()
	{
		return longOpCompleted;
	}

	// (skd4) the session's parameter for links back into it (none: no web session id here)
	public String getUISessionUrlParameter()
	{
		return "";
	}

	// (ui4) a message box for an event (kept with the warnings); messages shown on the main page
	public void showMessageBox(WebClientEvent event, MXException e)
	{
		showMessageBox(e);
	}

	private boolean messagesToMainPage;

	public void forceMessagesToMainPage(boolean b)
	{
		messagesToMainPage = b;
	}

	// (skd5) the user's time zone and the request's HTTP session
	public java.util.TimeZone getTimeZone()
	{
		return userInfo != null && userInfo.getTimeZone() != null ? userInfo.getTimeZone() : java.util.TimeZone.getDefault();
	}

	public javax.servlet.http.HttpSession getHttpSession()
	{
		return request != null ? request.getSession(true) : null;
	}
}
