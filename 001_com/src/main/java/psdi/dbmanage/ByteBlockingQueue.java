/*
 * Circular byte buffer shared between producer and consumer threads. Its methods synchronize on
 * the instance and coordinate through wait/notifyAll. put blocks while there is no room, but grows
 * the buffer by half instead of waiting once blocks repeat or when the queue is empty. getAtMost
 * blocks while the queue is empty, until data arrives or shutdown clears active. One slot is
 * always kept free, so getFrom == putAt means empty.
 */
package psdi.dbmanage;

public class ByteBlockingQueue
{
  private int maxSize;
  private byte[] queue;
  private int getFrom;
  private int putAt;
  private boolean active;
  /**
   * Waits left before a put grows the buffer instead; reset to five after each growth.
   */
  private int putBlocks;

  //Stats!
  private static final int maxPutBlocks = 5;
  private long gets = 0;
  private long blockedGets = 0;
  private long puts = 0;
  private long blockedPuts = 0;
  private double avgPutSize = 0.0;
  private double avgGetSize = 0.0;
  private int maxQueueSize = 0;

  public ByteBlockingQueue()
  {
    maxSize = 8192;
    queue = new byte[maxSize];
    getFrom = 0;
    putAt = 0;
    active = true;
    putBlocks = maxPutBlocks;
  }

  public synchronized void put(int obj)
  {
    byte[] b = new byte[1];
    b[0] = (byte)obj;
    put(b);
  }
  
  public synchronized void put(byte[] b)
  {
    put(b, 0, b.length);
  }
  
  public synchronized void put(byte[] b, int off, int len)
  {
    puts++;
    
    // A length running past the array end is clipped; for example, a 10-byte array with off 8 and
    // len 5 copies 2 bytes.
    if (off+len > b.length)
      len = b.length - off;
    if (b.length == 0 || len == 0) return;
    
    // Free space is capacity minus size minus the reserved slot; for example, at capacity 8192
    // with 8000 queued, only 191 bytes fit.
    while ((maxSize - (size()+1)) < len)
    {
      blockedPuts++;
      putBlocks--;
      // After five blocked waits, or at once when the queue is empty, the buffer grows by half
      // (8192 becomes 12288) instead of waiting again; a put larger than capacity keeps growing it this way.
      if (putBlocks == 0 || isEmpty())
      {
        // Blocked too often: grow the queue by half instead of waiting
        int numInQueue = size();
        int newMaxSize = maxSize + maxSize/2;
        // buildReturnArray drains the old contents into the front of the new array, so after
        // growth the data starts at index 0.
        byte[] newQueue = buildReturnArray(newMaxSize);
        queue = newQueue;
        maxSize = newMaxSize;
        getFrom = 0;
        putAt = numInQueue;
        putBlocks = maxPutBlocks;
      }
      else
      {
        try
        {
          wait();
        }
        catch (InterruptedException e)
        {
          throw new RuntimeException(e);
        }
      }
    }
    
    // Resetting both indexes when empty lets the copy start again from slot 0.
    if (isEmpty())
    {
      getFrom = 0;
      putAt = 0;
    }
    
    // Running mean: each put moves the average by (len - avg) / puts.
    avgPutSize += ((len-avgPutSize)/puts);
    
    for (int i=0;i<len;i++)
    {
      queue[putAt] = b[off+i];
      putAt = (putAt+1)%maxSize;
    }
    
    if (size() > maxQueueSize)
      maxQueueSize = size();
      
    notifyAll();
  }

  public synchronized boolean isFull()
  {
    return getFrom == (putAt+1)%maxSize;
  }
  
  public synchronized byte get()
  {
    byte[] b = getAtMost(1);
    return b[0];
  }
  
  public synchronized byte[] getAll()
  {
    return getAtMost(maxSize);
  }
  
  public synchronized byte[] getAtMost(int atMost)
  {
    gets++;

    // Waits only while active; after shutdown, an empty queue returns a zero-length array at once.
    while (isEmpty() && active)
    {
      try
      {
        blockedGets ++;
        wait();
      }
      catch (InterruptedException e)
      {
        throw new RuntimeException(e);
      }
    }
    
    int count = size();
    if (atMost > count)
      atMost = count;

    avgGetSize += (atMost-avgGetSize)/gets;

    byte[] retArray = buildReturnArray(atMost);
    
    // Wakes blocked putters now that space has been freed.
    notifyAll();
    
    return retArray;
    

  }
  
  private byte[] buildReturnArray(int retSize)
  {
    byte[] retArray = new byte[retSize];

    int count = Math.min(retSize,size());
    for (int i=0;i<count;i++)
    {
      retArray[i] = queue[getFrom];
      getFrom = (getFrom+1)%maxSize;
    }
    
    return retArray;
  
  }

  public synchronized boolean isEmpty()
  {
    return getFrom == putAt;
  }
  public synchronized int size()
  {
    return (putAt+maxSize-getFrom)%maxSize;
  }

  /**
   * Does not block: returns whatever is queued, possibly zero bytes.
   */
  public synchronized byte[] drainTo()
  {
    int cnt = size();
    byte[] retArray = buildReturnArray(cnt);
    notifyAll();
    return retArray;
  }

  public String toString()
  {
    return "BlockingQueue of \n" + gets + " gets, average size = " + (int)avgGetSize + ", " + blockedGets + " were blocked\n" +
           puts + " puts, average size = " + (int)avgPutSize + ", " + blockedPuts + " were blocked.\n" +
           "Max Q size was " + maxQueueSize + "\n";
  }

  public synchronized void waitTilEmpty()
  {
    // The notifyAll wakes blocked getters even when the queue is already empty, so after shutdown
    // they can see active is false and return.
    if (isEmpty())
      notifyAll();
    while (!isEmpty())
    {
      try
      {
        wait();
      }
      catch (InterruptedException e)
      {
        throw new RuntimeException(e);
      }
    }
  }

  public synchronized void shutdown()
  {
    active = false;
    waitTilEmpty();
  }


}
