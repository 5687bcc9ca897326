// Stand-in for the web UI framework's page (psdi.webclient.system.controller): its application and controls by id.
package psdi.webclient.system.controller;

import java.util.HashMap;
import java.util.Map;

public class PageInstance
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
}
