// Stand-in for the remote interface of the workflow instance set.
package psdi.workflow;

public interface WFInstanceSetRemote extends psdi.mbo.MboSetRemote {
}
