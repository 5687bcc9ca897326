package com.ibm.tivoli.maximo.skd.applet.ext;

import javax.swing.JToolBar;

/**
 * A customer's extension of the scheduler window, loaded by class name (public no-argument
 * constructor): its tool bar buttons, critical-path rule and drawings (each may be null).
 */
public interface SKDViewerAppletExtension
{
	void init();

	/**
	 * Buttons are added to the window's own tool bar.
	 */
	void createToolBarButtons(JToolBar toolBar);

	/**
	 * Any of these three may return null.
	 */
	SKDCPMExtension getCPMExtension();

	SKDActivityBar getRendererForActivityBar();

	SKDActivityMilestone getRendererForActivityMilestone();
}
