package com.ibm.tivoli.maximo.miniapps.scheduler.constraint;

import java.util.Date;

import com.ibm.tivoli.maximo.skd.model.IMXActivity;

/**
 * The critical path calculation over a schedule: early and late dates, float and the critical
 * activities, for the whole schedule or for selected activities.
 */
public interface ICriticalPathMethod
{
	void setProjectStart(Date projectStart);

	boolean computeSchedule() throws Exception;

	/**
	 * Works on the given activities and answers activities; the no-argument form answers only a
	 * flag.
	 */
	IMXActivity[] computeSchedule(IMXActivity[] selectedActivities) throws Exception;
}
