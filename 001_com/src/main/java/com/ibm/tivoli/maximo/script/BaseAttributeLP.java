/*
 * Keeps, for each of five hooks of an attribute, the script to run as a pair of script name and
 * launch point name, set by its setter. Only validate and action run a script here. Each passes
 * its pair to run, which builds a context and hands it to the script driver for that script. The
 * list, init-value and init-access-restriction pairs are only stored and returned by their
 * getters.
 */
package com.ibm.tivoli.maximo.script;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueListener;
import psdi.util.MXException;

/**
 * The value listener an attribute launch point puts on its attribute: it runs the scripts set
 * for the attribute's validate and action (list, init-value and init-access-restriction scripts
 * are kept for the framework to ask for).
 */
public abstract class BaseAttributeLP implements MboValueListener
{
	protected final MboValue mboValue;
	/**
	 * Each pair is null until its setter is called, and a second call replaces it.
	 */
	private String[] actionScript;
	private String[] validateScript;
	private String[] listScript;
	private String[] initValueScript;
	private String[] initARScript;

	protected BaseAttributeLP(MboValue mboValue)
	{
		this.mboValue = mboValue;
	}

	public void setActionScript(String scriptName, String launchPointName)
	{
		actionScript = new String[] { scriptName, launchPointName };
	}

	public void setValidateScript(String scriptName, String launchPointName)
	{
		validateScript = new String[] { scriptName, launchPointName };
	}

	public void setListScript(String scriptName, String launchPointName)
	{
		listScript = new String[] { scriptName, launchPointName };
	}

	public void setInitValueScript(String scriptName, String launchPointName)
	{
		initValueScript = new String[] { scriptName, launchPointName };
	}

	public void setInitARScript(String scriptName, String launchPointName)
	{
		initARScript = new String[] { scriptName, launchPointName };
	}

	public String[] getListScript()
	{
		return listScript;
	}

	public String[] getInitValueScript()
	{
		return initValueScript;
	}

	public String[] getInitARScript()
	{
		return initARScript;
	}

	public void validate() throws MXException, RemoteException
	{
		run(validateScript);
	}

	public void action() throws MXException, RemoteException
	{
		run(actionScript);
	}

	private void run(String[] script) throws MXException, RemoteException
	{
		// With no script set for the hook, validate or action returns without doing anything.
		if (script == null)
			return;
		// A new map is built for each run because the driver writes the script's variables back
		// into it, so nothing carries over from one run to the next.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("mbo", mboValue.getMbo());
		context.put("mbovalue", mboValue);
		context.put("scriptName", script[0]);
		context.put("launchPoint", script[1]);
		// The driver is found by script name, so an unknown script or language throws
		// MXApplicationException before any script runs.
		ScriptDriverFactory.getInstance().getScriptDriver(script[0]).runScript(script[0], context);
	}
}
