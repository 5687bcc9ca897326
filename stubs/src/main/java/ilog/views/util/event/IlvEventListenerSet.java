// Stand-in for the views utilities: listeners kept in order, each at most once.
package ilog.views.util.event;

import java.util.Collection;
import java.util.LinkedHashSet;

public class IlvEventListenerSet<T> extends IlvEventListenerList<T> {
    @Override protected Collection<T> newStore() { return new LinkedHashSet<T>(); }
}
