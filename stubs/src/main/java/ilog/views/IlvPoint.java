// Stand-in for the views framework: a float point.
package ilog.views;

import java.awt.geom.Point2D;

public class IlvPoint extends Point2D.Float {
    public IlvPoint() { }

    public IlvPoint(float x, float y) { super(x, y); }

    public IlvPoint(IlvPoint p) { super(p.x, p.y); }
}
