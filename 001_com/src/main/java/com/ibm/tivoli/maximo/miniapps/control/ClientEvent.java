package com.ibm.tivoli.maximo.miniapps.control;

/**
 * An event pushed to the mini-app's client side: its name and its argument text, kept by the
 * control until the page takes them.
 */
public class ClientEvent
{
	/**
	 * Fixed at construction; eventName and data are set afterwards.
	 */
	public final MiniAppControl control;

	public String eventName;

	public String data;

	public ClientEvent(MiniAppControl control)
	{
		this.control = control;
	}
}
