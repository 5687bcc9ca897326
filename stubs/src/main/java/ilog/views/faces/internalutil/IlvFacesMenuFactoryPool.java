// Stand-in for the chart library core: IlvFacesMenuFactoryPool (plain body).
package ilog.views.faces.internalutil;

public class IlvFacesMenuFactoryPool {
    private static final java.util.Map<String, ilog.views.util.servlet.IlvMenuFactory> FACTORIES = new java.util.HashMap<>();
    public static void register(String name, ilog.views.util.servlet.IlvMenuFactory factory) { FACTORIES.put(name, factory); }
    public static ilog.views.util.servlet.IlvMenuFactory getFactory(String name) { return FACTORIES.get(name); }
}
