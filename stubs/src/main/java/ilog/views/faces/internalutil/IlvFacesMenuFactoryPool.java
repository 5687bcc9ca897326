// Stand-in for the menu factories of faces views, by class name: IlvFacesMenuFactoryPool.
package ilog.views.faces.internalutil;

import ilog.views.util.servlet.IlvMenuFactory;
import java.util.HashMap;
import java.util.Map;

public final class IlvFacesMenuFactoryPool {
    private IlvFacesMenuFactoryPool() {}
    private static final Map<String, IlvMenuFactory> FACTORIES = new HashMap<String, IlvMenuFactory>();
    /** One shared instance of the named factory class; null for no name. */
    public static synchronized IlvMenuFactory getFactory(String className) throws ReflectiveOperationException {
        if (className == null) return null;
        IlvMenuFactory f = FACTORIES.get(className);
        if (f == null) {
            f = (IlvMenuFactory) Thread.currentThread().getContextClassLoader().loadClass(className).getDeclaredConstructor().newInstance();
            FACTORIES.put(className, f);
        }
        return f;
    }
}
