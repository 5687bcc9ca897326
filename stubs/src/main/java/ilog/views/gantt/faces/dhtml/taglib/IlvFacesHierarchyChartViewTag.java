// Stand-in for the Gantt faces tag library: base tag of the hierarchy chart views (width, height, data, editable).
package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.taglib.IlvBaseTag;
import javax.faces.component.UIComponent;

public abstract class IlvFacesHierarchyChartViewTag extends IlvBaseTag {
    private String width;
    private String height;
    private String data;

    protected IlvFacesHierarchyChartViewTag() { }

    public String getWidth() { return width; }

    public void setWidth(String width) { this.width = width; }

    public String getHeight() { return height; }

    public void setHeight(String height) { this.height = height; }

    public String getData() { return data; }

    public void setData(String data) { this.data = data; }

    @Override protected void setProperties(UIComponent component) {
        super.setProperties(component);
        if (width != null && !setVBProperty(component, "width", width)) {
            component.getAttributes().put("width", Integer.valueOf(width));
        }
        if (height != null && !setVBProperty(component, "height", height)) {
            component.getAttributes().put("height", Integer.valueOf(height));
        }
        setProperty(component, "value", data);
    }
}
