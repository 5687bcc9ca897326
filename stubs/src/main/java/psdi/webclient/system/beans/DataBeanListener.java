// Stand-in for the web UI framework's data bean listener (psdi.webclient.system.beans).
package psdi.webclient.system.beans;

public interface DataBeanListener
{
	void save();
}
