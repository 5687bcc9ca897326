// Stand-in for the remote interface of a change work order (business object).
package psdi.app.workorder;

public interface WOChangeRemote extends psdi.mbo.MboRemote
{
}
