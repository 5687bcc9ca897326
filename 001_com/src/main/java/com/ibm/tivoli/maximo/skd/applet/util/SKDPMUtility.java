package com.ibm.tivoli.maximo.skd.applet.util;

/**
 * The scheduler window's PM utility: the project's PM calculations
 * (miniapps.scheduler.pm.SKDPMUtility) on the model the window shows.
 */
public class SKDPMUtility extends com.ibm.tivoli.maximo.miniapps.scheduler.pm.SKDPMUtility
{
	/**
	 * Builds on the model the window shows at the moment of the call.
	 */
	private SKDPMUtility()
	{
		super(SKDUtility.getSKDUtility().getApplet().getAppletGanttModel().getMXGanttModel());
	}

	/** The utility on the window's current model. */
	public static SKDPMUtility getSKDPMUtility()
	{
		// A new utility on every call, so it never holds the model of an earlier window state.
		return new SKDPMUtility();
	}
}
