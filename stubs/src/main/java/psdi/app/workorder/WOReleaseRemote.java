// Stand-in for the remote interface of a release work order (business object).
package psdi.app.workorder;

public interface WOReleaseRemote extends psdi.mbo.MboRemote
{
}
