// Stand-in for the chart library core: color names and codes.
package ilog.views.util;

import java.awt.Color;

public final class IlvColorUtil {
    private IlvColorUtil() {}
    /** A color from "#rrggbb", an AWT color name, or one of the CSS names the chart uses; null if unknown. */
    public static Color toColor(String s) {
        if (s.startsWith("#")) return Color.decode(s);
        if (s.equalsIgnoreCase("limegreen")) return new Color(50, 205, 50);
        if (s.equalsIgnoreCase("wheat")) return new Color(245, 222, 179);
        try {
            return (Color) Color.class.getField(s.toLowerCase()).get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
    /** The color with the given opacity (0 transparent, 1 opaque). */
    public static Color setAlpha(Color color, float alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
    }
}
