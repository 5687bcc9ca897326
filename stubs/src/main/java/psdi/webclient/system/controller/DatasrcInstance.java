// Stand-in for the web UI framework's control bound to a data bean (psdi.webclient.system.controller).
package psdi.webclient.system.controller;

import psdi.webclient.system.beans.DataBean;

public class DatasrcInstance extends ControlInstance
{
	/** Binds the control to the bean of its "datasrc" property in the page's application. */
	public void instantiatedatasrc()
	{
		if (databean == null && getPage() != null && getPage().getAppInstance() != null)
		{
			databean = getPage().getAppInstance().getDataBean(getProperty("datasrc"));
		}
	}

	public void setDataBean(DataBean bean)
	{
		this.databean = bean;
	}
}
