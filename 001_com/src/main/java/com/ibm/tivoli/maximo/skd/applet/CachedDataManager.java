package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.applet.util.SimpleMapCache;

public abstract class CachedDataManager<RequestType, ReplyType> 
extends SerializedDataManager<RequestType, ReplyType>
{
    private SimpleMapCache<String, ReplyType> cache = null;

    public CachedDataManager(long expiry)
    {
        cache = new SimpleMapCache<String, ReplyType>(expiry);
    }

    /**
     * Subclasses may override this method if they have different mechanisms to retrieve the data remotely or locally
     */
    protected boolean useDelegatedFetchAndWait() {return false;}
    
    /**
     * Subclasses may override this method if they have different mechanisms to retrieve the data remotely or locally
     */
    protected ReplyType fetchAndWaitDelegated(RequestType args) throws Exception {return null;}

    /**
     * Can be used to avoid having to open a url connection to the server when ultimately no data fetch might be required if the requested 
     * data existed in cache anyway
     */
    public boolean isFetchRequired(RequestType args)
    { 
        // This check is read-only; it neither sets the busy state nor fetches.
        String key = getHashKey(args);
        ReplyType reply = cache.get(key);
        if(reply!=null)
        {
            // An entry that is present but fails the subclass check counts as needing a fetch.
            return !isCacheValid(args,reply);
        }
        return true;
    }
    
    
    @Override
    public ReplyType fetchAndWait(RequestType args) 
    throws Exception
    {
        try{
            // clearBusy in the finally block undoes this on every exit path, including a cache hit
            // or an exception.
            this.setBusy(args);
            String key = getHashKey(args);        
            ReplyType reply = cache.get(key);
            // A null reply is never served from cache, so requests whose result is null are
            // fetched again each time.
            if(reply!=null&&isCacheValid(args,reply))
            {
                //debugging
                SKDUtility.getSKDUtility().logDebugMessage("Using Cached Data for "+createUrl(args));
                return reply;
            }
            // Subclasses choose the fetch path; the default path is the serialized fetch of the
            // superclass.
            if(this.useDelegatedFetchAndWait())
            {
                reply = fetchAndWaitDelegated(args);
            }
            else
            {
                reply = super.fetchAndWait(args);
            }
            // A fetched reply replaces any stale entry under the same key. If the fetch throws,
            // nothing is cached.
            cache.put(key,reply);        
            return reply;
        }
        finally
        {
            this.clearBusy(args);
        }
    }

    /**
     * Subclasses can choose to override this method if they feel that they need to perform more validation than just a time based 
     * expiry method. For example, sometimes a client may assume particular data for a calendar is correct but that data might in
     * fact have been modified on the server. So this method can be used for subclass specific implementations.
     */
    protected boolean isCacheValid(RequestType req,ReplyType cached)
    {
        // The default accepts any unexpired entry, so only the time-based expiry applies.
        return true;
    }
    
    //clear all items in the cache
    
    public void clearCache()
    {
    	if(this.cache!=null) this.cache.clearAllItems();
    }
}
