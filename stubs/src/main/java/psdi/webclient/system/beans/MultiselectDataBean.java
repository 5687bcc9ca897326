// Stand-in for the web UI framework's bean of a multi-select lookup (psdi.webclient.system.beans): a data bean whose rows are picked.
package psdi.webclient.system.beans;

public class MultiselectDataBean extends DataBean
{
}
