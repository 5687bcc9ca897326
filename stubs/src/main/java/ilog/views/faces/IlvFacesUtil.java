// Stand-in for the faces property helpers: a local value, else the component's value binding: IlvFacesUtil.
package ilog.views.faces;

import java.util.HashSet;
import java.util.Set;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public final class IlvFacesUtil {
    private IlvFacesUtil() {}
    private static final String LOCAL_SET = "ilog.views.faces.localValueSet";

    private static Object bound(UIComponent c, String name) {
        ValueBinding vb = c.getValueBinding(name);
        FacesContext ctx = FacesContext.getCurrentInstance();
        return vb != null && ctx != null ? vb.getValue(ctx) : null;
    }
    /** The local value when set, else the value of the binding named like the property. */
    public static Object getPropertyValue(UIComponent c, String name, Object localValue) {
        if (localValue != null) return localValue;
        return bound(c, name);
    }
    /** The local primitive value when it was set, else the binding's value, else the default. */
    public static Object getPrimitivePropertyValue(UIComponent c, String name, Object value) {
        if (localSet(c).contains(name)) return value;
        Object b = bound(c, name);
        return b != null ? b : value;
    }
    @SuppressWarnings("unchecked")
    private static Set<String> localSet(UIComponent c) {
        Set<String> s = (Set<String>) c.getAttributes().get(LOCAL_SET);
        if (s == null) {
            s = new HashSet<String>();
            c.getAttributes().put(LOCAL_SET, s);
        }
        return s;
    }
    public static void setPrimitiveLocalValueSet(UIComponent c, String name) { localSet(c).add(name); }
    /** Pushes the local value into the model through the property's binding, if there is one. */
    public static void updateModelFromValue(FacesContext ctx, UIComponent c, String name, Object value) {
        ValueBinding vb = c.getValueBinding(name);
        if (vb != null && value != null && ctx != null && !vb.isReadOnly(ctx)) vb.setValue(ctx, value);
    }
    public static void updateModelFromPrimitiveValue(FacesContext ctx, UIComponent c, String name, Object value) {
        if (localSet(c).contains(name)) updateModelFromValue(ctx, c, name, value);
    }
    public static String buildAbsoluteId(UIComponent c) {
        StringBuilder sb = new StringBuilder(String.valueOf(c.getId()));
        for (UIComponent p = c.getParent(); p != null; p = p.getParent())
            if (p instanceof javax.faces.component.NamingContainer) sb.insert(0, p.getId() + ":");
        return ":" + sb;
    }
    public static boolean isValueBinding(String expression) {
        return expression != null && expression.startsWith("#{") && expression.endsWith("}");
    }
    public static void log(String message, java.util.logging.Level level) { java.util.logging.Logger.getLogger("ilog.views.faces").log(level, message); }
    public static void log(String message) { java.util.logging.Logger.getLogger("ilog.views.faces").info(message); }
    public static void log(Throwable t) { log(t, java.util.logging.Level.WARNING); }
    public static void log(Throwable t, java.util.logging.Level level) {
        java.util.logging.Logger.getLogger("ilog.views.faces").log(level, t.getMessage(), t);
    }
    /** Calls the value change listeners and the listener method with the event. */
    public static void processValueChange(FacesContext ctx, javax.faces.event.ValueChangeListener[] listeners,
                                          javax.faces.el.MethodBinding method, javax.faces.event.ValueChangeEvent e) {
        if (listeners != null) for (javax.faces.event.ValueChangeListener l : listeners) l.processValueChange(e);
        if (method != null) method.invoke(ctx, new Object[]{e});
    }
    public static void setSessionAttribute(String key, Object value) {
        FacesContext ctx = FacesContext.getCurrentInstance();
        if (ctx != null) ctx.getExternalContext().getSessionMap().put(key, value);
    }
}
