// Stand-in for the chart library core: a map from int keys to objects.
package ilog.views.util.collections.internal;

public class IlvIntToObjectMap {
    private final java.util.HashMap<Integer, Object> map = new java.util.HashMap<Integer, Object>();
    public Object put(int key, Object value) { return map.put(key, value); }
    public Object get(int key) { return map.get(key); }
    public Object remove(int key) { return map.remove(key); }
    public int size() { return map.size(); }
}
