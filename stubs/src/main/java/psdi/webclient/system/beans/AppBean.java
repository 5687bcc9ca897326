// Stand-in for the web UI framework's application bean (psdi.webclient.system.beans): the main bean of an application.
package psdi.webclient.system.beans;

public class AppBean extends DataBean
{
}
