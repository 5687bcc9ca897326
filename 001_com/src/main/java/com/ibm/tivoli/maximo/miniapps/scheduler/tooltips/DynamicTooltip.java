package com.ibm.tivoli.maximo.miniapps.scheduler.tooltips;

/** A tool tip the grid asks the server for (written as JSON by field name): its HTML. */
public class DynamicTooltip {
	/**
	 * The field name is the JSON member name, so renaming it changes the reply.
	 */
	public String htmlTip;
}
