// Stand-in for the web UI framework's event (psdi.webclient.system.controller): its type, target and posted values.
package psdi.webclient.system.controller;

import java.util.HashMap;
import java.util.Map;

import psdi.webclient.system.session.WebClientSession;

public class WebClientEvent
{
	private final String type;
	private final String targetId;
	private final Object value;
	private final WebClientSession session;
	private final Map<String, Object> eventMap = new HashMap<String, Object>();
	private ControlInstance sourceControlInstance;

	public WebClientEvent(String type, String targetId, Object value, WebClientSession session)
	{
		this.type = type;
		this.targetId = targetId;
		this.value = value;
		this.session = session;
	}

	public String getType()
	{
		return type;
	}

	public String getTargetId()
	{
		return targetId;
	}

	public Object getValue()
	{
		return value;
	}

	public WebClientSession getWebClientSession()
	{
		return session;
	}

	public Map<String, Object> getEventMap()
	{
		return eventMap;
	}

	public void addParameter(String name, Object value)
	{
		eventMap.put(name, value);
	}

	public Object getParameter(String name)
	{
		return eventMap.get(name);
	}

	public ControlInstance getSourceControlInstance()
	{
		return sourceControlInstance;
	}

	// the control the event came from
	private ControlHandler sourceControl;

	public ControlHandler getSourceControl()
	{
		return sourceControl;
	}

	public void setSourceControl(ControlHandler control)
	{
		this.sourceControl = control;
	}

	// the control instance the event came from
	public void setSourceControl(ControlInstance control)
	{
		this.sourceControlInstance = control;
	}

	// the unique id of the record the event was raised on (its "uniqueid" parameter, else a numeric value), or -1
	public long getUniqueId()
	{
		Object id = eventMap.containsKey("uniqueid") ? eventMap.get("uniqueid") : value;
		try
		{
			return id == null ? -1L : Long.parseLong(String.valueOf(id));
		}
		catch (NumberFormatException e)
		{
			return -1L;
		}
	}

	// the user's answer to the message box that raised the event again ("messagereturn", -1 when none), the event
	// to run after an application opens, the value as text
	public int getMessageReturn()
	{
		Object r = eventMap.get("messagereturn");
		return r == null ? -1 : Integer.parseInt(String.valueOf(r));
	}

	public String getAdditionalEvent()
	{
		return (String) eventMap.get("additionalevent");
	}

	public String getValueString()
	{
		return value == null ? null : String.valueOf(value);
	}
}
