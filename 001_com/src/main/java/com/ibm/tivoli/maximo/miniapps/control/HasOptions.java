package com.ibm.tivoli.maximo.miniapps.control;

import java.util.Map;

/**
 * A mini-app bean that adds its own options to the control's configuration.
 */
public interface HasOptions
{
	/**
	 * The raw Map lets implementations return a narrower type, as AbstractTreeGridMiniAppBean does
	 * with Map<String, ?>.
	 */
	Map getOptions();
}
