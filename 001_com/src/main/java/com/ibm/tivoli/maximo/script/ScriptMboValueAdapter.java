package com.ibm.tivoli.maximo.script;

import psdi.mbo.MboValue;

/**
 * The value adapter (MVA) of an attribute launch point.
 */
public class ScriptMboValueAdapter extends BaseAttributeLP
{
	/**
	 * All behaviour is inherited; its scripts are set through the BaseAttributeLP setters.
	 */
	public ScriptMboValueAdapter(MboValue mboValue)
	{
		super(mboValue);
	}
}
