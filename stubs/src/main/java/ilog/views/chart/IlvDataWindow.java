// Stand-in for the chart library core: a rectangle of data space.
package ilog.views.chart;

public class IlvDataWindow implements java.io.Serializable {
    public IlvDataInterval xRange, yRange;
    public IlvDataWindow(IlvDataInterval xRange, IlvDataInterval yRange) { this.xRange = xRange; this.yRange = yRange; }
    public IlvDataWindow(double xmin, double xmax, double ymin, double ymax) {
        this(new IlvDataInterval(xmin, xmax), new IlvDataInterval(ymin, ymax));
    }
}
