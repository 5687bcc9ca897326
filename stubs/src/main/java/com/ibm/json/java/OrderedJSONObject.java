// Stand-in for the JSON library's insertion-ordered object: keys iterate and serialize in the order put.
package com.ibm.json.java;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class OrderedJSONObject extends JSONObject {

    private final List order = new ArrayList();

    public OrderedJSONObject() {
        super();
    }

    public Object put(Object key, Object value) {
        if (!super.containsKey(key))
            order.add(key);
        return super.put(key, value);
    }

    public void putAll(Map m) {
        for (Object e : m.entrySet())
            put(((Map.Entry) e).getKey(), ((Map.Entry) e).getValue());
    }

    public Object remove(Object key) {
        order.remove(key);
        return super.remove(key);
    }

    public void clear() {
        order.clear();
        super.clear();
    }

    public Iterator getOrder() {
        return order.iterator();
    }

    public Set keySet() {
        return new LinkedHashSet(order);
    }

    public Collection values() {
        List l = new ArrayList();
        for (Object k : order)
            l.add(super.get(k));
        return l;
    }

    public Set entrySet() {
        LinkedHashMap m = new LinkedHashMap();
        for (Object k : order)
            m.put(k, super.get(k));
        Set s = new LinkedHashSet();
        for (Object e : m.entrySet())
            s.add(new AbstractMap.SimpleEntry((Map.Entry) e) {
                public Object setValue(Object v) {
                    OrderedJSONObject.super.put(getKey(), v);
                    return super.setValue(v);
                }
            });
        return s;
    }

    public Object clone() {
        OrderedJSONObject c = new OrderedJSONObject();
        c.putAll(this);
        return c;
    }
}
