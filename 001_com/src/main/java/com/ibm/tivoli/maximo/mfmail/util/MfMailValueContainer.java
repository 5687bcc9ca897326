package com.ibm.tivoli.maximo.mfmail.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of one value entry of a configuration, by attribute name.
 */
public class MfMailValueContainer {
    /**
     * Insertion order is kept, so toString lists the values in the order they were put; a second
     * put of a name replaces its value.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String toString() {
        return values.toString();
    }
}
