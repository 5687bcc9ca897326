// Stand-in for the views framework: a graphic object with a bounding box; drawing is that of a plain object (none).
package ilog.views;

import java.awt.Graphics;
import java.io.Serializable;

public abstract class IlvGraphic implements Serializable {
    private transient IlvGraphicBag graphicBag;
    private String name;
    private boolean visible = true;
    private final java.util.Map<String, Object> properties = new java.util.HashMap<String, Object>();

    public abstract IlvRect boundingBox(IlvTransformer t);

    public IlvRect boundingBox() { return boundingBox(null); }

    public void draw(Graphics g, IlvTransformer t) { }

    public IlvGraphicBag getGraphicBag() { return graphicBag; }

    public void setGraphicBag(IlvGraphicBag bag) { this.graphicBag = bag; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public Object getProperty(String key) { return properties.get(key); }

    public void setProperty(String key, Object value) { properties.put(key, value); }

    public Object getNamedProperty(String key) { return properties.get("named:" + key); }

    /**
     * Only single-value named properties are kept; any other kind is dropped without error,
     * whereas the library stores any named property.
     */
    public void setNamedProperty(Object property) {
        if (property instanceof ilog.views.io.IlvSingleValueNamedProperty) {
            properties.put("named:" + ((ilog.views.io.IlvSingleValueNamedProperty) property).getName(), property);
        }
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) {
        return boundingBox(t).contains(tp.x, tp.y);
    }

    public boolean inside(IlvRect rect, IlvRect trect, IlvTransformer t) {
        return trect.contains(boundingBox(t));
    }

    public boolean intersects(IlvRect rect, IlvRect trect, IlvTransformer t) {
        return trect.intersects(boundingBox(t));
    }

    public String getToolTipText() { return null; }

    public String getToolTipText(IlvPoint p, IlvTransformer t) { return getToolTipText(); }
}
