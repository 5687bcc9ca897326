// Stand-in for the mapping between data space and a plot rectangle (y grows upwards): IlvChartProjector.
package ilog.views.chart;

import java.awt.Rectangle;

public class IlvChartProjector {
    public void toDisplay(IlvDoublePoints pts, Rectangle plot, IlvCoordinateSystem cs) {
        IlvDataInterval xr = cs.getXVisibleRange(), yr = cs.getYVisibleRange();
        for (int i = 0; i < pts.size(); i++)
            pts.set(i, plot.x + (pts.getX(i) - xr.min) / xr.getLength() * plot.width,
                    plot.y + plot.height - (pts.getY(i) - yr.min) / yr.getLength() * plot.height);
    }
    public void toData(IlvDoublePoints pts, Rectangle plot, IlvCoordinateSystem cs) {
        IlvDataInterval xr = cs.getXVisibleRange(), yr = cs.getYVisibleRange();
        for (int i = 0; i < pts.size(); i++)
            pts.set(i, xr.min + (pts.getX(i) - plot.x) / plot.width * xr.getLength(),
                    yr.min + (plot.y + plot.height - pts.getY(i)) / plot.height * yr.getLength());
    }
    public Rectangle toRectangle(IlvDataWindow w, Rectangle plot, IlvCoordinateSystem cs) {
        IlvDoublePoints p = new IlvDoublePoints(2);
        p.add(w.xRange.min, w.yRange.min);
        p.add(w.xRange.max, w.yRange.max);
        toDisplay(p, plot, cs);
        int x0 = (int) Math.round(Math.min(p.getX(0), p.getX(1))), x1 = (int) Math.round(Math.max(p.getX(0), p.getX(1)));
        int y0 = (int) Math.round(Math.min(p.getY(0), p.getY(1))), y1 = (int) Math.round(Math.max(p.getY(0), p.getY(1)));
        return new Rectangle(x0, y0, x1 - x0, y1 - y0);
    }
}
