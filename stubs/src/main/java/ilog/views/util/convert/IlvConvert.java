// Stand-in for the views utilities: converts values between the common types (numbers, booleans, strings, dates).
package ilog.views.util.convert;

import java.util.Date;

public final class IlvConvert {
    private IlvConvert() { }

    public static Object convert(Object value, Class<?> type) throws IlvConvertException {
        if (type == null || value == null || type.isInstance(value)) {
            return value;
        }
        try {
            if (type == String.class) {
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
        } catch (NumberFormatException e) {
            throw new IlvConvertException("Cannot convert " + value + " to " + type.getName(), e);
        }
        throw new IlvConvertException("Cannot convert " + value + " to " + type.getName());
    }
}
