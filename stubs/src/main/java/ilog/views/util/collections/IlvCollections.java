// Stand-in for the views utilities: collection helpers.
package ilog.views.util.collections;

import java.util.Collections;
import java.util.Iterator;

public final class IlvCollections {
    private IlvCollections() { }

    public static <T> Iterator<T> emptyIterator() {
        return Collections.<T>emptyIterator();
    }

    public static <T> java.util.ListIterator<T> emptyListIterator() {
        return Collections.<T>emptyListIterator();
    }
}
