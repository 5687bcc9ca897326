package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.adapter.partition.event.PartitionerEvent;
import ilog.views.chart.datax.adapter.partition.event.PartitionerListener;

import javax.swing.event.EventListenerList;

/**
 * Abstract superclass to simplify the implementation of {@link IlvPartitioner} interface.
 * <p>
 * It implements the methods <code>addPartitionerListener</code> and
 * <code>removePartitionerListener</code> by providing the necessary
 * listener management.
 * </p>
 */
public abstract class IlvAbstractPartitioner<CIT extends IlvClusterId> implements IlvPartitioner<CIT> {

    /**
     * Fires the <code>classificationChanged</code> events.
     *
     * @param event
     *            the fired <code>event</code>
     */
    public void fireEvent(PartitionerEvent event) {
        // A null event is rejected before any listener sees it, so each listener can assume a
        // non-null argument.
        if (event == null)
            throw new IllegalArgumentException("null event");
        Object[] lst = null;
        // Only the snapshot of the listener array is taken under the lock; listeners are notified
        // outside it, so a listener may add or remove listeners without deadlock or concurrent
        // modification.
        synchronized (this) {
            // No listener was ever added, so there is nothing to notify.
            if ( partitionerListeners == null ) return;
            lst = partitionerListeners.getListenerList();
        }
        int nb = lst.length;
        // The EventListenerList array alternates class and listener, so listeners sit at the odd
        // indices 1, 3, 5 and so on.
        for ( int i = 1 ; i < nb ; i += 2 ) {
            ( (PartitionerListener) lst[i] ).classificationChanged(event);
        }
    }

    /**
     * Adds a <code>PartitionerListener</code>.
     *
     * @param l
     *            The <code>PartitionerListener</code> to be added.
     */
    public void addPartitionerListener(PartitionerListener l) {
        if (l == null)
            throw new IllegalArgumentException();
        synchronized (this) {
            // The list is created lazily on the first add, so partitioners without listeners carry
            // no list.
            if ( partitionerListeners == null ) {
                partitionerListeners = new EventListenerList();
            }
            partitionerListeners.add(PartitionerListener.class, l);
        }
    }

    /**
     * Removes a <code>PartitionerListener</code>.
     *
     * @param l
     *            The <code>PartitionerListener</code> to be removed.
     */
    public void removePartitionerListener(PartitionerListener l) {
        synchronized (this) {
            // Removing before any add is a no-op; a null listener passes straight to the list.
            if (partitionerListeners != null) {
                partitionerListeners.remove(PartitionerListener.class, l);
            }
        }
    }

    private transient EventListenerList partitionerListeners;

    /**
     * Constructs a new <code>IlvAbstractPartitioner</code>.
     */
    protected IlvAbstractPartitioner() {}
}
