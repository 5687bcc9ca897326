// Stand-in for the views utilities: converts values between the common types (numbers, booleans, strings, dates).
package ilog.views.util.convert;

import java.util.Date;

public final class IlvConvert {
    private static final java.util.Map<Class<?>, java.beans.PropertyEditor> EDITORS = new java.util.concurrent.ConcurrentHashMap<Class<?>, java.beans.PropertyEditor>();

    private IlvConvert() { }

    /** Registers the editor that turns strings into values of the type (and back). */
    public static void addConverter(java.beans.PropertyEditor editor, Class<?> type) { EDITORS.put(type, editor); }

    /** Converts with the registered editors; the locale is not used by this stand-in. */
    public static Object convert(Object value, Class<?> type, java.util.Locale locale) throws IlvConvertException {
        return convert(value, type);
    }

    public static Object convert(Object value, Class<?> type, com.ibm.icu.util.ULocale locale) throws IlvConvertException {
        return convert(value, type);
    }

    public static Object convert(Object value, Class<?> type) throws IlvConvertException {
        if (type == null || value == null || type.isInstance(value)) {
            return value;
        }
        java.beans.PropertyEditor editor = EDITORS.get(type);
        try {
            if (editor != null && value instanceof String) {
                synchronized (editor) {
                    editor.setAsText((String) value);
                    return editor.getValue();
                }
            }
            if (type == String.class) {
                if (EDITORS.containsKey(value.getClass())) {
                    java.beans.PropertyEditor e = EDITORS.get(value.getClass());
                    synchronized (e) {
                        e.setValue(value);
                        return e.getAsText();
                    }
                }
                return value.toString();
            }
            if (type == Float.class || type == float.class) {
                return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString().trim());
            }
            if (type == Double.class || type == double.class) {
                return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
            }
            if (type == Integer.class || type == int.class) {
                return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
            }
            if (type == Long.class || type == long.class) {
                return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
            }
            if (type == Boolean.class || type == boolean.class) {
                return Boolean.valueOf(value.toString().trim());
            }
            if (type == Date.class && value instanceof Number) {
                return new Date(((Number) value).longValue());
            }
        } catch (IllegalArgumentException e) {
            throw new IlvConvertException("Cannot convert " + value + " to " + type.getName(), e);
        }
        throw new IlvConvertException("Cannot convert " + value + " to " + type.getName());
    }
}
