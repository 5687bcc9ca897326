package psdi.dbmanage;

import java.util.LinkedList;

/**
 * A queue between a producing thread and a reader: get waits for the next object and gives null
 * once the queue is closed and empty.
 */
public class ObjectBlockingQueue<T>
{
    private final LinkedList<T> items = new LinkedList<T>();
    private boolean closed = false;

    public synchronized void put(T item)
    {
        items.addLast(item);
        // notifyAll wakes the waiters in both get and waitForNotEmpty.
        notifyAll();
    }

    public synchronized void close()
    {
        closed = true;
        notifyAll();
    }

    public synchronized T get()
    {
        // The condition is checked again after every wake, since another reader may already have
        // taken the item.
        while (items.isEmpty() && !closed)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                // An interrupt keeps the flag set and returns null, the same result as closed and
                // empty.
                return null;
            }
        }
        // After close, queued items still come out before null.
        return items.isEmpty() ? null : items.removeFirst();
    }

    /** Waits until an object is queued or the queue is closed. */
    public synchronized void waitForNotEmpty() throws InterruptedException
    {
        // Only waits and takes nothing; unlike get it throws on interrupt.
        while (items.isEmpty() && !closed)
            wait();
    }
}
