// Stand-in for the views utilities: listeners kept in order, duplicates allowed; the serializable ones are saved as key/listener pairs.
package ilog.views.util.event;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class IlvEventListenerList<T> implements IlvEventListenerCollection<T> {
    private List<T> listeners = new ArrayList<T>();

    protected Collection<T> newStore() { return new ArrayList<T>(); }

    public synchronized void addListener(T listener) {
        if (listener == null) {
            return;
        }
        Collection<T> copy = newStore();
        copy.addAll(listeners);
        copy.add(listener);
        listeners = new ArrayList<T>(copy);
    }

    public synchronized void removeListener(T listener) {
        List<T> copy = new ArrayList<T>(listeners);
        copy.remove(listener);
        listeners = copy;
    }

    public synchronized Iterator<T> getListeners() {
        return listeners.iterator();
    }

    public synchronized boolean isEmpty() {
        return listeners.isEmpty();
    }

    public synchronized void save(ObjectOutputStream out, String key) throws IOException {
        for (T l : listeners) {
            if (l instanceof Serializable) {
                out.writeObject(key);
                out.writeObject(l);
            }
        }
    }
}
