// Stand-in for the chart library core: a faces view component with a value, width and height.
package ilog.views.faces.component;

import javax.faces.context.FacesContext;

public class IlvBasicView extends IlvFacesComponentBase {
    private Object value;
    private int width = 300, height = 200;
    public Object getValue() { return value; }
    private transient Object data;
    /** The data shown by the view (a model, a data source, or the name of a data file). */
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    public void setValue(Object value) { this.value = value; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public Object saveState(FacesContext context) { return new Object[]{super.saveState(context), value, width, height}; }
    public void restoreState(FacesContext context, Object state) {
        Object[] v = (Object[]) state;
        super.restoreState(context, v[0]);
        value = v[1]; width = (Integer) v[2]; height = (Integer) v[3];
    }
}
