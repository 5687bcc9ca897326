package com.ibm.tivoli.maximo.miniapps.control;

import java.util.List;

/**
 * A mini-app bean that needs more scripts or style sheets on the page.
 */
public interface HasExtraResources
{
	/**
	 * Receives both base URLs; the returned list names the resources to add.
	 */
	List<WebResource> getExtraResources(String servletBaseUrl, String miniappBaseUrl);
}
