package com.ibm.tivoli.maximo.skd.dispatcher.applet;

/**
 * What the dispatcher window asks the server for: the project's model, or only one resource of it
 * (resObj and resKey), and the project shown before.
 */
public class FWMModelLoaderArgs
{
	public String projectId;

	public String resObj;

	public String resKey;

	public String oldProjectId;

	@Override
	public String toString()
	{
		// For example, P1/LABOR/WILSON when a resource is set, else just P1; a null project shows
		// as null.
		return projectId + (resObj != null ? "/" + resObj + "/" + resKey : "");
	}
}
