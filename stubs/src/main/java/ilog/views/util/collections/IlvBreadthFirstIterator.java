// Stand-in for the views utilities: breadth-first walk of a tree given each node's children.
package ilog.views.util.collections;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class IlvBreadthFirstIterator implements Iterator {
    private final ArrayDeque<Object> queue = new ArrayDeque<Object>();

    public IlvBreadthFirstIterator(Object root) { queue.add(root); }

    public abstract Iterator getChildren(Object node);

    public boolean hasNext() { return !queue.isEmpty(); }

    public Object next() {
        if (queue.isEmpty()) {
            throw new NoSuchElementException();
        }
        Object node = queue.poll();
        for (Iterator it = getChildren(node); it.hasNext(); ) {
            queue.add(it.next());
        }
        return node;
    }

    public void remove() { throw new UnsupportedOperationException(); }
}
