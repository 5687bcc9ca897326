package com.ibm.tivoli.maximo.skd.dispatcher.applet;

import javax.swing.JProgressBar;
import javax.swing.JToolBar;

/**
 * The dispatcher window's tool bar: it shows a running bar while the model loads.
 */
public class FWMToolbar extends JToolBar
{
	private static final long serialVersionUID = 1L;

	private final JProgressBar progress = new JProgressBar();

	public FWMToolbar()
	{
		setFloatable(false);
		// The bar counts as running only while it is indeterminate, so it starts out idle.
		progress.setIndeterminate(false);
		add(progress);
	}

	public void startProgressBar()
	{
		progress.setIndeterminate(true);
	}

	public void stopProgressBar()
	{
		progress.setIndeterminate(false);
	}

	public boolean isProgressRunning()
	{
		return progress.isIndeterminate();
	}
}
