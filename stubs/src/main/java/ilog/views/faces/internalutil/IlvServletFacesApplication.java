// Stand-in for the faces implementation's application, for a servlet request outside a page: IlvServletFacesApplication
// (value and method bindings "#{name.property...}" over the request's, session's and servlet context's attributes).
package ilog.views.faces.internalutil;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import javax.faces.application.Application;
import javax.faces.application.NavigationHandler;
import javax.faces.application.StateManager;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.PropertyResolver;
import javax.faces.el.ReferenceSyntaxException;
import javax.faces.el.ValueBinding;
import javax.faces.el.VariableResolver;
import javax.faces.event.ActionListener;
import javax.faces.validator.Validator;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

class IlvServletFacesApplication extends Application {

    /** The names of "#{a.b.c}". */
    private static String[] path(String expression) {
        // Only a dotted name path such as "#{a.b.c}" is accepted here, whereas JSF value bindings
        // also take bracket indexing, literals and operators.
        if (expression == null || !expression.startsWith("#{") || !expression.endsWith("}") || expression.length() < 4) {
            throw new ReferenceSyntaxException(expression);
        }
        return expression.substring(2, expression.length() - 1).trim().split("\\s*\\.\\s*");
    }

    /** The value of the first n names: a request, session or servlet context attribute, then its properties. */
    private static Object resolve(FacesContext ctx, String[] path, int n) {
        HttpServletRequest request = (HttpServletRequest) ctx.getExternalContext().getRequest();
        // The first name is looked up only among request, session and servlet context attributes,
        // with no implicit objects or managed bean creation as a JSF variable resolver has, and an
        // unknown name throws PropertyNotFoundException where JSF resolves it to null.
        Object o = request.getAttribute(path[0]);
        if (o == null) o = request.getSession().getAttribute(path[0]);
        ServletContext sc = (ServletContext) ctx.getExternalContext().getContext();
        if (o == null && sc != null) o = sc.getAttribute(path[0]);
        if (o == null) throw new PropertyNotFoundException(path[0]);
        for (int i = 1; i < n && o != null; i++) o = read(o, path[i]);
        return o;
    }

    private static PropertyDescriptor property(Object bean, String name) {
        try {
            for (PropertyDescriptor d : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (d.getName().equals(name)) return d;
            }
        } catch (java.beans.IntrospectionException e) {
            throw new EvaluationException(e);
        }
        throw new PropertyNotFoundException(name);
    }

    private static Object read(Object bean, String name) {
        if (bean instanceof Map) return ((Map) bean).get(name);
        try {
            return property(bean, name).getReadMethod().invoke(bean);
        } catch (ReflectiveOperationException e) {
            throw new EvaluationException(e);
        }
    }

    public ValueBinding createValueBinding(final String expression) {
        final String[] path = path(expression);
        return new ValueBinding() {
            public Object getValue(FacesContext ctx) {
                return path.length == 1 ? resolve(ctx, path, 1) : read(resolve(ctx, path, path.length - 1), path[path.length - 1]);
            }
            @SuppressWarnings("unchecked")
            public void setValue(FacesContext ctx, Object value) {
                Object bean = resolve(ctx, path, path.length - 1);
                if (bean instanceof Map) {
                    ((Map) bean).put(path[path.length - 1], value);
                    return;
                }
                Method w = property(bean, path[path.length - 1]).getWriteMethod();
                if (w == null) throw new EvaluationException(expression + " is read-only");
                try {
                    w.invoke(bean, value);
                } catch (ReflectiveOperationException e) {
                    throw new EvaluationException(e);
                }
            }
            public boolean isReadOnly(FacesContext ctx) {
                Object bean = resolve(ctx, path, path.length - 1);
                return !(bean instanceof Map) && property(bean, path[path.length - 1]).getWriteMethod() == null;
            }
            public Class getType(FacesContext ctx) {
                Object v = getValue(ctx);
                return v == null ? Object.class : v.getClass();
            }
            public String getExpressionString() { return expression; }
        };
    }

    public MethodBinding createMethodBinding(final String expression, final Class<?>[] params) {
        final String[] path = path(expression);
        if (path.length < 2) throw new ReferenceSyntaxException(expression);
        return new MethodBinding() {
            private Method method(Object bean) {
                try {
                    return bean.getClass().getMethod(path[path.length - 1], params == null ? new Class[0] : params);
                } catch (NoSuchMethodException e) {
                    throw new MethodNotFoundException(expression);
                }
            }
            public Object invoke(FacesContext ctx, Object[] args) {
                Object bean = resolve(ctx, path, path.length - 1);
                try {
                    return method(bean).invoke(bean, args);
                } catch (ReflectiveOperationException e) {
                    throw new EvaluationException(e);
                }
            }
            public Class getType(FacesContext ctx) { return method(resolve(ctx, path, path.length - 1)).getReturnType(); }
            public String getExpressionString() { return expression; }
        };
    }

    /**
     * The handlers, resolvers and managers of this application are null and every setter or
     * registration throws UnsupportedOperationException, unlike a JSF application, which returns
     * its configured ones and accepts changes.
     */
    public ActionListener getActionListener() { return null; }
    public void setActionListener(ActionListener l) { throw new UnsupportedOperationException(); }
    public Locale getDefaultLocale() { return Locale.getDefault(); }
    public void setDefaultLocale(Locale l) { throw new UnsupportedOperationException(); }
    public String getDefaultRenderKitId() { return null; }
    public void setDefaultRenderKitId(String id) { throw new UnsupportedOperationException(); }
    public String getMessageBundle() { return null; }
    public void setMessageBundle(String b) { throw new UnsupportedOperationException(); }
    public NavigationHandler getNavigationHandler() { return null; }
    public void setNavigationHandler(NavigationHandler h) { throw new UnsupportedOperationException(); }
    public PropertyResolver getPropertyResolver() { return null; }
    public void setPropertyResolver(PropertyResolver r) { throw new UnsupportedOperationException(); }
    public VariableResolver getVariableResolver() { return null; }
    public void setVariableResolver(VariableResolver r) { throw new UnsupportedOperationException(); }
    public ViewHandler getViewHandler() { return null; }
    public void setViewHandler(ViewHandler h) { throw new UnsupportedOperationException(); }
    public StateManager getStateManager() { return null; }
    public void setStateManager(StateManager m) { throw new UnsupportedOperationException(); }
    public void addComponent(String type, String className) { throw new UnsupportedOperationException(); }
    public UIComponent createComponent(String type) { throw new UnsupportedOperationException(); }
    public UIComponent createComponent(ValueBinding b, FacesContext ctx, String type) { throw new UnsupportedOperationException(); }
    public Iterator<String> getComponentTypes() { return Collections.<String>emptyList().iterator(); }
    public void addConverter(String id, String className) { throw new UnsupportedOperationException(); }
    public void addConverter(Class<?> type, String className) { throw new UnsupportedOperationException(); }
    /**
     * createConverter(String) and createValidator give null here, whereas a JSF application throws
     * FacesException for an id it does not know.
     */
    public Converter createConverter(String id) { return null; }
    public Converter createConverter(Class<?> type) { return null; }
    public Iterator<String> getConverterIds() { return Collections.<String>emptyList().iterator(); }
    public Iterator<Class<?>> getConverterTypes() { return Collections.<Class<?>>emptyList().iterator(); }
    public Iterator<Locale> getSupportedLocales() { return Collections.<Locale>emptyList().iterator(); }
    public void setSupportedLocales(Collection<Locale> locales) { throw new UnsupportedOperationException(); }
    public void addValidator(String id, String className) { throw new UnsupportedOperationException(); }
    public Validator createValidator(String id) { return null; }
    public Iterator<String> getValidatorIds() { return Collections.<String>emptyList().iterator(); }
}
