// Stand-in for the web UI framework's control (psdi.webclient.system.controller): id, properties, page and session.
package psdi.webclient.system.controller;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

/**
 * Keeps a control's id, properties, session, page, bound bean and changed flag in fields;
 * initialize and saveMemento do nothing, and render writes no output, only clearing the flag and
 * returning 1.
 */
public class ControlInstance implements Cloneable
{
	private String id;
	private final Map<String, String> properties = new HashMap<String, String>();
	private WebClientSession webClientSession;
	private PageInstance page;
	protected DataBean databean;
	private boolean changed;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getRenderId()
	{
		return id;
	}

	public String getProperty(String name)
	{
		return properties.get(name);
	}

	public void setProperty(String name, String value)
	{
		properties.put(name, value);
	}

	public WebClientSession getWebClientSession()
	{
		return webClientSession;
	}

	public void setWebClientSession(WebClientSession wcs)
	{
		this.webClientSession = wcs;
	}

	public PageInstance getPage()
	{
		return page;
	}

	public void setPage(PageInstance page)
	{
		this.page = page;
	}

	public DataBean getDataBean()
	{
		return databean;
	}

	public void initialize()
	{
	}

	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		changed = false;
		return 1;
	}

	public void setChangedFlag()
	{
		changed = true;
	}

	public void setChangedFlag(boolean changed)
	{
		this.changed = changed;
	}

	public boolean hasChanged()
	{
		return changed;
	}

	public void saveMemento()
	{
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
