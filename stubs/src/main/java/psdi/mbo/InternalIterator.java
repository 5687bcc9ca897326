// Stand-in for the server framework's read-through iterator over data-dictionary entries.
package psdi.mbo;

import java.io.Serializable;
import java.util.Iterator;

class InternalIterator implements Iterator, Serializable {
	private final transient Iterator iterator;

	InternalIterator(Iterator iterator) {
		this.iterator = iterator;
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public Object next() {
		return iterator.next();
	}

	public void remove() {
		iterator.remove();
	}
}
