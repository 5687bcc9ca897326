package com.ibm.tivoli.maximo.miniapps.scheduler.util;

import java.awt.Color;

/** Colours of the web views in their CSS form (#rrggbb). */
public class ColorUtil {

	/** A colour of "#rrggbb" (or "rrggbb"); black when it is not one. */
	public static Color toColor(String css) {
		try {
			// Bad or null text gives black and never throws.
			return Color.decode(css.startsWith("#") ? css : "#" + css);
		} catch (RuntimeException e) {
			return Color.BLACK;
		}
	}

	public static String toCss(Color c) {
		return String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
	}

	/** The colour a shade darker (java.awt.Color.darker), as "#RRGGBB". */
	public static String toDarkerColor(String css) {
		// Each channel is multiplied by 0.7, so #FF8000 gives #B25900.
		return toCss(toColor(css).darker());
	}

	/** The colour a shade brighter, as "#RRGGBB". */
	public static String toBrighterColor(String css) {
		return toCss(toColor(css).brighter());
	}
}
