// Stand-in for the views utilities: reflection helpers.
package ilog.views.util.internal;

import java.lang.reflect.Array;

public final class IlvReflection {
    private IlvReflection() { }

    /** The array class of a component type (String.class gives String[].class). */
    public static Class<?> arrayType(Class<?> componentType) { return Array.newInstance(componentType, 0).getClass(); }
}
