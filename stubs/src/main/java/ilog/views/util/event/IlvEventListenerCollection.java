// Stand-in for the views utilities: a collection of event listeners that can be saved with its owner.
package ilog.views.util.event;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Iterator;

public interface IlvEventListenerCollection<T> {
    void addListener(T listener);
    void removeListener(T listener);
    Iterator<T> getListeners();
    boolean isEmpty();
    void save(ObjectOutputStream out, String key) throws IOException;
}
