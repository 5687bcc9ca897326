package com.ibm.tivoli.maximo.script;

import psdi.mbo.MboValue;

/**
 * The table domain (MTD) of an attribute launch point: its list script gives the valid values.
 */
public class ScriptMaxTableDomain extends BaseAttributeLP
{
	/**
	 * All behaviour is inherited; its scripts are set through the BaseAttributeLP setters.
	 */
	public ScriptMaxTableDomain(MboValue mboValue)
	{
		super(mboValue);
	}
}
