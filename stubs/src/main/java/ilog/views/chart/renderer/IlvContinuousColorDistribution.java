// Stand-in for the colors of a range of values: IlvContinuousColorDistribution.
package ilog.views.chart.renderer;

import java.awt.Color;

public class IlvContinuousColorDistribution {
    private final double min, max;
    private final Color low, high;
    public IlvContinuousColorDistribution(double min, double max, Color low, Color high) {
        this.min = min; this.max = max; this.low = low; this.high = high;
    }
    public double normalize(double v) { return max > min ? (v - min) / (max - min) : 0.5; }
    public double normalizeInverse(double t) { return min + t * (max - min); }
    public Color getFillColor(double t) {
        t = Math.max(0, Math.min(1, t));
        return new Color((int) (low.getRed() + t * (high.getRed() - low.getRed())),
                         (int) (low.getGreen() + t * (high.getGreen() - low.getGreen())),
                         (int) (low.getBlue() + t * (high.getBlue() - low.getBlue())));
    }
}
