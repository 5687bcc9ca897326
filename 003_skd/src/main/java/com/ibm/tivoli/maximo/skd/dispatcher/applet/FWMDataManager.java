package com.ibm.tivoli.maximo.skd.dispatcher.applet;

import com.ibm.tivoli.maximo.skd.applet.SerializedDataManager;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.util.FWMUtility;

/**
 * A data manager of the dispatcher window: logs through the window's utility.
 */
public abstract class FWMDataManager<RequestType, ReplyType> extends SerializedDataManager<RequestType, ReplyType>
{
	/**
	 * Taken once per instance; a later replacement of the shared utility is not seen here.
	 */
	protected final FWMUtility skdu = FWMUtility.getUtility();

	@Override
	protected void log(String msg)
	{
		skdu.logDebugMessage(msg);
	}
}
