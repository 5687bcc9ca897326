// Stand-in for the views utilities: depth-first preorder walk of a tree given each node's children.
package ilog.views.util.collections;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class IlvPreorderIterator<T> implements Iterator<T> {
    private final Deque<Iterator<T>> stack = new ArrayDeque<Iterator<T>>();
    private T pending;
    private boolean hasPending;

    public IlvPreorderIterator(T root) {
        pending = root;
        hasPending = true;
    }

    public abstract Iterator<T> getChildren(T node);

    public boolean hasNext() {
        if (hasPending) {
            return true;
        }
        while (!stack.isEmpty()) {
            if (stack.peek().hasNext()) {
                return true;
            }
            stack.pop();
        }
        return false;
    }

    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T node;
        if (hasPending) {
            node = pending;
            pending = null;
            hasPending = false;
        } else {
            node = stack.peek().next();
        }
        stack.push(getChildren(node));
        return node;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
