package psdi.webclient.beans.workorder.schedulerplus;

import psdi.webclient.system.beans.DataBean;

/** The predecessors bean of the scheduler-plus work orders: the work order classes whose predecessors need no task id. */
public class WOPredWOSchedulerPlusBean extends DataBean {
	/**
	 * Work order class values, in upper case.
	 */
	public static final String CHANGE = "CHANGE";
	public static final String RELEASE = "RELEASE";
}
