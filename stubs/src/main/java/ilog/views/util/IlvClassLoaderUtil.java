// Stand-in for the views utilities: loads a class with the loader of a given owner class.
package ilog.views.util;

public final class IlvClassLoaderUtil {
    private IlvClassLoaderUtil() { }

    public static Class<?> forName(Class<?> owner, String name) throws ClassNotFoundException {
        return Class.forName(name, true, owner.getClassLoader());
    }
}
