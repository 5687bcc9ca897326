package com.ibm.tivoli.maximo.map;

import psdi.webclient.system.controller.ControlInstance;

/** The map control of an application page; the map tips dialog it opens reaches it through its accessor id. */
public class MapControl extends ControlInstance
{
	/** The id the page's map script is reached by: the control's render id. */
	public String getMapControlAccessor()
	{
		// This is the same value as the render id, so it follows any change to that id.
		return getRenderId();
	}
}
