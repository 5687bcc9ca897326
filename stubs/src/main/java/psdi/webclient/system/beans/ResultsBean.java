// Stand-in for the web UI framework's list-tab results bean (psdi.webclient.system.beans).
package psdi.webclient.system.beans;

public class ResultsBean extends DataBean
{
}
