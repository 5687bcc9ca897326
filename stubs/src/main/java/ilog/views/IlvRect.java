// Stand-in for the views framework: a float rectangle.
package ilog.views;

import java.awt.geom.Rectangle2D;

public class IlvRect extends Rectangle2D.Float {
    public IlvRect() { }

    public IlvRect(float x, float y, float width, float height) { super(x, y, width, height); }

    public IlvRect(IlvRect r) { super(r.x, r.y, r.width, r.height); }

    public boolean inside(IlvRect r) { return r.contains(this); }

    public boolean intersects(IlvRect r) {
        return x <= r.x + r.width && r.x <= x + width && y <= r.y + r.height && r.y <= y + height;
    }

    public void add(IlvRect r) { super.add(r); }

    @Override public String toString() { return "IlvRect[" + x + "," + y + "," + width + "," + height + "]"; }
}
