// Stand-in for the web UI framework's application instance (psdi.webclient.system.controller): main bean, beans by id, page stack.
package psdi.webclient.system.controller;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import psdi.webclient.system.beans.DataBean;

public class AppInstance
{
	private DataBean appBean;
	private final Map<String, DataBean> beans = new HashMap<String, DataBean>();
	private final Stack<PageInstance> pageStack = new Stack<PageInstance>();

	public DataBean getDataBean()
	{
		return appBean;
	}

	public DataBean getDataBean(String id)
	{
		return id == null ? appBean : beans.get(id);
	}

	public void setDataBean(DataBean bean)
	{
		this.appBean = bean;
	}

	public void addDataBean(String id, DataBean bean)
	{
		beans.put(id, bean);
	}

	public Stack<PageInstance> getPageStack()
	{
		return pageStack;
	}

	// the application's main bean
	public DataBean getAppBean()
	{
		return appBean;
	}

	// the page the application shows (none here: no page is rendered)
	public String getCurrentPageId()
	{
		// This gives the fixed id "page" whenever any page is stacked, whereas the framework gives
		// the id of the page actually shown.
		return pageStack.isEmpty() ? null : "page";
	}

	// the application's id, its session and values; no list tab, results list or browser window here
	private String id;
	private psdi.webclient.system.session.WebClientSession webClientSession;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public psdi.webclient.system.session.WebClientSession getWebClientSession()
	{
		return webClientSession;
	}

	public void setWebClientSession(psdi.webclient.system.session.WebClientSession session)
	{
		this.webClientSession = session;
	}

	public Object get(String name)
	{
		return values.get(name);
	}

	public boolean onListTab()
	{
		return false;
	}

	public DataBean getResultsBean()
	{
		return null;
	}

	public void openURL(String url, boolean newWindow)
	{
	}

	// the user's right to an option of this application (applicationauth of the user's groups); pages popped
	public boolean hasSigOptionAccess(String option)
	{
		try
		{
			return webClientSession != null && webClientSession.getUserInfo() != null
					&& new psdi.security.Profile(webClientSession.getUserInfo()).getAppOptionAuth(String.valueOf(id), option, null);
		}
		catch (psdi.util.MXException | java.rmi.RemoteException e)
		{
			return false;
		}
	}

	public void popPage(PageInstance page, boolean refresh)
	{
		pageStack.remove(page);
	}

	// the application's main page (its values: the current tab's type, ...)
	private PageInstance applicationPage;

	public PageInstance getApplicationPage()
	{
		if (applicationPage == null)
			applicationPage = pageStack.isEmpty() ? new PageInstance(this) : pageStack.firstElement();
		return applicationPage;
	}

	// the application's name
	public String getApp()
	{
		return id;
	}

	// values kept on the application, the page shown (the top of the stack, else the main page), app-link mode,
	// the user's right to save (SAVE option of this application)
	public void put(String name, Object value)
	{
		values.put(name, value);
	}

	public Object remove(String name)
	{
		return values.remove(name);
	}

	public PageInstance getCurrentPage()
	{
		return pageStack.isEmpty() ? getApplicationPage() : pageStack.peek();
	}

	private DataBean appLinkBean;

	public void setAppLinkBean(DataBean bean)
	{
		this.appLinkBean = bean;
	}

	public boolean inAppLinkMode()
	{
		return appLinkBean != null;
	}

	public boolean hasSaveAccess()
	{
		return hasSigOptionAccess("SAVE");
	}
}
