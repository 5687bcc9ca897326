package com.ibm.tivoli.maximo.miniapps.control;

import java.util.Map;

/**
 * A mini-app bean whose options are read again at every render.
 */
public interface HasDynamicOptions
{
	/**
	 * Unlike HasOptions, the returned map may differ from one render to the next.
	 */
	Map<String, ?> getDynamicOptions();
}
