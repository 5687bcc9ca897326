// Stand-in for the web UI framework's control handler (psdi.webclient.system.controller): its properties and parent control.
package psdi.webclient.system.controller;

import java.util.HashMap;
import java.util.Map;

public class ControlHandler
{
	/** The properties of a control by name. */
	public static class Properties
	{
		private final Map<String, String> values = new HashMap<String, String>();

		public String getString(String name)
		{
			return values.get(name);
		}

		public void setString(String name, String value)
		{
			values.put(name, value);
		}
	}

	private final Properties properties = new Properties();
	private ControlHandler parent;

	public Properties getProperties()
	{
		return properties;
	}

	public ControlHandler getParent()
	{
		return parent;
	}

	public void setParent(ControlHandler parent)
	{
		this.parent = parent;
	}
}
