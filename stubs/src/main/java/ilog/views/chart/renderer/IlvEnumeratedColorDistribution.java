// Stand-in for the colors of a list of values: IlvEnumeratedColorDistribution.
package ilog.views.chart.renderer;

import java.awt.Color;
import java.util.Collection;
import java.util.List;

public class IlvEnumeratedColorDistribution {
    private final List values;
    private final IlvContinuousColorDistribution scale;
    public IlvEnumeratedColorDistribution(List values, Color low, Color high) {
        this.values = values;
        this.scale = new IlvContinuousColorDistribution(0, Math.max(1, values.size() - 1), low, high);
    }
    public Collection allValues() { return values; }
    public double normalize(Object value) { return scale.normalize(values.indexOf(value)); }
    public Color getFillColor(Object value) { return scale.getFillColor(normalize(value)); }
}
