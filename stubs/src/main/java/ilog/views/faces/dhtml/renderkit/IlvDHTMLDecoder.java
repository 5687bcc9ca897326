// Stand-in for the faces DHTML framework: reads the property values a client proxy posts back (parameter
// "<ref>_<property>") into the component's attributes.
package ilog.views.faces.dhtml.renderkit;

import java.util.HashMap;
import java.util.Map;
import javax.faces.component.UIComponent;

public class IlvDHTMLDecoder {
    /** Turns a posted string into a property value. */
    public interface ObjectDecoder {
        Object getDecodedObject(String s);
        Object createArray(int size);
    }

    private final Map params;
    private final UIComponent component;
    private final String ref;
    private final Map<String, Object> updated = new HashMap<String, Object>();

    public IlvDHTMLDecoder(Map params, UIComponent component) {
        this.params = params;
        this.component = component;
        this.ref = IlvDHTMLUtil.getJSRef(component);
    }

    private String posted(String property) {
        Object v = params == null ? null : params.get(ref + "_" + property);
        return v == null ? null : v.toString();
    }

    private void put(String property, Object value) {
        component.getAttributes().put(property, value);
        updated.put(property, value);
    }

    public void decodeGenericProperty(String property, ObjectDecoder decoder) {
        String s = posted(property);
        if (s != null) {
            put(property, decoder.getDecodedObject(s));
        }
    }

    public void decodeStringProperty(String property) {
        String s = posted(property);
        if (s != null) {
            put(property, s);
        }
    }

    public void decodeDependencyProperty(String property) { decodeStringProperty(property); }

    public void decodeBooleanProperty(String property) {
        String s = posted(property);
        if (s != null) {
            put(property, Boolean.valueOf(s));
        }
    }

    public void decodeIntegerProperty(String property) {
        String s = posted(property);
        if (s != null) {
            put(property, Integer.valueOf(s.trim()));
        }
    }

    public void decodeDoubleProperty(String property) {
        String s = posted(property);
        if (s != null) {
            put(property, Double.valueOf(s.trim()));
        }
    }

    /** The value decoded for a property in this request, or null. */
    public Object getUpdateData(String property) { return updated.get(property); }
}
