// Stand-in for the faces DHTML framework: writes the script statements that create a component's client proxy and set
// its properties: "<ref> = new Class(args);" and "<ref>.setProperty('name', value);".
package ilog.views.faces.dhtml.renderkit;

import java.io.IOException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class IlvDHTMLResponseWriter {
    private final ResponseWriter writer;
    private final UIComponent component;
    private final String ref;

    public IlvDHTMLResponseWriter(FacesContext context, UIComponent component) {
        this.writer = context.getResponseWriter();
        this.component = component;
        this.ref = IlvDHTMLUtil.getJSRef(component);
    }

    private static String quote(Object value) {
        return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    private Object value(String property) { return component.getAttributes().get(property); }

    private void set(String property, String jsValue) throws IOException {
        writer.write(ref + ".setProperty('" + property + "', " + jsValue + ");\n");
    }

    public void writeJSProxyCreation(String jsClass, String[] args) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? ", " : "").append(quote(args[i]));
        }
        writer.write("var " + ref + " = new " + jsClass + "(" + sb + ");\n");
    }

    public void writeJSStringProperty(String property) throws IOException {
        Object v = value(property);
        if (v != null) {
            set(property, quote(v));
        }
    }

    public void writeJSStringProperty(String property, String value) throws IOException {
        if (value != null) {
            set(property, quote(value));
        }
    }

    public void writeJSSessionAttributeStringProperty(String property) throws IOException { writeJSStringProperty(property); }

    public void writeJSPrimitiveProperty(String property, Object defaultValue) throws IOException {
        Object v = value(property);
        if (v != null && !v.equals(defaultValue)) {
            set(property, String.valueOf(v));
        }
    }

    public void writeJSProperty(String property) throws IOException {
        Object v = value(property);
        if (v != null) {
            set(property, v instanceof Number || v instanceof Boolean ? v.toString() : quote(v));
        }
    }

    public void writeJSDependencyProperty(String property) throws IOException {
        Object v = value(property);
        if (v instanceof UIComponent) {
            set(property, IlvDHTMLUtil.getJSRef((UIComponent) v));
        }
    }

    public void writeJSHandlerProperty(String property) throws IOException {
        Object v = value(property);
        if (v != null) {
            set(property, "function(){" + v + "}");
        }
    }
}
