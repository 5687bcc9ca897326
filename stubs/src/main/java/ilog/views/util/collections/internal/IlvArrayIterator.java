// Stand-in for the views utilities: iterates over an array.
package ilog.views.util.collections.internal;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class IlvArrayIterator<T> implements Iterator<T> {
    private final T[] array;
    private int index;

    public IlvArrayIterator(T[] array) { this.array = array; }

    public boolean hasNext() { return index < array.length; }

    public T next() {
        if (index >= array.length) {
            throw new NoSuchElementException();
        }
        return array[index++];
    }

    public void remove() { throw new UnsupportedOperationException(); }
}
