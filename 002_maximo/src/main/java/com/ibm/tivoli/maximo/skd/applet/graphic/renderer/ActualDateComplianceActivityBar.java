package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import java.awt.Color;

import ilog.views.gantt.graphic.renderer.IlvActivityBar;

/**
 * The thin bar under a work order's bar that spans its actual dates (ACTSTART to ACTFINISH),
 * shown when the window shows date compliance.
 */
public class ActualDateComplianceActivityBar extends IlvActivityBar
{
	private static final long serialVersionUID = 1L;

	public ActualDateComplianceActivityBar()
	{
		// The span comes from these properties, not from the activity's own start and end. Without
		// them there is nothing to span.
		setStartTimeProperty("ACTSTART");
		setEndTimeProperty("ACTFINISH");
		setBackground(new Color(0x6699CC));
	}
}
