// Stand-in for the chart library core: a SimpleBeanInfo with helpers that build descriptors from name/value option lists.
package ilog.views.util.beans;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IlvBeanInfo extends SimpleBeanInfo {

    private static Map<String, Object> options(Object[] opts) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; opts != null && i + 1 < opts.length; i += 2) m.put((String) opts[i], opts[i + 1]);
        return m;
    }

    public static BeanDescriptor createBeanDescriptor(Class beanClass, Object[] opts) {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        apply(bd, options(opts));
        return bd;
    }

    private static void apply(java.beans.FeatureDescriptor d, Map<String, Object> m) {
        for (Map.Entry<String, Object> e : m.entrySet()) {
            String k = e.getKey();
            if (k.equals("displayName")) d.setDisplayName((String) e.getValue());
            else if (k.equals("shortDescription")) d.setShortDescription((String) e.getValue());
            else if (k.equals("expert")) d.setExpert(Boolean.TRUE.equals(e.getValue()));
            else if (k.equals("hidden")) d.setHidden(Boolean.TRUE.equals(e.getValue()));
            else if (k.equals("preferred")) d.setPreferred(Boolean.TRUE.equals(e.getValue()));
            else if (!k.endsWith("Name") && !k.equals("propertyEditorClass")) d.setValue(k, e.getValue());
        }
    }

    private static String cap(String s) { return Character.toUpperCase(s.charAt(0)) + s.substring(1); }

    public static PropertyDescriptor createPropertyDescriptor(Class beanClass, String name, Object[] opts) {
        Map<String, Object> m = options(opts);
        try {
            String getter = (String) m.get("getterName");
            String setter = (String) m.get("setterName");
            PropertyDescriptor pd;
            if (getter == null && setter == null) pd = readOnly(name, beanClass);
            else pd = new PropertyDescriptor(name, beanClass,
                    getter != null ? getter : "get" + cap(name), setter != null ? setter : "set" + cap(name));
            Object editor = m.get("propertyEditorClass");
            if (editor instanceof Class) pd.setPropertyEditorClass((Class) editor);
            apply(pd, m);
            return pd;
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException("property " + name + " of " + beanClass.getName() + ": " + e.getMessage(), e);
        }
    }

    /** The property's descriptor; without a setter, a read-only one (as the introspector gives a getter alone). */
    private static PropertyDescriptor readOnly(String name, Class beanClass) throws IntrospectionException {
        try {
            return new PropertyDescriptor(name, beanClass);
        } catch (IntrospectionException e) {
            for (String prefix : new String[]{"is", "get"}) {
                try {
                    return new PropertyDescriptor(name, beanClass.getMethod(prefix + cap(name)), null);
                } catch (NoSuchMethodException ignored) {
                }
            }
            throw e;
        }
    }

    public static PropertyDescriptor createIndexedPropertyDescriptor(Class beanClass, String name, Object[] opts) {
        Map<String, Object> m = options(opts);
        try {
            String n = m.containsKey("propertyName") ? (String) m.get("propertyName") : name;
            IndexedPropertyDescriptor pd = new IndexedPropertyDescriptor(n, beanClass,
                    (String) m.get("getterName"), (String) m.get("setterName"),
                    (String) m.get("indexedGetterName"), (String) m.get("indexedSetterName"));
            apply(pd, m);
            return pd;
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException("property " + name + " of " + beanClass.getName() + ": " + e.getMessage(), e);
        }
    }

    /** The bean info of the superclass of the given class, as a one-element array. */
    public static BeanInfo[] getSuperClassBeanInfo(Class beanClass) {
        try {
            return new BeanInfo[]{Introspector.getBeanInfo(beanClass.getSuperclass())};
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The inherited descriptors followed by the own ones; an own one replaces an inherited one of the same name. */
    public static PropertyDescriptor[] mergePropertyDescriptors(Class beanClass, PropertyDescriptor[] supers,
                                                                PropertyDescriptor[] own, boolean sort) {
        List<PropertyDescriptor> out = new ArrayList<PropertyDescriptor>();
        if (supers != null) for (PropertyDescriptor p : supers) {
            boolean replaced = false;
            for (PropertyDescriptor q : own) if (q != null && q.getName().equals(p.getName())) replaced = true;
            if (!replaced) out.add(p);
        }
        for (PropertyDescriptor q : own) if (q != null) out.add(q);
        if (sort) out.sort((a, b) -> a.getName().compareTo(b.getName()));
        return out.toArray(new PropertyDescriptor[0]);
    }
}
