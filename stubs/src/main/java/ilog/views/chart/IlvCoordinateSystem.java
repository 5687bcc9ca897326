// Stand-in for the visible x and y ranges a renderer is drawn in: IlvCoordinateSystem.
package ilog.views.chart;

public class IlvCoordinateSystem {
    private final IlvDataInterval xRange, yRange;
    public IlvCoordinateSystem() { this(new IlvDataInterval(0, 1), new IlvDataInterval(0, 1)); }
    public IlvCoordinateSystem(IlvDataInterval xRange, IlvDataInterval yRange) { this.xRange = xRange; this.yRange = yRange; }
    public IlvDataInterval getXVisibleRange() { return xRange; }
    public IlvDataInterval getYVisibleRange() { return yRange; }
    public IlvDataWindow getVisibleWindow() { return new IlvDataWindow(new IlvDataInterval(xRange), new IlvDataInterval(yRange)); }
}
