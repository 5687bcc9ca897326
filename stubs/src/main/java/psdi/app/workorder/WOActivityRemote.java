// Stand-in for the remote interface of an activity work order (business object).
package psdi.app.workorder;

public interface WOActivityRemote extends psdi.mbo.MboRemote
{
}
