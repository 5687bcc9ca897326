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

	// (tools4) the application's main bean
	public DataBean getAppBean()
	{
		return appBean;
	}

	// (skd4) the page the application shows (none here: no page is rendered)
	public String getCurrentPageId()
	{
		return pageStack.isEmpty() ? null : "page";
	}
}
