package com.ibm.tivoli.maximo.mfmail.util;

/**
 * A pair of values collected by its owner (the activator that built it).
 */
public class Tuple<P, S> {
    /**
     * Stored and returned as given; nothing in this class compares or uses the owner.
     */
    private final Object owner;
    private final P primary;
    private final S secondary;

    public Tuple(Object owner, P primary, S secondary) {
        this.owner = owner;
        this.primary = primary;
        this.secondary = secondary;
    }

    public Object getOwner() {
        return owner;
    }

    public P getPrimary() {
        return primary;
    }

    public S getSecondary() {
        return secondary;
    }
}
