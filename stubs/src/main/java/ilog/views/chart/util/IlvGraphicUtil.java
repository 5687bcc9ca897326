// Stand-in for the chart library core: geometry helpers.
package ilog.views.chart.util;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public final class IlvGraphicUtil {
    private IlvGraphicUtil() {}
    /** The bounds of the rectangle once transformed. */
    public static Rectangle2D transform(Rectangle2D r, AffineTransform t) {
        return t.createTransformedShape(r).getBounds2D();
    }
}
