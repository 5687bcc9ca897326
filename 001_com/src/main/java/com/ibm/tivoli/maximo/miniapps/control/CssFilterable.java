package com.ibm.tivoli.maximo.miniapps.control;

/**
 * A mini-app bean that edits the style rules loaded from the control's css templates.
 */
public interface CssFilterable
{
	/**
	 * Receives the loaded style text and returns the text to use in its place.
	 */
	String filterCss(String css, MiniAppControl control);
}
