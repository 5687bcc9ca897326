package com.ibm.tivoli.maximo.miniapps.control;

/** Told when a data bean a mini-app follows is reset (its rows reloaded): the mini-app reloads what it shows. */
public interface ResetListener
{
	/**
	 * Takes no argument, so the listener must already know which bean it follows.
	 */
	void onReset();
}
