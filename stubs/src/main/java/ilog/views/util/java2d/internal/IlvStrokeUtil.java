// Stand-in for the chart library core: stroke helpers.
package ilog.views.util.java2d.internal;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.Map;

public final class IlvStrokeUtil {
    private IlvStrokeUtil() {}
    public static float getWidth(Stroke stroke, Map<Stroke, Float> cache) {
        return stroke instanceof BasicStroke ? ((BasicStroke) stroke).getLineWidth() : 1f;
    }
}
