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
}
