package com.ibm.tivoli.maximo.miniapps.linear;

import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;
import com.ibm.tivoli.maximo.miniapps.control.ResetListener;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.beans.DataBean;

/**
 * The base of the linear-asset mini-app beans: their logger, the listener told when a linear layer's
 * data bean is reset, the labels of the "linear" message group, and the reset of the client's grid.
 */
public class CommonLinearMiniAppBean extends DataBean
{
	public static final String LINEAR_MSG_GROUP = "linear";

	protected static final MXLogger linearLogger = MXLoggerFactory.getLogger("maximo.linear");

	/**
	 * Never read or set in this class; subclasses set it.
	 */
	protected ResetListener listener;

	/** A message of the "linear" group; "linear#key" when the message is missing. */
	public String label(String key)
	{
		try
		{
			return getMXSession().getMessage(LINEAR_MSG_GROUP, key);
		}
		catch (Throwable t)
		{
			linearLogger.debug("Missing message: " + key);
			return LINEAR_MSG_GROUP + "#" + key;
		}
	}

	/** Tells the client's grid to reload (its data changed on the server). */
	public void send_client_treegrid_reset()
	{
		((MiniAppControl) creator).sendEventToTreeGrid("treegrid_reset", null);
	}
}
