// Stand-in for the workflow instance business object's interface (a running process on a record).
package psdi.workflow;

import psdi.mbo.MboRemote;

public interface WFInstanceRemote extends MboRemote {
}
