package com.ibm.tivoli.maximo.skd.applet.ext;

import java.util.Date;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;

/**
 * A customer's rule for the critical-path calculation: it accepts the early / late dates the
 * calculation found for an activity, or proposes other ones (null: no proposal).
 */
public interface SKDCPMExtension
{
	void initialize(IlvGanttModel model, IlvActivity[] selectedActivities) throws Exception;

	/**
	 * success tells whether the calculation finished. It gets the same model and selection as
	 * initialize.
	 */
	void release(IlvGanttModel model, IlvActivity[] selectedActivities, boolean success);

	/**
	 * The early dates are judged against the parent's early start. Returning false asks
	 * computeEarlyStartAndFinish for other dates.
	 */
	boolean isEarlyStartAndFinishAcceptable(IlvGanttModel model, IlvActivity activity, Date parentEarlyStart, Date earlyStart,
			Date earlyFinish) throws Exception;

	SKDCPMAdjustedActivityData computeEarlyStartAndFinish(IlvGanttModel model, IlvActivity activity, Date parentEarlyStart,
			Date earlyStart, Date earlyFinish) throws Exception;

	/**
	 * The late dates are judged against the parent's latest finish.
	 */
	boolean isLateStartAndFinishAcceptable(IlvGanttModel model, IlvActivity activity, Date parentLatestFinish, Date lateStart,
			Date lateFinish) throws Exception;

	SKDCPMAdjustedActivityData computeLateStartAndFinish(IlvGanttModel model, IlvActivity activity, Date parentLatestFinish,
			Date lateStart, Date lateFinish) throws Exception;
}
