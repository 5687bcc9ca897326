// Stand-in for the web UI framework's page (psdi.webclient.system.controller): its application and controls by id.
package psdi.webclient.system.controller;

import java.util.HashMap;
import java.util.Map;

public class PageInstance extends DatasrcInstance // a page is a data-bound control
{
	private final AppInstance app;
	private final Map<String, ControlInstance> controls = new HashMap<String, ControlInstance>();

	public PageInstance(AppInstance app)
	{
		this.app = app;
	}

	public AppInstance getAppInstance()
	{
		return app;
	}

	public ControlInstance getControlInstance(String id)
	{
		return controls.get(id);
	}

	public void addControlInstance(ControlInstance control)
	{
		controls.put(control.getId(), control);
		control.setPage(this);
	}

	// the page's XML element (attributes read when its beans are made), values kept on it, runtime controls, events
	private org.w3c.dom.Element element;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public org.w3c.dom.Element getElement()
	{
		if (element == null)
		{
			try
			{
				element = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("dialog");
			}
			catch (javax.xml.parsers.ParserConfigurationException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return element;
	}

	public Object get(String name)
	{
		return values.get(name);
	}

	public void put(String name, Object value)
	{
		values.put(name, value);
	}

	public Object remove(String name)
	{
		return values.remove(name);
	}

	/** A control made at run time on this page (a "datasrc" control binds a data bean). */
	public ControlInstance createRuntimeControlInstance(String id, String type, PageInstance page)
	{
		ControlInstance control = "datasrc".equals(type) ? new DatasrcInstance() : new ControlInstance();
		control.setId(id);
		control.setProperty("controltype", type);
		control.setWebClientSession(getWebClientSession());
		page.addControlInstance(control);
		return control;
	}

	private final java.util.List<WebClientEvent> events = new java.util.ArrayList<WebClientEvent>();

	/** Hands the event to the page's controls (kept in order; no control here acts on them). */
	public void broadcastEvent(WebClientEvent event)
	{
		events.add(event);
	}

	public java.util.List<WebClientEvent> getBroadcastEvents()
	{
		return events;
	}
}
