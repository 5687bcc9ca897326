// Stand-in for the web UI framework's tab group control (psdi.webclient.controls): the current tab and the one being changed to.
package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;

public class TabGroup extends ControlInstance
{
	private Tab currentTab;
	private Tab changeToTab;

	public Tab getCurrentTab()
	{
		return currentTab;
	}

	public Tab getChangeToTab()
	{
		return changeToTab;
	}

	public void setCurrentTab(Tab tab)
	{
		this.currentTab = tab;
	}
}
