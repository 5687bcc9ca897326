// Stand-in for the views utilities: a typed filter that tells its listeners when its criteria change.
package ilog.views.util.filter;

import java.util.ArrayList;
import java.util.List;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class IlvAbstractFilter<T> implements IlvFilter {
    private transient List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    protected IlvAbstractFilter() { }

    public abstract boolean evaluate(T object);

    @SuppressWarnings("unchecked")
    public boolean accept(Object object) { return evaluate((T) object); }

    public void addFilterListener(ChangeListener l) { listeners().add(l); }

    public void removeFilterListener(ChangeListener l) { listeners().remove(l); }

    private List<ChangeListener> listeners() {
        if (listeners == null) {
            listeners = new ArrayList<ChangeListener>();
        }
        return listeners;
    }

    protected void fireFilterChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<ChangeListener>(listeners())) {
            l.stateChanged(e);
        }
    }
}
