package com.ibm.tivoli.maximo.skd.applet.skdaction;

/**
 * An action of the scheduler window run on the server (e.g. the PM reforecast): whether it is
 * enabled for an object of the window, and what the window does with the server's answer.
 */
public interface AppletActionInterface
{
	/**
	 * Gives the action the context through which it reaches the window's model.
	 */
	void setAppletActionContext(AppletActionContext context);

	boolean isEnabled(Object actionObject);

	void processActionResponse(Object responseObject);
}
