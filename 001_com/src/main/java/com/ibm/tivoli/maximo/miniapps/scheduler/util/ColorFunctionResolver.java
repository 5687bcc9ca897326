package com.ibm.tivoli.maximo.miniapps.scheduler.util;

import com.ibm.tivoli.maximo.util.FunctionMapResolver;

/**
 * The "color" function of a css template: "color:#rrggbb" gives the colour, "color:darker,#rrggbb" a shade darker,
 * "color:brighter,#rrggbb" a shade brighter (all as #RRGGBB).
 */
public class ColorFunctionResolver implements FunctionMapResolver.Function {
	public Object apply(String arg) {
		String a = arg == null ? "" : arg.trim();
		int comma = a.indexOf(',');
		// A comma at position 0 is not read as an operation. The whole text is read as a colour
		// instead, which gives black.
		if (comma > 0) {
			String op = a.substring(0, comma).trim();
			String c = a.substring(comma + 1).trim();
			if ("darker".equalsIgnoreCase(op)) {
				return ColorUtil.toDarkerColor(c);
			}
			if ("brighter".equalsIgnoreCase(op)) {
				return ColorUtil.toBrighterColor(c);
			}
			// For an unknown operation, the colour after the comma is returned unchanged as
			// #RRGGBB.
			return ColorUtil.toCss(ColorUtil.toColor(c));
		}
		return ColorUtil.toCss(ColorUtil.toColor(a));
	}
}
