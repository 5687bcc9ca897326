package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import java.awt.Color;

import ilog.views.gantt.graphic.renderer.IlvActivityBar;

/**
 * The thin bar under a work order's bar that spans its target dates (TARGSTARTDATE to TARGCOMPDATE),
 * shown when the window shows date compliance.
 */
public class TargetDateComplianceActivityBar extends IlvActivityBar
{
	private static final long serialVersionUID = 1L;

	public TargetDateComplianceActivityBar()
	{
		// The span comes from these properties, not the activity's start and end.
		setStartTimeProperty("TARGSTARTDATE");
		setEndTimeProperty("TARGCOMPDATE");
		setBackground(new Color(0x99CC66));
	}
}
