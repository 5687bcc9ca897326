// Stand-in for the rendering hint that names the background a text is drawn on: IlvContrastingColor.
package ilog.views.util.java2d;

import java.awt.RenderingHints;

public final class IlvContrastingColor {
    private IlvContrastingColor() {}
    public static final RenderingHints.Key KNOWN_BACKGROUND_COLOR = new RenderingHints.Key(4711) {
        public boolean isCompatibleValue(Object v) { return v == null || v instanceof java.awt.Color; }
    };
}
