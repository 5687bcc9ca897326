// Stand-in for the chart library core: shape geometry helpers.
package ilog.views.util.java2d;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public final class IlvShapeUtil {
    private IlvShapeUtil() {}
    /** The distance from the point to the shape's bounds (0 inside). */
    public static double distanceTo(Shape shape, double x, double y, Object unused) {
        Rectangle2D b = shape.getBounds2D();
        double dx = Math.max(Math.max(b.getMinX() - x, 0), x - b.getMaxX());
        double dy = Math.max(Math.max(b.getMinY() - y, 0), y - b.getMaxY());
        return Math.hypot(dx, dy);
    }
}
